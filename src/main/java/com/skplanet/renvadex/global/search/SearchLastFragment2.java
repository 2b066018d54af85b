/*
 * Shows the recent-search keywords in a list, with the keyword header visible and a footer button
 * that removes every entry after confirmation. The rows come from the store SearchManager selects
 * by its mode, wrapped in a RecentSearchAdapter tied to the active SearchBoardControl. Footer
 * visibility follows whether the list is empty: it is set at creation, after a confirmed
 * remove-all, and by a data-set observer on each adapter change. A scroll-state change closes the
 * keyboard.
 */
package com.skplanet.renvadex.global.search;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import com.skplanet.renvadex.global.R;

@SuppressLint("ValidFragment")
public class SearchLastFragment2 extends Fragment {
	/**
	 * Points at SearchManager's list after onCreateView. Every emptiness check for the footer
	 * reads this field.
	 */
	private List<RecentSearchVO> recentSearchVOList = new ArrayList<RecentSearchVO>();
	private RecentSearchAdapter adapterRecentSearch = null;
	private ListView listViewLast = null;
	/**
	 * Taken from the arguments in onCreate and attached to the remove-all button as its tag.
	 */
	private int position;
	ViewGroup footer = null;

	/**
	 * Only position goes into the argument bundle; text is ignored.
	 */
	public static SearchLastFragment2 newInstance(String text, int position) {
		SearchLastFragment2 recentSearchFragment = new SearchLastFragment2();
		Bundle args = new Bundle();
		args.putInt("position", position);
		recentSearchFragment.setArguments(args);
		return recentSearchFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the bundle from newInstance. Without it getArguments() is null and this line
		// throws.
		position = getArguments().getInt("position");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layoutFrame = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.layout_recent_keywords, null);
		View tmp = layoutFrame.findViewById(R.id.layout_headerKeyword);
		// The one difference from SearchLastFragment: the keyword header stays visible here.
		tmp.setVisibility(View.VISIBLE);

		listViewLast = (ListView) layoutFrame.findViewById(R.id.listview_recentKeywords_recentSearch);
		listViewLast.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 스크롤 하면 키보드가 내려가도록
				SearchBoardControl sbc = SearchBoardControl.getActiveInstance();
				sbc.closeKeyboard(null);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Which store this is depends on SearchManager's mode when the view is built.
		recentSearchVOList = SearchManager.getInstance().getArrRecentSearchVO();

		adapterRecentSearch = new RecentSearchAdapter(getActivity(), recentSearchVOList, SearchBoardControl.getActiveInstance());

		footer = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.footer_recent_search, null);
		View btnRecentDelete = footer.findViewById(R.id.btn_removeAllRecentSearch);

		btnRecentDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				AlertUtil alert = null;
				// The confirmation dialog deletes only on the positive button; the negative button
				// and cancelling leave the list unchanged.
				alert = new AlertUtil(getActivity(), R.string.search_recentsearch_allremove_msg);
				alert.setPositiveButton(R.string.btn_do, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SearchManager.getInstance().removeAllRecentSearch(getActivity());
						// Triggers the observer below as well, so the footer rule runs twice for a
						// confirmed delete.
						adapterRecentSearch.notifyDataSetChanged();

						if(recentSearchVOList == null || recentSearchVOList.isEmpty()) {
							footer.setVisibility(View.GONE);
						} else {
							footer.setVisibility(View.VISIBLE);
						}
						dialog.dismiss();
					}
				});

				alert.setNegativeButton(R.string.btn_not_do);
				alert.setCancelable(true);
				alert.show(getActivity());
			}
		});

		btnRecentDelete.setTag(position);
		// The footer must be added before setAdapter, as ListView needs before API level 19.
		listViewLast.addFooterView(footer);

		// For example, with three stored keywords the footer is VISIBLE, and with none it is GONE.
		if(recentSearchVOList == null || recentSearchVOList.isEmpty()) {
			footer.setVisibility(View.GONE);
		} else {
			footer.setVisibility(View.VISIBLE);
		}

		listViewLast.setAdapter(adapterRecentSearch);
		//adapter에 들어갈 내용물 변경
		recentSearchVOList = SearchManager.getInstance().getArrRecentSearchVO();

		if(adapterRecentSearch != null) {
			// Passes the list just re-read from SearchManager, keeping the adapter and this field
			// on the same reference.
			adapterRecentSearch.setRecentSearchVOList(recentSearchVOList);
			adapterRecentSearch.notifyDataSetChanged();
		}

		if(adapterRecentSearch != null) {
			// Added after the notify above, so only later changes, such as a remove-all, reach it.
			adapterRecentSearch.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					try {
						super.onChanged();
						if(recentSearchVOList == null || recentSearchVOList.isEmpty()) {
							footer.setVisibility(View.GONE);
						} else {
							footer.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
		}



		return layoutFrame;
	}

}
