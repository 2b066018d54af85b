/*
 * Builds one quick-reply button as a horizontal row with an icon slot and then a text slot, both
 * hidden at first. Callers turn each part on with setVisibleIcon and setVisibleText and then call
 * setItemLayoutParam, which reads those visibilities to place the margins, so that call must come
 * last. All margin and size values come from QuickRepliesView constants, the same ones
 * QuickRepliesItemData uses to predict the button's width.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

public class QuickRepliesItemView extends LinearLayout{
    private TextView mItemTextView;
    private ImageView mIconImageView;

    public QuickRepliesItemView(Context context) {
        this(context, null);
    }
    public QuickRepliesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        initView();
    }
    private void initView() {

        // LAYOUT_MARGIN on every side matches the two LAYOUT_MARGIN terms that
        // QuickRepliesItemData.calculateWidth counts, and the height fills the row.
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = QuickRepliesView.LAYOUT_MARGIN;
        params.rightMargin = QuickRepliesView.LAYOUT_MARGIN;
        params.topMargin = QuickRepliesView.LAYOUT_MARGIN;
        params.bottomMargin = QuickRepliesView.LAYOUT_MARGIN;
        setLayoutParams(params);
        setBackgroundResource(R.drawable.round_text);

        mIconImageView = new ImageView(getContext());
        // The icon is a fixed ICON_SIZE square, centred vertically and added before the text, so
        // it sits to the text's left.
        LayoutParams icondParams = new LinearLayout.LayoutParams(QuickRepliesView.ICON_SIZE, QuickRepliesView.ICON_SIZE);
        icondParams.gravity = Gravity.CENTER_VERTICAL;
        mIconImageView.setLayoutParams(icondParams);
        addView(mIconImageView);

        mItemTextView = new TextView(getContext());

        LayoutParams itemTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mItemTextView.setLayoutParams(itemTextViewParams);
        mItemTextView.setGravity(Gravity.CENTER);
        // The 15dp size must match the Paint size in QuickRepliesItemData.calculateWidth, or the
        // predicted widths stop matching the drawn text.
        mItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

        // A color state list lets the text color change with the view's state as the resource
        // defines it.
        ColorStateList colorStateList = ContextCompat.getColorStateList(getContext().getApplicationContext(),R.drawable.quick_replies_text);
        mItemTextView.setTextColor(colorStateList);

        addView(mItemTextView);
        // Both parts start GONE, so a part the caller never enables takes no space.
        mIconImageView.setVisibility(GONE);
        mItemTextView.setVisibility(GONE);
    }

    public ImageView getIconImageView(){
        return mIconImageView;
    }

    /**
     * QuickRepliesScrollView.onClick reads this to fill a missing "txt" in the tapped item's
     * action.
     */
    public String getTitle(){
        return mItemTextView.getText().toString();
    }

    public void setText(String text){
        mItemTextView.setText(text);
    }

    public void setVisibleIcon(int visible){
        mIconImageView.setVisibility(visible);
    }

    public void setVisibleText(int visible){
        mItemTextView.setVisibility(visible);
    }

    /**
     * Three cases. Icon only gives the icon ITEM_MARGIN on both sides. Text only gives the text
     * ITEM_MARGIN on both sides. Otherwise (both visible, or neither) the icon gets ITEM_MARGIN on
     * the left and ICON_MARGIN on the right, and the text gets ITEM_MARGIN on the right. These
     * margins mirror the sums in QuickRepliesItemData.calculateWidth.
     */
    public void setItemLayoutParam(){
        if(mIconImageView.getVisibility() == VISIBLE && mItemTextView.getVisibility() != VISIBLE) {
            LayoutParams iconParams = (LayoutParams)mIconImageView.getLayoutParams();
            iconParams.rightMargin = QuickRepliesView.ITEM_MARGIN;
            iconParams.leftMargin = QuickRepliesView.ITEM_MARGIN;
            mIconImageView.setLayoutParams(iconParams);
        }
        else if(mIconImageView.getVisibility() != VISIBLE && mItemTextView.getVisibility() == VISIBLE) {
            LayoutParams textViewParams = (LayoutParams)mItemTextView.getLayoutParams();
            textViewParams.rightMargin = QuickRepliesView.ITEM_MARGIN;
            textViewParams.leftMargin = QuickRepliesView.ITEM_MARGIN;
            mItemTextView.setLayoutParams(textViewParams);
        }
        else{
            LayoutParams iconParams = (LayoutParams)mIconImageView.getLayoutParams();
            iconParams.leftMargin = QuickRepliesView.ITEM_MARGIN;
            iconParams.rightMargin = QuickRepliesView.ICON_MARGIN;
            mIconImageView.setLayoutParams(iconParams);
            LayoutParams textViewParams = (LayoutParams)mItemTextView.getLayoutParams();
            textViewParams.rightMargin = QuickRepliesView.ITEM_MARGIN;
            mItemTextView.setLayoutParams(textViewParams);
        }
    }
}
