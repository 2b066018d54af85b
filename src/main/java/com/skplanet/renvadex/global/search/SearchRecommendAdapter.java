/*
 * Turns an autocomplete JSON response into rows of suggested keywords, each shown with the typed
 * keyword highlighted and with two click targets. setData rebuilds the row list from the
 * response's AKCResult array and notifies the list view. setInputKeyword supplies the text to
 * highlight and must hold a non-null value before keyword rows are drawn. When the list is empty,
 * the adapter reports a single row of a second view type that shows a no-result message instead.
 * Row and arrow clicks are logged, then passed to the ItemClickListener, each sending its own log
 * URL taken from the row's JSON.
 */
package com.skplanet.renvadex.global.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * 상품 추천 키워드 Adapter
 */
public class SearchRecommendAdapter extends BaseAdapter {
    /**
     * Viewholder
     */
    class ViewHolder {
        /** 타이틀 */
        public TextView tvTitle = null;
        /** 화살표 */
        public ImageView ivArrow = null;
    }
    /** 뷰홀더 */
    private ViewHolder viewHolder = null;
    /** 입력 데이타 */
    private ArrayList<JSONObject> listData = null;

    /** 입력 키워드 */
    private String inputKeyword = null;
    /** 아이템 선택 리스너 */
    public interface ItemClickListener {
        /**
         * Item 선택시 호출됨
         * @param keyword 키워드
         */
        void onItemClicked(String keyword);

        /**
         * Arrow 선택시 호출됨
         * @param keyword 키워드
         */
        void onArrowClicked(String keyword);
    }
    /** 아이템 선택시 리스너 */
    private ItemClickListener itemClickListener = null;

    /** 컨텍스트 */
    private Context context;

    /**
     * 생성자
     * @param context 컨텍스트
     */
    public SearchRecommendAdapter(Context context) {
        this.context = context;
        this.listData = new ArrayList<JSONObject>();
    }

    /**
     * 데이타 셋팅
     * @param result Item 정보
     */
    public void setData(JSONObject result) {
        try {
            // optJSONArray returns null when the key is absent or not an array; that case clears
            // the rows, so getCount reports the single no-result row.
            JSONArray AKCResultArray = result.optJSONArray("AKCResult");
            if(AKCResultArray == null) {
                // 검색 결과 없음이 나올때
                this.listData.clear();
                this.notifyDataSetChanged();
            } else {
                if(!listData.isEmpty()) {
                    listData.clear();
                }

                // outKwd 가 내려가면 먼저 보여준다
                for(int i=0; i<AKCResultArray.length(); i++) {
                    String outKwd = AKCResultArray.optJSONObject(i).optString("outKwd");
                    if(outKwd != null && outKwd.length() > 0) {
                        AKCResultArray.optJSONObject(i).put("title", outKwd);
                        listData.add(AKCResultArray.optJSONObject(i));
                    }
                }

                // 그 다음으로 outKwd1 이 있는경우 보여준다.
                for(int i=0; i<AKCResultArray.length(); i++) {
                    String outKwd1 = AKCResultArray.optJSONObject(i).optString("outKwd1");
                    if(outKwd1 != null && outKwd1.length() > 0) {
                        // JSONObject does not override equals, so contains matches only the same
                        // instance added in an earlier pass; this stops an entry that has both
                        // keys from appearing twice and keeps its first title.
                        if(!this.listData.contains(AKCResultArray.optJSONObject(i))) {
                            AKCResultArray.optJSONObject(i).put("title", outKwd1);
                            listData.add(AKCResultArray.optJSONObject(i));
                        }
                    }
                }

                // 티켓인 경우
                if(result.has("gnbMode") && "ticket".equalsIgnoreCase(result.optString("gnbMode"))) {
                    for(int i=0; i<AKCResultArray.length(); i++) {
                        String title = AKCResultArray.optJSONObject(i).optString("Name");
                        if(title != null && title.length() > 0 ) {
                            if(!this.listData.contains(AKCResultArray.optJSONObject(i))) {
                                AKCResultArray.optJSONObject(i).put("title", title);
                                listData.add(AKCResultArray.optJSONObject(i));
                            }
                        }
                    }
                }

                this.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // An exception, such as a null array element or a failed put, stops the passes with
            // the list partly rebuilt and without a change notification.
            Trace.e(e);
        }

    }

    /**
     * 아이템 클릭 리스너 셋팅
     * @param itemClickListener 리스너
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 카운트 리턴
     */
    @Override
    public int getCount() {
        // An empty list counts as one row so the no-result placeholder can be shown; listData is
        // assigned in the constructor, so 0 is returned only if the field has been set to null.
        if( this.listData == null) {
            return 0;
        } else if(this.listData.isEmpty()) {
            return 1;
        }
        return this.listData.size();
    }

    /**
     * 아이템 리턴
     * @param position position
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 아이템 아이디 리턴 (사용하지 않음)
     * @param position position
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list being empty, not on position, so the two types never
        // appear together; keeping them separate stops a placeholder view from being recycled as a
        // keyword row.
        if(this.listData.isEmpty()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * View 생성
     * @param position position
     * @param convertView convertView
     * @param parent parent
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position) == 0 ) {
            // convertView 가 null 이면 생성아니면 재사용
            if (convertView == null) {
                // The holder is kept both in the shared viewHolder field and in the view's tag;
                // the field is reassigned on every call, so it is valid only for the row currently
                // being bound.
                this.viewHolder = new ViewHolder();

                // XML 파일을 가져온다
                convertView = LayoutInflater.from(this.context)
                        .inflate(R.layout.search_condition_item, parent, false);
                this.viewHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_search_condition_title);
                this.viewHolder.ivArrow = (ImageView) convertView
                        .findViewById(R.id.iv_search_condition_arrow);

                convertView.setTag(this.viewHolder);
            } else {
                this.viewHolder = (ViewHolder) convertView.getTag();
            }

            JSONObject item = this.listData.get(position);
            final String title = item.optString("title");
            final String logUrl = item.optString("logUrl");
            final String logUrlAdd = item.optString("logUrlAdd");

            // The match is case-sensitive and is retried with the keyword upper-cased. For
            // example, title "WATCH band" with keyword "watch" misses first, then matches at index
            // 0, so characters 0 to 5 are coloured. A null inputKeyword makes indexOf throw.
            int startIndex = title.indexOf(inputKeyword);

            if(startIndex == -1) {
                startIndex = title.indexOf(inputKeyword.toUpperCase()) ;
            }

            if (startIndex == -1) {
                this.viewHolder.tvTitle.setText(title);
            } else {
                String endTitleTxt = inputKeyword;
                // The span length comes from the original keyword, which equals the length of the
                // upper-cased one for most text.
                int endIndex = startIndex + endTitleTxt.length();

                SpannableStringBuilder stext = new SpannableStringBuilder(
                        title);
                stext.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#f62e3d")), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.viewHolder.tvTitle.setText(stext);
            }

            // 선택시 호출
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row click logs first, then notifies the listener; the access-log URL is
                    // sent only when a listener is set. title and position are captured per
                    // binding, so a recycled view gets fresh listeners each time it is bound.
                    Log20 log20 = new Log20("click.layer.autocomplete",
                            0,
                            title,
                            31,
                            ((GnbTop)HBComponentManager.getInstance().getGnbTop()).getInputText(),
                            18,
                            String.valueOf(position));
                    GAOnClickListener.onClick(v, log20);

                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(title);
                        AccessLogger.getInstance().sendUrlLog(v.getContext(), logUrl);
                    }
                }
            });

            // 아이콘 선택시 호출
            this.viewHolder.ivArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAOnClickListener.onClick(v);
                    if (itemClickListener != null) {
                        itemClickListener.onArrowClicked(title);
                        AccessLogger.getInstance().sendUrlLog(v.getContext(), logUrlAdd);
                    }
                }
            });

            // Keyword rows always show the arrow, unlike the placeholder branch, which sets it
            // GONE.
            convertView.findViewById(R.id.iv_search_condition_arrow).setVisibility(View.VISIBLE);
        } else {
            // The placeholder view is inflated anew on each call instead of reusing convertView,
            // so it needs no holder or tag.
            convertView = LayoutInflater.from(this.context)
                    .inflate(R.layout.search_condition_item, parent, false);

            ((TextView)convertView.findViewById(R.id.tv_search_condition_title)).setTextColor(Color.parseColor("#333333"));
            ((TextView)convertView.findViewById(R.id.tv_search_condition_title)).setText(this.context.getString(R.string.search_no_result));
            // 아이콘 숨김
            convertView.findViewById(R.id.iv_search_condition_arrow).setVisibility(View.GONE);

        }
        return convertView;
    }

    /**
     * 입력한 키워드 받아오는 용도
     */
    public void setInputKeyword(String inputKeyword) {
        this.inputKeyword = inputKeyword;
    }
}
