/*
 * Root fragment of the main screen. It inflates a header and a tabbed ViewPager once, then keeps
 * the pager index, the matching Tab and the stored tab in Conf in step as pages change. It
 * registers with EventManager in onViewCreated and unregisters in onDestroyView, so it handles
 * socket events only while its view exists. Those events refresh the tab badges, load banner data
 * or show a popup at most once. The host activity must implement FragmentChangedListener, because
 * onAttach casts it and the header's left button calls it.
 */
package com.skplanet.ec2sdk.fragment.commMain;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;
import com.skplanet.ec2sdk.adapter.commMain.MainViewPagerAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.Banner;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.view.PageSlidingTapStrip;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener, EventManager.SocketEventReceiver {

    /**
     * Pager order is not enum order: getTab maps index 0 to ROOM, 1 to SELLER and 2 to CONCIERGE.
     */
    public enum Tab{
        SELLER,
        ROOM,
        CONCIERGE
    }

    public static final int TAB_COUNT = Tab.values().length;

    private ViewPager mPager;
    PageSlidingTapStrip mTabs;

    MainViewPagerAdapter mAdapter;

    /**
     * Keeps the previously shown tab until onPageSelected has notified that page, and defaults to
     * ROOM, the tab for page 0.
     */
    public Tab mCurrentTap = Tab.ROOM;
    /**
     * updateSellerBadge maps this index through getTab to decide whether the seller page is
     * showing.
     */
    private int mCurrentPage = 0;

    /**
     * Cached so that later onCreateView calls return the same view without building a new pager
     * and adapter.
     */
    private View mFragmentView;

    private FragmentChangedListener mChangedListener;

    List<Banner> mBannerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSocketEvent(Object... args) {

        // The first argument is always cast to an int event code, and further arguments depend on
        // the code; for 225 the second is the popup text. Codes not listed below are ignored.
        int event = (int)args[0];
        switch (event) {

            case 201:
                onLoginCompleted();
                break;
            case 212:
            case 216:
                this.updateChatBadge();
                break;

            case 204:
                this.updateSellerBadge();
                break;

            case 225:
                String popText = (String) args[1];
                checkBuddyEnd(popText);
                break;
        }
    }

    /**
     * Stops a second popup within this fragment instance before the user has clicked, because the
     * preference is set only by a click.
     */
    boolean isCheckedBuddyEnd = false;
    private void checkBuddyEnd(String text) {
        final PrefUtils prefUtils = new PrefUtils(getContext());
        final boolean isCheck = prefUtils.getValue("tp_check_end_buddy", false);
        if(isCheck){ //한 번이라도 누른 적이 있으면 show 하지 않음
            return;

        }else{
            //한 번 선언 된 다이얼로그가 있으면 show 하지 않는다.
            if(isCheckedBuddyEnd){
                return;
            }

            // Any click, whatever its event or check state, stores the preference, so on later
            // calls the popup is never shown again.
            DialogUtils.showPopupDialog(text, getFragmentManager(), new DialogWindow.OnDialogClickListener() {
                @Override
                public void onClicked(DialogWindow.E_CLICK_EVENT e_click_event, DialogWindow.E_CHECK_STATE e_check_state) {
                    prefUtils.setValue("tp_check_end_buddy", true);
                }
            });
            isCheckedBuddyEnd = true;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        Tab selectedTab = getTab(position);
        sendGAScreenName();
        switch (selectedTab){
            case ROOM:
                TocManager.getInstance().sendToc11GAEvent("click", "bottom_tab", "chat");
                break;
            case SELLER:
                TocManager.getInstance().sendToc11GAEvent("click", "bottom_tab", "seller");
                break;
            case CONCIERGE:
                TocManager.getInstance().sendToc11GAEvent("click", "bottom_tab", "concierge");
                break;
        }


        // mCurrentTap still holds the tab being left, so that page is told to leave: adapter slot
        // 1 for SELLER and slot 0 otherwise, matching getTab's index order.
        if(mCurrentTap == Tab.SELLER){
            SellerListFragment fr = (SellerListFragment)mAdapter.getFragment(1);
            if(fr != null)
                fr.onPageLeave();
        }else{
            if(Conf.isSeller())
            {}
            RoomFragment fr = (RoomFragment)mAdapter.getFragment(0);
            if(fr != null)
                fr.onPageLeave();
        }
        // The new tab becomes current only after the old page was notified, and Conf keeps the
        // index so onCreateView can restore it.
        mCurrentTap = selectedTab;
        Conf.setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Out-of-range indexes such as -1 or 3 fall back to ROOM.
     */
    private Tab getTab(int idx){
        Tab tab;
        switch(idx){
            case 0:
                tab = Tab.ROOM;
                break;
            case 1:
                tab = Tab.SELLER;
                break;
            case 2:
                tab = Tab.CONCIERGE;
                break;
            default:
                tab = Tab.ROOM;
                break;
        }

        return tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The status bar is recoloured only for user type "01", and only from Lollipop on, where
        // the window colour API exists.
        if(Conf.getUserType().equals("01")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DisplayUtils.changeStatusBarColor(getActivity().getWindow(), DisplayUtils.getColor(getContext(), R.color.tp_status_bar_red));
            }
        }
        sendGAScreenName();
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_my_page_root, container, false);

            ViewHeader viewHeader = (ViewHeader)mFragmentView.findViewById(R.id.viewheader);
            viewHeader.setVisibleCenterImage(true);
            viewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
                @Override
                public void OnHeaderLeftClicked(View v) {
                    sendGAScreenName();
                    TocManager.getInstance().sendToc11GAEvent("click", "top", "11stlogo");
                    mChangedListener.onFragmentBackPressed();
                }
            });

            viewHeader.setOnHeaderRightClickListener(new ViewHeader.OnHeaderRightClickListener() {
                @Override
                public void OnHeaderRightClicked(View v) {
                    sendGAScreenName();
                    TocManager.getInstance().sendToc11GAEvent("click", "top", "setting");
                    Intent intent = new Intent(getActivity().getApplicationContext(), TalkPlusSettingActivity.class);
                    startActivityForResult(intent, 1008);
                }
            });
            if(!Conf.getUserType().equals("01")) { //판매자
                viewHeader.setLeftButtonSrc(R.drawable.tp_btn_back);
            }
            mPager = (ViewPager) mFragmentView.findViewById(R.id.pager);
            // A limit of 4 keeps up to four pages on each side of the current one, more than three
            // tabs need, so switching tabs does not destroy any tab page.
            mPager.setOffscreenPageLimit(4);
            mAdapter = new MainViewPagerAdapter(getChildFragmentManager());
            mPager.setAdapter(mAdapter);
            mTabs = (PageSlidingTapStrip) mFragmentView.findViewById(R.id.hlv_tabslide);
            // Sellers get no tab strip, so they stay on page 0.
            mTabs.setVisibility(Conf.isSeller() ? View.GONE : View.VISIBLE);

            // The stored page is read before wiring the strip so that setCurrentTab can show it.
            mCurrentPage = Conf.getTab();
            mCurrentTap = getTab(mCurrentPage);

            mTabs.setShouldExpand(true);
            mTabs.setViewPager(mPager);
            mTabs.setCurrentTab(mCurrentPage);
            mTabs.setOnPageChangeListener(this);
            // Sellers are forced to page 0 and event 203 is sent; other users take the index the
            // pager reports after the strip has been wired.
            if(Conf.isSeller()) {
                mCurrentPage = 0;
                EventManager.getInstance().sendEvent(203);
            }else{
                mCurrentPage = mPager.getCurrentItem();
            }
        }

        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registering here and unregistering in onDestroyView limits event handling to the view's
        // lifetime.
        EventManager.getInstance().registerReceiver(this);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventManager.getInstance().unRegisterReceiver(this);
    }

    private void updateChatBadge() {
        if (mTabs != null) {
            // The chat badge shows RoomManager's count of rooms with unread messages.
            int cnt = RoomManager.getInstance(Conf.getMainContext()).unreadRoomCount();
            mTabs.updateChatBadge(cnt);
        }
    }

    private void updateSellerBadge() {
        if (mTabs != null) {
            PrefUtils prefUtils = new PrefUtils(getContext());
            // Example: last seller page time 100, latest coupon time 150 and current tab ROOM give
            // isCoupon true, so the badge shows. If the seller page is open, or the coupon time is
            // 100 or less, the badge hides and the stored time becomes the coupon time, so that
            // coupon is not flagged again.
            long lastSellerPageTime = prefUtils.getLongValue("tp_last_seller_page_time", 0);
            long latestCouponTime = SellerManager.getInstance().getLatestCouponTime();

            Tab tab = getTab(mCurrentPage);

            boolean isCoupon = ( tab != Tab.SELLER) && ( latestCouponTime > lastSellerPageTime );

            if(!isCoupon){
                prefUtils.setValue("tp_last_seller_page_time", latestCouponTime);
            }

            final int visibility = isCoupon ? View.VISIBLE : View.GONE;

            mTabs.updateSellerBadge(visibility);
        }
    }

    public void onLoginCompleted() {
        // Banners load only when the fragment has arguments and the user type is "01".
        Bundle bundle = getArguments();
        if(bundle != null && Conf.getUserType().equals("01")) { //구매자 접속
            initBannerData();
        }
    }

    private void initBannerData() {
        API api = new API();
        api.etc().bannerList(new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... args) {
                // An empty response leaves Conf.BANNER_DATA as it was. A non-empty list stores its
                // first banner and sends event 224, while an empty list clears the stored banner.
                if(args.length > 0 ){
                    List<Banner> data = (List<Banner>) args[0];
                    mBannerList = new ArrayList<>();
                    if (mBannerList != null) {
                        mBannerList.addAll(data);
                        if (mBannerList != null && mBannerList.size() > 0) {
                            Conf.BANNER_DATA = mBannerList.get(0);
                            EventManager.getInstance().sendEvent(224);
                        } else {
                            Conf.BANNER_DATA = null;
                        }
                    }
                }
            }

            @Override
            public void onError(Object... args) {
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // FragmentChangedListener.
        mChangedListener = (FragmentChangedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // 1008 is the request code used to open the settings screen; on return, a seller for
            // whom isUse11Talk is false closes the host activity.
            case 1008:
                if(Conf.isSeller() && !Conf.isUse11Talk()){
                    finish();
                }
                break;
        }
    }

    private void finish() {
        getActivity().finish();
    }

    private void sendGAScreenName() {
        // The main screen name is sent only when TocManager's last page id differs, which avoids a
        // duplicate screen hit from repeated calls on creation, page changes and header clicks.
        if(!TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/main")) {
            TocManager.getInstance().sendToc11GAScreen("/11talk/main");
        }
    }
}
