/*
 * Hosts one CategoryNaviView in an inflated LinearLayout root. The navigation view is built and
 * loaded only on the first onCreateView; later calls reattach the same instance, so its loaded
 * data is kept. On resume, the category number from the current URL is recorded in the current
 * tracking stamp.
 */
package com.skplanet.renvadex.global.subfragment.categorynavi;

import com.skplanet.renvadex.global.R;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.skplanet.renvadex.global.subfragment.NativeFragment;
import com.skplanet.renvadex.global.tracker.GALastStampManager;

import skt.tmall.mobile.util.Trace;

public class CategoryNaviFragment extends NativeFragment {
	private CategoryNaviView naviView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	/**
	 * True only until the first onCreateView runs; after that, naviView is reused instead of being
	 * rebuilt and requested again.
	 */
	boolean first = true;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout)inflater.inflate(R.layout.fragment_categorynavi, null);
		setRoot(root);
		try {
			if(first) {
				first = false;
				// setPadding takes (left, top, right, bottom), so the 52dp value becomes the top
				// inset and the 50dp value the bottom inset; at density 2.0 that is 104px and
				// 100px.
				int meta_top_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
				int meta_header_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
				naviView = new CategoryNaviView(getActivity());
				naviView.setPadding(0, meta_header_height, 0, meta_top_padding);
				naviView.requestUpdate();
				root.addView(naviView);
			} else if(naviView != null) {
				((ViewGroup)naviView.getParent()).removeAllViews();
				root.addView(naviView);
			}
		} catch(Exception e) {
			Trace.e("CategoryNaviFragment", e);
		}		
		return root;
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			updateStamp();
		} catch(Exception e) {
			Trace.e(e);
		}
	}
	@Override
	public void updateStamp() {
		try {
			// A URL such as "...?ctgrNo=123" stores "123"; with no ctgrNo the stamp is set to null
			// so a previous category is not carried over.
			Uri uri = Uri.parse(getStatus().curUrl);
			if(uri.getQueryParameter("ctgrNo") != null)
				GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(uri.getQueryParameter("ctgrNo"));
			else
				GALastStampManager.getInstance().getCurrentStamp().setCategoryNo(null);
		} catch(Exception e) {
			Trace.e(e);
		}		
	}
}
