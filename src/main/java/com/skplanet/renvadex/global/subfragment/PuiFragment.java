/*
 * Native list screen that loads a JSON page from a URL passed in its arguments, converts the items
 * to cells for a GridListAdapter and builds list footers from the same response. The first
 * onCreateView shows the overlay and requests page 1. Later views reuse the kept adapter and
 * footer views without a new request. Each response replaces the footers, the paging fields of
 * status and the adapter data. A network error shows the no-network panel, whose retry calls
 * requestUpdate again. The category number in curUrl is copied into the analytics stamp on resume
 * and before each request.
 */
package com.skplanet.renvadex.global.subfragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellUtil;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class PuiFragment extends NativeFragment {
	/**
	 * Cell clicks do nothing on this screen; the listener is still passed to the adapter and to
	 * the footer builders.
	 */
	CellCreator.OnCellClickListener onCellClickListener = new CellCreator.OnCellClickListener() {
		@Override
		public void onClick(CellCreator.CellHolder holder, int clickDepth, int clickIndex) {

		}
	};
	/**
	 * True until the first view is built; it decides whether onCreateView loads data or restores
	 * it.
	 */
	boolean first = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL, curUrl and adapter are set only when still empty, so a fragment instance that
		// outlives its view keeps the last URL it loaded and its data.
		if (startUrl == null) {
			startUrl = getArguments().getString("ARG_STRING");
		}
		if (status.curUrl == null) {
			status.curUrl = startUrl;
		}
		if (adapter == null) { 
			adapter = new GridListAdapter(getActivity().getApplicationContext(), onCellClickListener);
			adapter.setGridMarginAndDesign(0, 0, 0, 0, 0, 0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View r = inflater.inflate(R.layout.pui_fragment, null);
		setRoot((ViewGroup) r);
		listView = (ListView) r.findViewById(R.id.lv);
		// The dp52 top padding leaves room for the top bar; with clipping off, rows scroll under
		// it.
		listView.setPadding(0, Mobile11stApplication.dp52, 0, 0);
		listView.setClipToPadding(false);

		if (first) {
			first = false;
			showIndicator();
	    	requestUpdate(startUrl, 1);
		} else { 
			// Footers are re-added before setAdapter, because older Android versions only accept
			// footers added before the adapter.
			reviveFooter(listView);
			setScrollListener();
			listView.setAdapter(adapter);
		}
			
		return r;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			updateStamp();
		} catch (Exception e) { 
			Trace.e(e);
		}
	}

	@Override
	public void updateStamp() {
		try {
			Uri uri = Uri.parse(getStatus().curUrl);
			// Copies ctgrNo from curUrl into the current stamp, or clears it when absent; for
			// example, ...?ctgrNo=123 sets 123.
			if (uri.getQueryParameter("ctgrNo") != null) {
				GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(uri.getQueryParameter("ctgrNo"));
			} else {
				GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(null);
			}
		} catch (Exception e) { 
			Trace.e(e);
		}
	}
	
	@Override
	public void requestUpdate(String surl, int page) {
		status.curUrl = surl;
		updateStamp();

		String url;
		if (page > 1) {
			url = surl + "&page=" + page;
		} else {
			url = surl;
		}

		if (Mobile11stApplication.isTablet && !url.contains("&tabYN=")) {
			url = url + "&tabYN=Y";
		}
		
		StringRequestWithCookie request = new StringRequestWithCookie(getActivity(), url, "UTF-8", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject resJson = new JSONObject(response);
					
					// The old footers are removed first so a reload does not stack a second set;
					// the adapter is attached after the new footers.
					removeAllFooterView(listView);
					nativeFooter = constructFooter(listView, resJson.optJSONArray("footerData"), onCellClickListener);
					listView.setAdapter(adapter);
					
					// isMore is true only for the string Y.
					status.isMore = "Y".equals(resJson.optString("isMore"));
					status.moreUrl = resJson.optString("moreUrl");
					status.page = resJson.optInt("page");

					JSONArray data = resJson.optJSONArray("data");
					// Items are converted to cells and filtered before grid positions are computed
					// from them.
					data = CellUtil.filterData(PuiUtil.convertPuiToCell(data));
					adapter.setData(data);
					CellUtil.setGridFromTo(adapter);
					adapter.notifyDataSetChanged();

					CellCreator.updateListCellFooter(getActivity(), null, nativeFooter, 0);

					setScrollListener();
					setNoNetworkViewVisible(false);
					searchKeyword(PreloadData.getInstance().getPreloadJson().optString("gnbTextAppScheme"));
				} catch (Exception e) {
					Trace.e("PuiFragment", e);
				}
				// The overlay is hidden even when parsing fails, because the catch above only
				// logs.
				hideIndicator();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideIndicator();
				
				setNoNetworkViewVisible(true);
			}
		});
		
		VolleyInstance.getInstance().getRequestQueue().add(request);

	}

	/**
	 * Reports list impressions to analytics when a touch scroll starts and when scrolling stops;
	 * fling states are skipped.
	 */
	public void setScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == SCROLL_STATE_IDLE) {
					GAOnClickListener.impressedOfListView(view, adapter);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}
}
