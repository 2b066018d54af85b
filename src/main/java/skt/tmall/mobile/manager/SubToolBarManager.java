package skt.tmall.mobile.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.anim.SubToolBarLikeAnimation;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.jimun.Jimun;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.imagesearch.ImageSearchFragment;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;
import com.skplanet.renvadex.global.toc11.Toc11Manager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class SubToolBarManager {

    private static final String TAG = "SubToolBarManager";

	/**
	 * Created lazily on the first getInstance call, so every caller shares the same popover,
	 * loading flag and activity reference.
	 */
	private static SubToolBarManager instance = null;
    /**
     * Set only by initSubToolBar, and used by the click listener to close popovers and reset the
     * like layouts; navigation calls use Intro.instance instead.
     */
    private Activity mActivity;
	/**
	 * Shared by all instances because it is static; the shown code only ever writes it, clearing
	 * it to an empty string in resetLikeSelected.
	 */
	private static String selectedTabBar;

	public static SubToolBarManager getInstance() {
		if (instance == null) {
			instance = new SubToolBarManager();
		}
		return instance;
	}

	private SubToolBarManager() {
	}

    /**
     * Must run before any other method touches the bar, since every lookup of hb_sub_tool_bar_view
     * depends on the layout inflated here. Clearing the container first means repeated calls, such
     * as one per showSubToolBar, replace the bar instead of stacking copies.
     */
    public void initSubToolBar(Activity activity) {
        mActivity = activity;

        ViewGroup view = (ViewGroup) activity.findViewById(R.id.hb_sub_tool_bar_container);
        view.removeAllViews();

        activity.getLayoutInflater().inflate(R.layout.hb_sub_tool_bar, view);
        // The freshly inflated bar starts hidden; showSubToolBar makes it visible afterwards.
        view.findViewById(R.id.hb_sub_tool_bar_view).setVisibility(View.GONE);

        ViewGroup subToolbar = (ViewGroup) view.findViewById(R.id.hb_sub_tool_bar_view);

        // All buttons share onClickLishener, which dispatches on view id, so a new button needs
        // both a registration here and a case in that switch.
        subToolbar.findViewById(R.id.home_button_image).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.back_button).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.forward_button).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_my11st).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_interest).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_moreview_change).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_moreview_text).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_more_image).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.home_button_land).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.back_button_land).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.forward_button_land).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_my11st_land).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_interest_land).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_today_view).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_more_land).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.tab_shoptalk).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.home_button).setOnClickListener(onClickLishener);
        subToolbar.findViewById(R.id.top_button).setOnClickListener(onClickLishener);
    }


	/**
	 * If the bar is missing from this activity, the lookups throw and the exception is caught and
	 * logged, leaving the buttons unchanged.
	 */
	public void updateButton(Activity activity) {

        try {
            ViewGroup subToolbar = (ViewGroup) activity.findViewById(R.id.hb_sub_tool_bar_view);

            ((ImageButton) subToolbar.findViewById(R.id.forward_button)).setEnabled(HBComponentManager.getInstance().canBrowserStackForward());
            ((ImageButton) subToolbar.findViewById(R.id.back_button)).setEnabled(HBComponentManager.getInstance().canBrowserStackBack());

            // A native screen is treated as already loaded, so the loading flag is cleared without
            // waiting for pageLoadingEnd.
            if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null) {
                isLoading = false;
            }


            // An empty default means nothing has been viewed yet, and the else branch shows the
            // placeholder view instead of the thumbnail.
            String recentViewProductImgUrl = UtilSharedPreferences.getString(
                    Intro.instance, "SPF_TOOLBAR_RECENT_VIEW_PRODUCT_IMGURL", "");

            if (StringUtils.isNotEmpty(recentViewProductImgUrl)) {
                NetworkImageView niv = (NetworkImageView) subToolbar.findViewById(R.id.tab_moreview_image);
                // Every WIDTHxHEIGHT size token in the URL is rewritten to the small thumbnail
                // size, for example ".../300x300/a.jpg" becomes ".../44x44/a.jpg"; a URL without
                // such a token is used unchanged.
                String recentViewImgUrl = recentViewProductImgUrl.replaceAll("(\\d+)x(\\d+)", "44x44");
                niv.setImageUrl(recentViewImgUrl, VolleyInstance.getInstance().getImageLoader());
                niv.setDefaultImageResId(R.drawable.modified_default_in_gnb);
                // Thumbnail mode: the placeholder view is hidden and the text view shown; the else
                // branch reverses both, so exactly one of the two is visible.
                subToolbar.findViewById(R.id.tab_moreview_change).setVisibility(View.GONE);
                subToolbar.findViewById(R.id.tab_moreview_text).setVisibility(View.VISIBLE);
            } else {
                subToolbar.findViewById(R.id.tab_moreview_change).setVisibility(View.VISIBLE);
                subToolbar.findViewById(R.id.tab_moreview_text).setVisibility(View.GONE);
            }
        }catch (Exception e){
            Trace.e(TAG, e);
        }
	}


	public void release() {

	}

	/**
	 * Rebuilds the bar on every call, makes it visible, forces the regular button row, then
	 * refreshes button state. The GNB update runs both after the bar appears and after the buttons
	 * are refreshed. mallType and contentNo are only forwarded to requestBottomBarInfo.
	 */
	public void showSubToolBar(Activity activity, String mallType, String contentNo) {
		initSubToolBar(activity);
        activity.findViewById(R.id.hb_sub_tool_bar_view).setVisibility(View.VISIBLE);
        Intro.instance.updateGnb();

        View subToolbar = activity.findViewById(R.id.hb_sub_tool_bar_view);

        subToolbar.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
        subToolbar.findViewById(R.id.bottom_btn_layout).setVisibility(View.GONE);

		updateButton(activity);
        Intro.instance.updateGnb();
        requestBottomBarInfo(activity, mallType, contentNo);
	}

	/**
	 * Only hides the bar; views and listeners stay in place, so a later showSubToolBar still
	 * re-inflates them.
	 */
	public void hideSubToolBar(Activity activity) {
        activity.findViewById(R.id.hb_sub_tool_bar_view).setVisibility(View.GONE);
        Intro.instance.updateGnb();
	}

	public boolean isShown(Activity activity) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return activity.findViewById(R.id.hb_sub_tool_bar_view).getVisibility() == View.VISIBLE ? true : false;
	}





/*
-----------------------------------------------------------------------------------------------------
-----------------------------------  ToolBar Onclick Event Start  ----------------------------------
-----------------------------------------------------------------------------------------------------
 */
	View.OnClickListener onClickLishener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tracking runs first for every click, including ids the switch does not handle.
			GAOnClickListener.onClick(v);

			try {

				// Portrait and landscape variants of a button share one case, so both orientations
				// behave the same. Most cases close the more popover and like layouts before
				// navigating so no overlay stays over the new page.
				switch (v.getId()) {
				// 홈
				case R.id.home_button_land:
				case R.id.home_button_image:
                    HBComponentManager.getInstance().goHomeWithOutReload();
                    hidePopoverMore(mActivity);
                    resetLikeSelected(mActivity);
					break;
				// 이전버튼
				case R.id.back_button_land:
				case R.id.back_button:
					hidePopoverMore(mActivity);
					resetLikeSelected(mActivity);
                    // On the image search screen the back button acts like the system back key
                    // instead of stepping the browser history.
                    if(HBComponentManager.getInstance().getCurrentNativeViewItem() != null && HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof  ImageSearchFragment) {
                        Intro.instance.onBackPressed();
                    }else {
                        HBSchemeManager.getInstance().openHybridScheme(v, "app://history/back", Intro.instance);
                        // Back/forward availability changes after navigation, so the button state
                        // is refreshed right away.
                        updateButton(Intro.instance);
                    }

					break;
					// 다음버튼
				case R.id.forward_button_land:
				case R.id.forward_button:
					hidePopoverMore(mActivity);
					resetLikeSelected(mActivity);
                    HBSchemeManager.getInstance().openHybridScheme(v, "app://history/forward", Intro.instance);
                    updateButton(Intro.instance);
					break;
					// My11st
				case R.id.tab_my11st_land:
				case R.id.tab_my11st:
					hidePopoverMore(mActivity);
					resetLikeSelected(mActivity);
					HBSchemeManager.getInstance().openHybridScheme(v, "app://redirect/" + PreloadData.getInstance().getUrl("my11st"), Intro.instance);
					updateButton(Intro.instance);
					break;
					// interest
				case R.id.tab_interest_land:
				case R.id.tab_interest:
					// Unlike the home, back, forward and My11st cases, this case leaves the like
					// layouts as they are.
					hidePopoverMore(mActivity);


                    HBComponentManager.getInstance().loadUrl(PreloadData.getInstance().getUrl("interest"));

					updateButton(Intro.instance);
					break;
					// todayProduct
				case R.id.tab_today_view:
				// Both the today view tab and the two recently viewed widgets open the same page.
				case R.id.tab_moreview_change:
                case R.id.tab_moreview_text:
					hidePopoverMore(mActivity);
					HBComponentManager.getInstance().loadUrl(PreloadData.getInstance().getUrl("todayProduct"));
					updateButton(Intro.instance);
					break;
					// more
				case R.id.tab_more_image:
                    resetLikeSelected(mActivity);
					// Opens the more menu through a scheme instead of calling showPopoverMore
					// directly.
					HBSchemeManager.getInstance().openHybridScheme(v, "app://popover/popoverSub", Intro.instance);
					break;

                // Home
                case R.id.home_button:
                    HBComponentManager.getInstance().goHomeWithOutReload();
                    break;

                // 화면상단으로 이동
                case R.id.top_button:
                    // A native screen scrolls itself via its fragment; otherwise the current web
                    // view is scrolled to its origin, and with neither present nothing happens.
                    if(HBComponentManager.getInstance().getCurrentNativeViewItem() != null) {
                        HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.toTop();
                    }else{
                        if(HBComponentManager.getInstance().getCurrentWebView()!=null)
                            HBComponentManager.getInstance().getCurrentWebView().scrollTo(0,0);
                    }
                    break;

				case R.id.tab_shoptalk:
					// Passing the clicked view with a null activity makes clickSuggestGuide hide
					// that same view and record the click.
					clickSuggestGuide(null, v);
					break;
				}
			} catch (Exception e) {
				// Any failure inside a handler is logged and swallowed, so one broken action
				// cannot crash the click path.
				Trace.e(e);
			}
		}
	};

	/*
	-----------------------------------------------------------------------------------------------------
	-----------------------------------  ToolBar Onclick Event END--- ----------------------------------
	-----------------------------------------------------------------------------------------------------
	 */



	/*
	-----------------------------------------------------------------------------------------------------
	-------------------------------------  More Button Start----------------------------
	-----------------------------------------------------------------------------------------------------
	 */
	View popover_more = null;

	/**
	 * Because closePopover has just set popover_more to null, the empty branch below is never
	 * taken and the inflate branch runs on every call, replacing any earlier popover.
	 */
	public void showPopoverMore(final Activity activity) {

		closePopover(activity);

		if (popover_more != null) {
		} else {

			// The more tab stays highlighted while the popover is open; hidePopoverMore clears it.
			activity.findViewById(R.id.hb_sub_tool_bar_view).findViewById(R.id.tab_more_image).setSelected(true);

            // Inflating with the root layout as parent attaches the menu at once; popover_more
            // holds only the popover_content child, and hidePopoverMore later removes that child
            // from its parent.
            popover_more = LayoutInflater.from(activity).inflate(R.layout.hb_popover_submenu, (ViewGroup) activity.findViewById(R.id.root_layout)).findViewById(R.id.popover_content);

			// 신고하기 버튼
			View btnReport = popover_more.findViewById(R.id.btn_report);
			btnReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						// While fingerprint acceptance is in progress the click is ignored and the
						// popover stays open, since the return skips hidePopoverMore.
						if(Jimun.getInstance().isAcceptingFingerPrint()){ return; }

						// Logged-out users are sent to the login screen with request code 53,
						// which the hosting activity receives in its result callback.
						if (!Auth.getInstance().isLogin()) {

							String url = PreloadData.getInstance().getUrl("login");
							Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("URL", url);
							Intro.instance.startActivityForResult(intent, 53);

						} else {
							// 11톡 인입room SwitchOff - 11톡 서비스를 OFF한다.
							if (!PreloadData.getInstance().is11TocSwitchOn()) {

								AlertDialog.Builder alert = new AlertDialog.Builder(Intro.instance);
								alert.setIcon(R.drawable.tmall_icon);
								alert.setTitle(R.string.app_name);
								alert.setMessage("현재 점검으로 인해 잠시 사용할 수 없습니다.");
								alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alert.show();
								return;
							}

							// The unread count is set to 1 before the room check, which reads
							// state from Toc11Manager.
							Toc11Manager.getInstance().setiUnreadTocCount(1);
							Toc11Manager.getInstance().check11TocEnabledRoom(v.getContext());
						}

					} catch (Exception e) {

						Trace.e(e);
					}

					// Reached after login launch, room check or a caught exception, but not after
					// either early return above.
					hidePopoverMore(activity);
	    		}
			});

			View btnCs = popover_more.findViewById(R.id.btn_talk);
			btnCs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);

                    // The chat room parameters are passed as a URL-encoded JSON segment of the
                    // scheme.
                    String scheme = "app://11talk/openChatRoom/%7B%22sellerNo%22%3A%2242864926%22%2C%22conciergeNewYn%22%3A%22Y%22%2C%22roomType%22%3A%22C%22%7D";
                    HBComponentManager.getInstance().loadUri(scheme);
					hidePopoverMore(activity);
				}
			});

			View btnCrm = popover_more.findViewById(R.id.btn_crm);
			btnCrm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    GAOnClickListener.onClick(v);
                    HBComponentManager.getInstance().loadUri("app://redirect/" + PreloadData.getInstance().getUrl("cvcenter"));
					hidePopoverMore(activity);
				}
			});

			// URL공유
			View btnShareUrl = popover_more.findViewById(R.id.btn_share_url);
			btnShareUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
                    HBComponentManager.getInstance().loadUri("app://share/page");
					hidePopoverMore(activity);
				}
			});

			// 브라우저로 보기
			View btnReLoad = popover_more.findViewById(R.id.btn_reloading);
			btnReLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
                    HBComponentManager.getInstance().loadUri("app://browser/external");
					hidePopoverMore(activity);
				}
			});

            // 설정
            View btnSetting = popover_more.findViewById(R.id.btn_setting);
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAOnClickListener.onClick(v);
                    HBComponentManager.getInstance().loadUri("app://user/preference");
                    hidePopoverMore(activity);
                }
            });

            // Tapping the popover background outside its buttons closes it.
            popover_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAOnClickListener.onClick(v);
                    hidePopoverMore(activity);
                }
            });

			// Native screens disable CRM and share; search and image search screens then re-enable
			// CRM and disable opening in an external browser. Web pages keep the buttons as
			// inflated.
			if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null) {
				popover_more.findViewById(R.id.btn_crm).setEnabled(false);
				popover_more.findViewById(R.id.btn_share_url).setEnabled(false);

				if (HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ImageSearchFragment || HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof SearchFragment) {
					popover_more.findViewById(R.id.btn_crm).setEnabled(true);
					popover_more.findViewById(R.id.btn_reloading).setEnabled(false);
				}

			}

		}
	}

	/**
	 * Safe to call when no popover is open; the like layouts are hidden in either case.
	 */
	public void hidePopoverMore(Activity activity) {
		if (popover_more != null) {
			((ViewGroup) popover_more.getParent()).removeView(popover_more);
			popover_more = null;
			activity.findViewById(R.id.hb_sub_tool_bar_view).findViewById(R.id.tab_more_image).setSelected(false);

		}
		hidePopoverLike(activity);
	}

	/**
	 * popover_more is set when the menu opens and cleared when it closes, so its null state is the
	 * open flag.
	 */
	public boolean isPopoverOpen() {
		if (popover_more != null) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Also clears selectedTabBar through resetLikeSelected, unlike hidePopoverMore alone.
     */
    public void closePopover(final Activity activity) {

        hidePopoverMore(activity);
        resetLikeSelected(activity);
    }

    /**
     * Set by pageLoadingStart and cleared by pageLoadingEnd, or by updateButton when a native
     * screen is current.
     */
    public boolean isLoading = false;

    /**
     * Expects the bottom bar controls to be in the activity; if any is missing, the exception is
     * logged and the flag is still true.
     */
    public void pageLoadingStart(final Activity activity) {

        try {
        	isLoading = true;
            initBottomBarInfo(activity);
	    } catch (Exception e) {
        	Trace.e(TAG, e);
        }
    }

    /**
     * Should follow pageLoadingStart; it clears the flag and restores the regular button row.
     */
    public void pageLoadingEnd(Activity activity, String mallType, String contentNo) {

        try {
            isLoading = false;
            requestBottomBarInfo(activity, mallType, contentNo);
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    /**
     * Disables every bottom bar control and greys out the comment and like counters while a page
     * loads; nothing here enables them again.
     */
    private void initBottomBarInfo(Activity activity) {
        activity.findViewById(R.id.btn_comment).setEnabled(false);
        activity.findViewById(R.id.btn_good).setEnabled(false);
        activity.findViewById(R.id.btn_share).setEnabled(false);
        activity.findViewById(R.id.btn_scrap).setEnabled(false);
        activity.findViewById(R.id.img_comment).setEnabled(false);
        activity.findViewById(R.id.img_good).setEnabled(false);
        activity.findViewById(R.id.cnt_scrap).setEnabled(false);
        activity.findViewById(R.id.cnt_share).setEnabled(false);
        ((TextView) activity.findViewById(R.id.cnt_good)).setTextColor(Color.parseColor("#d0d0d0"));
        ((TextView) activity.findViewById(R.id.cnt_comment)).setTextColor(Color.parseColor("#d0d0d0"));
    }

    /**
     * Always selects the non-magazine layout; mallType and contentNo are not read.
     */
    private void requestBottomBarInfo(Activity activity, String mallType, String contentNo) {

        try {

            setMagazineToolbarVisible(activity, false);

        } catch (Exception e) {
            Trace.e(TAG, e);
        }

    }

    /**
     * Exactly one of the two rows is visible afterwards: the bottom button row for magazine
     * content, the regular button row otherwise.
     */
    private void setMagazineToolbarVisible(Activity activity, boolean isMagazineType){
        ViewGroup subToolbar = (ViewGroup) activity.findViewById(R.id.hb_sub_tool_bar_view);

        if(isMagazineType){
            subToolbar.findViewById(R.id.btn_layout).setVisibility(View.GONE);
            subToolbar.findViewById(R.id.bottom_btn_layout).setVisibility(View.VISIBLE);
        }else{
            subToolbar.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
            subToolbar.findViewById(R.id.bottom_btn_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Only JSON whose commContNo matches the tag on bottom_btn_layout updates the bar, so counts
     * for another post are ignored. A null tag never matches, and a missing commContNo becomes an
     * empty string.
     */
    public void updateShopTalkToolbar(Activity activity, JSONObject jsonObj) {

        try {
            String tag = (String) activity.findViewById(R.id.bottom_btn_layout).getTag();

            if(jsonObj != null){
                String contentNo = jsonObj.optString("commContNo", "");
                if(contentNo.equals(tag)){
                    // 댓글 수 갱신
                    TextView replyTextView = (TextView) activity.findViewById(R.id.cnt_comment);
                    int replyCnt = jsonObj.optInt("replyCnt", 0);
                    // Counts above 999 are capped for display, for example 1500 shows "999+" and
                    // 42 shows "42", while the page script always receives the exact number.
                    if (replyCnt > 999) {
                        replyTextView.setText("999+");
                    } else {
                        replyTextView.setText(Integer.toString(replyCnt));
                    }

                    HBComponentManager.getInstance().loadScript("javascript:brdCntSet("+replyCnt+")");
                }
            }

        } catch (Exception e) {
            Trace.e(TAG, e);
        }

    }

    // ShopTalk 가이드
    public void clickSuggestGuide(Activity activity, View v) {

        // A clicked shoptalk tab is hidden through the view itself; otherwise the tab is looked up
        // in the activity. Either way the guide is marked clicked in preferences, and with neither
        // argument usable nothing happens.
        if(v != null && v.getId() == R.id.tab_shoptalk) {
            v.setVisibility(View.INVISIBLE);
            UtilSharedPreferences.putBoolean(v.getContext(), "SHOPTALK_SUGGEST_GUIDE_CLICKED", true);
        }else if(activity != null && activity.findViewById(R.id.tab_shoptalk) != null){
            activity.findViewById(R.id.tab_shoptalk).setVisibility(View.INVISIBLE);
            UtilSharedPreferences.putBoolean(activity.getApplicationContext(), "SHOPTALK_SUGGEST_GUIDE_CLICKED", true);
        }
    }

	/*
	-----------------------------------------------------------------------------------------------------
	------------------------------------------  SubToolBar Like Start  ----------------------------
	-----------------------------------------------------------------------------------------------------
	 */

    public static void resetLikeSelected(Activity activity){
        // Static, so it can be called without the singleton; it hides both orientation variants of
        // the like layout and clears the selected tab value.
        try {
            ViewGroup subToolbar = (ViewGroup) activity.findViewById(R.id.hb_sub_tool_bar_view);
            selectedTabBar = "";
            subToolbar.findViewById(R.id.layout_sub_like).setVisibility(View.GONE);
            subToolbar.findViewById(R.id.layout_sub_like_land).setVisibility(View.GONE);
        }catch (Exception e){
            Trace.e(e);
        }
    }


    /**
     * Same hiding as resetLikeSelected but keeps selectedTabBar unchanged.
     */
    public void hidePopoverLike(Activity activity) {
        try {
            ViewGroup subToolbar = (ViewGroup) activity.findViewById(R.id.hb_sub_tool_bar_view);
            subToolbar.findViewById(R.id.layout_sub_like).setVisibility(View.GONE);
            subToolbar.findViewById(R.id.layout_sub_like_land).setVisibility(View.GONE);
        }catch (Exception e){
            Trace.e(e);
        }
    }

    /**
     * Hands the whole bar to SubToolBarLikeAnimation.move; a missing bar is caught and logged.
     */
    public void startSubToolBarLikeAnimation(Activity activity) {

		try {
            ViewGroup subToolbar = (ViewGroup) activity.findViewById(R.id.hb_sub_tool_bar_view);
			SubToolBarLikeAnimation.move(subToolbar);
		}catch (Exception e){
            Trace.e(e);
		}
	}


	/**
	 * Returns only the regular button row's height, 0 when the bar is not visible, when a lookup
	 * fails, or before the row has been laid out.
	 */
	public int getSubToobarHeight(Activity activity) {

		int nHeight = 0;

		try {
	        if(activity.findViewById(R.id.hb_sub_tool_bar_view).getVisibility() == View.VISIBLE) {
		        nHeight = activity.findViewById(R.id.hb_sub_tool_bar_view).findViewById(R.id.btn_layout).getHeight();
            }
		}catch(Exception e){
            Trace.e(e);
		}

		return nHeight;
	}

}
