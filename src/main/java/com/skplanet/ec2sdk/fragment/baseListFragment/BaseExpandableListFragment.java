/*
 * Base fragment that hosts an expandable list with an empty-state panel, banner, floating button
 * and pull-to-refresh. onCreateView looks up every view, so the protected setters that touch views
 * work only after it has run. Internal listeners forward list clicks, long clicks, button taps,
 * refreshes and keyboard changes to empty public hooks that subclasses override. A global-layout
 * listener infers keyboard show/hide from changes in root height and is removed in onDestroyView.
 * Group headers cannot be toggled by tapping; notifyDataSetChanged keeps every group expanded.
 */
package com.skplanet.ec2sdk.fragment.baseListFragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

public class BaseExpandableListFragment extends Fragment {

    private BaseExpandableListAdapter mAdapter;
    private ExpandableListView mListView;

    private LinearLayout mTopLayout;
    private LinearLayout mEmptyStateLayout;
    private TextView mEmptySubjectTextView;
    private TextView mEmptyDescriptionTextView;
    private ImageView mNoResultImage;
    private SwipeRefreshLayout mSwipeReflesh;

    protected ImageButton mFloatingActionButton;
    protected ImageView mBannerView;
    protected FrameLayout mRootLayout;
    /**
     * Root height from the previous layout pass; it starts at 0.
     */
    private int mScreenHeight = 0;
    /**
     * Kept so onDestroyView can unregister the exact listener instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private Handler mHandler = new Handler();

    public BaseExpandableListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base_expandable_list, container, false);

        mListView = ((ExpandableListView) root.findViewById(R.id.expandable_listview));
        mEmptyStateLayout = (LinearLayout) root.findViewById(R.id.empty_view_buyer);
        mEmptySubjectTextView = (TextView) root.findViewById(R.id.subject_textview);
        mEmptyDescriptionTextView = (TextView) root.findViewById(R.id.description_textview);
        mNoResultImage = (ImageView) root.findViewById(R.id.no_result_image);
        mTopLayout = (LinearLayout) root.findViewById(R.id.layout_top);
        mFloatingActionButton = (ImageButton) root.findViewById(R.id.fab);

        mBannerView = (ImageView) root.findViewById(R.id.banner_view);
        mRootLayout = (FrameLayout) root.findViewById(R.id.root_layout);

        //키보드 올라올 시 체크
        ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
        // Example: root height 1800 then 1100 calls onKeyboardState(true); returning to 1800 calls
        // it with false; an unchanged height calls nothing. On the first pass the stored height is
        // 0, so any positive height reports false.
        viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int originalHeight = mRootLayout.getHeight();

                if (originalHeight < mScreenHeight) {
                    onKeyboardState(true);
                } else if (originalHeight > mScreenHeight) {
                    onKeyboardState(false);
                }

                mScreenHeight = originalHeight;
            }
        });
        mListView.setOnChildClickListener(mOnChildClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        // Returning true consumes the tap, so the list never collapses or expands a group itself.
        // Groups are opened only through expandGroupAll.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // expand group event disabled
                return true;
            }
        });

        mFloatingActionButton.setOnClickListener(mFloatingActionButtonClickListener);

        mSwipeReflesh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_layout);
        mSwipeReflesh.setOnRefreshListener(mSwipeRefreshListener);
        return root;
    }

    protected LinearLayout getTopLayout() {
        return mTopLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        // Unregistering stops the listener from firing after the view is destroyed. The isAlive
        // check is needed because calling methods on a dead ViewTreeObserver throws
        // IllegalStateException.
        if (mRootLayout != null && mGlobalLayoutListener != null) {
            ViewTreeObserver observer = mRootLayout.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(mGlobalLayoutListener);
            }
            mGlobalLayoutListener = null;
        }
        super.onDestroyView();
    }

    public BaseExpandableListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Expands every group before notifying, so all groups stay open after each data change.
     * Nothing happens if no adapter is set.
     */
    public void notifyDataSetChanged(){
        if (mAdapter != null) {
            expandGroupAll(mAdapter.getGroupCount());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Group and child rows get the same divider colour; the height applies to the list's dividers.
     */
    protected void setListDivider(int bgColor, int height) {
        if (mListView != null) {
            mListView.setDivider(new ColorDrawable(bgColor));
            mListView.setChildDivider(new ColorDrawable(bgColor));
            mListView.setDividerHeight(height);

        }
    }

    /**
     * The adapter is kept for getAdapter and notifyDataSetChanged either way, but it is attached
     * to the list only if the view already exists.
     */
    protected void setListAdapter(BaseExpandableListAdapter adapter) {
        mAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    protected void addHeaderView(View view) {
        mListView.addHeaderView(view);
    }

    protected void setWillNotCacheDrawing(boolean value){
        mListView.setWillNotCacheDrawing(value);
    }

    /**
     * Expands groups 0 to groupCount-1; a count of 0 or less expands nothing.
     */
    protected void expandGroupAll (int groupCount){
        for (int index = 0; index < groupCount; index++) {
            mListView.expandGroup(index);
        }
    }

    protected void setVisibleEmptyLayout(int visible) {
        mEmptyStateLayout.setVisibility(visible);
    }

    protected void setVisibleEmptySubjectTextView(int visible) {
        mEmptySubjectTextView.setVisibility(visible);
    }

    protected void setTextEmptyDescriptionTextView(String text) {
        mEmptyDescriptionTextView.setText(text);
    }

    public void onListChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

    };

    final ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // if onGroupClick return true, event will be rejected
            return true;
        }
    };

    public void onListItemLongClick(AdapterView<?> parent, View view, int groupPosition, long id) {

    };

    /**
     * Returns true to consume the long press, so no normal click follows. For an expandable list
     * the position is a flat list position, not a group index.
     */
    final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemLongClick(parent, view, position, id);
            return true;
        }
    };

    /**
     * Returns false, so the click is reported as not handled and the list's default child-click
     * handling still runs.
     */
    final ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            onListChildClick(parent, v, groupPosition, childPosition, id);
            return false;
        }

    };

    public void onFloatingActionButtonClick(View view) {

    }


    final View.OnClickListener mFloatingActionButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onFloatingActionButtonClick(v);
        }
    };


    public void onSwipeRefresh() {

    }

    /**
     * Forwards pull-to-refresh to the subclass hook. The spinner keeps running until
     * setCancelSwipeRefresh is called.
     */
    final SwipeRefreshLayout.OnRefreshListener mSwipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            onSwipeRefresh();
        }
    };

    public void setEnableSwipeRefresh(boolean isEnable) {
        mSwipeReflesh.setEnabled(isEnable);
    }

    /**
     * Stops the refresh spinner; subclasses call this when their reload finishes.
     */
    public void setCancelSwipeRefresh(){
        mSwipeReflesh.setRefreshing(false);
    }

    public void onKeyboardState(boolean state) {

    }
}
