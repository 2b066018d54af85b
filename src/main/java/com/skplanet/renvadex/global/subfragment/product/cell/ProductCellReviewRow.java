/*
 * Builds and binds one product-review row in a list from a JSON review object. createListCell
 * inflates the row once, adds the like bar and profile sub-layouts, attaches click handlers, and
 * stores a CellHolder as the row's tag. updateListCell runs on every bind: it swaps new review
 * data into that holder and refreshes the profile, option, evaluation chips, text, photo pager and
 * like/dislike state. Handlers look up the review through the tag's holder, so they follow the row
 * when it is recycled. Per-review UI state such as the expanded flag, the measured-long flag and
 * the impression marker is written back into the review JSON.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.intro.Intro.LoginCallback;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.product.ReviewReportDialog;
import com.skplanet.renvadex.global.toucheffect.TouchEffectLinearLayout;
import com.skplanet.renvadex.global.toucheffect.TouchEffectRelativeLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductCellReviewRow {
	
	/**
	 * Ids of the five star images in the profile sub-layout; setUserProfile fills them left to
	 * right from evlPnt.
	 */
	private static final int[] STAR_VIEW_ID = new int[]{R.id.imgRank1,
		R.id.imgRank2,
		R.id.imgRank3,
		R.id.imgRank4,
		R.id.imgRank5};

	/**
	 * Inflates the row and wires its handlers once. From the data passed here it only sets the
	 * initial text and the report button; updateListCell fills everything else. The holder stored
	 * as the tag is later changed in place by updateListCell, so listeners that read it always see
	 * the review that is currently bound.
	 */
	public static View createListCell(final Context context, JSONObject request, Object data, OnCellClickListener cellClickListener) {
		final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_review_row, null);
		
		// The holder becomes the row's tag; the click handlers and request callbacks below find it
		// again through convertView.getTag().
		final CellHolder holder = new CellHolder(convertView, (JSONObject) data, 0, 0, 0, 0, 0);
		convertView.setTag(holder);
		
		try {
			
			TextView text2 = (TextView)convertView.findViewById(R.id.text2);
			text2.setText(holder.data.optString("subject").trim());
			
			convertView.findViewById(R.id.reviewTextLayout).setTag(holder);
			// Toggles the expanded state, stored as reviewOpened in the review JSON so
			// setReviewTextLine can restore it when the row is rebound; collapsed shows at most 5
			// lines, and expanded removes the limit.
			convertView.findViewById(R.id.reviewTextLayout).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						CellHolder holder = (CellHolder) v.getTag();
						TextView button = (TextView)convertView.findViewById(R.id.imgMore);
						// A missing key counts as "N", so a review that has never been toggled
						// starts collapsed and the first click expands it.
						if("Y".equals(holder.data.optString("reviewOpened", "N"))) {
							holder.data.put("reviewOpened", "N");
							((TextView) convertView.findViewById(R.id.text2)).setMaxLines(5);
							button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.product_cell_review_row_img, 0);
							button.setText(context.getString(R.string.more));
						} else {
							holder.data.put("reviewOpened", "Y");
							((TextView) convertView.findViewById(R.id.text2)).setMaxLines(Integer.MAX_VALUE);
							button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.product_cell_review_row_img_2, 0);
							button.setText("닫기");
						}
						((TextView) convertView.findViewById(R.id.text2)).invalidate();
						convertView.invalidate();
					} catch (Exception e) {
						Trace.e("ProductCellReviewRow", e);
					}
				}
			});
			
			LinearLayout likeContainerView = (LinearLayout) convertView.findViewById(R.id.bottomContainer);
			LinearLayout profileContainerView = (LinearLayout) convertView.findViewById(R.id.userProfileContainer);
			
			// The like/dislike/report bar and the profile header come from separate layouts added
			// into containers; later findViewById calls on convertView still reach them because
			// they are descendants of the row.
			likeContainerView.addView( LayoutInflater.from(context).inflate(R.layout.product_cell_review_row_2, null));
			profileContainerView.addView( LayoutInflater.from(context).inflate(R.layout.product_cell_review_row_3, null));
			
			
			likeContainerView.findViewById(R.id.rlLike).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						CellHolder holder = (CellHolder)convertView.getTag();
						// Only isLikeYn is checked here; if it is not "Y", the like URL from the
						// review is requested and the server's result code decides the outcome.
						if("Y".equals(holder.data.optString("isLikeYn"))) {
							alertPopup("이미 평가하셨습니다.");
						} else {
							requestReviewLike(context, convertView, holder.data.optString("likeUrl"));
						}
					} catch (Exception e) {
						Trace.e("ProductCellReviewRow", e);
					}
				}
			});
			likeContainerView.findViewById(R.id.rlDisLike).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						CellHolder holder = (CellHolder)convertView.getTag();
						if("Y".equals(holder.data.optString("isDisLikeYn"))) {
							alertPopup("이미 평가하셨습니다.");
						} else {
							// Same flow as the like button, but with the dislike flag and
							// disLikeUrl; requestReviewLike tells the two responses apart by
							// whether the reply contains likeCnt.
							requestReviewLike(context, convertView, holder.data.optString("disLikeUrl"));
						}
					} catch (Exception e) {
						Trace.e("ProductCellReviewRow", e);
					}
				}
			});
			
			// The report handler is set here once and reads the report form from the row's
			// current data; updateListCell sets the button's visibility on each bind.
			likeContainerView.findViewById(R.id.rlLike_report).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						// holder is the object captured at creation, which is the same object as
						// the row's tag, and updateListCell replaces its data field on each bind.
						requestReviewReport(context, convertView, holder.data.optJSONObject("reportForm"));
					} catch (Exception e) {
						Trace.e("ProductCellReviewRow", e);
					}
				}
			});
			// Sets the initial visibility only; updateListCell sets it again on every bind.
			if(holder.data.optJSONObject("reportForm") != null) {
				likeContainerView.findViewById(R.id.rlLike_report).setVisibility(View.VISIBLE);
			} else {
				likeContainerView.findViewById(R.id.rlLike_report).setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			Trace.e("ProductCellReviewRow", e);
		}
		return convertView;
	}
	
	/**
	 * Rebinds a new or recycled row to the review in data at position. holder.data is replaced
	 * first so every handler and the deferred text measurement see the new review, and then each
	 * section is refreshed in turn. An exception is logged and ends the bind, so the sections
	 * after it keep whatever they showed before.
	 */
	public static void updateListCell(final Context context, JSONObject request, Object data, final View convertView, int position, OnCellClickListener cellClickListener) {
		
		CellHolder holder = (CellHolder)convertView.getTag();
		holder.data = (JSONObject) data;
		holder.position = position;
		
		try {
			// user profile updated
	        LinearLayout profileContainerView = (LinearLayout) convertView.findViewById(R.id.userProfileContainer);
	        setUserProfile(context, profileContainerView, holder.data);
	        
	        
	        // option
	        TextView tvOption = (TextView) convertView.findViewById(R.id.tvOption);
			// The option text is shown only when it is non-empty; otherwise it is hidden so a
			// recycled row does not keep the previous review's option.
			if (holder.data.has("optionNm") && !"".equals(holder.data.optString("optionNm"))) {
				tvOption.setText(holder.data.optString("optionNm"));
				tvOption.setVisibility(View.VISIBLE);
				tvOption.setContentDescription(holder.data.optString("optionNm"));
				DisplayUtil.applyNewLineCharacter(context, tvOption, 16, 16);
			} else {
				tvOption.setVisibility(View.GONE);
			}
			
			
			// review icons updated
			LinearLayout iconContainer = (LinearLayout) convertView.findViewById(R.id.iconContainer);
			// The chips are rebuilt from scratch on each bind; without clearing them first, the
			// chips from earlier reviews would pile up in a recycled row.
			iconContainer.removeAllViews();
			
			JSONArray evlArr = holder.data.optJSONArray("evlList");
			if (evlArr != null && evlArr.length() > 0) {
				iconContainer.setVisibility(View.VISIBLE);
				
				// 4dp converted to pixels, for example 12 px at density 3.0. The one LayoutParams
				// instance is shared by every chip, giving each a right margin of that size.
				int dp4px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
				LayoutParams iconLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				iconLayoutParam.rightMargin = dp4px;

				for (int i = 0; i < evlArr.length(); i++) {
					JSONObject evlObj = evlArr.optJSONObject(i);
					// Entries whose evlAttrVal is empty are skipped and add no chip.
					if (evlObj.optString("evlAttrVal").length() > 0) {
						
						String textColor = evlObj.optString("textColor", "");
						
						LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.product_cell_review_row_4, null);
						itemView.setLayoutParams(iconLayoutParam);
						TextView itemTv = (TextView) itemView.findViewById(R.id.tvIcon);
						itemTv.setText(evlObj.optString("evlAttrVal"));
						
						// textColor must be a string Color.parseColor accepts, such as #rrggbb; an
						// empty value keeps the layout's default color.
						if(!"".equals(textColor)) {
							itemTv.setTextColor(Color.parseColor(textColor));
						}
						String strName = evlObj.optString("name", "");
						TextView itemName = (TextView) itemView.findViewById(R.id.tvInfo);
						if (strName.length() > 0) {
							itemName.setText(strName + " ");
							itemName.setVisibility(View.VISIBLE);
						} else {
							itemName.setVisibility(View.GONE);
						}
						iconContainer.addView(itemView);
					}
				}
			} else {
				iconContainer.setVisibility(View.GONE);
			}
			
			
			// review text updated
			
			final TouchEffectRelativeLayout reviewTextLayout = (TouchEffectRelativeLayout)convertView.findViewById(R.id.reviewTextLayout);
			
			final TextView reviewText = (TextView) convertView.findViewById(R.id.text2);
			// Resets the text to collapsed with no ellipsis before it is measured;
			// setReviewTextLine then decides whether the more control appears and restores the
			// stored expanded state.
			reviewText.setMaxLines(5);
			reviewText.setEllipsize(null);
			reviewText.setText(holder.data.optString("subject").trim());
			if(!"".equals(holder.data.optString("subject").trim())) {
				reviewTextLayout.setVisibility(View.VISIBLE);
			} else {
				reviewTextLayout.setVisibility(View.GONE);
			}
			
			// laidOutYn is only ever set to "Y", by setReviewTextLine, so a non-empty value means
			// this review was already found to be longer than five lines. With an existing layout
			// that result can be applied at once; otherwise the work is posted so that
			// getLineCount reflects the new text.
			if (ViewCompat.isLaidOut(reviewText) && !"".equals(holder.data.optString("laidOutYn"))) {
				setReviewTextLine(context, convertView, reviewTextLayout, reviewText, holder);
			}
			else {
				// The holder is stashed on the layout so the posted runnable reads it when it
				// runs, not when it is posted.
				reviewTextLayout.setTag(holder);
				// wait until the text has been laid out to know its line count
				reviewTextLayout.post(new Runnable() {
					@Override
					public void run() {
						try {
							TextView reviewText = (TextView) reviewTextLayout.findViewById(R.id.text2);
							// If the text still has no layout when the runnable runs, nothing
							// happens and the runnable is not posted again, so the line setup is
							// skipped for this bind.
							if (ViewCompat.isLaidOut(reviewText)) {
								reviewText.removeCallbacks(this);
								CellHolder holder = (CellHolder)reviewTextLayout.getTag();

								setReviewTextLine(context, convertView, reviewTextLayout, reviewText, holder);
							}
						} catch (Exception e) {
							Trace.e("ProductCellReviewRow", e);
						}
					}
				});
			}
			
			
			/**
			 * 이미지 업데이트
			 */
			final View imgContainer = convertView.findViewById(R.id.reviewImageContainer);
			final ViewPager imgContainerScroll = (ViewPager) convertView.findViewById(R.id.reviewImageScroll);
			final JSONArray imgArr = holder.data.optJSONArray("imgList");
			if(imgArr != null && imgArr.length() > 0) {
				
				// optBoolean defaults to true here: a missing disableReviewEval shows the images,
				// and only an explicit false hides them along with the evaluation prompt below.
				if(holder.data.optBoolean("disableReviewEval", true)) {
					imgContainer.setVisibility(View.VISIBLE);
					
					// The pager is made square: its height is the screen width minus 32dp. For
					// example, 1080 px at density 3.0 gives 1080 - 96 = 984 px.
					int pagerWidth = FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.getDpToPx(context, 32) * 1;
					imgContainerScroll.getLayoutParams().height = pagerWidth;

					// The counter appears only with more than one image and starts at the first
					// page; for example, 3 images show "1/3", and the listener below shows "2/3"
					// when page 1 is selected.
					if(imgArr.length() > 1) {
						TextView counter = (((TextView) convertView.findViewById(R.id.counter)));
						counter.setText("1/"+Integer.toString(imgArr.length()));
						counter.setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.counter).setVisibility(View.GONE);
					}
					
					// Each bind creates a new adapter over the imgArr captured at bind time. Pages
					// are inflated as the pager asks for them, and each page's tag holds its item
					// JSON for its click handler.
					PagerAdapter adapter = new PagerAdapter() {
						@Override
						public Object instantiateItem(ViewGroup container, int position) {
							View item = LayoutInflater.from(context).inflate(R.layout.product_cell_review_row_5, null);
							try {
								JSONObject itemData = imgArr.optJSONObject(position);
								// A null entry produces a page that is returned but never added to
								// the container.
								if (itemData != null) {
									String imgUrl = itemData.optString("imgUrl");
									// The tag overlay is hidden only for viewType "img" and shown
									// for any other value, including a missing one.
									if("img".equals(itemData.optString("viewType"))) {
										item.findViewById(R.id.ivReviewTag).setVisibility(View.GONE);
									} else {
										item.findViewById(R.id.ivReviewTag).setVisibility(View.VISIBLE);
									}
									NetworkImageView imgView = (NetworkImageView) item.findViewById(R.id.ivReviewPhoto);
									imgView.setDefaultImageResId(R.drawable.default_image);
									imgView.setImageUrl(imgUrl, VolleyInstance.getInstance().getImageLoader());
									
									imgView.setContentDescription("포토리뷰 화면으로 이동합니다.");
									item.setTag(itemData);
									item.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											GAOnClickListener.onClick(v, new Log20("click.detail.thumbnail_on_review_detail"));
											try {
												JSONObject data = (JSONObject) v.getTag();
												// An empty linkUrl shows an error alert instead of
												// opening the popup browser.
												if(data.optString("linkUrl").length() > 0) {
													SPopupBrowserManager.getInstance().bringToFront();
													SPopupBrowserManager.getInstance().moreNativeWithProductData(Intro.instance, data.optString("linkUrl"));
												} else {
													alertPopup("처리 중 에러가 발생하였습니다.\n잠시 후 다시 시도해 주세요.");
												}
											} catch (Exception e) {
												Trace.e("ProductCellReviewRow", e);
											}
										}
									});
									container.addView(item);
								}
							} catch(Exception e) {
								Trace.e("ProductCellReviewRow", e);
							}
							return item;
						}
						@Override
						public void destroyItem(ViewGroup container, int position, Object object) {
							try {
								// Removes the page view that instantiateItem returned;
								// isViewFromObject depends on that returned object being the page
								// view itself.
								container.removeView((View) object);
							} catch (Exception e) {
								Trace.e("ProductCellReviewRow", e);
							}
						}
						@Override
						public boolean isViewFromObject(View pager, Object obj) {
							return pager == obj;
						}
						@Override
						public int getCount() {
							return imgArr.length();
						}
					};
					
					imgContainerScroll.setAdapter(adapter);
					// This replaces the listener from the previous bind, so the pager has only one
					// counter updater, and it reads this bind's imgArr length.
					imgContainerScroll.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int state) {
						}
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}
						@Override
						public void onPageSelected(int position) {
							TextView counter = (((TextView) convertView.findViewById(R.id.counter)));
							counter.setText(Integer.toString(position + 1) + "/" + Integer.toString(imgArr.length()));
						}
					});
				} else {
					imgContainer.setVisibility(View.GONE);
				}
			} else {
				imgContainer.setVisibility(View.GONE);
			}
			
			
			
			TextView evalText = ((TextView)convertView.findViewById(R.id.evalText));
			View reviewEvalView = convertView.findViewById(R.id.reviewEvalView);
			
			
			// When the prompt is enabled (the default), it is hidden only if the review has
			// neither text nor images; a review with either one keeps it.
			if(holder.data.optBoolean("disableReviewEval", true)) {
				
				reviewEvalView.setVisibility(View.VISIBLE);
				
				if("".equals(holder.data.optString("subject").trim()) && (imgArr == null || imgArr.length() <= 0)) {
					reviewEvalView.setVisibility(View.GONE);
					evalText.setVisibility(View.GONE);
				} else {
					reviewEvalView.setVisibility(View.VISIBLE);
					evalText.setVisibility(View.VISIBLE);
				}
				
				
			} else {
				reviewEvalView.setVisibility(View.GONE);
				evalText.setVisibility(View.GONE);
			}
			
			TextView tvLike = (TextView)convertView.findViewById(R.id.tvLike);
			tvLike.setText( Integer.toString(holder.data.optInt("likeCnt", 0)));
			tvLike.setContentDescription("좋아요" + holder.data.optInt("likeCnt", 0) +"건");
			
			TextView tvDisLike = (TextView)convertView.findViewById(R.id.tvDisLike);
			tvDisLike.setText( Integer.toString(holder.data.optInt("disLikeCnt", 0)));
			tvDisLike.setContentDescription("싫어요"+ holder.data.optInt("disLikeCnt", 0) +"건");
			
			TouchEffectRelativeLayout rlDisLike = (TouchEffectRelativeLayout)convertView.findViewById(R.id.rlDisLike);
			TouchEffectRelativeLayout rlLike = (TouchEffectRelativeLayout)convertView.findViewById(R.id.rlLike);
			// Report visibility is refreshed on each bind because the report handler set in
			// createListCell stays attached to the recycled row.
			convertView.findViewById(R.id.rlLike_report).setVisibility(holder.data.optJSONObject("reportForm") != null ? View.VISIBLE : View.GONE);
			
			// There are three visual states: disliked, with dislike in red and like dimmed; liked,
			// the reverse; and unrated, with both neutral. If both flags are "Y", the disliked
			// branch wins.
			if("Y".equals(holder.data.optString("isDisLikeYn")) || "Y".equals(holder.data.optString("isLikeYn"))) {
				
				
				if("Y".equals(holder.data.optString("isDisLikeYn"))) {
					
					tvLike.setTextColor(Color.parseColor("#4c5694"));
					rlLike.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_cell_review_row_img_3));
					((ImageView)convertView.findViewById(R.id.ivLike)).setImageResource(R.drawable.product_cell_review_row_img_4);

					tvDisLike.setTextColor(Color.parseColor("#f43142"));
					rlDisLike.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_cell_review_row_img_5));
					((ImageView)convertView.findViewById(R.id.ivDisLike)).setImageResource(R.drawable.product_cell_review_row_img_6);
					
				} else {
					
					tvLike.setTextColor(Color.parseColor("#f43142"));
					rlLike.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_cell_review_row_img_5));
					((ImageView)convertView.findViewById(R.id.ivLike)).setImageResource(R.drawable.product_cell_review_row_img_7);

					tvDisLike.setTextColor(Color.parseColor("#4c5694"));
					rlDisLike.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_cell_review_row_img_3));
					((ImageView)convertView.findViewById(R.id.ivDisLike)).setImageResource(R.drawable.product_cell_review_row_img_8);
				}
				
				evalText.setText("평가해 주셔서 감사합니다.");
			} else {
				
				tvDisLike.setTextColor(Color.parseColor("#4c5694"));
				rlDisLike.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_cell_review_row_img_3));
				((ImageView)convertView.findViewById(R.id.ivDisLike)).setImageResource(R.drawable.product_cell_review_row_img_8);

				tvLike.setTextColor(Color.parseColor("#4c5694"));
				rlLike.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_cell_review_row_img_3));
				((ImageView)convertView.findViewById(R.id.ivLike)).setImageResource(R.drawable.product_cell_review_row_img_4);
				
				evalText.setText("이 리뷰가 도움이 되었나요?");
			}
			
			// The impression event is sent once per review JSON object; the "impressed" marker
			// stored in it stops rebinding the same object from sending it again.
			if("Y".equals(holder.data.optString("impressed")) == false) {
				Log20Tracker.sendEvent(new Log20("impression.detail.thumbnail_on_review_detail"));
				holder.data.put("impressed", "Y");
			}
			
		} catch (Exception e) {
			Trace.e("ProductCellReviewRow", e);
		}
		
	}
	
	/**
	 * Uses the laid-out line count to decide whether the review text needs the more/close control,
	 * then reapplies the expanded state from reviewOpened. Once a review is marked long through
	 * laidOutYn, it keeps the control on later binds whatever the measured count.
	 */
	private static void setReviewTextLine(final Context context,
										  View convertView, TouchEffectRelativeLayout reviewTextLayout,
										  TextView reviewText, CellHolder holder) {
		try {
			// Short text gets no control, no clicks and no touch effect. For example, 3 lines
			// leaves the control hidden, while 7 lines shows it and sets laidOutYn.
			if(reviewText.getLineCount() <= 5 && !"Y".equals(holder.data.optString("laidOutYn"))) {
				reviewTextLayout.setClickable(false);
				reviewTextLayout.tc.isEffectOn = false;
				reviewTextLayout.tc.isCalcDispatchDrawRect = false;
				convertView.findViewById(R.id.imgMore).setVisibility(View.GONE);
				// The ellipsis is only changed on API levels above 10.
				if (Build.VERSION.SDK_INT > 10) {
					reviewText.setEllipsize(null);
				}
			} else {
				reviewTextLayout.setClickable(true);
				reviewTextLayout.tc.isEffectOn = true;
				reviewTextLayout.tc.isCalcDispatchDrawRect = true;
				convertView.findViewById(R.id.imgMore).setVisibility(View.VISIBLE);
				holder.data.put("laidOutYn", "Y");
				if (Build.VERSION.SDK_INT > 10) {
					reviewText.setEllipsize(TruncateAt.END);
				}
				reviewText.setTag(holder.position);
			}

			TextView button = (TextView)convertView.findViewById(R.id.imgMore);
			// Restores the state stored by the click handler in createListCell, so an expanded
			// review stays expanded after it scrolls away and back.
			if("Y".equals(holder.data.optString("reviewOpened", "N"))) {
				((TextView) convertView.findViewById(R.id.text2)).setMaxLines(Integer.MAX_VALUE);
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.product_cell_review_row_img_2, 0);
				button.setText("닫기");
			} else {
				((TextView) convertView.findViewById(R.id.text2)).setMaxLines(5);
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.product_cell_review_row_img, 0);
				button.setText(context.getString(R.string.more));
			}
		} catch (Exception e) {
			Trace.e("ProductCellReviewRow", e);
		}
	}
	
	/**
	 * Sends a like or dislike request with cookies to apiUrl when the user is logged in. Otherwise
	 * it opens the login screen and registers a callback that repeats the same request after a
	 * successful login. Success, login-required, already-rated and failure responses each lead to
	 * a different UI update or alert.
	 */
	private static void requestReviewLike(final Context context, final View convertView, final String apiUrl) {
		try {
			if(Auth.getInstance().isLogin()) {
				// reqData is the review that was bound when the button was clicked, captured so
				// the result is written to that JSON even if the row is rebound before the
				// response arrives.
				final JSONObject reqData = ((CellHolder)convertView.getTag()).data;
				StringRequestWithCookie request = new StringRequestWithCookie(context, apiUrl, "UTF-8", new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject resJson = new JSONObject(response);
							if("success".equals(resJson.optString("resultCd"))) {
								
								CellHolder holder = (CellHolder)convertView.getTag();
								// The view may have been recycled for another review while the
								// request was in flight. Counts are written to the review the
								// request was sent for when the response's "contMapNo" matches
								// it; the row is redrawn only while it still shows that review.
								if(reqData.optLong("contMapNo") == resJson.optLong("contMapNo")) {

									// Whether likeCnt is present decides which rating the response
									// is for. A like takes the server's count; a dislike adds one
									// to the local count (4 becomes 5), while the text shown comes
									// from dislikeCntStr.
									if (resJson.has("likeCnt")) {
										// 좋아요
										reqData.put("likeCnt", resJson.optInt("likeCnt"));
										reqData.put("isLikeYn", "Y");
										// Returns before touching any views when the row now shows
										// a different review; the JSON was already updated, so
										// that review shows the new state when it is bound again.
										if (holder.data != reqData) return;
										
										TextView tvLike = (TextView)convertView.findViewById(R.id.tvLike);
										tvLike.setText(resJson.optString("likeCntStr"));
										tvLike.setTextColor(Color.parseColor("#f43142"));
										
										TouchEffectRelativeLayout rlLike = (TouchEffectRelativeLayout)convertView.findViewById(R.id.rlLike);
										rlLike.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_cell_review_row_img_5));
										
										((ImageView)convertView.findViewById(R.id.ivLike)).setImageResource(R.drawable.product_cell_review_row_img_7);
									} else {
										// 싫어요
										reqData.put("disLikeCnt", reqData.optInt("disLikeCnt", 0) + 1);
										reqData.put("isDisLikeYn", "Y");
										if (holder.data != reqData) return;
										
										TextView tvDisLike = (TextView)convertView.findViewById(R.id.tvDisLike);
										tvDisLike.setText(resJson.optString("dislikeCntStr"));
										tvDisLike.setTextColor(Color.parseColor("#f43142"));
										
										TouchEffectRelativeLayout rlDisLike = (TouchEffectRelativeLayout)convertView.findViewById(R.id.rlDisLike);
										rlDisLike.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_cell_review_row_img_5));
										
										((ImageView)convertView.findViewById(R.id.ivDisLike)).setImageResource(R.drawable.product_cell_review_row_img_6);
									}
								}
								
								
								// Reached when the counts were applied to the review on screen or
								// when contMapNo did not match; the prompt follows the flags of
								// whatever review the row currently shows.
								if("Y".equals(holder.data.optString("isDisLikeYn")) || "Y".equals(holder.data.optString("isLikeYn"))) {
									((TextView)convertView.findViewById(R.id.evalText)).setText("평가해 주셔서 감사합니다.");
								} else {
									((TextView)convertView.findViewById(R.id.evalText)).setText("이 리뷰가 도움이 되었나요?");
								}
								
							} else if("login".equals(resJson.optString("resultCd"))) {
								// The server asked for login: the same login flow as the
								// logged-out branch runs, and on success the same URL is requested
								// again.
								final String url = PreloadData.getInstance().getUrl("login");
								Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("URL", url);
								Intro.instance.setLoginCallback(new LoginCallback() {
									@Override
									public void onLogin(boolean result) {
										if (result) {
											requestReviewLike(context, convertView, apiUrl);
										}
									}
								});
								Intro.instance.startActivityForResult(intent, 79);
							} else if("already".equals(resJson.optString("resultCd"))) {
								alertPopup("이미 평가하셨습니다.");
							} else {
								// Any other result code gets the generic temporary-failure alert;
								// the catch below shows the same alert when the response cannot be
								// parsed.
								alertPopup("일시적인 서버 접속 장애 입니다.\n잠시 후 다시 시도해 주세요.");
							}
						} catch (Exception e) {
							Trace.e("ProductCellReviewRow", e);
							alertPopup("일시적인 서버 접속 장애 입니다.\n잠시 후 다시 시도해 주세요.");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							alertPopup("서버 연결에 실패하였습니다.\n잠시 후 다시 시도해 주세요.");
						} catch (NotFoundException e) {
							Trace.e("ProductCellReviewRow", e);
						}
					}
				} );
				// Volley delivers the listener callbacks on the main thread, which lets them
				// update the row's views directly.
				VolleyInstance.getInstance().getRequestQueue().add(request);
			} else {
				final String url = PreloadData.getInstance().getUrl("login");
				Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("URL", url);
				Intro.instance.setLoginCallback(new LoginCallback() {
					@Override
					public void onLogin(boolean result) {
						if (result) {
							requestReviewLike(context, convertView, apiUrl);
						}
					}
				});
				Intro.instance.startActivityForResult(intent, 79);
			}
		} catch (Exception e) {
			Trace.e("ProductCellReviewRow", e);
		}
	}
	
	/**
	 * Shows a modal alert that cannot be cancelled, on Intro.instance rather than the row's
	 * context, with one confirm button that dismisses it.
	 */
	private static void alertPopup(String msg) {
		AlertUtil alert = new AlertUtil(Intro.instance, "알림", msg);
		alert.setCancelable(false);
		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Trace.e("ProductCellReviewRow", e);
				}
			}
		});
		alert.show(Intro.instance);
	}
	
	/**
	 * Reporting requires login and a non-null reportForm. It opens ReviewReportDialog with the
	 * currently bound review's data and turns each of the dialog's three outcomes into an alert.
	 * When logged out, it goes through login and retries with the same reportForm.
	 */
	private static void requestReviewReport(final Context context, final View convertView, final JSONObject reportForm) {
		try {
			if(Auth.getInstance().isLogin()) {
				if(reportForm != null) {
					try {
						final CellHolder holder = (CellHolder)convertView.getTag();
						final JSONObject cellData = holder.data;
						
						ReviewReportDialog alert = new ReviewReportDialog(Intro.instance, "신고하기", cellData, reportForm, new ReviewReportDialog.ReviewReportDialogCallback() {
							@Override
							public void onSendSuccess() {
								try {
									alertPopup("신고 완료 되었습니다.");
								} catch (Exception e) {
									Trace.e("ProductCellReviewRow", e);
								}
							}
							@Override
							public void onFail() {
								try {
									alertPopup("일시적인 서버 접속 장애 입니다.\n잠시 후 다시 시도해 주세요.");
								} catch (Exception e) {
									Trace.e("ProductCellReviewRow", e);
								}
							}
							@Override
							public void onNotSend(String msg) {
								try {
									alertPopup(msg);
								} catch (Exception e) {
									Trace.e("ProductCellReviewRow", e);
								}
							}
						});
						alert.show();
					} catch (Exception e) {
						Trace.e("ProductCellReviewRow", e);
						// Setting up or showing the dialog failed; the user gets the generic
						// failure alert instead of having nothing happen.
						alertPopup("일시적인 서버 접속 장애 입니다.\n잠시 후 다시 시도해 주세요.");
					}
				} else {
					alertPopup("일시적인 서버 접속 장애 입니다.\n잠시 후 다시 시도해 주세요.");
				}
			} else {
				final String url = PreloadData.getInstance().getUrl("login");
				Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("URL", url);
				Intro.instance.setLoginCallback(new LoginCallback() {
					@Override
					public void onLogin(boolean result) {
						if (result) {
							requestReviewReport(context, convertView, reportForm);
						}
					}
				});
				Intro.instance.startActivityForResult(intent, 79);
			}
		} catch (Exception e) {
			Trace.e("ProductCellReviewRow", e);
		}
	}
	
	
	/**
	 * Fills the profile header from the review: rank colors, optional avatar, display name, rank
	 * title, medal, date, profile link and stars. A missing profileRank defaults to 999, which
	 * gets the default grey styling.
	 */
	private static void setUserProfile(final Context context, LinearLayout containerView, JSONObject obj) {
		
		try {
			int profRank = obj.optInt("profileRank", 999);
			String textColor;
			int profileRound;
			int medalImg = R.drawable.product_cell_review_row_img_9;
			// Ranks 1 to 3 get their own color, ring and medal, and ranks 10, 50 and 100 get a
			// color and ring only; medalImg starts with a value so ranks outside 1 to 3 still have
			// one.
			switch(profRank) {
			case 1 :
				textColor = "#ffc300";
				profileRound = R.drawable.product_cell_review_row_img_10;
				medalImg = R.drawable.product_cell_review_row_img_11;
				break;
			case 2 : 
				textColor = "#a3a3ac";
				profileRound = R.drawable.product_cell_review_row_img_12;
				medalImg = R.drawable.product_cell_review_row_img_13;
				break;
			case 3 :
				textColor = "#f6a167";
				profileRound = R.drawable.product_cell_review_row_img_14;
				medalImg = R.drawable.product_cell_review_row_img_9;
				break;
			case 10 :
				textColor = "#5676da";
				profileRound = R.drawable.product_cell_review_row_img_15;
				break;
			case 50 :
				textColor = "#f43142";
				profileRound = R.drawable.product_cell_review_row_img_16;
				break;
			case 100 :
				textColor = "#36bca4";
				profileRound = R.drawable.product_cell_review_row_img_17;
				break;
			default :
				textColor = "#999999";
				profileRound = R.drawable.product_cell_review_row_img_18;
				break;
			}
			
			// The avatar and its rank ring appear only when profileImgDispYn is "Y"; a missing key
			// counts as "N".
			if("Y".equals(obj.optString("profileImgDispYn", "N"))){
				containerView.findViewById(R.id.rlProfile).setVisibility(View.VISIBLE);
				NetworkImageView profileImage = (NetworkImageView) containerView.findViewById(R.id.icProfile);
				profileImage.setDefaultImageResId(R.drawable.product_cell_review_row_img_19);
				profileImage.setImageUrl(obj.optString("profileImg"), VolleyInstance.getInstance().getImageLoader());
				
				ImageView profileBack = (ImageView)containerView.findViewById(R.id.profileBack);
				profileBack.setBackgroundResource(profileRound);
			} else {
				containerView.findViewById(R.id.rlProfile).setVisibility(View.GONE);
			}
			
			
			String memberInfoText;
			// The nickname is shown when it is non-empty; otherwise memId is used.
			if( !"".equals(obj.optString("profileNckNm","")) ) {
				memberInfoText = obj.optString("profileNckNm","");
			} else {
				memberInfoText = obj.optString("memId","");
			}
			
			if(!"".equals(obj.optString("profileRankTxt",""))) {
				TextView tvTitle = (TextView) containerView.findViewById(R.id.tvTitle);
				tvTitle.setVisibility(View.VISIBLE);
				containerView.findViewById(R.id.vertivalBar).setVisibility(View.VISIBLE);
				tvTitle.setText(obj.optString("profileRankTxt",""));
				// Any rank of 3 or less gets a bold title, which includes 0 and negative values.
				if(profRank <= 3) {
					tvTitle.setTypeface(null, Typeface.BOLD);
				} else {
					tvTitle.setTypeface(null, Typeface.NORMAL);
				}
				tvTitle.setTextColor(Color.parseColor(textColor));
			} else {
				containerView.findViewById(R.id.tvTitle).setVisibility(View.GONE);
				containerView.findViewById(R.id.vertivalBar).setVisibility(View.GONE);
			}
			
			ImageView imgMedal = (ImageView)containerView.findViewById(R.id.imgMedal);
			
			// The medal shows for any rank of 3 or less except 0; a negative rank shows it with
			// the initial medal image.
			if( profRank <= 3 && profRank != 0 ) {
				imgMedal.setBackgroundResource(medalImg);
				imgMedal.setVisibility(View.VISIBLE);
			} else {
				imgMedal.setVisibility(View.GONE);
			}


			((TextView)containerView.findViewById(R.id.text1)).setText(memberInfoText);
			((TextView)containerView.findViewById(R.id.created)).setText(obj.optString("createDt",""));


			if(obj.has("profileLnk")) {
				TouchEffectLinearLayout userProfile = (TouchEffectLinearLayout) containerView.findViewById(R.id.userProfile);
				// The listener reads the link from the view's tag, which is set just below, so a
				// recycled row opens the link of the review bound now.
				userProfile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							GAOnClickListener.onClick(v);
							JSONObject jsonObj = (JSONObject) v.getTag();
							HBComponentManager.getInstance().loadUrl(jsonObj.optString("profileLnk"));
						}
						catch(Exception e)
						{
							Trace.e("ProductCellReviewRow", e);
						}
					}
				});
				userProfile.setTag(obj);
			} else {
				View userProfile = containerView.findViewById(R.id.userProfile);
				// Clears the listener and tag and turns off clicks so a recycled row does not keep
				// the previous reviewer's link; the clickable flag comes after the listener call
				// because setting a listener makes a view clickable.
				userProfile.setOnClickListener(null);
				userProfile.setTag(null);
				userProfile.setClickable(false);
			}
			
			
            int evlPnt = obj.optInt("evlPnt", 0);
			// Star i is filled when evlPnt is greater than i; for example, 3 fills the first three
			// stars and leaves two empty, 5 or more fills all five, and 0 or less fills none.
			for(int i=0; i<STAR_VIEW_ID.length; i++) {
				ImageView view = (ImageView) containerView.findViewById(STAR_VIEW_ID[i]);

				if(evlPnt > i) {
					view.setImageResource(R.drawable.product_cell_review_row_img_20);
				}
				else {
					view.setImageResource(R.drawable.product_cell_review_row_img_21);
				}
			}
		} catch (Exception e) {
			Trace.e("ProductCellReviewRow", e);
		}
	}
}
