/*
 * Builds the photo review summary cell in one of two forms, chosen by the cell data's viewType.
 * With SCROLL, every entry of list becomes a thumbnail row in a container, followed by a more tile
 * once there are ten or more entries. Otherwise setPhoto fills a fixed grid of one to five tiles
 * sized from the screen width, and turns the fifth tile into a more link when the list holds more
 * than five entries. Every tile opens its link through SPopupBrowserManager after bringing it to
 * front, and each build sends one impression event. All content is bound during creation.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.toucheffect.TouchEffectFrameLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellPhotoReviewB {

	// Grid layouts and their touch/image view ids, indexed by photo count - 1 and photo position
	private static int [] photoLayout = new int[]{R.layout.product_cell_photo_review_b, R.layout.product_cell_photo_review_b_2, R.layout.product_cell_photo_review_b_3, R.layout.product_cell_photo_review_b_4, R.layout.product_cell_photo_review_b_5};
	/**
	 * setPhoto indexes these arrays with the photo position 0 to count-1. createListCell never
	 * passes a count above five, which matches the five entries of each array.
	 */
	private static int [] touchResource = new int[]{R.id.touch_slot_1, R.id.touch_slot_2, R.id.touch_slot_3, R.id.touch_slot_4, R.id.touch_slot_5};
	private static int [] imgResource = new int[]{R.id.image_slot_1, R.id.image_slot_2, R.id.image_slot_3, R.id.image_slot_4, R.id.image_slot_5};
	
	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View view;
		
		// The match is case-sensitive. A missing viewType defaults to the empty string and selects
		// the grid form.
		if("SCROLL".equals(((JSONObject)cellData).optString("viewType", ""))) {
			view = LayoutInflater.from(context).inflate(R.layout.product_cell_photo_review_b_6, null, false);
			
			try{
				CellCreator.CellHolder holder = new CellCreator.CellHolder(view, (JSONObject)cellData, 0,0,0, 0,0);
				view.setTag(holder);
				
				TextView topTitleTextView1 = (TextView)view.findViewById(R.id.product_cell_photo_review_b_top_title_text_view1);
				topTitleTextView1.setText("포토");

				JSONArray itemArray = holder.data.optJSONArray("list");
				LinearLayout container = (LinearLayout)view.findViewById(R.id.product_cell_photo_review_b_container);
				// A missing or empty list hides only the photo area; the impression event below is
				// still sent.
				if(itemArray == null || itemArray.length() <= 0) {
					view.findViewById(R.id.photo_review_photo_area).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.photo_review_photo_area).setVisibility(View.VISIBLE);
					
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// No cap applies here, so each entry adds a row. A non-object entry makes
					// optJSONObject return null and the next call throws; the outer catch then
					// stops the build, keeping the rows added so far.
					for(int i=0; i<itemArray.length(); i++) {
						LinearLayout itemView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.product_cell_photo_review_b_7, null);
						container.addView(itemView, layoutParam);
						
						final JSONObject itemObj = itemArray.optJSONObject(i);
						final NetworkImageView imageView = (NetworkImageView)itemView.findViewById(R.id.img);
						imageView.setDefaultImageResId(R.drawable.default_image);
						imageView.setImageUrl(itemObj.optString("imgUrl", ""), VolleyInstance.getInstance().getImageLoader());
						imageView.setContentDescription("포토리뷰 화면으로 이동합니다.");

						// The link is copied into a final local so that each row's listener opens
						// its own entry.
						final String linkURL = itemObj.optString("linkUrl");
						itemView.setOnClickListener(new View.OnClickListener() {
			            	@Override
			                public void onClick(View v) {
								GAOnClickListener.onClick(v, new Log20("detail.click.thumbnail_on_review_summary"));
				            	try{
									SPopupBrowserManager.getInstance().bringToFront();
									SPopupBrowserManager.getInstance().moreNativeWithProductData(Intro.instance, linkURL);
								} catch (Exception e) {
									Trace.e("ProductCellPhotoReviewB", e);
								}
			                }
			            });
					}
					
					// The extra tile reuses the row layout with the image hidden and the more text
					// shown. For example, 12 entries give 13 rows, and the last row opens
					// moreLinkUrl.
					if(itemArray.length() >= 10) {
						final String moreURL = holder.data.optString("moreLinkUrl");
						final LinearLayout itemView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.product_cell_photo_review_b_7, null);
						itemView.findViewById(R.id.photo_review_more_text).setVisibility(View.VISIBLE);
						itemView.findViewById(R.id.img).setVisibility(View.GONE);
			            itemView.setOnClickListener(new View.OnClickListener() {
			            	@Override
			                public void onClick(View v) {
								GAOnClickListener.onClick(v);
				            	try{
									SPopupBrowserManager.getInstance().bringToFront();
									SPopupBrowserManager.getInstance().moreNativeWithProductData(Intro.instance, moreURL);
								} catch (Exception e) {
									Trace.e("ProductCellPhotoReviewB", e);
								}
			                }
			            });
			            container.addView(itemView, layoutParam);
					}
				}
				Log20Tracker.sendEvent(new Log20("impression.detail.thumbnail_on_review_summary"));
			} catch (Exception e) {
				Trace.e("ProductCellPhotoReviewB", e);
			}
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.product_cell_photo_review_b_8, null, false);
			LinearLayout itemView = null;
			
			try{
				CellCreator.CellHolder holder = new CellCreator.CellHolder(view, (JSONObject)cellData, 0,0,0, 0,0);
				view.setTag(holder);
				
				TextView topTitleTextView1 = (TextView)view.findViewById(R.id.product_cell_photo_review_b_top_title_text_view1);
				topTitleTextView1.setText("포토");
				
				// count is the total number shown in the header. A value of 0 or a missing count
				// hides the header number, and setPhoto reuses the same value for the more label.
				int photoCount = holder.data.optInt("count", 0);
				TextView topTitleTextView2 = (TextView)view.findViewById(R.id.product_cell_photo_review_b_top_title_text_view2);
				if(photoCount > 0) {
					topTitleTextView2.setText(Integer.toString(photoCount) + "개");
					topTitleTextView2.setVisibility(View.VISIBLE);
				} else {
					topTitleTextView2.setVisibility(View.GONE);
				}
	
				JSONArray itemArray = holder.data.optJSONArray("list");
				LinearLayout container = (LinearLayout)view.findViewById(R.id.product_cell_photo_review_b_container);
				if(itemArray == null || itemArray.length() <= 0) {
					container.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);
					int itemLength = itemArray.length();
	
					// Exactly five entries pass no more link, so all five tiles open their own
					// reviews. More than five, for example 8, show only the first five, and the
					// fifth becomes a more tile. Fewer than five pick the matching smaller grid.
					if(itemLength == 5) {
						itemView = setPhoto(context, 5, itemArray, "", photoCount);
						container.addView(itemView);
					} else if(itemLength >= 5) {
						itemView = setPhoto(context, 5, itemArray, holder.data.optString("moreLinkUrl"), photoCount);
						container.addView(itemView);
					} else {
						itemView = setPhoto(context, itemLength, itemArray, "", photoCount);
						container.addView(itemView);
					}
				}
				Log20Tracker.sendEvent(new Log20("impression.detail.thumbnail_on_review_summary"));
			} catch (Exception e) {
				Trace.e("ProductCellPhotoReviewB", e);
			}
		}
		return view;
	}
	
	/**
	 * Returns the grid for count photos, with each tile's image, size and click set, or null if
	 * anything throws. Each size is the screen width less a dp margin, split by the column count.
	 * For example, with a 1080 px width and a getDpToPx that returns 108 for 36 dp, two photos get
	 * squares of (1080-108)/2 = 486 px.
	 */
	private static LinearLayout setPhoto(Context context, int count, JSONArray itemArray, final String moreUrl, int photoCount) {
		int areaSize;
		LinearLayout itemView = null;
		try{
			// count must be 1 to 5, which the caller ensures, because it selects photoLayout[count
			// - 1].
			itemView = (LinearLayout)LayoutInflater.from(context).inflate(photoLayout[count - 1], null);
			
			for (int i = 0; i < count; i++) {
				final JSONObject itemObj = itemArray.optJSONObject(i);
				
				TouchEffectFrameLayout touchArea = (TouchEffectFrameLayout)itemView.findViewById(touchResource[i]);
				NetworkImageView imageView = (NetworkImageView)itemView.findViewById(imgResource[i]);
				imageView.setDefaultImageResId(R.drawable.default_image);
				imageView.setImageUrl(itemObj.optString("imgUrl", ""), VolleyInstance.getInstance().getImageLoader());
				imageView.setContentDescription("포토리뷰 화면으로 이동합니다.");
				
				switch(count) {
				case 1:
					// A single photo takes a square of the full width less 32 dp.
					areaSize = FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 32);
					touchArea.getLayoutParams().height = areaSize;
					touchArea.getLayoutParams().width = areaSize;
				break;
				
				case 2: 
					areaSize = (FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 36)) / 2;
					touchArea.getLayoutParams().height = areaSize;
					touchArea.getLayoutParams().width = areaSize;
				break;
				
				case 3:
					// The first of three photos is two thirds wide with 4 dp of extra height, 648
					// px in the example above. The other two are a third wide, 324 px, and for
					// them the image view itself is sized instead of the touch area.
					if (i == 0) {
						areaSize = (FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 36)) * 2 / 3;
						touchArea.getLayoutParams().height = areaSize + Mobile11stApplication.getDpToPx(context, 4);
						touchArea.getLayoutParams().width = areaSize;
					} else {
						areaSize = (FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 36)) / 3;
						imageView.getLayoutParams().height = areaSize;
						imageView.getLayoutParams().width = areaSize;
					}
				break;
				
				case 4:
					// The first of four photos keeps the size from its layout. The other three
					// split the width less 40 dp into thirds.
					if (i != 0) {
						areaSize = (FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 40)) / 3;
						touchArea.getLayoutParams().height = areaSize;
						touchArea.getLayoutParams().width = areaSize;
					}
				break;
				
				case 5:
					// Five photos place two half-width tiles, each 2 dp taller, above three
					// third-width tiles.
					if (i < 2) {
						areaSize = (FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 36)) / 2;
						touchArea.getLayoutParams().height = areaSize + Mobile11stApplication.getDpToPx(context, 2);
						touchArea.getLayoutParams().width = areaSize;
					} else {
						areaSize = (FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 36)) / 3;
						touchArea.getLayoutParams().height = areaSize;
						touchArea.getLayoutParams().width = areaSize;
					}
				break;
				}
				
				// Only the fifth position becomes a more tile, and only when a more link was
				// given. Its label shows the total count when positive, otherwise the layout's own
				// text remains. Its tap opens moreUrl instead of the entry's own link.
				if(i == 4 && !"".equals(moreUrl)) {
					TextView viewMore = (TextView)itemView.findViewById(R.id.photo_review_more_text);
					viewMore.setVisibility(View.VISIBLE);
					if(photoCount > 0) {
						viewMore.setText(Integer.toString(photoCount) + "개 전체보기");
						viewMore.setContentDescription(Integer.toString(photoCount) + "개 전체보기");
					}
		
					touchArea.setOnClickListener(new View.OnClickListener() {
		            	@Override
		                public void onClick(View v) {
							GAOnClickListener.onClick(v, new Log20("detail.click.thumbnail_on_review_summary"));
			            	try{
								SPopupBrowserManager.getInstance().bringToFront();
								SPopupBrowserManager.getInstance().moreNativeWithProductData(Intro.instance, moreUrl);
							} catch (Exception e) {
								Trace.e("ProductCellPhotoReviewB", e);
							}
		                }
		            });
				} else {
					touchArea.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v, new Log20("detail.click.thumbnail_on_review_summary"));
							try {
								// The link is read from the tag set just below. The order of the
								// two steps does not matter, because the tag is read only on tap.
								String linkURL = (String)v.getTag();
								SPopupBrowserManager.getInstance().bringToFront();
								SPopupBrowserManager.getInstance().moreNativeWithProductData(Intro.instance, linkURL);
							} catch (Exception e) {
								Trace.e("ProductCellPhotoReviewB", e);
							}
						}
					});
					touchArea.setTag(itemObj.optString("linkUrl"));
				}
			}
		} catch (Exception e) {
			Trace.e("ProductCellPhotoReviewB", e);
			// Any failure discards the half-built grid rather than returning it.
			itemView = null;
		}
		return itemView;
	}
	
	public static void updateListCell(Context context, JSONObject data, Object cellData, View view, int position, CellCreator.OnCellClickListener cellClickListener)
	{
		
	}
}
