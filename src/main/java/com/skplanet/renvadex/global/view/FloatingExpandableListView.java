/*
 * Category sub-list with a pinned header for the expanded group. An ExpandableListView is backed
 * by CategoryNaviSubAdapter, which gets its data from requestSubCategory through a cookie-carrying
 * Volley request, with an optional indicator shown and hidden around it. Clicking a childless
 * group or a child reads a link from the row's JSON tag, notifies the optional callback and passes
 * the link to HBComponentManager. Expanding a group rebuilds a copy of that group's row inside the
 * topFloating frame. Each scroll then decides whether that copy stays visible and how far it is
 * pushed up.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.categorynavi.CategoryNaviSubAdapter;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class FloatingExpandableListView extends LinearLayout  {
	
	private ExpandableListView mListView;
	private FrameLayout mTopFloating;
	private Context mContext;
	private CategoryNaviSubAdapter mAdapter;
	
    /**
     * JSON keys: the first two name the link field in group and child tags, and the third names
     * the array read from the sub-category response.
     */
    private String mNameGroupLink = "linkUrl1";
    private String mNameChildLink = "linkUrl1";
    private String mNameItems = "items";

    private Callback mCallback = null;
    private IndicatorCallback mIndicatorCallback = null;

    public void setCategoryNaviCallback(Callback callback){ mCallback = callback; }
    public void setIndicatorCallback(IndicatorCallback callback){ mIndicatorCallback = callback; }

    public static interface Callback {
        void onLoadUrl();
    }

    public static interface IndicatorCallback {
        void onShowIndicator();
        void onHideIndicator();
    }
	public FloatingExpandableListView(Context context) {
		this(context, null);
	} 
	public FloatingExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public void initView()
	{
		LayoutInflater infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.view_floating_expandablelistview, this);
		mListView = (ExpandableListView)findViewById(R.id.explv) ;
		mTopFloating = (FrameLayout)findViewById(R.id.topFloating);
		
		// The adapter is created once and kept; requestSubCategory only replaces its data.
		mAdapter = new CategoryNaviSubAdapter(mContext, mListView);
		mListView.setAdapter(mAdapter)	;

		setListListener();
	}
	
	private void setListListener()
	{
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Trace.e("FloatingExpandableListView", "category : onGroupClick");				
				try {
					JSONObject curObj = (JSONObject)v.getTag();
					// Groups with children fall through to the list's own expand or collapse,
					// because the listener returns false for every group.
					if(mAdapter.getChildrenCount(groupPosition) == 0) {
	                    if (mCallback != null) {
                            mCallback.onLoadUrl();
                        }
                        HBComponentManager.getInstance().loadUri(curObj.getString(mNameGroupLink)) ;
					}			
				} catch(Exception e) {
					Trace.e("FloatingExpandableListView", e) ;
				}
				return false;
			}
		});
		
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {			
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {				
				try {
                    if (mCallback != null) {
                        mCallback.onLoadUrl();
                    }
					// Any failure, such as a tag that is not a JSONObject or has no link key, is
					// logged, and the click is still left to the list.
					JSONObject curObj = (JSONObject)v.getTag();
                    HBComponentManager.getInstance().loadUri(curObj.getString(mNameChildLink)) ;
				} catch(Exception e) {
					Trace.e("FloatingExpandableListView", e) ;
				}
				return false;
			}
		});
		
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {			
			public void onGroupCollapse(int groupPosition) {
				Trace.e("FloatingExpandableListView", "category : onGroupCollapse");
				mListView.smoothScrollToPosition(groupPosition);
			}
		});

		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {	
			public void onGroupExpand(final int groupPosition) {
				Trace.e("FloatingExpandableListView", "category : onGroupExpand");
				// Scrolling and rebuilding the pinned header run 100 ms later on the UI thread,
				// not inside the expand callback.
				mListView.postDelayed(new Runnable(){
					@Override
					public void run() {
						mListView.smoothScrollToPosition(groupPosition);
						constructSubTopFloating();
					}
				}, 100);
			}
		});
		
		mListView.setOnScrollListener(subScrollListener);
	}
	
	/**
	 * AbsListView.OnScrollListener.onScrollStateChanged Parameter
	 * SCROLL_STATE_IDLE: 0 - 스크롤이 멈춘 상태
	 * SCROLL_STATE_TOUCH_SCROLL: 1 - 스크롤을 하기 위해 터치 중인 상태
	 * SCROLL_STATE_FLING: 2 - 터치 후 스크롤하고 있는 상태 (손가락을 떼어도 관성에 의해 움직임)
	 */
	/**
	 * AbsListView.OnScrollListener.onScroll Parameter
	 * firstVisibleItem - First item visible
	 * visibleItemCount - items visible
	 * totalItemCount - total number of items
	 * */
	AbsListView.OnScrollListener subScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Trace.e("FloatingExpandableListView", "category : sub - onScrollStateChanged() = " + scrollState);
			if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				Trace.e("FloatingExpandableListView", "category : sub list fling");
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Each scroll re-evaluates the pinned header from the first visible flat position.
			setSubFloatingVisible(firstVisibleItem);
		}
	};
	
	public void requestSubCategory(String url)
	{
		try {
			// Null or empty URLs are ignored, and the indicator is not shown for them.
			if (url != null && !"".equals(url)) {
				String subCateUrl = url;
				String charSet = "UTF-8";
                if (mIndicatorCallback != null) {
                    mIndicatorCallback.onShowIndicator();
                }
				StringRequestWithCookie jsonObjRequest = new StringRequestWithCookie(mContext, subCateUrl, charSet, new Response.Listener<String>() {
					@Override
					public void onResponse(String strResJson) {
						try {
                            // The indicator is hidden before parsing, so a malformed response
                            // still clears it. A missing items array passes null to the adapter.
                            if (mIndicatorCallback != null) {
                                mIndicatorCallback.onHideIndicator();
                            }
							JSONObject resJson = new JSONObject(strResJson);
							JSONArray data = resJson.optJSONArray(mNameItems);
							mListView.setAdapter(mAdapter);
							mAdapter.setData(data);
							mAdapter.notifyDataSetInvalidated();
						} catch (Exception e) {
							Trace.e("FloatingExpandableListView", e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        if (mIndicatorCallback != null) {
                            mIndicatorCallback.onHideIndicator();
                        }
					}
				});
				VolleyInstance.getInstance().getRequestQueue().add(jsonObjRequest);
			}
		} catch (Exception e) {
			Trace.e("FloatingExpandableListView", e);
		}
	}
	
	/**
	 * Relies on the adapter's selected group being current. The header view is built fresh by
	 * passing no convertView and is tagged with its group index so setSubFloatingVisible can match
	 * it. Clicking it collapses that group.
	 */
	public void constructSubTopFloating() {
		try {
		mTopFloating.removeAllViews();
		View v = mAdapter.getGroupView(mAdapter.getSelectedGroupIndex(), true, null, null) ;
		mTopFloating.addView(v) ;
		mTopFloating.setTag(mAdapter.getSelectedGroupIndex());
		mTopFloating.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListView.collapseGroup(mAdapter.getSelectedGroupIndex()) ;				
			}
		});
		setSubFloatingVisible(mListView.getFirstVisiblePosition());
		} catch(Exception e) {
			Trace.e("FloatingExpandableListView", e);
		}
	}
	
	/**
	 * Shows the header only when the first visible row belongs to the selected group and the
	 * header was built for that same group. If the next row already starts the following group,
	 * the header's top margin follows the first row's top, so it slides away with the group's last
	 * row. For example, a row at -20 px moves the header up 20 px. Otherwise the header stays at
	 * margin 0.
	 */
	private void setSubFloatingVisible(int firstVisibleItem) {
		int firstVisibleIdx = getGroupIndex(firstVisibleItem);
		int selectedIdx = mAdapter.getSelectedGroupIndex();
		int topFloatingIdx = -1;
		if(mTopFloating.getTag() != null) {
			topFloatingIdx = (Integer) mTopFloating.getTag();
		}
		
		if(firstVisibleIdx == selectedIdx && selectedIdx == topFloatingIdx) {
			if(firstVisibleIdx + 1 == getGroupIndex(firstVisibleItem + 1)) {
				View firstVisibleView = mListView.getChildAt(0);	// get view of first visible item
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopFloating.getLayoutParams();
				params.topMargin = firstVisibleView.getTop();
				mTopFloating.setLayoutParams(params);
			} else {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopFloating.getLayoutParams();
				params.topMargin = 0;
				mTopFloating.setLayoutParams(params);
			}
			mTopFloating.setVisibility(View.VISIBLE);
		} else {
			mTopFloating.setVisibility(View.GONE);
		}
	}
	
	public int getGroupIndex(int listPosition){
		// Converts a flat list position, which counts expanded children, into a packed position
		// and keeps only its group part.
		long packedPosition = mListView.getExpandableListPosition(listPosition);
		return ExpandableListView.getPackedPositionGroup(packedPosition);
	}
}
