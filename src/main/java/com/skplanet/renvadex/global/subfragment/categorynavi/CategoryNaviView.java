/*
 * Two-pane category navigation: a top-level category ListView and a FloatingExpandableListView for
 * subcategories. requestUpdate fetches JSON from the preloaded "categoryLayerApiUrl" through
 * Volley and fills the top-level adapter. It picks the row flagged "selectedYN" and asks the sub
 * list to load that row's "dataUrl". Clicking a row either moves the selection and reloads the sub
 * list, or opens "linkUrl1" through HBComponentManager. A detached copy of the selected row floats
 * at the top while the real row is scrolled above the first visible position. A shared overlay
 * indicator is shown during this view's request and on the sub list's callbacks.
 */
package com.skplanet.renvadex.global.subfragment.categorynavi;

import com.skplanet.renvadex.global.R;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.view.FloatingExpandableListView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CategoryNaviView extends LinearLayout {
	private Context mContext;
	private ViewGroup mRootView;
	private CategoryNaviMetaAdapter mMetaAdapter;
	private ListView mMetaListView;
	private FrameLayout mMetaTopFloating;
	private FloatingExpandableListView mSubListView;
	boolean first = true;
	/**
	 * Notified before a link row is opened, and also forwarded to the sub list by
	 * setCategoryNaviCallback.
	 */
	private FloatingExpandableListView.Callback mMetaCallback = null;
	
	protected String startUrl;
	public CategoryNaviView(Context context) {		
		this(context, null);
	}
	public CategoryNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Read once at construction, so a later change to the preloaded URL is not picked up by
		// requestUpdate.
		startUrl = PreloadData.getInstance().getUrl("categoryLayerApiUrl"); 				
		initView();
	}	
	public void initView() {
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The two-argument inflate attaches the layout to this view, which is why the findViewById
		// calls below work on this.
		li.inflate(R.layout.view_categorynavi, this);	
		mRootView = (ViewGroup)findViewById(R.id.categoryNavi);

		mMetaAdapter = new CategoryNaviMetaAdapter(mContext);
		mMetaListView = (ListView)findViewById(R.id.meta_category_list);
		mMetaListView.setAdapter(mMetaAdapter);
		mMetaListView.setOnItemClickListener(metaItemClickListener);
		
		mMetaTopFloating = (FrameLayout)findViewById(R.id.meta_top_floating);;
		mSubListView = (FloatingExpandableListView)findViewById(R.id.meta_sub_category_expand);
		// The sub list drives the same overlay as this view, so its own requests show and hide the
		// one indicator.
		mSubListView.setIndicatorCallback(new FloatingExpandableListView.IndicatorCallback() {

			@Override
			public void onShowIndicator() {
				showIndicator();
			}

			@Override
			public void onHideIndicator() {
				hideIndicator();
			}

		});
		
		mMetaListView.setOnScrollListener(metaScrollListener);
	}
	public void setCategoryNaviCallback(FloatingExpandableListView.Callback cb) {
		mMetaCallback = cb;
		if(mSubListView != null) {
			mSubListView.setCategoryNaviCallback(cb);
		}
	}
	public void requestUpdate() {
		String finalRequestAddress = startUrl;
		String encoding = "UTF-8";
		Trace.d("CategoryNaviView", "Invoke Category API=" + finalRequestAddress);

		// Shown before the request is queued; both the success and error listeners hide it.
		showIndicator();

		StringRequestWithCookie request = new StringRequestWithCookie(mContext, finalRequestAddress, encoding,
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					hideIndicator();
					JSONObject json = new JSONObject(response);
					// If "items" is missing, setData falls back to an empty array, but
					// tempArr.length() throws; the catch logs it and no subcategory request is
					// made.
					JSONArray tempArr = json.optJSONArray("items");
					mMetaAdapter.setData(tempArr);
					mMetaAdapter.notifyDataSetChanged();
					
					// Defaults to 0 when nothing is flagged; the first "Y" wins, so flags N, Y, Y
					// select index 1.
					mSelectedMetaIdx = 0;
					for(int i=0;i<tempArr.length();i++) {
						JSONObject obj = tempArr.optJSONObject(i);
						
						if("Y".equals(obj.optString("selectedYN"))) {
							mSelectedMetaIdx = i;
							break;
						}						
					}
					// The selected item's dataUrl drives the initial subcategory request.
					JSONObject obj = (JSONObject)mMetaAdapter.getItem(mSelectedMetaIdx);
					mSubListView.requestSubCategory(obj.optString("dataUrl"));
					// Built after the adapter has data, because it renders the selected row
					// through getView.
					constructMetaTopFloating();				
				} catch(Exception e) {
					Trace.e("CategoryNaviView", e);
				}		
			}
		}, 
		new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				hideIndicator();
			}
		});
		VolleyInstance.getInstance().getRequestQueue().add(request);
	}
	/**
	 * Index of the row currently flagged "Y"; it is shared by the click handler, the floating copy
	 * and the visibility check.
	 */
	private int mSelectedMetaIdx;
	public void constructMetaTopFloating() {
		try {
			mMetaTopFloating.removeAllViews();
			// A null convertView makes getView inflate a fresh row, so the floating copy is
			// separate from the list's own rows.
			View v = mMetaAdapter.getView(mSelectedMetaIdx, null, null);
			mMetaTopFloating.addView(v);
			// Visibility is set now because onScroll fires only when the list scrolls.
			setMetaFloatingVisible(mMetaListView.getFirstVisiblePosition()); 
		} catch(Exception e) {
			Trace.e("CategoryNaviView", e);
		}		
	}
	AdapterView.OnItemClickListener metaItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				JSONObject obj = (JSONObject)mMetaAdapter.getItem(position);
				String apiUrl = obj.optString("dataUrl");
				// The flags are changed inside the shared JSON objects so getView redraws both
				// rows; the old index is cleared before mSelectedMetaIdx is updated.
				if(!"".equals(apiUrl)) {
					((JSONObject)mMetaAdapter.getItem(mSelectedMetaIdx)).put("selectedYN", "N");
					((JSONObject)mMetaAdapter.getItem(position)).put("selectedYN", "Y");
					mMetaAdapter.notifyDataSetChanged();
					if(android.os.Build.VERSION.SDK_INT >= 11) {
						int listheight = mMetaListView.getHeight();
						int topitemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
						// This call needs API 11. With an 800px-tall list at density 2, 30dp is
						// 60px, so the row settles 340px from the top, about mid-list.
						mMetaListView.smoothScrollToPositionFromTop(position, listheight/2-topitemHeight);
					}
					mSelectedMetaIdx = position;
					mSubListView.requestSubCategory(apiUrl);				
				} else {
					// Rows without "dataUrl" act as links: the callback runs first, then the URI
					// loads, and the selection stays unchanged.
					String linkUrl = obj.optString("linkUrl1"); 
					if(!"".equals(linkUrl)) {
						if(mMetaCallback != null) {
							mMetaCallback.onLoadUrl();
						}
						HBComponentManager.getInstance().loadUri(linkUrl);
					}
				}
				// Rebuilt after both kinds of click so the pinned copy matches the current flags.
				constructMetaTopFloating();
			} catch(Exception e) {
				Trace.e("CategoryNaviView", e);
			} 
		}
	};
	
	AbsListView.OnScrollListener metaScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only logs the state; no scroll state changes any behaviour.
			Trace.e("CategoryNaviView", "category : main - onScrollStateChanged() = " + scrollState);
			switch (scrollState) {
			     case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			          Trace.e("CategoryNaviView", "category : main list fling");
			          break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			setMetaFloatingVisible(firstVisibleItem);
		}

	};
	
	private void setMetaFloatingVisible(int firstVisibleItem) {
		// With row 3 selected and row 5 first visible, the real row is above the viewport, so the
		// copy shows; with row 0 first visible, it hides.
		if(mSelectedMetaIdx <= firstVisibleItem) {
			mMetaTopFloating.setVisibility(View.VISIBLE);
		} else {
			mMetaTopFloating.setVisibility(View.GONE);			   					
		}
	}
	View connectingView = null; 
	boolean showingIndicator = false;
	public void showIndicator() {
		showingIndicator = true;
		// Built once and reused: six frames at 300ms loop every 1.8s, inflated with the
		// Intro.instance context.
		if(connectingView == null) {
			LayoutInflater li = LayoutInflater.from(Intro.instance);
			connectingView = li.inflate(R.layout.view_connecting_indicator, null);
			ImageView indicatorView = (ImageView)connectingView.findViewById(R.id.indicator);
			AnimationDrawable frameAnimation = new AnimationDrawable();
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.progress_01), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.progress_02), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.progress_03), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.progress_04), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.progress_05), 300);
			frameAnimation.addFrame(getResources().getDrawable(R.drawable.progress_06), 300);
			frameAnimation.setOneShot(false);
			indicatorView.setImageDrawable(frameAnimation);			
			frameAnimation.start();
		}
		// Added only when detached, so repeated calls do not add it twice; MATCH_PARENT makes it
		// cover the whole root.
		if(connectingView.getParent() == null) {
			mRootView.addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	public void hideIndicator() {
		showingIndicator = false;
		// Removes the overlay from whatever parent holds it; calling it while hidden does nothing.
		if(connectingView != null && connectingView.getParent() != null) {
			((ViewGroup)connectingView.getParent()).removeView(connectingView);
		}
	}
}
