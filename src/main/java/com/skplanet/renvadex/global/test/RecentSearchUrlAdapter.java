/*
 * Lists recently visited URLs in a dialog-backed list. When there are none, it shows a single
 * placeholder row. Tapping a row dismisses the dialog, loads that URL, stamps the entry with the
 * current time, saves it again through RecentSearchUrlData, and finishes the activity. Each row's
 * delete button removes its entry by position from RecentSearchUrlData and redraws the list.
 */
package com.skplanet.renvadex.global.test;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.skplanet.payment.R;

import java.util.Date;
import java.util.List;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class RecentSearchUrlAdapter extends ArrayAdapter<RecentSearchUrlVO> {

    private List<RecentSearchUrlVO> recentSearchUrlVOList = null;
    private Dialog dialog = null;
    Activity activity;

    /**
     * The list goes to ArrayAdapter and is also kept here, because getCount and getView read this
     * reference directly.
     */
    RecentSearchUrlAdapter(Activity context, Dialog dialog, List<RecentSearchUrlVO> rescentSearchVOList) {
        super(context, R.layout.recent_search_url_row, rescentSearchVOList);
        this.activity = context;
        this.dialog = dialog;
        this.recentSearchUrlVOList = rescentSearchVOList;
    }

    @Override
    public int getCount() {
        // Reports one item when the list is empty, so the placeholder row can be drawn.
        return !recentSearchUrlVOList.isEmpty() ? recentSearchUrlVOList.size() : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the placeholder and type 1 is a URL row. Every position gets the same type,
        // since it depends only on whether the list is empty.
        return (recentSearchUrlVOList.isEmpty() ? 0 : 1);
    }



    View.OnClickListener rowClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try
            {
                // Reads the position that getView stored in the row's tag.
                int position = (Integer) v.getTag();

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // 최근검색 VO
                RecentSearchUrlVO recentSearchUrlVO = recentSearchUrlVOList.get(position);

                // 선택한 URL 로드
                HBComponentManager.getInstance().loadUrl(recentSearchUrlVO.getUrl());

                // 현재시간을 검색시간에 저장
                recentSearchUrlVO.setSearchDate(new Date());

                // 최근검색데이터에 add
                RecentSearchUrlData.getInstance(activity).addRecentSearch(activity, recentSearchUrlVO);

                // 화면 종료
                activity.finish();
            }
            catch(Exception e)
            {
                Trace.e("RecentSearchUrlAdapter", e);
            }

        }
    };

    boolean isAllDelete = false;

    View.OnClickListener onClickDeleteListener = new View.OnClickListener() {
        public void onClick(View v) {
            Trace.e("RecentSearchUrlAdapter" ,  "최근 검색어 삭제 onClick " + v.toString());
            // The position comes from the button tag, which getView refreshes on every bind.
            int position = (Integer) v.getTag();
            RecentSearchUrlData.getInstance(activity).removeRecentSearchUrl(activity, position);

            notifyDataSetChanged();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        if(getItemViewType(position) == 0)
        {
            LayoutInflater inflater = activity.getLayoutInflater();

            if(convertView == null)
            {
                row = inflater.inflate(R.layout.recent_search_empty_row, null);
            }
            else
            {
                row = convertView;
            }

            TextView text = (TextView) row.findViewById(R.id.text);
            text.setText("최근 검색내역이 없습니다.");
        }
        else
        {
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.recent_search_url_row, null);
                // The delete listener is attached only when the row is inflated, because recycled
                // rows already carry it; the tag below is reset on every bind so it matches the
                // current position.
                row.findViewById(R.id.deleteButton).setOnClickListener(onClickDeleteListener);
            } else {
                row = convertView;
            }

            RecentSearchUrlVO recentSearchUrlVO = recentSearchUrlVOList.get(position);
            row.findViewById(R.id.deleteButton).setTag(Integer.valueOf(position));
            row.setTag(Integer.valueOf(position));
            // Set on every bind, so a row recycled from the placeholder type also responds to
            // taps.
            row.setOnClickListener(rowClick);

            TextView textWord = (TextView) row.findViewById(R.id.url);

            textWord.setText(recentSearchUrlVO.getUrl());
        }

        return row;
    }

}
