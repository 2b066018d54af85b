/*
 * Feeds the product detail's top image gallery ViewPager with square, screen-wide image pages
 * built from the cell holder's JSON. The page count is cached by countPages and refreshed only
 * through notifyDataSetChanged. instantiateItem maps position 0 to headerImgUrl and later
 * positions to entries of the images array, loads each at a larger size through Volley, and adds
 * the page to the pager inside the holder's view. Tapping an image opens a viewer dialog whose
 * selection moves this pager back to the chosen page, and the first page's load completion reports
 * a timing event.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductImgViewer;
import com.skplanet.renvadex.global.subfragment.product.ProductImgViewerDialog;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.network.NetworkUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class ProductCellTopGalleryPager extends PagerAdapter {

    /**
     * Holder whose data JSON supplies the header and image URLs and the vendor icon type, and
     * whose convertView contains the pager that pages are added to.
     */
    private CellCreator.CellHolder mHolder;
    /**
     * Whole product JSON; it is read for isLiteVersion and handed to the viewer dialog.
     */
    private JSONObject productData;
    private ViewPager viewPager;
    /**
     * Dialog opened by the last image tap. It is set back to null when the dialog closes, so a tap
     * builds a new dialog only when none is showing.
     */
    private ProductImgViewerDialog viewerDialog;

    /**
     * The page count as of the last notifyDataSetChanged. Every gallery cell of the product reads the
     * same prdImg "images", which a newer cell resets, so the pager sees a change only when told.
     */
    private int count;

    public ProductCellTopGalleryPager(JSONObject productData, CellCreator.CellHolder holder, ViewPager viewPager) {
        mHolder = holder;
        this.productData = productData;
        this.viewPager = viewPager;
        // Counted once here so getCount has a value before any notifyDataSetChanged call.
        count = countPages();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        count = countPages();
        super.notifyDataSetChanged();
    }

    /**
     * Counts one page for headerImgUrl plus one for each images entry after the first, because
     * instantiateItem shows images[position] only for position 1 and up, so index 0 is never
     * shown. For example, a header and 5 images give 1 + 4 = 5 pages. If parsing throws, the error
     * is logged and whatever was counted so far is returned.
     */
    private int countPages() {
        int len = 0;
        try {
            if(mHolder.data.has("headerImgUrl")) {
                len++;
            }

            if(mHolder.data.has("images")) {
                // The ternary keeps an empty images array from subtracting one: 0 entries add 0,
                // not -1.
                len += mHolder.data.optJSONArray("images").length()>0?mHolder.data.optJSONArray("images").length()-1:0;
            }
        } catch(Exception e) {
            Trace.e("ProductCellTopGalleryPager", e);
        }
        return len;
    }

    @Override
    public Object instantiateItem(View pager, final int position) {
        View v = LayoutInflater.from(mHolder.convertView.getContext()).inflate(R.layout.product_detail_gallery_image, null);
        try {
            Trace.i("V-Request", "Gallery - instantiateItem");
            // Width and height are both set to the screen width, which makes every page a
            // full-width square.
            v.findViewById(R.id.product_detail_gallery_image_img).getLayoutParams().width = FlexScreen.getInstance().getScreenWidth();
            v.findViewById(R.id.product_detail_gallery_image_img).getLayoutParams().height = FlexScreen.getInstance().getScreenWidth();

            String url = "";
            // Position 0 is the header image. Positions past the end of the images array keep the
            // empty URL.
            if(position == 0) {
                url = mHolder.data.optString("headerImgUrl");
            } else if(position < mHolder.data.optJSONArray("images").length()) {
                url = PreloadData.getInstance().createImgUrlForProduct(mHolder.data.optJSONArray("images").optString(position));
            }

            // Swaps the size token in the URL, so ".../300x300/a.jpg" becomes ".../600x600/a.jpg".
            // URLs without the token are left unchanged.
            url = url.replace("300x300", "600x600");
            // Every instantiated page overwrites this key, so it holds the URL of the page created
            // most recently.
            UtilSharedPreferences.putString(Intro.instance, "SPF_TOOLBAR_RECENT_VIEW_PRODUCT_IMGURL", url);
			      ((NetworkImageView)v.findViewById(R.id.product_detail_gallery_image_img)).setImageUrl(url, VolleyInstance.getInstance().getImageLoader(), true, Request.Priority.IMMEDIATE, false); // priority를 높여 줌
			      ((NetworkImageView)v.findViewById(R.id.product_detail_gallery_image_img)).setOnCompleteListener(new NetworkImageView.OnCompleteListener() {
                @Override
                public void onComplete(NetworkImageView view, int w, int h) {
                    try {
                        // Only the first page reports. It logs the milliseconds since
                        // GATracker.lastPerformanceTimeCheck and sends a performance event only
                        // for the lite version.
                        if (position == 0){
                            Trace.i("V-Request", "" + (System.currentTimeMillis() - GATracker.lastPerformanceTimeCheck));
                            if("Y".equals(productData.optString("isLiteVersion"))) {
                                GATracker.sendPerformance("performance", "상품상세", NetworkUtil.getConnectedNetworkString(Intro.instance));
                            }
                        }
                    } catch(Exception e) {
                        Trace.e(e);
                    }
                }
            });
            // The viewer opens on a tap only for products that are not tours and not the lite
            // version, and only on API 14 or later. In every other case the image does not respond
            // to taps.
            if(!ProductCellTopGalleryB.mIsTour && !"Y".equals(productData.optString("isLiteVersion")) && Build.VERSION.SDK_INT >= 14) {
                v.findViewById(R.id.product_detail_gallery_image_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            GAOnClickListener.onClick(view);
                            // The guard stops a second dialog from stacking on top of one that is
                            // already showing.
                            if(viewerDialog == null || !viewerDialog.isShowing()) {
                                viewerDialog = new ProductImgViewerDialog(Intro.instance, "이미지_click", new ProductImgViewer.IListener() {

                                    @Override
                                    public void onClose() {
                                        // Dropping the reference lets the next tap create a fresh
                                        // dialog.
                                        viewerDialog = null;
                                    }

                                    @Override
                                    public void onSelected(int pos) {
                                        try {
                                            // Moves this pager to the image picked inside the
                                            // viewer, so the gallery and the viewer end on the
                                            // same picture.
                                            viewPager.setCurrentItem(pos);
                                        } catch(Exception e) {
                                            Trace.e(e);
                                        }
                                    }
                                });
                                viewerDialog.setData(productData);
                                viewerDialog.show();
                            }
                        } catch(Exception e) {
                            Trace.e(e);
                        }
                    }
                });
            }
            // The logo is shown, and brought in front of the image, only when vendorIconType is
            // non-empty and matches one of the five known values. An unknown value hides the logo,
            // the same as a missing one.
            if (mHolder.data.has("vendorIconType") && !"".equals(mHolder.data.optString("vendorIconType")) ) {
            	v.findViewById(R.id.iv_product_detail_vendor_logo).setVisibility(View.VISIBLE);
            	v.findViewById(R.id.iv_product_detail_vendor_logo).bringToFront();
            	if ("gsmart".equalsIgnoreCase(mHolder.data.optString("vendorIconType"))) {
                	((ImageView)v.findViewById(R.id.iv_product_detail_vendor_logo)).setImageResource(R.drawable.product_card_gallery_img_gmarket);
            	} else if ("homeplus".equalsIgnoreCase(mHolder.data.optString("vendorIconType"))) {
                	((ImageView)v.findViewById(R.id.iv_product_detail_vendor_logo)).setImageResource(R.drawable.product_card_gallery_img_homeplus);
            	} else if ("hyundaiDept".equalsIgnoreCase(mHolder.data.optString("vendorIconType"))) {
                	((ImageView)v.findViewById(R.id.iv_product_detail_vendor_logo)).setImageResource(R.drawable.product_card_gallery_img_department_hiundae);
            	} else if ("lotteDept".equalsIgnoreCase(mHolder.data.optString("vendorIconType"))) {
                	((ImageView)v.findViewById(R.id.iv_product_detail_vendor_logo)).setImageResource(R.drawable.product_card_gallery_img_lotte);
            	} else if ("ssgDept".equalsIgnoreCase(mHolder.data.optString("vendorIconType"))) {
                	((ImageView)v.findViewById(R.id.iv_product_detail_vendor_logo)).setImageResource(R.drawable.product_card_gallery_img_ssg);
            	} else {
                	v.findViewById(R.id.iv_product_detail_vendor_logo).setVisibility(View.GONE);
            	}	
            } else {
            	v.findViewById(R.id.iv_product_detail_vendor_logo).setVisibility(View.GONE);
            }
            ((ViewPager)mHolder.convertView.findViewById(R.id.view_pager)).addView(v, 0);
        } catch(Exception e) {
            Trace.e("ProductCellTopGalleryPager", e);
        }
        // The inflated page is returned as its own key object. It was inserted at index 0 of the
        // pager in mHolder's view, not of the pager argument.
        return v;
    }

    @Override
    public void destroyItem(View pager, int position, Object view) {
        // Removes the page view that instantiateItem returned as the key object.
        try {
            ((ViewPager)pager).removeView((View)view);
        } catch(Exception e) {
            Trace.e(e);
        }
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public boolean isViewFromObject(View pager, Object obj) {
        return pager == obj;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }
}
