/*
 * Adapts the recent search history to a list and shows one placeholder row when the history is
 * empty. getCount, getItemViewType and getView read the recentSearchVOList field directly, so that
 * field must hold the list currently on screen; setRecentSearchVOList keeps it and the
 * ArrayAdapter items in step. Each row stores its position in tags. The row click listener reads
 * that position to search the keyword through SearchBoardControl, and the delete listener reads it
 * to remove the entry through SearchManager.
 */
package com.skplanet.renvadex.global.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.payment.R;

import java.util.List;

import skt.tmall.mobile.util.Trace;

public class RecentSearchAdapter extends ArrayAdapter<RecentSearchVO> {

	Activity activity;
	private List<RecentSearchVO> recentSearchVOList = null;
	SearchBoardControl searchBoardControl;

	RecentSearchAdapter(Activity activity, List<RecentSearchVO> recentSearchVOList, SearchBoardControl searchBoardControl) {
		super(activity, R.layout.recent_search_row, recentSearchVOList);
		this.activity = activity;
		this.recentSearchVOList = recentSearchVOList;
		this.searchBoardControl = searchBoardControl;
	}

	/**
	 * List equals compares elements in order, so the adapter items are rebuilt only when the
	 * contents differ; the field is replaced either way.
	 */
	public void setRecentSearchVOList(List<RecentSearchVO> recentSearchVOList) {
		if (!this.recentSearchVOList.equals(recentSearchVOList)) {
			this.clear(); 
			for (RecentSearchVO recentSearchVO : recentSearchVOList) {
				this.add(recentSearchVO);
			}
		}

		this.recentSearchVOList = recentSearchVOList;
	}

	@Override
	public int getCount() {
		// 검색 기록이 없으면 1개(검색기록이 없습니다)가 나온다.
		return (!recentSearchVOList.isEmpty()) ? recentSearchVOList.size() : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * The type ignores position: an empty history gives type 0 for the single placeholder row, and
	 * otherwise every row is type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		return recentSearchVOList.isEmpty() ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentSearchVO recentSearchVO = null;
		if(getItemViewType(position) == 0) {
			// 검색 기록 없음을 출력
			LayoutInflater inflater = activity.getLayoutInflater();
			if( convertView == null ) {
				convertView = inflater.inflate(R.layout.recent_search_row_empty, null);				
			}
			
			TextView noRecentSearchTextView = (TextView)convertView.findViewById(R.id.text);
			noRecentSearchTextView.setText(activity.getString(R.string.search_recent_empty));
		}
		else {

				// The delete listener is attached only when a row is inflated, because it reads
				// the position from the tag that is refreshed below on every bind.
				if (convertView == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
					convertView = inflater.inflate(R.layout.recent_search_row, null);
					convertView.findViewById(R.id.view_search_recent_delete).setOnClickListener(onClickDeleteListener);
				}
				
				recentSearchVO = recentSearchVOList.get(position);
	
				// Tags are reset on each bind because a recycled view would otherwise carry the
				// position of the row it showed before.
				convertView.findViewById(R.id.view_search_recent_delete).setTag(position);
				convertView.setTag(position) ;
				convertView.setOnClickListener(rowClick) ;

				TextView keyword = (TextView)convertView.findViewById(R.id.view_search_recent_keyword);
				keyword.setText(recentSearchVO.getKeyword());
		}
		
	

		return convertView;
	}
	
	View.OnClickListener rowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			RecentSearchVO recentSearchVO = recentSearchVOList.get(position);
			
			GAOnClickListener.onClick(v, new Log20("click.keyword.recent", 0, recentSearchVO.getKeyword(), 18, String.valueOf(position)));
			
			// 선택한 키워드로 바로 검색함.
			searchBoardControl.searchKeyword(v, recentSearchVO.getKeyword());
		}
	};

	boolean isAllDelete = false;
	View.OnClickListener onClickDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			GAOnClickListener.onClick(v);
			
			Trace.e("11st-RecentSearchAdapter", "최근 검색어 삭제 onClick "+ v.toString());
			int position = (Integer) v.getTag();
			// After SearchManager removes the entry at the tagged position, notifyDataSetChanged
			// redraws the rows from recentSearchVOList.
			SearchManager.getInstance().removeRecentSearch(getContext(), position);
			notifyDataSetChanged() ;
		}
	};

}
