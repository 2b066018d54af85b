/*
 * Shows Faq entries as rows that have a keyword, a message and an optional question. Rows are
 * recycled through FaqListViewHolder, which is created once per inflated view and refilled on each
 * getView. The delete and change buttons report the action as the string "delete" or "change",
 * together with the Faq stored in the button's tag, to the single OnItemClickListener. addItem
 * changes the same list that the adapter reads from.
 */
package com.skplanet.ec2sdk.adapter.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Faq;

import java.util.List;

public class SettingFaqAdapter extends BaseAdapter {
    Context mContext;
    List<Faq> mFaqList;
    OnItemClickListener mListener;

    public interface OnItemClickListener {
        /**
         * The type is "delete" or "change", depending on which button was pressed.
         */
        void onClick(String type, Faq item);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    public SettingFaqAdapter(Context c, List<Faq> faqList) {
        mContext = c;
        // The list is kept by reference, so changes made by the caller and by addItem show up in
        // getCount and getView.
        mFaqList = faqList;
    }


    @Override
    public int getCount() {
        return mFaqList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFaqList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FaqListViewHolder viewHolder;
        View convertView = view;
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.faq_item, null);
            viewHolder = new FaqListViewHolder();
            viewHolder.initViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FaqListViewHolder) convertView.getTag();
        }

        Faq faq = mFaqList.get(i);
        viewHolder.setViewHolder(faq);

        return convertView;
    }

    public class FaqListViewHolder {
        public TextView keywordTextView;
        public TextView messageTextView;
        public ImageButton deleteButton;
        public LinearLayout questionLayout;
        public TextView questionTextView;
        public Button changeButton;


        /**
         * The button listeners are attached once per row, and they read the Faq from the tag at
         * click time instead of capturing one.
         */
        public void initViewHolder(View view) {
            keywordTextView = view.findViewById(R.id.keyword_content_textview);
            messageTextView = view.findViewById(R.id.message_content_textview);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);
            questionLayout = view.findViewById((R.id.question_layout));
            questionTextView = view.findViewById(R.id.question_content_textview);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Faq comes from the tag that setViewHolder sets, so the callback gets the
                    // item the row shows now, even after the row is recycled.
                    mListener.onClick("delete", (Faq)view.getTag());
                }
            });
            changeButton = (Button) view.findViewById(R.id.change_btn);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClick("change", (Faq)view.getTag());
                }
            });
        }

        public void setViewHolder(Faq faq) {
            keywordTextView.setText(faq.keyword);
            messageTextView.setText(faq.message);

            // A null or empty question hides the whole question layout, so a recycled row does not
            // keep showing an earlier row's question.
            if (TextUtils.isEmpty(faq.question)) {
                questionLayout.setVisibility(View.GONE);
            } else {
                questionTextView.setText(faq.question);
                questionLayout.setVisibility(View.VISIBLE);
            }
            deleteButton.setTag(faq);
            changeButton.setTag(faq);
        }
    }

    /**
     * The list view shows the new row only after the adapter's notifyDataSetChanged is called.
     */
    public void addItem(Faq item) {
        mFaqList.add(item);
    }

}
