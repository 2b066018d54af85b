/*
 * Shows sellers in an expandable list, grouped into favorite and recommended folders or into one
 * search-result folder, built from the lists cached in SellerManager. initData rebuilds the
 * adapter from those lists. It runs after socket events from EventManager, after returning from
 * the seller profile screen, after favorite add or remove callbacks and after completed server
 * requests. requestSellerList fetches fresh data through SellerManager, skips new calls while one
 * is pending, then reloads, stops the swipe spinner and broadcasts event 204. The view is built
 * once and reused, the socket receiver lives between onViewCreated and onDestroyView, and the host
 * activity must implement FragmentChangedListener.
 */
package com.skplanet.ec2sdk.fragment.commMain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.SellerProfileActivity;
import com.skplanet.ec2sdk.adapter.commMain.SellerListAdapter;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.LoadingDialog;
import com.skplanet.ec2sdk.dialog.MenuListDialog;
import com.skplanet.ec2sdk.fragment.baseListFragment.BaseExpandableListFragment;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.ListSearchHeaderView;
import com.skplanet.ec2sdk.viewholder.sellerListView.SellerItemViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SellerListFragment extends BaseExpandableListFragment implements ExpandableListView.OnGroupClickListener, EventManager.SocketEventReceiver {
    /**
     * Request code for the seller profile screen; onActivityResult ignores results carrying any
     * other code.
     */
    private final int SELLER_INFO_ACTIVITY = 1000;
    private View mFragmentView;

    public enum Folder {
        FAVORITE_SELLER,
        RECOMMEND_SELLER,
        SEARCH_SELLER
    }


    private FragmentChangedListener mChangedListener;
    private ListSearchHeaderView mSearchView;
    private SellerListAdapter mAdapter;

    /**
     * True while a seller list request is pending; requestSellerList skips new requests while it
     * is set, and the request callback clears it.
     */
    private volatile boolean mRequest = false;

    public static SellerListFragment newInstance() {
        return new SellerListFragment();
    }

    /**
     * Receives commands from EventManager once registered in onViewCreated. args[0] is the
     * command. For 219 and 220, args[1] is a part string, and only the seller_room part affects
     * this list. For 220, args[2] is the usn removed from the adapter in place instead of
     * reloading every list.
     */
    public void onSocketEvent(Object... args) {
        int command = (int) args[0];
        switch (command) {
            case 201:
                onLoginCompleted();
                break;

            case 219:
                String part = (String) args[1];
                if (Conf.getPart(part) == Conf.e_part.seller_room) {
                    initData();
                }
                break;

            case 220:
                String part2 = (String) args[1];
                if (Conf.getPart(part2) == Conf.e_part.seller_room) {
                    String oldUsn = (String) args[2];
                    mAdapter.removeItem(oldUsn);
                    notifyDataSetChanged();
                }
                break;

            case 224:
                updateBanner();
                break;
        }
    }

    public void onSwipeRefresh() {
        // Stores 0 under this preference key and resets the search header before requesting, so
        // the refreshed favorite and recommended folders are not shown under an old keyword.
        new PrefUtils(getContext()).setValue("request_recom_seller", 0L);
        initSearchLayout();
        requestSellerList();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the group click, so tapping a folder header does not trigger the
        // list's default expand or collapse.
        return true;
    }

    @Override
    public void onListChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        super.onListChildClick(parent, v, groupPosition, childPosition, id);
        // getChild can yield null; such clicks do nothing.
        Seller info = ((SellerListAdapter) getAdapter()).getChild(groupPosition, childPosition);
        if(info != null) {
            if (info.isFavorite()) {
                requestGAEvent("sellerlist", "favorite_seller");
                // Only favorite sellers have their profile view time recorded in SellerManager;
                // both kinds log an analytics event.
                SellerManager.getInstance().updateShowSellerProfileTime(info.usn);
            } else {
                requestGAEvent("sellerlist", "recommend_seller");
            }
            Intent intent = new Intent(getContext(), SellerProfileActivity.class);
            intent.putExtra("seller_info", info);
            intent.putExtra("show_mode", "list");
            // The outcome returns through onActivityResult with SELLER_INFO_ACTIVITY.
            startActivityForResult(intent, SELLER_INFO_ACTIVITY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads whatever resultCode comes back, including cancellation; only result
        // code 200 also passes a seller up.
        if (requestCode == SELLER_INFO_ACTIVITY) {
            if (resultCode == 200) {
                Seller seller = (Seller) data.getSerializableExtra("seller_info");
                // mChangedListener is the host activity cast in onAttach; with result code 200,
                // data is expected to carry a Seller under "seller_info".
                mChangedListener.onSelectSellerList(seller);
            }

            initData();
        }
    }

    @Override
    public void onListItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        super.onListItemLongClick(parent, view, position, id);

        // Only rows whose tag is a SellerItemViewHolder open a menu; long presses on other rows do
        // nothing.
        if (view.getTag() instanceof SellerItemViewHolder) {
            SellerItemViewHolder viewHolder = (SellerItemViewHolder) view.getTag();
            if (viewHolder instanceof SellerItemViewHolder) {
                final Seller info = (Seller) viewHolder.getTag();

                if (info != null) {

                    // Direct sellers are checked before favorite state, so they always get the
                    // warning popup and never the menu.
                    if (Conf.isDirectSeller(info.usn)) {
                        showDirectSellerWarningPopup();
                        return;
                    }

                    // Only favorites get a menu, whose single entry removes the favorite;
                    // long-pressing a non-favorite seller does nothing.
                    if (info.isFavorite.equals("Y")) {
                        ArrayList<String> menuList = new ArrayList<>();
                        menuList.add(getResources().getString(R.string.tp_remove_favorite));

                        final MenuListDialog dialog = MenuListDialog.newInstance(StringUtils.getResourceString(R.string.tp_seller_manage), menuList);
                        dialog.show(getFragmentManager(), "menuListDialog");

                        dialog.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
                            @Override
                            public void OnClick(String menuName) {
                                // The dialog reports the chosen entry by its displayed text, so
                                // the match is against the same string resource used to build the
                                // menu.
                                if (menuName.equals(getString(R.string.tp_remove_favorite))) {
                                    dialog.dismiss();

                                    // The loading dialog shown here is hidden in the callback for
                                    // both success and failure.
                                    showLoadingDialog();
                                    SellerManager.getInstance(getContext()).removeFavorite(info.usn, info.id, true, new SellerManager.SellerRequestCallback() {
                                        @Override
                                        public void onResult(boolean isSuccess) {
                                            hideLoadingDialog();
                                            if (isSuccess) {
                                                showToast(R.string.tp_chatfragment_clear_favor);
                                                // Reloads from SellerManager so the removed seller
                                                // moves out of the favorite folder.
                                                initData();
                                            } else {
                                                showToast(R.string.tp_chatfragment_clear_favor_fail);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void showToast(int resId) {
        // Callbacks can arrive after the fragment is detached, when getContext returns null; the
        // toast is then skipped.
        if (getContext() != null) {
            DialogUtils.showToast(getContext().getString(resId));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and kept in mFragmentView; later calls return it without adding
        // the header or adapter again and without reloading data.
        if (mFragmentView == null) {
            mFragmentView = super.onCreateView(inflater, container, savedInstanceState);

            mSearchView = new ListSearchHeaderView(getContext(), StringUtils.getResourceString(R.string.tp_seller_search_hint));
            mSearchView.setSearchViewEventListener(new ListSearchHeaderView.SearchEventListener() {
                @Override
                public void onSearchViewEvent(ListSearchHeaderView.SEARCH_VIEW_ACTION action, String keyWord) {
                    // A search submit runs the search and hides the keyboard, clearing the text
                    // while typing restores the full list, and search_on only logs an analytics
                    // event.
                    if (action == ListSearchHeaderView.SEARCH_VIEW_ACTION.e_search) {
                        searchSeller(keyWord);
                        closeKeyboard();

                    } else if (action == ListSearchHeaderView.SEARCH_VIEW_ACTION.e_typing) {
                        if (TextUtils.isEmpty(keyWord))
                            initData();

                    } else if (action == ListSearchHeaderView.SEARCH_VIEW_ACTION.e_search_on) {
                        requestGAEvent("search", "search", "");
                    }
                }
            });

            addHeaderView(mSearchView.getView());

            setListDivider(0, 0);
            // The adapter starts without data; initData at the end of this block fills it.
            mAdapter = new SellerListAdapter(inflater, null);
            setListAdapter(mAdapter);

            mAdapter.setItemClickListener(new SellerListAdapter.OnItemClickListener() {
                @Override
                public void OnClickedItem(View view) {
                    int viewId = view.getId();

                    // Only the favorite button is handled, and its tag is expected to hold the
                    // row's Seller.
                    if (viewId == R.id.btn_favorite) {
                        requestGAEvent("sellerlist", "recommend_seller_like");
                        final Seller info = (Seller) view.getTag();

                        // Direct sellers get the warning popup before any loading dialog is shown.
                        if (Conf.isDirectSeller(info.usn)) {
                            showDirectSellerWarningPopup();
                            return;
                        }

                        showLoadingDialog();

                        if (view.getTag() instanceof Seller) {
                            // On success the list reloads so the seller moves into the favorite
                            // folder; the loading dialog is hidden in both outcomes.
                            SellerManager.getInstance(getContext()).addFavorite(info.usn, info.id, "N", true, new SellerManager.SellerRequestCallback() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    hideLoadingDialog();
                                    if (isSuccess) {
                                        initData();
                                        showToast(R.string.tp_chatfragment_regist_favor_complete);
                                    } else {
                                        showToast(R.string.tp_chatfragment_regist_favor_fail);
                                    }
                                }
                            });
                        }
                    }
                }
            });
            setWillNotCacheDrawing(true);
            setVisibleEmptySubjectTextView(View.GONE);

            // Fills the list from SellerManager's cached lists; the banner is refreshed here and
            // again in onViewCreated.
            initData();
            updateBanner();
        }
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with unRegisterReceiver in onDestroyView, so socket events reach this fragment
        // only while its view exists.
        EventManager.getInstance().registerReceiver(this);
        updateBanner();
    }

    @Override
    public void onDestroyView() {
        EventManager.getInstance().unRegisterReceiver(this);
        // Dismisses any loading dialog still showing so it does not outlive the view.
        hideLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement FragmentChangedListener.
        mChangedListener = (FragmentChangedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true when the adapter holds no children, and initData uses it as its empty flag: 0
     * children gives true, 3 children gives false.
     */
    private boolean hasChildCount() {
        int itemTotalCount = mAdapter.getChildCount();
        return itemTotalCount <= 0;
    }

    private void searchSeller(String keyword) {
        // An empty keyword shows an alert with an OK button instead of searching.
        if (keyword.length() == 0) {
            ArrayList<String> strings = new ArrayList<>();
            strings.add(StringUtils.getResourceString(R.string.tp_input_search_keyword));

            final DialogWindow searchAlertDlg = DialogWindow.newInstance(0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
            searchAlertDlg.show(getFragmentManager(), "alert");
            searchAlertDlg.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                @Override
                public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                    if (click_event == DialogWindow.E_CLICK_EVENT.e_click_ok) {
                        searchAlertDlg.dismiss();
                    }
                }
            });

            return;
        }

        SellerManager.getInstance(getContext()).search(keyword, new SellerManager.SellerListCallback() {
            @Override
            public void onResult(ArrayList<Seller> sellerList) {

                // Search results replace both folders with a single SEARCH_SELLER folder.
                LinkedHashMap<Folder, ArrayList<Seller>> searchResultMap = new LinkedHashMap<>();
                searchResultMap.put(Folder.SEARCH_SELLER, sellerList);
                refreshList(searchResultMap);
            }
        });
    }

    private void refreshList(LinkedHashMap<Folder, ArrayList<Seller>> dataMap) {
        if (dataMap != null) {
            // Empty results still replace the adapter data, so old rows are cleared. For example,
            // 0 results show the empty layout with the no-search-result text, while 5 results hide
            // it.
            if (dataMap.get(Folder.SEARCH_SELLER).size() > 0) {
                mAdapter.setData(dataMap);
                notifyDataSetChanged();
                setViewLayout(false, null);
            } else {
                try {
                    mAdapter.setData(dataMap);
                    notifyDataSetChanged();
                    setViewLayout(true, getResources().getString(R.string.tp_seller_list_no_search_text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setViewLayout(boolean isEmptyList, String text) {
        try {
            if (isEmptyList) {
                setVisibleEmptyLayout(View.VISIBLE);
                setTextEmptyDescriptionTextView(text);
            } else {
                setVisibleEmptyLayout(View.GONE);
            }
        } catch (IllegalStateException e) {
            // Fragment가 detach되었을때
        }
    }

    public void onLoginCompleted() {
        requestSellerList();
    }

    public void requestSellerList() {
        if(mRequest == false) {
            mRequest = true;
            SellerManager.getInstance(getContext()).request(new SellerManager.SellerRequestCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    // The flag is cleared and the list reloaded whether or not the request
                    // succeeded; event 204 then goes out through EventManager.
                    mRequest = false;
                    initData();
                    setCancelSwipeRefresh();

                    EventManager.getInstance().sendEvent(204);
                }
            });
        }
    }

    public void initData() {
        // Skips the reload when the fragment is not added, since getResources and the adapter are
        // used below.
        if (isAdded()) {

            ArrayList<Seller> favoriteSeller = SellerManager.getInstance(getContext()).getSellerList(true);
            ArrayList<Seller> recommendSeller = SellerManager.getInstance(getContext()).getSellerList(false);

            LinkedHashMap<Folder, ArrayList<Seller>> list = new LinkedHashMap<>();

            // Empty lists get no folder, so no empty folder is added. Insertion order in the
            // LinkedHashMap puts favorites ahead of recommended sellers.
            if (favoriteSeller.size() > 0)
                list.put(Folder.FAVORITE_SELLER, favoriteSeller);


            if (recommendSeller.size() > 0)
                list.put(Folder.RECOMMEND_SELLER, recommendSeller);

            mAdapter.setData(list);
            notifyDataSetChanged();

            Boolean isEmpty = hasChildCount();
            // For example, with both lists empty the map is empty, the adapter has 0 children, and
            // the empty layout shows the empty-list text.
            setViewLayout(isEmpty, isEmpty ? getResources().getString(R.string.tp_seller_list_empty_text) : null);
        }
    }

    private void closeKeyboard() {
        if(mSearchView != null) {
            mSearchView.closeKeyboard();
        }
    }

    private void updateBanner() {
        if (mSearchView != null) {
            mSearchView.initBanner();
        }
    }

    private void initSearchLayout() {
        if(mSearchView != null) {
            mSearchView.setInitState();
        }
    }

    /**
     * Hides the keyboard and resets the search header when the user moves away from this page.
     */
    public void onPageLeave() {
        closeKeyboard();
        initSearchLayout();
    }

    /**
     * The warning dialog closes on any click.
     */
    private void showDirectSellerWarningPopup() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getString(R.string.tp_direct_seller_warning));

        final DialogWindow dialogWindow = DialogWindow.newInstance(
                0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third,
                DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);

        dialogWindow.show(getFragmentManager(), "alert");
        dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
            @Override
            public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                dialogWindow.dismiss();
            }
        });
    }

    private void requestGAEvent(String action, String label) {
        // The two-argument form always reports the "click" gesture.
        requestGAEvent("click", action, label);
    }

    private void requestGAEvent(String gesture, String action, String label) {
        // The seller screen is reported first only when the tracker's last page id differs, so
        // repeated events do not resend the screen.
        if(!TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/seller")) {
            TocManager.getInstance().sendToc11GAScreen("/11talk/seller");
        }

        TocManager.getInstance().sendToc11GAEvent(gesture, action, label);
    }

    private void showLoadingDialog() {
        try {
            // The loading dialog is created lazily and reused. It is shown only while the fragment
            // manager exists, is not destroyed and the dialog is not already visible; any
            // exception is ignored.
            if(mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog.newInstance();
            }

            if (getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
                if(!mLoadingDialog.isVisible()) {
                    mLoadingDialog.show(getFragmentManager(), "loading");
                }
            }
        } catch (Exception ignored) { }
    }

    private void hideLoadingDialog() {
        try {
            // Dismisses only while the fragment manager is usable; exceptions are ignored, so
            // hiding can be called even when nothing is shown.
            if (mLoadingDialog != null && getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Shared by showLoadingDialog and hideLoadingDialog; null until the first show.
     */
    LoadingDialog mLoadingDialog;
}
