/*
 * Lists the sellers blocked under a part code and lets the user unblock each one. The part comes
 * from the arguments, or from the saved state when there are none, and defaults to "SB".
 * onCreateView builds the list only once per instance: it sets the adapter, adds a header whose
 * back button calls the host activity, requests the block list and installs the empty view. The
 * inner adapter reads mBlockRoomList directly, so responses and unblocks only change that list and
 * call notifyDataSetChanged. The host activity must implement SettingFragmentChangeListener,
 * because onAttach casts to it.
 */
package com.skplanet.ec2sdk.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.BlockUser;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.fragment.baseListFragment.BaseListFragment;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.viewholder.BlockUserListViewHolder;

import java.util.ArrayList;

public class BlockUserFragment extends BaseListFragment {

    /**
     * Also written to the saved state. If a present bundle has no "PART" entry, Bundle.getString
     * returns null and replaces this default.
     */
    private String mPart = "SB";
    /**
     * Cached root view. Reusing it across view recreations keeps the adapter, header and loaded
     * list, and stops the request from being sent again.
     */
    private View mRootView;

    /**
     * Read on every adapter call, so swapping or changing this list and then calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    ArrayList<BlockUser> mBlockRoomList = new ArrayList<BlockUser>();

    SettingFragmentChangeListener mFragmentChangeListener;

    public BlockUserFragment(){ }

    public static BlockUserFragment newInstance(String part) {
        BlockUserFragment fragment = new BlockUserFragment();
        Bundle b = new Bundle();
        b.putString("PART", part);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("PART", mPart);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments win over saved state, which is used only when there are no arguments. For
        // example, an instance made by newInstance("X") keeps "X" after recreation.
        Bundle arguments = savedInstanceState;
        if (getArguments() != null) {
            arguments = getArguments();
        }
        if (arguments != null) {
            mPart = arguments.getString("PART");
        }

        // The screen view is sent on every onCreateView, even when the cached root is reused.
        TocManager.getInstance().sendToc11GAScreen("/11talk/blocked_seller");


        if( mRootView == null ) {
            // The base list layout must exist before the adapter is set and the header is added to
            // getTopLayout. The adapter is set before the request, so the callbacks' getAdapter
            // has a target.
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            setListAdapter( new BlockUserListAdapter());

            ViewHeader viewHeader = makeViewHeader();
            viewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
                @Override
                public void OnHeaderLeftClicked(View v) {
                    requestGAEvent("back", "btn");
                    // Depends on onAttach having assigned the listener.
                    mFragmentChangeListener.onFragmentBackPressed();
                }
            });
            getTopLayout().addView(viewHeader);
            requestBlockSellerList();

            initEmptyView(inflater);
        }
        return mRootView;
    }

    private void initEmptyView(LayoutInflater inflater){
        // The inflated layout gets the block-seller empty message and is handed to
        // BaseListFragment through setEmptyView.
        View emptyview = inflater.inflate(R.layout.list_empty_layout, null);

        TextView emptyTv = (TextView)emptyview.findViewById(R.id.description_textview);
        emptyTv.setText(getResources().getText(R.string.tp_block_seller_empty_text).toString());

        setEmptyView(emptyview);
    }

    private ViewHeader makeViewHeader() {
        ViewHeader viewHeader = new ViewHeader(getContext());
        viewHeader.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.roomfragment_title_bg));
        viewHeader.setTitleText(getResources().getString(R.string.tp_seller_setting_block_seller));
        viewHeader.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.viewheader_text_color));
        viewHeader.setLeftButtonSrc(R.drawable.tp_bt_title_back_w);
        viewHeader.setLeftButton(R.drawable.tp_btn_bg_transparent);
        int height = (int)getResources().getDimension(R.dimen.room_actionbar_height);
        viewHeader.setHeight(height);
        return viewHeader;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement the interface.
        mFragmentChangeListener = (SettingFragmentChangeListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void requestBlockSellerList(){

        new API().member().blockList(mPart, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... result) {
                // Unchecked cast of the first result element. It replaces the list the adapter
                // reads, and the refresh shows it.
                mBlockRoomList = (ArrayList<BlockUser>)result[0];
                getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(Object... result) {
                // On error the current list, empty at first, is redrawn unchanged.
                getAdapter().notifyDataSetChanged();
            }
        });
    }


    private void requestGAEvent(String area, String label) {
        // Re-sends this screen view when another page was recorded last, so the click event below
        // is tied to this screen.
        if (!TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/blocked_seller")) {
            TocManager.getInstance().sendToc11GAScreen("/11talk/blocked_seller");
        }
        TocManager.getInstance().sendToc11GAEvent("click", area, label);
    }

    public class BlockUserListAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return mBlockRoomList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBlockRoomList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder pattern: a row is inflated and its unblock listener attached only when no
         * recycled view is given. Later calls take the holder back from the view tag.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {

            final BlockUser data = mBlockRoomList.get(position);
            BlockUserListViewHolder holder;

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.block_user_list_item, null);
                holder = new BlockUserListViewHolder();
                holder.initViewHolder(v);

                // The adapter itself handles every unblock button. onClick expects the button's
                // tag to hold that row's BlockUser.
                holder.mClearBlockBtn.setOnClickListener(this);
                v.setTag(holder);
            } else {
                holder = (BlockUserListViewHolder) v.getTag();
            }

            if (holder != null) {
                holder.setViewHolder(getContext(), data);
            }

            return v;
        }

        @Override
        public void onClick(View v) {
            BlockUser userInfo = (BlockUser) v.getTag();
               onRemoveBlockSeller(userInfo);
        }


        private void onRemoveBlockSeller(final BlockUser userInfo){
            requestGAEvent("unblock", "btn");
            // Unblocks by the user's usn under the same part code used to load the list.
            RoomManager.getInstance(getContext()).blockRemove(userInfo.usn, mPart, new RoomManager.APICallBack() {
                @Override
                public void onSuccess(Room room) {
                    // The entry is removed by equality, and only after RoomManager reports
                    // success. On error nothing happens and the row stays.
                    mBlockRoomList.remove(userInfo);
                    getAdapter().notifyDataSetChanged();
                    DialogUtils.showToast(getContext(), "차단해제되었습니다.");
                }

                @Override
                public void onError() {

                }
            });
        }

    }
}
