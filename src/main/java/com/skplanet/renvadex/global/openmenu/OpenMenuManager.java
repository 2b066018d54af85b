/*
 * Builds and drives slide-in side menus on one shared full-screen container inside the activity's
 * openmenu_mother layout: a plain left menu, an optional left product menu, and right menus of
 * web, department and search kind. Each menu view and its content are created lazily by the init
 * methods, and every init method first makes sure the container exists. leftMenuMode and
 * rightMenuMode choose which view the open, hide, isOpen and getOpeningView calls act on, so the
 * mode must be set before a menu is opened or hidden. Every open method returns early while the
 * other side is open. Opening the plain left menu tints the status bar, and hiding it restores the
 * saved colour.
 */
package com.skplanet.renvadex.global.openmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.util.LanguageConfigChanger;
import com.skplanet.renvadex.global.util.UserHabitUtil;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * getInstance creates the single instance lazily without synchronization, and all state, including
 * the views, lives on that one object.
 */
public class OpenMenuManager {

    private static OpenMenuManager instance = null;

    public static OpenMenuManager getInstance() {
        if (instance == null) {
            instance = new OpenMenuManager();
        }
        return instance;
    }

    //우측 웹 메뉴 너비(dp).
    private static int RIGHT_MENU_WIDTH_DP = 304;

    //그림자 너비.
    private static int SHADOW_WIDTH_DP = 4;

    /**
     * Public, non-final values in dp that other classes can read or change; nothing in this class
     * uses them.
     */
    public static int MOTHER_TOUCH_X_GAP_DP = 50;
    public static int MOTHER_TOUCH_MOVE_DISTANCE_DP = 250;
    public static int MOTHER_TOUCH_FLING_GAP_VELOCITY_DP = 40;

    /**
     * Container that every menu view is added to. It is null until initMotherViewIfNotYet runs and
     * is set back to null by destory.
     */
    OpenMenuMotherView motherView;

    OpenMenuView menuViewLeft;

    OpenMenuView menuViewRightDepartment;
    OpenMenuView menuViewRightWeb;
    RightWebMenu menuRightWebContent;


    //left menu
    private static int backupStatusbarColor = 0;
    LeftMenu leftMenu;

    OpenMenuView menuViewLeftProduct;
    LeftMenuProduct leftMenuProduct;

    //old right menu
    OpenMenuView menuViewRightSearch;

    //right menu
    public boolean needRightMenuMetaData = false;
    OpenMenuView menuViewRightSearchNew;

    RightSearchMenuNew menuRightSearchContentNew;
    /**
     * Latest search metadata, cached so a search menu created later by
     * initRightSearchMenuIfNotYetNew starts with it.
     */
    JSONObject mRightSearchMenuMetaData = null;
    String mRightSearchMenuMetaDataTotalCount = null;
    String mRightDepartmentRequestType = null;

    /**
     * Left modes are 0 and 1, and right modes are 8, 9 and 11. Both sets are compared only with
     * ==.
     */
    static final int LEFT_MENU = 0;
    public static final int RIGHT_WEB_MENU = 8;
    public static final int RIGHT_DEPARTMENT_MENU = 9;

    public static final int LEFT_MENU_PRODUCT = 1;
    public static final int RIGHT_SEARCH_MENU = 11;
    String mParam = null;
    int leftMenuMode=LEFT_MENU;
    /**
     * Starts at 1, which matches none of the named right modes, so until setRightMenuMode is
     * called every right-side method takes its fallback branch on menuViewRightSearch.
     */
    int rightMenuMode=1;

    /**
     * The container is built with the application context and filled into the first activity's
     * openmenu_mother frame. Later activities reuse it until destory clears it. If that frame is
     * missing from the layout, findViewById returns null and addView throws.
     */
    public void initMotherViewIfNotYet(Activity activity) {
        if (motherView == null) {
            motherView = new OpenMenuMotherView(activity.getApplicationContext());

            FrameLayout mLayoutMother = (FrameLayout) activity.findViewById(R.id.openmenu_mother);

            mLayoutMother.addView(motherView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
        }
    }


    public void setLeftMenuMode(int nLeftMenuMode) {
		// A request for product mode is ignored while PreloadData has the product menu off, and
		// leftMenuMode keeps its old value. Any other value is stored unchecked.
		if(nLeftMenuMode == LEFT_MENU_PRODUCT && !PreloadData.getInstance().isLeftProductMenuOn())
			return;
    	
    	leftMenuMode = nLeftMenuMode;
    }

    public void setRightMenuMode(int nRightMenuMode){
        rightMenuMode = nRightMenuMode;
    }

    public int getLeftMenuMode() {
    	return leftMenuMode;
    }

    
    public void setParam(String param){
        mParam = param;
    }

    /**
     * The locale from the cookie is applied before the content is inflated below, so the rebuilt
     * content is created after that update.
     */
    public void initLeftMenuIfNotYet(Activity activity) {
        LanguageConfigChanger.updateAppLocaleByCookie(activity, false);

        initMotherViewIfNotYet(activity);

        // The left menu is exactly one screen wide.
        int menuViewLeftWidth = FlexScreen.getInstance().getScreenWidth();

        if (menuViewLeft == null) {

            int shadowWidth = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_WIDTH_DP, activity.getResources()
                            .getDisplayMetrics());

            menuViewLeft = new OpenMenuView(activity.getApplicationContext());
            // The view is screen plus shadow wide, with a margin of minus the screen width. With a
            // 1080 px screen at density 3, the shadow is 12 px, the view is 1092 px at -1080, the
            // content spans -1080..0 and the shadow strip spans 0..12 on screen.
            motherView.addView(menuViewLeft, new FrameLayout.LayoutParams(menuViewLeftWidth + shadowWidth,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
            ((FrameLayout.LayoutParams) menuViewLeft.getLayoutParams()).leftMargin = 0 - menuViewLeftWidth;

            // The shadow is added before any content, so it is child 0, which the removeViews call
            // in the else branch keeps.
            View v = new View(activity);
            v.setBackgroundResource(R.drawable.bg_sidemenu_shadow);
            FrameLayout.LayoutParams shadowParam = new FrameLayout.LayoutParams(shadowWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
            shadowParam.leftMargin = menuViewLeftWidth;
            menuViewLeft.addView(v, shadowParam);

            leftMenu = new LeftMenu(activity);
            leftMenu.setActivity(activity);
        } else {
            // Every call rebuilds the content from a fresh onCreateView. This branch first removes
            // every child of the menu view except the shadow, which was added first.
            menuViewLeft.removeViews(1, menuViewLeft.getChildCount() - 1);
        }

        // Inflated without a parent or saved state. The layout params on the next line decide its
        // size.
        View menuLeftContent = leftMenu.onCreateView(LayoutInflater.from(activity), null, null);

        menuViewLeft.addView(menuLeftContent, new ViewGroup.LayoutParams(menuViewLeftWidth, FrameLayout.LayoutParams.MATCH_PARENT));
    }


	public void initLeftMenuProductIfNotYet(Activity activity) {

		initMotherViewIfNotYet(activity);

		// The product menu has a fixed width of 210 dp, which is 630 px at density 3.
		int menuViewLeftWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, activity.getResources().getDisplayMetrics());

		if (menuViewLeftProduct == null) {

			// A 36 dp strip (108 px at density 3) is left visible: the margin becomes -630 + 108 =
			// -522, so the view's right 108 px sit at x 0..108. The same width goes to
			// setDrawerWidth.
			int loadingIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, activity.getResources().getDisplayMetrics());

			menuViewLeftProduct = new OpenMenuView(activity.getApplicationContext());
			menuViewLeftProduct.setDrawerWidth(loadingIconWidth);
			motherView.addView(menuViewLeftProduct, new FrameLayout.LayoutParams(menuViewLeftWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
			((FrameLayout.LayoutParams) menuViewLeftProduct.getLayoutParams()).leftMargin = 0 - menuViewLeftWidth + loadingIconWidth;

			leftMenuProduct = new LeftMenuProduct(activity);

		// This is inside the null check, so the product content is inflated and added only once
		// per view. Later calls change nothing.
		View menuLeftContentProduct = leftMenuProduct.onCreateView(LayoutInflater.from(activity), null, null);

		menuViewLeftProduct.addView(menuLeftContentProduct, new ViewGroup.LayoutParams(menuViewLeftWidth, FrameLayout.LayoutParams.MATCH_PARENT));

		// The product view starts GONE. showLeftMenuProduct makes it visible.
		menuViewLeftProduct.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing while the product menu is switched off in PreloadData. Otherwise it ensures the
	 * view exists, switches the mode and makes the view visible.
	 */
	public void showLeftMenuProduct(Activity activity) {
		if(!PreloadData.getInstance().isLeftProductMenuOn())
			return;

		initLeftMenuProductIfNotYet(activity);

		setLeftMenuMode(LEFT_MENU_PRODUCT);

		menuViewLeftProduct.setVisibility(View.VISIBLE);
	}

	/**
	 * Only hides the view and leaves leftMenuMode unchanged, so isOpenLeft and hideLeftMenu still
	 * target the product view.
	 */
	public void hideLeftMenuProduct(Activity activity) {
		if(!PreloadData.getInstance().isLeftProductMenuOn())
			return;

		initLeftMenuProductIfNotYet(activity);

		menuViewLeftProduct.setVisibility(View.GONE);
	}

	/**
	 * Any exception from reset is logged through Trace and swallowed.
	 */
	public void leftMenuProductReset() {
		try {
			if (leftMenuProduct != null) {
				leftMenuProduct.reset();
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}

    /**
     * The department menu is 80% of the screen wide (864 px on a 1080 px screen) plus the shadow.
     * Its margin equals the screen width, so the whole view starts just past the right edge, with
     * the shadow on its left side.
     */
    public void initRightDepartmentMenuIfNotYet(Activity activity) {

        initMotherViewIfNotYet(activity);

        if (menuViewRightDepartment == null) {
            int shadowWidth = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_WIDTH_DP, activity.getResources()
                            .getDisplayMetrics());
            int menuViewRightWidth = (int) (FlexScreen.getInstance().getScreenWidth() * 0.8f);

            menuViewRightDepartment = new OpenMenuView(activity.getApplicationContext());
            motherView.addView(menuViewRightDepartment, new FrameLayout.LayoutParams(shadowWidth + menuViewRightWidth,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
            ((FrameLayout.LayoutParams) menuViewRightDepartment.getLayoutParams()).leftMargin = FlexScreen
                    .getInstance().getScreenWidth();

            View v = new View(activity);
            v.setBackgroundResource(R.drawable.bg_sidemenu_shadow_r);
            menuViewRightDepartment.addView(v, new FrameLayout.LayoutParams(shadowWidth, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT | Gravity.TOP));

            FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(menuViewRightWidth,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
            lpContent.leftMargin = shadowWidth;

        }
    }

    /**
     * The search menu is 75% of the screen wide, 810 px on a 1080 px screen. It is parked past the
     * right edge like the other right menus.
     */
    public void initRightSearchMenuIfNotYetNew(Activity activity) {

        initMotherViewIfNotYet(activity);

        if (menuViewRightSearchNew == null) {
            int shadowWidth = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_WIDTH_DP, activity.getResources()
                            .getDisplayMetrics());
            int menuViewRightWidth = (int) (FlexScreen.getInstance().getScreenWidth()* 0.75);

            menuViewRightSearchNew = new OpenMenuView(activity.getApplicationContext());
            motherView.addView(menuViewRightSearchNew, new FrameLayout.LayoutParams(shadowWidth + menuViewRightWidth,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
            ((FrameLayout.LayoutParams) menuViewRightSearchNew.getLayoutParams()).leftMargin = FlexScreen
                    .getInstance().getScreenWidth();

            View v = new View(activity);
            v.setBackgroundResource(R.drawable.bg_sidemenu_shadow_r);
            menuViewRightSearchNew.addView(v, new FrameLayout.LayoutParams(shadowWidth, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT | Gravity.TOP));

            FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(menuViewRightWidth,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
            // The content is shifted right by the shadow width so the shadow strip stays visible
            // on its left edge.
            lpContent.leftMargin = shadowWidth;


            menuRightSearchContentNew = new RightSearchMenuNew(activity.getApplicationContext());
            menuViewRightSearchNew.addView(menuRightSearchContentNew, lpContent);
            menuRightSearchContentNew.setClickable(true);

            // Seeded with the cached metadata and count, with a null request URL and isInit false,
            // because the menu may be created after setRightMenuMetaData ran in another mode.
            menuRightSearchContentNew.setMetaData(mRightSearchMenuMetaData, mRightSearchMenuMetaDataTotalCount, null, false);

        }

    }

    /**
     * The web menu has a fixed width of 304 dp, 912 px at density 3, plus the 12 px shadow.
     */
    public void initRightWebMenuIfNotYet(Activity activity) {

        initMotherViewIfNotYet(activity);

        if (menuViewRightWeb == null) {
            int shadowWidth = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_WIDTH_DP, activity.getResources()
                            .getDisplayMetrics());
            int menuViewRightWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RIGHT_MENU_WIDTH_DP,
                    activity.getResources().getDisplayMetrics());

            menuViewRightWeb = new OpenMenuView(activity.getApplicationContext());
            motherView.addView(menuViewRightWeb, new FrameLayout.LayoutParams(shadowWidth + menuViewRightWidth,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
            ((FrameLayout.LayoutParams) menuViewRightWeb.getLayoutParams()).leftMargin = FlexScreen
                    .getInstance().getScreenWidth();

            View v = new View(activity);
            v.setBackgroundResource(R.drawable.bg_sidemenu_shadow_r);
            menuViewRightWeb.addView(v, new FrameLayout.LayoutParams(shadowWidth, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT | Gravity.TOP));

            FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(menuViewRightWidth,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
            lpContent.leftMargin = shadowWidth;


            menuRightWebContent = new RightWebMenu(activity.getApplicationContext());
            menuViewRightWeb.addView(menuRightWebContent, lpContent);
            menuRightWebContent.setClickable(true);

        }

    }


	/**
	 * Opens instantly through setOpen(true) instead of the move animation. It sends no tracking
	 * event and does not call closeKeyboard. It also does nothing while the GNB top mode is
	 * "fashion".
	 */
	public void openLeftMenuZero(Activity activity) { 
		if(isOpenRight())
			return;
		
		String strGnbTop = HBComponentManager.getInstance().getGnbTopMode();
		if("fashion".equals(strGnbTop))
			return;
		
		// The branch follows the current leftMenuMode. Only the plain left menu tints the status
		// bar.
		if(leftMenuMode==LEFT_MENU_PRODUCT) {
			initLeftMenuProductIfNotYet(activity);

			OpenMenuAnimation.setShadowWhite(false);
			leftMenuProduct.update();
			setLeftMenuMode(LEFT_MENU_PRODUCT);

			menuViewLeftProduct.setOpen(true);
		}
		else {
			initLeftMenuIfNotYet(activity);

			OpenMenuAnimation.setShadowWhite(false);
			leftMenu.update();
			setLeftMenuMode(LEFT_MENU);

			menuViewLeft.setOpen(true);

            setStatusBarColor();
		}
	}
	
	
	/**
	 * Always opens the plain left menu, whatever leftMenuMode was, and then sets LEFT_MENU so that
	 * hideLeftMenu and isOpenLeft act on this view.
	 */
	public void openLeftMenu(Activity activity) {
		if(isOpenRight())
			return;
		
		initLeftMenuIfNotYet(activity);

		OpenMenuAnimation.setShadowWhite(false);
		
		// The boolean is true for left menu views and false for right menu views. The last
		// argument is 1.0f when opening and 0f in the hide methods.
		OpenMenuAnimation.move(motherView, menuViewLeft, true, 1.0f);
		leftMenu.update();


		closeKeyboard();

		setLeftMenuMode(LEFT_MENU);

        GATracker.getInstance().sendClickEvent("leftmenu_open", "");
        UserHabitUtil.getInstance().setScreeen("\uc0ac\uc774\ub4dc\uba54\ub274", null);

        setStatusBarColor();
	}

    /**
     * Runs only on API 21 and up, where Window has a status bar colour, and it uses
     * Intro.instance's window rather than any passed activity.
     */
    public void setStatusBarColor() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                int color = Color.parseColor("#807972");

                Window window = Intro.instance.getWindow();
                // The old colour is saved only when it differs from the menu colour, so a second
                // call while open cannot overwrite the saved colour with the menu colour, and the
                // screen log is sent once.
                if (window.getStatusBarColor() != color) {
                    backupStatusbarColor = window.getStatusBarColor();
                    window.setStatusBarColor(color);
                    Log20Tracker.sendScreen("/sidemenu");
                }

            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    public void resetStatusBarColor() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (OpenMenuManager.backupStatusbarColor != 0) {

                    Window window = Intro.instance.getWindow();

                    window.setStatusBarColor(OpenMenuManager.backupStatusbarColor);
                    // Cleared after restoring, so a later call does nothing until
                    // setStatusBarColor saves a colour again.
                    OpenMenuManager.backupStatusbarColor = 0;

                }

            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

	/**
	 * Acts on the view of the current left mode and does nothing if that view was never created.
	 * Only the plain left menu restores the status bar.
	 */
	public void hideLeftMenu() {
		if (leftMenuMode == LEFT_MENU) {
			if (menuViewLeft != null) {
				OpenMenuAnimation.move(motherView, menuViewLeft, true, 0f);

                GATracker.getInstance().sendClickEvent("leftmenu_hide", "");
                Log20Tracker.sendScreen(Log20Tracker.getLastlastPageId());

                resetStatusBarColor();
			}
		} else if (leftMenuMode == LEFT_MENU_PRODUCT) {
            if (menuViewLeftProduct != null) {
				OpenMenuAnimation.move(motherView, menuViewLeftProduct, true, 0f);

                GATracker.getInstance().sendClickEvent("leftproductmenu_hide", "");

            }
		}
	}
	
	/**
	 * Unlike showLeftMenuProduct, this does not check the PreloadData flag and does not change
	 * visibility. If the flag is off, setLeftMenuMode below leaves leftMenuMode unchanged.
	 */
	public void openLeftMenuProduct(Activity activity) {
		if(isOpenRight())
			return;
		
		initLeftMenuProductIfNotYet(activity);
		
		OpenMenuAnimation.setShadowWhite(false);
		
		OpenMenuAnimation.move(motherView, menuViewLeftProduct, true, 1.0f);
		leftMenuProduct.update();


		closeKeyboard();

		setLeftMenuMode(LEFT_MENU_PRODUCT);

        GATracker.getInstance().sendClickEvent("leftproductmenu_open", "");

	}
    

    /**
     * Dispatches on rightMenuMode. The web menu refreshes its content and the search menu requests
     * a filter update on every open, while the department menu only animates.
     */
    public void openRightMenu(Activity activity) {

        if(isOpenLeft())
            return;

        if(rightMenuMode == RIGHT_WEB_MENU) {
            initRightWebMenuIfNotYet(activity);

            OpenMenuAnimation.move(motherView, menuViewRightWeb, false, 1.0f);
            menuRightWebContent.update();

            closeKeyboard();
        }  else if(rightMenuMode == RIGHT_DEPARTMENT_MENU) {
            initRightDepartmentMenuIfNotYet(activity);

            OpenMenuAnimation.move(motherView, menuViewRightDepartment, false, 1.0f);

        }else if (rightMenuMode == RIGHT_SEARCH_MENU) {
            initRightSearchMenuIfNotYetNew(activity);

            OpenMenuAnimation.move(motherView, menuViewRightSearchNew, false, 1.0f);

            menuRightSearchContentNew.requestFilterUpdate();
        }
        else {
            //for old right search menu
            OpenMenuAnimation.move(motherView, menuViewRightSearch, false, 1.0f);
        }
    }

    /**
     * Each branch skips menus that were never created. Hiding the search menu also closes its
     * brand layer and keyboard.
     */
    public void hideRightMenu() {
        if (rightMenuMode == RIGHT_WEB_MENU) {
            if (menuViewRightWeb != null) {
                OpenMenuAnimation.move(motherView, menuViewRightWeb, false, 0f);
            }
        } else if (rightMenuMode == RIGHT_DEPARTMENT_MENU) {
            if (menuViewRightDepartment != null) {
                OpenMenuAnimation.move(motherView, menuViewRightDepartment, false, 0f);
            }
        } else if (rightMenuMode == RIGHT_SEARCH_MENU) {
            if (menuViewRightSearchNew != null) {
                OpenMenuAnimation.move(motherView, menuViewRightSearchNew, false, 0f);

                if(menuRightSearchContentNew != null) {
                    menuRightSearchContentNew.closeBrand();
                    menuRightSearchContentNew.closeKeyboard();
                }
            }
        }else {
            if (menuViewRightSearch != null) {
                OpenMenuAnimation.move(motherView, menuViewRightSearch, false, 0f);

            }

        }
    }

    /**
     * Any left mode other than LEFT_MENU is treated as the product menu. An uncreated view counts
     * as closed.
     */
    public boolean isOpenLeft() {
    	if (leftMenuMode == LEFT_MENU) {
            return (menuViewLeft != null && menuViewLeft.isOpen()) ? true : false;
        } else {
            return (menuViewLeftProduct != null && menuViewLeftProduct.isOpen()) ? true : false;
        }

    }

    /**
     * Like isOpenLeft, this follows the current mode only, so a menu opened under another mode is
     * not reported here.
     */
    public boolean isOpenRight() {
        if (rightMenuMode == RIGHT_WEB_MENU) {
            return (menuViewRightWeb != null && menuViewRightWeb.isOpen()) ? true : false;
        } else if (rightMenuMode == RIGHT_DEPARTMENT_MENU) {
            return (menuViewRightDepartment != null && menuViewRightDepartment.isOpen()) ? true
                    : false;
        } else if (rightMenuMode == RIGHT_SEARCH_MENU) {
            return (menuViewRightSearchNew != null && menuViewRightSearchNew.isOpen()) ? true
                    : false;
        } else {
            return (menuViewRightSearch != null && menuViewRightSearch.isOpen()) ? true
                    : false;
        }
    }



    /**
     * Drops only the references, so the views stay attached to the old container. The leftMenu
     * content, both modes and the saved status bar colour are kept. The next init call creates a
     * new container in the activity it is given.
     */
    public void destory() {
        motherView = null;

        menuViewLeft = null;
        menuViewLeftProduct = null;
        menuViewRightWeb = null;
        menuRightWebContent = null;
        menuViewRightSearch = null;
        menuViewRightSearchNew = null;
        menuRightSearchContentNew = null;
        menuViewRightDepartment = null;


    }

    /**
     * Empties the container before dropping the references, while the container itself stays in
     * the layout of the activity that received it.
     */
    public void destoryForAndroidN() {
        if(motherView != null){
            motherView.removeAllViews();
        }
        destory();

    }

    /**
     * The left side is checked first, and null is returned when neither side is open. For example,
     * with rightMenuMode 9, the department menu open and the left closed, the result is
     * menuViewRightDepartment.
     */
    protected OpenMenuView getOpeningView() {
        return (isOpenLeft()) ? (leftMenuMode == LEFT_MENU ? menuViewLeft : menuViewLeftProduct) : (isOpenRight() ? ((rightMenuMode == RIGHT_WEB_MENU) ? menuViewRightWeb : rightMenuMode == RIGHT_DEPARTMENT_MENU ? menuViewRightDepartment : rightMenuMode == RIGHT_SEARCH_MENU? menuViewRightSearchNew :menuViewRightSearch) : null);
    }

    /**
     * Same as the four-argument form with isInit false.
     */
    public void setRightMenuMetaData(JSONObject metaData, String totalCount, String requestUrl) {
        setRightMenuMetaData(metaData, totalCount, requestUrl, false);
    }

    /**
     * The metadata and count are always cached. They are pushed to the view only in search mode,
     * where the search menu is created against Intro.instance if it does not exist yet, so data
     * can arrive before the menu is first opened.
     */
    public void setRightMenuMetaData(JSONObject metaData, String totalCount, String requestUrl, boolean isInit) {
        mRightSearchMenuMetaData = metaData;
        mRightSearchMenuMetaDataTotalCount = totalCount;

        if (rightMenuMode == RIGHT_SEARCH_MENU) {
            initRightSearchMenuIfNotYetNew(Intro.instance);

            if(menuViewRightSearchNew != null){

                menuRightSearchContentNew.setMetaData(mRightSearchMenuMetaData, mRightSearchMenuMetaDataTotalCount, requestUrl, isInit);
            }
            menuRightSearchContentNew.requestFilterUpdate();
        }

    }

    /**
     * Only search mode has an effect, and only when the search menu and its content exist.
     * Department mode and every other mode do nothing.
     */
    public void setRightMenuStopLoading(boolean isSuccess) {
        if(rightMenuMode == RIGHT_DEPARTMENT_MENU) {

        } else if (rightMenuMode == RIGHT_SEARCH_MENU) {
            if (menuViewRightSearchNew != null && menuRightSearchContentNew != null) {
                menuRightSearchContentNew.stopLoading(isSuccess);
            }

        }
    }



    public void closeKeyboard() {
    }

	public String setRightSearchMenuSearchParameter() {    	
    	return "";
    }

    /**
     * 브랜드 레이어가 열려있으면 닫고 true반환, 없으면 false 반환
     */
    public boolean closeRightSearchMenuBrandAll() {
        // Also returns false in any right mode other than search, or before the search content
        // exists.
        if(rightMenuMode == RIGHT_SEARCH_MENU && menuRightSearchContentNew != null) {
            if(menuRightSearchContentNew.isBrandOpened()) {
                menuRightSearchContentNew.closeBrand();
                return true;
            }
        }

        return false;
    }

    public void setNeedRightMenuMetaData(boolean needRightMenuMetaData) {
        this.needRightMenuMetaData = needRightMenuMetaData;
    }
}
