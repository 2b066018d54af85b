/*
 * Builds the square image-gallery header of a product page from a product JSON object and wires up
 * its optional buttons. createListCell inflates the layout, fills a ViewPager whose image list
 * arrives later from an asynchronous request, and keeps the page-indicator dots or the page
 * counter and image title in step with the selected page. Optional actions (the 11Toc chat button,
 * the e-book preview, the image-search badge and the gallery list link) are each shown only when
 * their JSON keys are present, and they open in-app screens through HBComponentManager URIs or
 * activities. The static mIsTour flag is written during creation and read later by the page and
 * response listeners.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.anim.MorphAnimation;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.toc11.Toc11Manager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

/**
 * Stateless helper with static methods; the only state is mIsTour, which every cell created here
 * shares.
 */
public class ProductCellTopGalleryB {
    /**
     * True when the product's prdTypCd is "29" or "30". Because it is static, each cell's
     * listeners read the value left by the most recent createListCell call, not a value fixed per
     * cell.
     */
    public static boolean mIsTour;

    /**
     * Returns a fully set-up gallery view for one product; data is the product JSON and cellData
     * becomes the holder's data object. Each section runs inside the outer try, so an exception
     * stops the remaining sections, is logged, and the partly set-up view is still returned.
     */
    public static View createListCell(final Context context, final JSONObject data, Object cellData, final CellCreator.OnCellClickListener cellClickListener) {
        // Inflated with a null parent; the caller is expected to attach it.
        final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_topgallery_b, null);
        // Width and height are both set to the screen width, so the gallery is square, for example
        // 1080 x 1080 px on a 1080 px wide screen.
        convertView.findViewById(R.id.product_top_gallery_layout).getLayoutParams().width = FlexScreen.getInstance().getScreenWidth();
        convertView.findViewById(R.id.product_top_gallery_layout).getLayoutParams().height = FlexScreen.getInstance().getScreenWidth();
        // The holder is stored as the view's tag so callers can reach the cell data from the view.
        final CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, (JSONObject) cellData, 0, 0, 0, 0, 0);
        convertView.setTag(cellHolder);


        try{
            // Both branches hide tour_layout; they differ only in whether the dot indicator row is
            // shown. For codes 29 and 30 the dots stay hidden.
            if("29".equals(data.optString("prdTypCd")) || "30".equals(data.optString("prdTypCd"))){
                mIsTour = true;
                convertView.findViewById(R.id.linear_layout_point_count).setVisibility(View.GONE);
                convertView.findViewById(R.id.tour_layout).setVisibility(View.GONE);
            }else{
                mIsTour = false;
                convertView.findViewById(R.id.linear_layout_point_count).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.tour_layout).setVisibility(View.GONE);
            }
        }catch(Exception e){
            Trace.e("ProductCellTopGallery", e);
        }

        try{
            // Lite version suppresses the header-image request, the 11Toc button, the preview
            // button and image search.
            final boolean isLiteVersion = "Y".equals(data.optString("isLiteVersion"));
            // Seeds an empty "images" array before the adapter is built; the header-image response
            // later replaces it.
            cellHolder.data.put("images", new JSONArray());

            // Only when prdImgViewYn is "Y" does the pager get an adapter; any other value shows
            // the no-image layout instead.
            if("Y".equals(data.optString("prdImgViewYn"))) {
                final ViewPager mPager = (ViewPager) convertView.findViewById(R.id.view_pager);
                // The real page source is ProductCellTopGalleryPager, which gets data, the holder
                // and the pager; InfinitePagerAdapter wraps it to allow wrap-around paging.
                final InfinitePagerAdapter pagerAdapter = new InfinitePagerAdapter(new ProductCellTopGalleryPager(data, cellHolder, mPager));
                // Wrap-around paging is turned off for cells where mIsTour is true, so those cells
                // page linearly.
                if(mIsTour == false){
                    pagerAdapter.enableInfinitePages(true);
                }else{
                    pagerAdapter.enableInfinitePages(false);
                }
                mPager.setAdapter(pagerAdapter);

                /** 접근성 적용 [코드]    */
                mPager.setContentDescription(data.optString("prdNm") + "상품이미지 입니다.");

                // Keeps the indicators in step with swiping: dots for non-tour cells, image title
                // and page counter for tour cells.
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        try {
                            // If the real count is zero, the modulo below throws an
                            // ArithmeticException, which the catch logs.
                            int len = pagerAdapter.getRealCount();
                            // Folds the adapter position into 0..len-1; with 3 images, position 4
                            // becomes 4 % 3 = 1, the second image.
                            position = (position % len);
                            // The folded index is written back into the product JSON under
                            // PDP_VIEW_PAGER_SELECTED_POS.
                            data.put("PDP_VIEW_PAGER_SELECTED_POS", position);
                            if(mIsTour == false){
                                LinearLayout pointLinearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_point_count);
                                // The len > 1 guard skips the loop for a single image, for which
                                // no dots were created in the response handler.
                                for (int i = 0; len > 1 && i < len; i++) {
                                    if (i == position) {
                                        ((ImageView) pointLinearLayout.getChildAt(i)).setImageResource(R.drawable.dot_product_point_gallery_o);
                                    } else {
                                        ((ImageView) pointLinearLayout.getChildAt(i)).setImageResource(R.drawable.dot_product_point_gallery_x);
                                    }
                                }
                            }else{
                                // The titles come from data's prdImg.prdImgNmJsonArr; if prdImg is
                                // absent, the chained call throws and the catch below logs it.
                                if(cellHolder.data != null){
                                    JSONArray prdImgNmJsonArr = data.optJSONObject("prdImg").optJSONArray("prdImgNmJsonArr");
                                    TextView tvTourImgTitle = (TextView)convertView.findViewById(R.id.tour_img_title);

                                    if(prdImgNmJsonArr != null && prdImgNmJsonArr.length() > 0) {
                                        // optString returns an empty string for a missing index,
                                        // so an image without a name hides the title rather than
                                        // showing stale text.
                                        if(prdImgNmJsonArr.optString(position).length() > 0) {
                                            tvTourImgTitle.setVisibility(View.VISIBLE);
                                            tvTourImgTitle.setText(prdImgNmJsonArr.optString(position));
                                        }else{
                                            tvTourImgTitle.setVisibility(View.GONE);
                                        }
                                    }else{
                                        tvTourImgTitle.setVisibility(View.GONE);
                                    }
                                }
                                ((TextView)convertView.findViewById(R.id.tv_cur_page_cnt)).setText(""+(position+1));

                            }
                        } catch (Exception e) {
                            Trace.e("ProductCellTopGallery", e);
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // The header-image request runs only when the holder's data has headerImgUrl and
                // the app is not in lite mode; otherwise "images" stays empty.
                if(cellHolder.data.has("headerImgUrl") && !isLiteVersion) {
                    try {
                        // The query carries imgUrl, prdAddImg and prdAddImg600YN URL-encoded as
                        // UTF-8, while size is appended unencoded.
                        String url = "http://m.shop.example/MW/jsp/api/product/version1/getProductHeaderImg.jsp?imgUrl=" + URLEncoder.encode(data.optJSONObject("prdImg").optString("imgUrl"), "UTF-8");
                        url += "&prdAddImg=" + URLEncoder.encode(data.optJSONObject("prdImg").optString("prdAddImg"), "UTF-8");
                        url += "&prdAddImg600YN=" + URLEncoder.encode(data.optJSONObject("prdImg").optString("prdAddImg600YN"), "UTF-8");
                        url += "&size=" + data.optJSONObject("prdImg").optString("imgSize");

                        // Checks prdTypCd again rather than reading mIsTour, and appends isTour=Y
                        // for the same two codes.
                        if("29".equals(data.optString("prdTypCd")) || "30".equals(data.optString("prdTypCd"))){
                            url += "&isTour=Y";
                        }

                        // The response is parsed on arrival; the order within onResponse matters
                        // because the dots and counter depend on the updated real count.
                        final StringRequestWithCookie request = new StringRequestWithCookie(context, url, "UTF-8"
                                , new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONArray images = new JSONObject(response).optJSONArray("images");

                                    // Replaces the seeded empty array; if the response has no
                                    // "images" key, optJSONArray yields null and that is what gets
                                    // stored.
                                    cellHolder.data.put("images", images);
                                    LinearLayout pointLinearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_point_count);

                                    // The adapter is notified before getRealCount is read, so the
                                    // dot count and page total reflect the new image list.
                                    mPager.getAdapter().notifyDataSetChanged();
                                    int len = pagerAdapter.getRealCount();

                                    // Builds one dot per image, first one selected; with one or
                                    // zero images no dots are added.
                                    for (int i = 0; len > 1 && i < len; i++) {
                                        ImageView imageView = new ImageView(context);
                                        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        if (i == 0) {
                                            imageView.setImageResource(R.drawable.dot_product_point_gallery_o);
                                        } else {
                                            // Every dot after the first gets a left margin of
                                            // Mobile11stApplication.dp3 to space the row.
                                            l.setMargins(Mobile11stApplication.dp3, 0, 0, 0);
                                            imageView.setImageResource(R.drawable.dot_product_point_gallery_x);
                                        }
                                        pointLinearLayout.addView(imageView, l);
                                    }

                                    // Tour cells show the first image's title and the total page
                                    // count, since no page-change event fires for the initial
                                    // page.
                                    if(mIsTour){
                                        JSONArray prdImgNmJsonArr = data.optJSONObject("prdImg").optJSONArray("prdImgNmJsonArr");
                                        TextView tvTourImgTitle = (TextView)convertView.findViewById(R.id.tour_img_title);


                                        if(prdImgNmJsonArr != null && prdImgNmJsonArr.length() > 0) {
                                            if(prdImgNmJsonArr.optString(0).length() > 0) {
                                                tvTourImgTitle.setVisibility(View.VISIBLE);
                                                tvTourImgTitle.setText(prdImgNmJsonArr.optString(0));
                                            }else{
                                                tvTourImgTitle.setVisibility(View.GONE);
                                            }
                                        }else{
                                            tvTourImgTitle.setVisibility(View.GONE);
                                        }
                                        ((TextView)convertView.findViewById(R.id.tv_all_page_cnt)).setText(String.valueOf(len));

                                        // A single image (or none) hides the current/total page
                                        // counter.
                                        if(len <= 1){
                                            convertView.findViewById(R.id.tour_cur_page_layout).setVisibility(View.GONE);
                                        }else{
                                            convertView.findViewById(R.id.tour_cur_page_layout).setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                    Trace.e("ProductCellTopGallery", e);
                                }
                            }
                        }
                                , new Response.ErrorListener() {
                            // A failed request leaves "images" as the empty array seeded above, so
                            // no dots or counter are set.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                        // Queued on the shared Volley request queue; the view is returned before
                        // the response arrives.
                        VolleyInstance.getInstance().getRequestQueue().add(request);
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
                // With images enabled, the no-image placeholder is hidden even before the image
                // list arrives.
                convertView.findViewById(R.id.product_top_gallery_layout_no_image).setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the gallery's square space while the
                // placeholder is shown.
                convertView.findViewById(R.id.view_pager).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.linear_layout_point_count).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.tour_layout).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.product_top_gallery_layout_no_image).setVisibility(View.VISIBLE);
            }

            JSONObject prdImgJson = data.optJSONObject("prdImg");
            // The gallery list link appears only when prdImg has a non-empty galleryImageListUrl.
            if (prdImgJson != null && prdImgJson.optString("galleryImageListUrl").length() > 0) {
                convertView.findViewById(R.id.img_url_layout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.img_url_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAOnClickListener.onClick(v);
                        try {
                            String url = "app://popupBrowser/open/";
                            String qurl = data.optJSONObject("prdImg").optString("galleryImageListUrl");
                            String title = data.optString("prdNm");
                            String controls = "";
                            // The popupBrowser URI carries a JSON-like payload with url, title,
                            // showTitle and an empty controls value, built by string
                            // concatenation.
                            url += ("{\"url\":\"" + qurl + "\",\"title\":\"" + title + "\",\"showTitle\":true,\"controls\":\"" + controls + "\"}");

                            HBComponentManager.getInstance().loadUri(url);
                        } catch (Exception e) {
                            Trace.e("ProductCellTopGallery", e);
                        }
                    }
                });
            } else {
                convertView.findViewById(R.id.img_url_layout).setVisibility(View.GONE);
            }

            final ImageView ivBtn11Toc = (ImageView) convertView.findViewById(R.id.product_top_gallery_11toc);
            // The 11Toc button needs all three: tocAgreeYn "Y", the preload switch on, and not
            // lite version.
            if("Y".equals(data.optString("tocAgreeYn")) && PreloadData.getInstance().is11TocSwitchOn() && !isLiteVersion) {
                ivBtn11Toc.setVisibility(View.VISIBLE);
                ivBtn11Toc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            GAOnClickListener.onClick(v);
                            // A user who is not logged in is sent to AppLoginActivity through
                            // Intro.instance with request code 54, and the product's chat-room
                            // details are stored so Toc11Manager holds them.
                            if(!Auth.getInstance().isLogin()) {
                                final String url = PreloadData.getInstance().getUrl("login");
                                Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("URL", url);
                                Intro.instance.startActivityForResult(intent, 54);

                                // 현재 상품의 톡방 정보를 저장
                                String prdNo = data.optString("prdNo");
                                String sellerNo = "";
                                if(data.has("miniMall")){
                                    sellerNo = data.optJSONObject("miniMall").optString("selMemNo");
                                }
                                // When both keys exist, tocOneId overrides the seller number taken
                                // from miniMall.selMemNo.
                                if(data.has("tocOneId")){
                                    sellerNo = data.optString("tocOneId");
                                }
                                String prdNm = data.optString("prdNm");
                                String prdImg = "";
                                // Missing prdImg or prdPrice leaves the image or price as an empty
                                // string.
                                if(data.has("prdImg")){
                                    prdImg = data.optJSONObject("prdImg").optString("headerImgUrl");
                                }

                                String prdPrice = "";
                                if(data.has("prdPrice")){
                                    prdPrice = data.optJSONObject("prdPrice").optString("selPrc");
                                }

                                Toc11Manager.getInstance().setCurrentRoomInfo(sellerNo, prdNo, prdNm, prdImg, prdPrice);
                            }else{
                                // A logged-in user goes straight to Toc11Manager's product-detail
                                // handling with the whole product JSON.
                                Toc11Manager.onClick11TocProductDetail(v.getContext(), data);
                            }
                        } catch (Exception e) {
                            Trace.e("ProductCellTopGallery", e);
                        }
                    }
                });
            } else {
                ivBtn11Toc.setVisibility(View.GONE);
            }

            // The preview button depends on bookIcons in the holder's data; its JSON is stored as
            // the view's tag so the click handler reads it from the tapped view.
            if(cellHolder.data.has("bookIcons") && !isLiteVersion) {
                convertView.findViewById(R.id.tv_preview).setVisibility(View.VISIBLE);
                JSONObject bookData =  cellHolder.data.optJSONObject("bookIcons");
                convertView.findViewById(R.id.tv_preview).setTag(bookData);

                // type is compared case-insensitively: preView and preListen get their own icon
                // and label, any other type hides the button, though the click listener below is
                // still attached.
                if("preView".equalsIgnoreCase(bookData.optString("type"))){
                    ((TextView)convertView.findViewById(R.id.tv_preview)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_b_shop_06,0,0,0);
                    ((TextView)convertView.findViewById(R.id.tv_preview)).setText("미리보기");
                }else if("preListen".equalsIgnoreCase(bookData.optString("type"))){
                    ((TextView)convertView.findViewById(R.id.tv_preview)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_da_shop_15,0,0,0);
                    ((TextView)convertView.findViewById(R.id.tv_preview)).setText("미리듣기");
                }else{
                    convertView.findViewById(R.id.tv_preview).setVisibility(View.GONE);
                }

                convertView.findViewById(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        GAOnClickListener.onClick(v);
                        final View view = v;
                        // Each tap first sends a request; the response's boolean flag decides
                        // whether a confirm dialog comes before the preview opens.
                        StringRequestWithCookie cpCheckRequest = new StringRequestWithCookie(Intro.instance, "http://m.shop.example/MW/Home/getCpIpAjax.tmall",  "UTF-8"
                                , new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jonsObj = new JSONObject(response);
                                    boolean isSktMem = jonsObj.optBoolean("isSktMem");

                                    // When the flag is true, the preview opens only after the
                                    // positive button; the negative button just closes the dialog.
                                    if(isSktMem) {
                                        AlertUtil alert = new AlertUtil(Intro.instance, "미리보기는 SKT 데이터프리가 적용되지 않습니다.");
                                        alert.setPositiveButton("확인", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    JSONObject data = (JSONObject)view.getTag();

                                                    String title = "";
                                                    // Only preListen gets the listening title; every
                                                    // other type, including unknown ones, uses the
                                                    // viewing title.
                                                    if("preListen".equalsIgnoreCase(data.optString("type"))){
                                                        title = "미리듣기";
                                                    }else{
                                                        title = "미리보기";
                                                    }
                                                    String url = "app://popupBrowser/open/";
                                                    String qurl = data.optString("linkUrl");

                                                    url += ("{\"url\":\"" + qurl + "\",\"title\":\"" + title + "\",\"showTitle\":true,\"controls\":\"\"}");

                                                    HBComponentManager.getInstance().loadUri(url);

                                                } catch (Exception e) {
                                                    Trace.e("ProductCellTopGallery", e);
                                                }
                                                // Dismissal runs after the try, so the dialog closes
                                                // even when building or loading the URI fails.
                                                dialog.dismiss();
                                            }
                                        });
                                        alert.setNegativeButton("취소");
                                        alert.show(Intro.instance);
                                    }else{
                                        // Same URI building as the dialog path, run immediately
                                        // when the flag is false or missing.
                                        JSONObject data = (JSONObject)view.getTag();

                                        String title = "";
                                        if("preListen".equalsIgnoreCase(data.optString("type"))){
                                            title = "미리듣기";
                                        }else{
                                            title = "미리보기";
                                        }
                                        String url = "app://popupBrowser/open/";
                                        String qurl = data.optString("linkUrl");

                                        url += ("{\"url\":\"" + qurl + "\",\"title\":\"" + title + "\",\"showTitle\":true,\"controls\":\"\"}");

                                        HBComponentManager.getInstance().loadUri(url);
                                    }
                                } catch (Exception e) {
                                    Trace.e(e);
                                }
                            }
                        }
                                , new Response.ErrorListener() {
                            // On request failure nothing opens and nothing is shown, so a tap has
                            // no visible effect.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                        VolleyInstance.getInstance().getRequestQueue().add(cpCheckRequest);
                    }
                });
            }else{
                convertView.findViewById(R.id.tv_preview).setVisibility(View.GONE);
            }

            // Image search appears only for a non-empty imageSearchMoreUrl outside lite mode.
            if(data.optString("imageSearchMoreUrl").length() > 0 && !isLiteVersion) {
                View imgSrchLayout = convertView.findViewById(R.id.img_search_layout);
                imgSrchLayout.setVisibility(View.VISIBLE);
                imgSrchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The inner try logs failures in building or loading the URI; the outer
                        // one also covers the GAOnClickListener call.
                        try {
                            GAOnClickListener.onClick(v);
                            try {
                                String title = "이미지검색";
                                String url = "app://popupBrowser/open/";
                                String qurl = data.optString("imageSearchMoreUrl");
                                String controls = "";

                                url += ("{\"url\":\"" + qurl + "\",\"title\":\"" + title + "\",\"showTitle\":true,\"controls\":\"" + controls + "\"}");

                                HBComponentManager.getInstance().loadUri(url);
                            } catch (Exception e) {
                                Trace.e("ProductCellTopGallery", e);
                            }
                        } catch (Exception e) {
                            Trace.e(e);
                        }
                    }
                });

                // Timeline: after 3000 ms the label is hidden and the badge morphs horizontally
                // over 200 ms; 200 ms after that, the background and a white icon tint are
                // applied, about 3.2 s after creation.
                imgSrchLayout.postDelayed(new Runnable() {	// 3초후 "이미지 검색" 애니메이션
                    @Override
                    public void run() {
                        try {
                            imgSrchLayout.findViewById(R.id.img_search_text).setVisibility(View.GONE);
                            MorphAnimation.morph(imgSrchLayout, MorphAnimation.HORIZONTAL, 200	);
                            imgSrchLayout.postDelayed(new Runnable() {	    // 0.2초후 애니메이션 후 색변경
                                @Override
                                public void run() {
                                    try {
                                        imgSrchLayout.setBackgroundResource(R.drawable.product_cell_img_search);
                                        ((ImageView) imgSrchLayout.findViewById(R.id.img_search_image)).setColorFilter(Color.parseColor("#ffffffff"));
                                    } catch (Exception e) {
                                        Trace.e(e);
                                    }
                                }
                            }, 200);
                        } catch (Exception e) {
                            Trace.e("ProductCellTopGallery", e);
                        }
                    }
                }, 3000);
            } else {
                convertView.findViewById(R.id.img_search_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Trace.e("ProductCellTopGallery", e);

        }

        return convertView;
    }

    /**
     * Does nothing, so an existing view is left unchanged; all setup happens in createListCell.
     */
    public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {

    }

}
