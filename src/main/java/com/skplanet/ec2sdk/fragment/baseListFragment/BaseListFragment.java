/*
 * Base fragment that hosts a plain list with an empty-state panel, banner and pull-to-refresh. The
 * list, empty panel and refresh views are looked up in onCreateView, so the protected setters must
 * not be called before it runs. Private listeners forward item clicks, long clicks, scroll events,
 * refreshes and keyboard changes to empty public hooks that subclasses override. Keyboard state is
 * inferred by comparing the root layout's height between layout passes. Pull-to-refresh starts
 * disabled until a subclass enables it.
 */
package com.skplanet.ec2sdk.fragment.baseListFragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

public class BaseListFragment extends Fragment {

    private BaseAdapter mAdapter;
    private ListView mListView;

    private LinearLayout mTopLayout;
    private LinearLayout mEmptyStateLayout;
    private TextView mEmptySubjectTextView;
    private TextView mEmptyDescriptionTextView;
    private ImageView mNoResultImage;
    private SwipeRefreshLayout mSwipeReflesh;
    private FrameLayout mEmptyLayout;

    protected ImageView mBannerView;
    protected LinearLayout mRootLayout;
    /**
     * Root height from the previous layout pass; it starts at 0, so the first pass reports the
     * keyboard as hidden.
     */
    private int mScreenHeight = 0;

    public BaseListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base_list, container, false);

        mListView = ((ListView) root.findViewById(R.id.ec2_list));
        mTopLayout = (LinearLayout) root.findViewById(R.id.layout_top);
        mBannerView = ((ImageView) root.findViewById(R.id.banner_view));
        mRootLayout = ((LinearLayout) root.findViewById(R.id.root_layout));
        mEmptyLayout = (FrameLayout) root.findViewById(R.id.layout_empty);

        //키보드 올라올 시 체크
        ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
        // Example: root height 1800 then 1100 calls onKeyboardState(true); returning to 1800 calls
        // it with false; equal heights call nothing.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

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

        mListView.setOnItemClickListener(mOnClickListener);
        mListView.setOnItemLongClickListener(mOnLongClickListener);
        mListView.setOnScrollListener(mOnScrollListener);

        mEmptyStateLayout = (LinearLayout) root.findViewById(R.id.empty_view_buyer);
        mEmptySubjectTextView = (TextView) root.findViewById(R.id.subject_textview);
        mEmptyDescriptionTextView = (TextView) root.findViewById(R.id.description_textview);
        mNoResultImage = (ImageView) root.findViewById(R.id.no_result_image);

        mSwipeReflesh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_layout);
        mSwipeReflesh.setOnRefreshListener(mSwipeRefreshListener);
        // Disabled by default; a subclass calls setEnableSwipeRefresh(true) to allow the pull
        // gesture.
        mSwipeReflesh.setEnabled(false);

        return root;
    }

    public void setEnableSwipeRefresh(boolean isEnable) {
        mSwipeReflesh.setEnabled(isEnable);
    }

    public void setCancelSwipeRefresh(){
        mSwipeReflesh.setRefreshing(false);
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    protected LinearLayout getTopLayout() {
        return mTopLayout;
    }

    protected void setListDivider(int bgColor, int height) {
        if (mListView != null) {
            mListView.setDivider(new ColorDrawable(bgColor));
            mListView.setDividerHeight(height);
        }
    }

    /**
     * Keeps the adapter for getAdapter either way, but attaches it to the list only if the view
     * already exists.
     */
    protected void setListAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    protected void addHeaderView(View view) {
        mListView.addHeaderView(view);
    }

    /**
     * Puts the caller's view inside the empty container and hides the built-in empty-state panel.
     * The ListView then shows the container only while its adapter is empty. Each call adds
     * another child to the container.
     */
    protected void setEmptyView(View view) {
        mEmptyLayout.addView(view);
        mEmptyStateLayout.setVisibility(View.GONE);
        mListView.setEmptyView(mEmptyLayout);
    }

    protected void setVisibleEmptyLayout(int visible) {
        mEmptyStateLayout.setVisibility(visible);
    }

    protected void setTextEmptySubjectTextView(String text) {
        mEmptySubjectTextView.setText(text);
    }

    protected void setVisibleEmptySubjectTextView(int visible) {
        mEmptySubjectTextView.setVisibility(visible);
    }

    protected void setTextEmptyDescriptionTextView(String text) {
        mEmptyDescriptionTextView.setText(text);
    }

    protected void setVisibleEmptyDescriptionTextView(int visible) {
        mEmptyDescriptionTextView.setVisibility(visible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    public void onListItemLongClick(ListView l, View v, int position, long id) {

    }

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The cast holds because this listener is set only on mListView.
            BaseListFragment.this.onListItemClick((ListView) parent, v, position, id);
        }
    };

    private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            BaseListFragment.this.onListItemLongClick((ListView) parent, view, position, id);
            // Returning true consumes the long press, so no normal item click is delivered after
            // it.
            return true;
        }
    };

    public void onListScrollStateChanged(AbsListView listView, int scrollState) {

    }

    public void onListScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Passes both scroll callbacks unchanged to the overridable hooks, so subclasses can track
     * scroll state or paging without replacing the list's listener.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            BaseListFragment.this.onListScrollStateChanged(listView, scrollState);
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            BaseListFragment.this.onListScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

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

    public void onKeyboardState(boolean state) {

    }
}
