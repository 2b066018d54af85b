/*
 * Shows a product's images full-screen in a swipeable pager, with up to four thumbnail shortcuts
 * and a close button. setData takes the "prdImg" object from the data, builds page views lazily
 * through an adapter wrapped for endless paging, and loads the thumbnails. After that, page
 * changes re-highlight the thumbnail, report the image index to the listener and log swipes. The
 * first time the preselected page finishes loading, its image animates from a screen-width square
 * into place and a swipe hint fades in, then fades out two seconds later via pagerTipRunnable.
 * Callbacks read the listener field when they fire, so setListener may come before or after
 * setData.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NetworkZoomImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductImgViewer extends FrameLayout {

	/**
	 * Callbacks to the host: onClose when the close button is tapped, and onSelected with the
	 * image index (the pager position modulo the image count) whenever a page is selected.
	 */
	public interface IListener {
		void onClose();
		void onSelected(int pos);
	}
	
	/**
	 * View ids of the thumbnail slots; slot 0 shows headerImgUrl and slot i>0 shows images[i], so
	 * at most four thumbnails appear whatever the image count.
	 */
	private static int THUMB_VIEW_ID[] = new int[] {
		R.id.product_img_viewer_thumb_1,
		R.id.product_img_viewer_thumb_2,
		R.id.product_img_viewer_thumb_3,
		R.id.product_img_viewer_thumb_4,
	};
	
	private IListener listener;
	/**
	 * The "prdImg" sub-object of the last setData argument; it is null until then, which makes
	 * getImgCount return 0.
	 */
	private JSONObject prdImgJson;
	private ViewPager pager;	
	/**
	 * True until the selected page's image has loaded inside a laid-out container; it gates both
	 * the square starting size and the move animation, so they run once per viewer.
	 */
	private boolean isFirstAnim = true;
	
	public ProductImgViewer(Context context) {
		super(context);
		init(context);
	}
	
	public ProductImgViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflates the layout into this view, hides the swipe hint until the opening animation shows
	 * it, and wires the close button to log the click and call listener.onClose. Exceptions are
	 * logged, not rethrown, so a failed inflate leaves an empty view.
	 */
	public void init(final Context context) {
		try {	
			
			inflate(getContext(), R.layout.product_img_viewer_layout, this);
			
			View viewpagerTip = findViewById(R.id.product_img_viewer_pager_tip);
			viewpagerTip.setVisibility(View.GONE);

			findViewById(R.id.product_img_viewer_close).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						GAOnClickListener.onClick(v);
						
						if(listener != null) {
							listener.onClose();
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
		} catch (Exception e) {
			Trace.e("ProductImgViewer", e);
		}
		
	}
	
	public void setListener(IListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Counts one page for headerImgUrl when present, plus images.length - 1 when images is
	 * non-empty. For example, a header and four images give 1 + 3 = 4, matching instantiateItem,
	 * where position 0 uses the header, so images[0] is never shown.
	 */
	private int getImgCount() {
		
		int len = 0;
		
		try {

			if(prdImgJson != null) {
				if(prdImgJson.has("headerImgUrl")) {
					len++;
				}
				if(prdImgJson.has("images")) {
					len += (prdImgJson.optJSONArray("images").length()>0?prdImgJson.optJSONArray("images").length() - 1:0);
				}
			}

		} catch (Exception e) {
			Trace.e("ProductImgViewer", e);
		}
		
		return len;
	}
	
	
	private InfinitePagerAdapter pagerAdapter;
	

	public void setData(final JSONObject data) {
		try {
			// Keeps the object held inside data, not a copy, so the IMPRESSED_PAGER_TIP_ICON flag
			// written later ends up in the caller's data.
			prdImgJson = data.optJSONObject("prdImg");
			

			pager = (ViewPager)findViewById(R.id.product_img_viewer_pager);
			// The inner adapter works in image positions 0..count-1; the page listeners below
			// reduce pager positions modulo getImgCount to get back to an image index.
			pagerAdapter = new InfinitePagerAdapter(new PagerAdapter() {

				public int getCount() {
					return getImgCount();
				}

				public boolean isViewFromObject(View view, Object obj) {
					return view == obj;
				}

				@Override
				public Object instantiateItem(final ViewGroup container, final int position) {
					
					ViewGroup convertView = null;
					
					try {
						// Inflated without a parent so it can be added to the container below; if
						// inflation or setup throws, the exception is logged and the view,
						// possibly null, is still returned.
						convertView = (ViewGroup)LayoutInflater.from(ProductImgViewer.this.getContext()).inflate(R.layout.product_img_viewer_item, null); 
		
						String url = "";
						if(position == 0) {
							url = prdImgJson.optString("headerImgUrl");
						} else if(position < prdImgJson.optJSONArray("images").length()) {
							url = PreloadData.getInstance().createImgUrlForProduct(prdImgJson.optJSONArray("images").optString(position));	
						}
						// Asks for the larger rendition when the URL contains the 300x300 size
						// token; other URLs pass through unchanged.
						url = url.replace("300x300", "600x600");
						// Index of the image the viewer opens on, or 0 when the key is absent;
						// only that page gets the opening animation.
						final int selectedPos = data.optInt("PDP_VIEW_PAGER_SELECTED_POS");
						if(url.length() > 0) {
							final NetworkZoomImageView niv = (NetworkZoomImageView)convertView.findViewById(R.id.product_image_viewer_item_imageview);
							
							// The initially selected image starts at screen-width size and animates into place
							if(isFirstAnim && selectedPos == position) {
								niv.getLayoutParams().width = FlexScreen.getInstance().getScreenWidth();
								niv.getLayoutParams().height = FlexScreen.getInstance().getScreenWidth();
								// Touch stays off until onComplete expands the image to fill the
								// pager.
								niv.setTouchEnabled(false);
							} else {
								niv.getLayoutParams().width = LayoutParams.FILL_PARENT;
								niv.getLayoutParams().height = LayoutParams.FILL_PARENT;
							}
							niv.setMatchWidth(true);
							niv.setImageUrl(url, VolleyInstance.getInstance().getImageLoader());
							niv.setOnCompleteListener(new NetworkZoomImageView.OnCompleteListener() {
								
								public void onComplete(final NetworkZoomImageView view, int imgWidth,
										int imgHeight) {

									try {
										// Animates only the selected page, and only once the
										// container has a height to pass to the move; if the
										// container is not laid out yet, the image just fills and
										// isFirstAnim stays true for a later load.
										if(isFirstAnim && container.getHeight() > 0 && selectedPos == position) {
											// Cleared before the animation starts, so every later
											// image load, including a reload of this page, goes
											// straight to the else branch.
											isFirstAnim = false;
											
											ProductImgMoveForView.move(view, container.getHeight(), new Animation.AnimationListener() {
												
												public void onAnimationStart(Animation animation) {
													
												}
												
												public void onAnimationRepeat(Animation animation) {
													
												}
												
												public void onAnimationEnd(Animation animation) {

													try {																
														view.getLayoutParams().width = LayoutParams.FILL_PARENT;
														view.getLayoutParams().height = LayoutParams.FILL_PARENT;
														view.requestLayout();
														view.setTouchEnabled(true);
														

														// The hint shows once per prdImg object: the flag is
														// written back into it, so later animations, and
														// viewers given the same data, hide the hint
														// instead.
														if(!prdImgJson.optBoolean("IMPRESSED_PAGER_TIP_ICON", false)) {
															prdImgJson.put("IMPRESSED_PAGER_TIP_ICON", true);												
															final View viewpagerTip = findViewById(R.id.product_img_viewer_pager_tip);
															viewpagerTip.setVisibility(View.VISIBLE);
		
															final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
															// 100 ms fade-in; when it ends, the hint is
															// scheduled to fade out after 2000 ms.
															alpha.setDuration(100);
															alpha.setAnimationListener(new Animation.AnimationListener() {
																
																public void onAnimationStart(Animation animation) {
		
																}
																
																public void onAnimationRepeat(Animation animation) {
		
																}
																
																public void onAnimationEnd(Animation animation) {
																	try {
																		viewpagerTip.setVisibility(View.VISIBLE);

																		// Removing first leaves a single pending fade-out
																		// even if this runs again.
																		removeCallbacks(pagerTipRunnable);
																		postDelayed(pagerTipRunnable, 2000);																		
																	} catch (Exception e) {
																		Trace.e(e);
																	}
																}
															});
		
															viewpagerTip.startAnimation(alpha);
														} else {
															final View viewpagerTip = findViewById(R.id.product_img_viewer_pager_tip);
															viewpagerTip.setVisibility(View.GONE);
		
														}
													} catch (Exception e) {
														Trace.e(e);
													}
												}
											});

										} else {

											view.getLayoutParams().width = LayoutParams.FILL_PARENT;
											view.getLayoutParams().height = LayoutParams.FILL_PARENT;
											view.requestLayout();
											view.setTouchEnabled(true);
										}
									} catch (Exception e) {
										Trace.e(e);
									}

								}
							});						
						}
		
		
					    // Added at child index 0; the returned view is the object that
					    // isViewFromObject and destroyItem match against.
					    container.addView(convertView, 0);
					} catch (Exception e) {
						Trace.e(e);
					}					
				    return convertView;
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					try {
						((ViewPager) container).removeView((View) object);
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
	
			pagerAdapter.enableInfinitePages(true);
			
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				// Maps the pager position to an image index; with 4 images, position 6 becomes
				// image 2 for both the border and the listener.
				public void onPageSelected(int pos) {
					changeThumbBorder(pos % getImgCount());
					if(listener != null) {
						listener.onSelected(pos % getImgCount());
					}
				}
				
				public void onPageScrolled(int pos, float arg1, int arg2) {
			
				}
				
				public void onPageScrollStateChanged(int state) {
					try {
						if(pager != null) {
							// Sends one analytics event per drag start, tagged with the image
							// index the drag begins from.
							if(state == ViewPager.SCROLL_STATE_DRAGGING) {
								int pos = pager.getCurrentItem()%getImgCount();
								Trace.d("ProductImgViewer", "상품상세_이미지뷰어_스와이프 state="+state+", pos="+pos);
								GATracker.sendClickEvent("상품상세_이미지뷰어_스와이프", String.valueOf(pos));	
							}
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});		
			

			// Fills the thumbnail slots using the same URL choice as the pages; a slot with no URL
			// is hidden, such as slot 3 when images has three entries.
			for(int i = 0; i < THUMB_VIEW_ID.length; i++) {
				try {
					String url = "";
					if(i == 0) {
						url = prdImgJson.optString("headerImgUrl");
					} else if(i < prdImgJson.optJSONArray("images").length()) {
						url = PreloadData.getInstance().createImgUrlForProduct(prdImgJson.optJSONArray("images").optString(i));
					}
	
					if(url != null && url.length() > 0) {
						findViewById(THUMB_VIEW_ID[i]).setVisibility(View.VISIBLE);
	
						url = url.replace("300x300", "600x600");
						
						NetworkImageView niv = (NetworkImageView)findViewById(THUMB_VIEW_ID[i]);
						// The slot index is kept as the tag and becomes the pager item on click,
						// so thumbnail i opens page i.
						niv.setTag(i);
						niv.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								try {
									GAOnClickListener.onClick(v);
									int pos = (Integer)v.getTag();
								
									pager.setCurrentItem(pos);
								} catch (Exception e) {
									Trace.e(e);
								}
							}
						});
						
						niv.setImageUrl(url, VolleyInstance.getInstance().getImageLoader());
					} else {
						findViewById(THUMB_VIEW_ID[i]).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}
			// Highlights thumbnail 0 first, then moves the pager to PDP_VIEW_PAGER_SELECTED_POS,
			// or to 0 when that key is absent.
			changeThumbBorder(0);
			pager.setCurrentItem(data.optInt("PDP_VIEW_PAGER_SELECTED_POS"));
		} catch (Exception e) {
			Trace.e(e);
		}
	}
	
	/**
	 * Resets every thumbnail to the gray border and gives slot pos the blue one; positions of 4 or
	 * more have no thumbnail and leave the borders as they were.
	 */
	private void changeThumbBorder(int pos) {
		try {
			if(pos < THUMB_VIEW_ID.length) {
				for(int i = 0; i < THUMB_VIEW_ID.length; i++) {
					NetworkImageView niv = (NetworkImageView)findViewById(THUMB_VIEW_ID[i]);
					niv.setBackgroundResource(R.drawable.thumb_gray_1);
				}			
			
				NetworkImageView niv = (NetworkImageView)findViewById(THUMB_VIEW_ID[pos]);
				niv.setBackgroundResource(R.drawable.thumb_blue_1);
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	
	// Fades out and hides the pager tip
	private Runnable pagerTipRunnable = new Runnable() {
		// Posted 2000 ms after the fade-in ends; the 300 ms fade then sets the hint GONE so it no
		// longer takes layout space.
		public void run() {
			try {
				AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
				alpha.setDuration(300);
				alpha.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {

					}
					
					public void onAnimationRepeat(Animation animation) {

					}
					
					public void onAnimationEnd(Animation animation) {
						try {
							View viewpagerTip = findViewById(R.id.product_img_viewer_pager_tip);
							viewpagerTip.setVisibility(View.GONE);							
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				});

				View viewpagerTip = findViewById(R.id.product_img_viewer_pager_tip);
				viewpagerTip.startAnimation(alpha);		
			} catch (Exception e) {
				Trace.e(e);
			}
		}
	};
}
