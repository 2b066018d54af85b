/*
 * Builds a static tip cell whose text is two fixed strings joined, each drawn in its own color.
 * createListCell does all the work. updateListCell is empty because nothing in the cell depends on
 * the row.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class ProductCellSnapshotTip {

	public static View createListCell(final Context context, final JSONObject typeFormat, final Object data, final OnCellClickListener cellClickListener) {

		View cell = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_tip, null);
		final String key="확대";
		final String key2="하면 더 자세히 볼 수 있어요.";
		String str=key+key2;
		SpannableStringBuilder sp=new SpannableStringBuilder(str);

		// The first span covers only the characters of key, indices 0 to 2.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#f43142")),0,key.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Since str is key plus key2, this span starts at str.length() minus key2.length(), which
		// equals key.length(). With key2 of 17 characters, str is 19 long and the span runs from 2
		// to 19.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),str.length()-key2.length(),str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tv=(TextView)cell.findViewById(R.id.text);
		tv.setText(sp);

		return cell;
	}

	public static void updateListCell(final Context context, final JSONObject typeFormat, Object data, View cell, int position, final OnCellClickListener cellClickListener) {

	}
}
