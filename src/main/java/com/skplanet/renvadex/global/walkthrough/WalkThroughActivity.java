/*
 * Shows a three-page walkthrough in a pager that stays locked until a language is chosen. Tapping
 * the English or Chinese button posts to a language URL from PreloadData with a loading overlay
 * shown. On success or error alike it records the language, marks the button, unlocks paging,
 * updates the app locale from cookies and rebuilds every page. The last page's return button
 * stores a finished flag and closes with a result code that depends on the chosen language.
 */
package com.skplanet.renvadex.global.walkthrough;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.util.LanguageConfigChanger;
import com.skplanet.renvadex.global.view.PresentationViewPager;
import com.skplanet.renvadex.global.volley.StringRequestWithCookieWrite;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class WalkThroughActivity extends Activity {
	private ViewGroup rootView = null;
	/**
	 * Page layouts in display order; instantiateItem treats the last entry as the final page.
	 */
	private static final int[] INTRO_RES_ID = { R.layout.walkthrough1, R.layout.walkthrough2,
			R.layout.walkthrough3 };

	/**
	 * Static, so the choice outlives this activity instance within the process. Null means no
	 * language picked yet, which keeps paging locked and ends the walkthrough with RESULT_OK.
	 */
	private static String lang = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that showIndicator can lay the loading overlay over the whole screen.
		rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_walk_through, null);
		setContentView(rootView);
		initLayout();
		// The status bar color API exists only from API 21, so older devices keep the theme's bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#d02a38"));
		}
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed, so the walkthrough can be left only through the last page's return
		// button.
		return;
	}

	private void initLayout() {
		final PresentationViewPager pager = (PresentationViewPager) findViewById(R.id.walkThrough_viewPager);
		pager.setPageTransformer(false, new WalkThroughPageTransformer());
		// Locked from the start; only a language choice, or a rebuilt page that restores one,
		// unlocks swiping.
		pager.setPagingDisabled();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}
		});
		// Pages are built by checking which views each layout contains, so one method serves all
		// three layouts. Each page's root view is its own key.
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return INTRO_RES_ID.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				try {
					
					// Every instantiated page is added to the container here, and destroyItem
					// removes it again.
					final View view1 = getLayoutInflater().inflate(INTRO_RES_ID[position], null);
					container.addView(view1);
					
					view1.setTag(position);
					
					if (view1.findViewById(R.id.title) != null) {
						DisplayUtil.set11stFont((TextView) view1.findViewById(R.id.title));
					}
	
					if (view1.findViewById(R.id.intro_content_text01) != null) {
						DisplayUtil.set11stFont((TextView) view1.findViewById(R.id.intro_content_text01));
					}
	
					if (view1.findViewById(R.id.intro_content_text02) != null) {
						DisplayUtil.set11stFont((TextView) view1.findViewById(R.id.intro_content_text02));
					}
	
					if (view1.findViewById(R.id.intro_content_text03) != null) {
						DisplayUtil.set11stFont((TextView) view1.findViewById(R.id.intro_content_text03));
					}
	
					if (view1.findViewById(R.id.intro_language_current) != null) {
						DisplayUtil.set11stFont((TextView) view1.findViewById(R.id.intro_language_current), 1);
					}
	
					if (view1.findViewById(R.id.intro_language_change) != null) {
						DisplayUtil.set11stFont((TextView) view1.findViewById(R.id.intro_language_change), 1);
					}
	
					if (view1.findViewById(R.id.btn_returnIntro) != null) {
						DisplayUtil.set11stFont((TextView) view1.findViewById(R.id.btn_returnIntro), 1);
					}
	
					// On the last page the three text views get 80% of the screen width: a 1080 px
					// wide screen gives 864 px each. This applies only when all three exist.
					if (position == INTRO_RES_ID.length - 1) {
						View view10 = view1.findViewById(R.id.intro_content_text01_m);
						View view20 = view1.findViewById(R.id.intro_content_text02_t);
						View view30 = view1.findViewById(R.id.intro_content_text03_s);
						if (view10 != null && view20 != null && view30 != null) {
							view10.getLayoutParams().width = (int) (FlexScreen.getInstance().getScreenWidth() * 0.8);
							view20.getLayoutParams().width = (int) (FlexScreen.getInstance().getScreenWidth() * 0.8);
							view30.getLayoutParams().width = (int) (FlexScreen.getInstance().getScreenWidth() * 0.8);
						}
					}
	
					// A page holding both language buttons is treated as the language selector
					// page.
					if (view1.findViewById(R.id.intro_language_selector_EN_button) != null
							&& view1.findViewById(R.id.intro_language_selector_CH_button) != null) {
						view1.findViewById(R.id.intro_language_selector_EN_button).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// The overlay covers the screen until one of the two
											// callbacks removes it.
											showIndicator();
											String url = PreloadData.getInstance().getUrl("languageChangeEnglish");
											StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(getApplicationContext(),
													url, new Response.Listener<String>() {
														@Override
														public void onResponse(String response) {
															try {
																hideIndicator();
																// Set before the rebuild below, because the
																// selection code in instantiateItem reads it to mark
																// the buttons again.
																lang = "en";
																CookieSyncManager.getInstance().sync();
																view1.findViewById(R.id.intro_language_selector_EN_button)
																		.setSelected(true);
																((TextView) view1.findViewById(R.id.intro_language_selector_EN_text)).setTextColor(Color.WHITE);
																view1.findViewById(R.id.intro_language_selector_CH_button)
																		.setSelected(false);
																((TextView) view1.findViewById(R.id.intro_language_selector_CH_text)).setTextColor(Color
																		.parseColor("#333333"));
																pager.setPagingEnabled();
																// The locale is taken from the cookie stored by the
																// response. notifyDataSetChanged then re-inflates
																// every page, because getItemPosition returns
																// POSITION_NONE, so texts show in the new language.
																LanguageConfigChanger.updateAppLocaleByCookie(WalkThroughActivity.this);
																pager.getAdapter().notifyDataSetChanged();
															} catch (Exception e) {
																Trace.e(e);
															}
														}

													}, new Response.ErrorListener() {
														@Override
														public void onErrorResponse(VolleyError error) {
															try {
																hideIndicator();
																lang = "en";
																CookieSyncManager.getInstance().sync();
																view1.findViewById(R.id.intro_language_selector_EN_button)
																		.setSelected(true);
																((TextView) view1.findViewById(R.id.intro_language_selector_EN_text)).setTextColor(Color.WHITE);
																view1.findViewById(R.id.intro_language_selector_CH_button)
																		.setSelected(false);
																((TextView) view1.findViewById(R.id.intro_language_selector_CH_text)).setTextColor(Color
																		.parseColor("#333333"));
																pager.setPagingEnabled();
																LanguageConfigChanger.updateAppLocaleByCookie(WalkThroughActivity.this);
																pager.getAdapter().notifyDataSetChanged();
															} catch (Exception e) {
																Trace.e(e);
															}
														}
													});
											// Volley delivers both callbacks on the main thread,
											// which lets them touch the views directly.
											VolleyInstance.getInstance().getRequestQueue().add(request);
										} catch (Exception e) {
											Trace.e("WalkThroughActivity", e);
										}
									}
								});
	
						// Mirrors the English handler with the Chinese URL key and "zh".
						view1.findViewById(R.id.intro_language_selector_CH_button).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											showIndicator();
											String url = PreloadData.getInstance().getUrl("languageChangeChina");
											StringRequestWithCookieWrite request = new StringRequestWithCookieWrite(getApplicationContext(),
													url, new Response.Listener<String>() {
														@Override
														public void onResponse(String response) {
															try {
																hideIndicator();
																lang = "zh";
																CookieSyncManager.getInstance().sync();
																
																view1.findViewById(R.id.intro_language_selector_EN_button)
																		.setSelected(false);
																((TextView) view1.findViewById(R.id.intro_language_selector_EN_text)).setTextColor(Color
																		.parseColor("#333333"));
																
																view1.findViewById(R.id.intro_language_selector_CH_button)
																		.setSelected(true);
																((TextView) view1.findViewById(R.id.intro_language_selector_CH_text)).setTextColor(Color.WHITE);
																pager.setPagingEnabled();
																LanguageConfigChanger.updateAppLocaleByCookie(WalkThroughActivity.this);
																pager.getAdapter().notifyDataSetChanged();
															} catch (Exception e) {
																Trace.e(e);
															}
														}

													}, new Response.ErrorListener() {
														@Override
														public void onErrorResponse(VolleyError error) {
															try {
																// A failed request still selects Chinese, unlocks
																// paging and rebuilds the pages.
																hideIndicator();
																lang = "zh";
																CookieSyncManager.getInstance().sync();
																view1.findViewById(R.id.intro_language_selector_EN_button)
																		.setSelected(false);
																((TextView) view1.findViewById(R.id.intro_language_selector_EN_text)).setTextColor(Color
																		.parseColor("#333333"));
																view1.findViewById(R.id.intro_language_selector_CH_button)
																		.setSelected(true);
																((TextView) view1.findViewById(R.id.intro_language_selector_CH_text)).setTextColor(Color.WHITE);
																pager.setPagingEnabled();
																LanguageConfigChanger.updateAppLocaleByCookie(WalkThroughActivity.this);
																pager.getAdapter().notifyDataSetChanged();
															} catch (Exception e) {
																Trace.e(e);
															}
														}
													});
											VolleyInstance.getInstance().getRequestQueue().add(request);
										} catch (Exception e) {
											Trace.e("WalkThroughActivity", e);
										}
									}
								});
					}
	
					// Restores the selection on every rebuild. "en" or "zh" marks that button and
					// unlocks paging, and any other value clears both buttons and locks paging
					// again.
					if (view1.findViewById(R.id.intro_language_selector_EN_button) != null
							&& view1.findViewById(R.id.intro_language_selector_CH_button) != null) {
	
						if ("en".equals(lang)) {
							view1.findViewById(R.id.intro_language_selector_EN_button)
									.setSelected(true);
							((TextView) view1.findViewById(R.id.intro_language_selector_EN_text)).setTextColor(Color.WHITE);
							view1.findViewById(R.id.intro_language_selector_CH_button)
									.setSelected(false);
							((TextView) view1.findViewById(R.id.intro_language_selector_CH_text)).setTextColor(Color
									.parseColor("#333333"));
							pager.setPagingEnabled();
	
						} else if ("zh".equals(lang)) {
							view1.findViewById(R.id.intro_language_selector_EN_button)
									.setSelected(false);
							((TextView) view1.findViewById(R.id.intro_language_selector_EN_text)).setTextColor(Color
									.parseColor("#333333"));
							view1.findViewById(R.id.intro_language_selector_CH_button)
									.setSelected(true);
							((TextView) view1.findViewById(R.id.intro_language_selector_CH_text)).setTextColor(Color.WHITE);
							pager.setPagingEnabled();
	
						} else {
							view1.findViewById(R.id.intro_language_selector_EN_button)
									.setSelected(false);
							((TextView) view1.findViewById(R.id.intro_language_selector_EN_text)).setTextColor(Color
									.parseColor("#333333"));
							view1.findViewById(R.id.intro_language_selector_CH_button)
									.setSelected(false);
							((TextView) view1.findViewById(R.id.intro_language_selector_CH_text)).setTextColor(Color
									.parseColor("#333333"));
							pager.setPagingDisabled();
						}
					}
	
					// A page with a next button advances one page with animation when it is
					// tapped.
					if (view1.findViewById(R.id.btn_next) != null) {
						view1.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									pager.setCurrentItem(position + 1, true);
								} catch (Exception e) {
									Trace.e("WalkThroughActivity", e);
								}
							}
						});
					} else if (position == INTRO_RES_ID.length - 1) {
						if (view1.findViewById(R.id.btn_returnIntro) != null) {
							view1.findViewById(R.id.btn_returnIntro).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Saves a finished flag in shared preferences before the
										// result code is chosen.
										UtilSharedPreferences.putBoolean(WalkThroughActivity.this, "BOOLEAN_WALK_THROUGH",
												true);
										
										// 1001 tells the caller that Chinese was chosen
										if ("zh".equals(lang)) {
											setResult(1001);
										} else {
											setResult(RESULT_OK);
										}
										
										WalkThroughActivity.this.finish();
										
									} catch (Exception e) {
										Trace.e("WalkThroughActivity", e);
									}
								}
							});
						}
					}
					
					return view1;
				} catch(Exception e) {
					// Any failure while building a page is logged and yields null instead of a
					// view.
					Trace.e("WalkThroughActivity", e);
					return null;
				}
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object view) {
				try {
					((ViewPager) container).removeView((View) view);
				} catch (Exception e) {
					Trace.e("WalkThroughActivity", e);
				}
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// Marks every page as gone, so notifyDataSetChanged destroys and re-instantiates
				// all pages rather than keeping the old ones.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
	}

	/**
	 * Created once on the first showIndicator call and reused, and it is attached only while a
	 * request is pending.
	 */
	View connectingView = null;

	public void showIndicator() {
		if (connectingView == null) {
			// Inflated through Intro.instance's LayoutInflater, so that activity's static instance
			// must be set before this runs.
			connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.loading_view, null);

			ImageView loadingImg = (ImageView) connectingView.findViewById(R.id.loadingImg);

			AnimationDrawable animationDrawable = new AnimationDrawable();
			// Six frames of 300 ms each, looped because setOneShot(false) is set, give one 1.8 s
			// cycle.
			animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_01), 300);
			animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_02), 300);
			animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_03), 300);
			animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_04), 300);
			animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_05), 300);
			animationDrawable.addFrame(getResources().getDrawable(R.drawable.loading_06), 300);
			animationDrawable.setOneShot(false);

			loadingImg.setImageDrawable(animationDrawable);
			animationDrawable.start();
		}

		// The parent check keeps a second tap from adding the overlay twice while it is still
		// shown.
		if (connectingView.getParent() == null) {
			rootView.addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void hideIndicator() {
		// Does nothing when the overlay was never created or is already detached, so both
		// callbacks can call it freely.
		if (connectingView != null && connectingView.getParent() != null) {
			((ViewGroup) connectingView.getParent()).removeView(connectingView);
		}
	}
}
