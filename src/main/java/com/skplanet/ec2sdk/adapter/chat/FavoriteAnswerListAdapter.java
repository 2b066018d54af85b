/*
 * Backs a list of saved answers that uses two row layouts: each FavoriteAnswer's isModify flag
 * picks either a read-only text row or an editable row. setModifyItem flips that flag and
 * refreshes the list, so the row is rebuilt with the other layout. Rows are built by view holders
 * that receive the adapter itself. Clicks that reach onClick are handed to the listener from
 * setButtonClickListener. setItems supplies the data and triggers the first refresh.
 */
package com.skplanet.ec2sdk.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.FavoriteAnswer;
import com.skplanet.ec2sdk.viewholder.favoriteAnswer.EditAnswerViewHolder;
import com.skplanet.ec2sdk.viewholder.favoriteAnswer.FavoriteAnswerViewHolder;
import com.skplanet.ec2sdk.viewholder.favoriteAnswer.TextAnswerViewHolder;

import java.util.ArrayList;

public class FavoriteAnswerListAdapter extends BaseAdapter implements View.OnClickListener {
    private OnButtonClickListener mOnButtonClickListener;
    private ArrayList<FavoriteAnswer> mRegisterTextList = new ArrayList<>();
    private Context mContext;
    private int mEditViewPosition = -1;
    private OnMaxInputListener mMaxInputListener;

    /**
     * getItemViewType returns only these two values, so they must stay within
     * 0..getViewTypeCount()-1 for the list's view recycling.
     */
    private static int TEXT_VIEW = 0;
    private static int EDIT_VIEW = 1;

    public FavoriteAnswerListAdapter(Context context) {
        mContext = context;
    }

    public void setMaxInputListener(OnMaxInputListener listener){
        this.mMaxInputListener = listener;
    }
    
    @Override
    public void onClick(View v) {
        mOnButtonClickListener.onButtonClicked(v);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        FavoriteAnswer favoriteAnswer = getItem(position);
        return favoriteAnswer.isModify ? EDIT_VIEW : TEXT_VIEW;
    }

    /**
     * view item의 modify값 설정
     * @param position edit view position
     * @param modify text view is false, edit view is true
     */
    public void setModifyItem(int position, Boolean modify) {

        // getItem indexes the list directly, so position must be within 0..getCount()-1.
        FavoriteAnswer favoriteAnswer = getItem(position);
        if(favoriteAnswer != null) {
            favoriteAnswer.isModify = modify;
        }

        // Refreshing makes the list call getView again, where the changed isModify gives a
        // different view type and so the other layout.
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mRegisterTextList.size();
    }

    @Override
    public FavoriteAnswer getItem(int position) {
        return mRegisterTextList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FavoriteAnswerViewHolder holder;

        // The list only recycles a view into a row of the same view type, so a reused view's tag
        // already holds the matching holder kind; only new views need the type test.
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(getItemViewType(position) == TEXT_VIEW) {
                convertView = layoutInflater.inflate(R.layout.favorite_answer_item_text, null);
                holder = new TextAnswerViewHolder();
            }
            else{
                convertView = layoutInflater.inflate(R.layout.favorite_answer_item_edit, null);
                holder = new EditAnswerViewHolder();
            }

            // The holder receives this adapter along with the inflated view, and the view keeps
            // the holder as its tag for later reuse.
            holder.initViewHolder(convertView, this);
            convertView.setTag(holder);
        }
        else{
            holder = (FavoriteAnswerViewHolder) convertView.getTag();
        }

        holder.setViewHolder(getItem(position));

        return convertView;
    }

    /**
     * The caller's list object itself is kept, not a copy, so later changes to it appear after the
     * next refresh.
     */
    public void setItems(ArrayList<FavoriteAnswer> items){
        this.mRegisterTextList = items;
        notifyDataSetChanged();
    }

    public void setButtonClickListener(OnButtonClickListener listener){
        this.mOnButtonClickListener = listener;
    }

    public interface OnButtonClickListener{
        void onButtonClicked(View view);
    }

    public interface OnMaxInputListener{
        void onItemMaxInput(int maxLen, String text);
    }
}
