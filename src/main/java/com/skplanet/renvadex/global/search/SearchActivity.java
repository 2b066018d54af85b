/*
 * Hosts the search-input screen. onCreateView inflates the layout and configures its
 * SearchBoardControl from the arguments that SearchManager.startSearchMode puts in. onResume gives
 * the control focus again and reports one screen view for each known search mode. onDestroy tells
 * the control to release what it set up.
 */
package com.skplanet.renvadex.global.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.renvadex.global.tracker.GATracker;

import skt.tmall.mobile.util.Trace;
import com.skplanet.renvadex.global.R;

public class SearchActivity extends Fragment {
    /**
     * Set in onCreateView and null until then, which is why onResume and onDestroy check it before
     * use.
     */
    private SearchBoardControl mSearchBoardControl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, null);

        // Any failure in this block, such as a missing argument bundle, is only logged. The
        // inflated view is still returned, even if the control was never configured.
        try {
            mSearchBoardControl = (SearchBoardControl)view.findViewById(R.id.searchBoardControl2);
            String searchMode = getArguments().getString("SEARCH_MODE");
            boolean isCacheWebView = getArguments().getBoolean("CACHE_WEBVIEW", false);
            String searchUrl = getArguments().getString("SEARCH_URL");
            // setMode runs before construct, so the mode, the web-view caching flag and the URL
            // are already in place when the control is built with the activity and the initial
            // keyword.
            mSearchBoardControl.setMode(searchMode, isCacheWebView, searchUrl);
            String keyword = getArguments().getString("INTENT_SEARCH_KEYWORD");
            mSearchBoardControl.construct(getActivity(), keyword);
        } catch (Exception e) {
            Trace.e(e);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mSearchBoardControl != null) {
            mSearchBoardControl.requestFocusTo();
        }

        try {
            String mode = getArguments().getString("SEARCH_MODE");

            // A null mode, "1" (SearchManager's default mode) and "searchResult" all report the
            // default screen name. Any mode not listed in this chain sends no screen view at all.
            if(mode == null || mode.equals("1") || mode.equals("searchResult")){
                GATracker.sendScreenView("검색입력>기본");
            } else if(mode.equals("mart")){
                GATracker.sendScreenView("검색입력>마트");
            } else if(mode.equals("brand11")){
                GATracker.sendScreenView("검색입력>브랜드");
            } else if(mode.equals("tour")){
                GATracker.sendScreenView("검색입력>여행");
            } else if(mode.equals("nowDlv")){
                GATracker.sendScreenView("검색입력>NOW배송");
            }
        } catch(Exception e) {
            Trace.e("SearchActivity", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if(mSearchBoardControl != null) {
                // Runs only when onCreateView got as far as finding the control.
                mSearchBoardControl.destroy();
            }
        } catch(Exception e) {
            Trace.e(e);
        }
    }
}
