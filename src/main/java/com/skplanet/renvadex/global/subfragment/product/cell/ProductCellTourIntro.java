/*
 * Builds and binds the tour product's hotel introduction cell, a text clamped to three lines that
 * the user can expand and collapse. createListCell inflates the layout and stores an
 * IS_MORE_OPENED flag of "N" in the holder's data JSON. updateListCell fills a visible and a
 * hidden copy of the text, measures the hidden copy after layout, and only when it runs past three
 * lines shows the toggle button and makes the cell clickable to flip the flag. updateTourIntroUI
 * applies the flag; below API 11 the text is always shown expanded.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.anim.MorphAnimation;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellTourIntro {

    public static View createListCell(final Context context, final JSONObject productData, Object data, CellCreator.OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater
                .from(context)
                .inflate(R.layout.product_detail_tour_intro_text,
                        null);


        try {
            final CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView,
                    (JSONObject) data, 0, 0, 0, 0, 0);

            // The open/closed state lives in the data JSON itself, so it follows whichever object
            // the holder points to.
            holder.data.put("IS_MORE_OPENED", "N");
            convertView.setTag(holder);
        } catch (Exception e) {
            Trace.e("ProductCellTourIntro", e);
        }
        return convertView;
    }

    public static void updateListCell(final Context context, final JSONObject productData, Object data, final View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
        final CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
        holder.position = position;
        // From here on, the flag is read from and written to this data object, not the one given
        // to createListCell.
        holder.data = (JSONObject) data;
        // hotelIntro falls back to an empty string when the key is missing.
        String comment2 = productData.optJSONObject("tourInfo").optJSONObject("hotelTypeOptionInfo").optString("hotelIntro", "");
        TextView visibleSellerComment = (TextView) convertView.findViewById(R.id.tour_intro_text);
        visibleSellerComment.setText(comment2);
        final TextView invisibleSellerComment = (TextView) convertView.findViewById(R.id.hidden_tour_intro_text);
        // The hidden copy is never clamped, so its line count reflects the full text.
        invisibleSellerComment.setText(comment2);
        updateTourIntroUI(convertView, holder);
        // The count is posted to run after layout, because a TextView's getLineCount returns 0
        // until its text has been laid out.
        if (Build.VERSION.SDK_INT >= 11) {
        	invisibleSellerComment.setSingleLine(false);
        	// 3줄 이상일경우 이미지 클릭버튼 보여줌
            invisibleSellerComment.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageView btn = (ImageView) convertView.findViewById(R.id.tour_intro_open_close_btn);
                        // For example, a five-line text shows the button and makes the cell
                        // toggle. A text of three lines or fewer hides the button and leaves the
                        // cell not clickable.
                        if (invisibleSellerComment.getLineCount() > 3) {
                            convertView.setClickable(true);
                            btn.setVisibility(View.VISIBLE);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GAOnClickListener.onClick(v);
                                    try {
                                        // 펼침/접힘 상태 전환
                                        if ("Y".equals(holder.data.optString("IS_MORE_OPENED"))) {
                                            holder.data.put("IS_MORE_OPENED", "N");
                                        } else {
                                            holder.data.put("IS_MORE_OPENED", "Y");
                                        }
                                        // v is the clicked convertView, so the same child lookups
                                        // work on it.
                                        updateTourIntroUI(v, holder);
                                    } catch (Exception e) {
                                        Trace.e("ProductCellTourIntro", e);
                                    }
                                }
                            });
                        } else {
                            convertView.setClickable(false);
                            btn.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Trace.e("ProductCellTourIntro", e);
                    }
                }
            });
        }
    }

    private static void updateTourIntroUI(View convertView, CellCreator.CellHolder holder) {
        try {
            TextView v = (TextView) convertView.findViewById(R.id.tour_intro_text);
            ImageView btn = (ImageView) convertView.findViewById(R.id.tour_intro_open_close_btn);
            // Below API 11 the text is simply expanded, with no animation and no toggle state.
            if(Build.VERSION.SDK_INT < 11) {
                v.setSingleLine(false);
                v.setEllipsize(null);
            } else {
                // The morph animation is started before the lines change, so the change in the
                // cell's height is animated.
                MorphAnimation.morph(convertView);
                if("Y".equals(holder.data.optString("IS_MORE_OPENED"))) {
                    btn.setImageResource(R.drawable.product_detail_text_fold_up_btn);
                    v.setSingleLine(false);
                    v.setEllipsize(null);
                } else {
                    btn.setImageResource(R.drawable.product_detail_text_unfold_down_btn);
                    // The collapsed state shows three lines with a trailing ellipsis and the
                    // unfold-down icon.
                    v.setMaxLines(3);
                    v.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        } catch(Exception e) {
            Trace.e("ProductCellTourIntro", e);
        }
    }

}
