/*
 * Builds a one-line text link cell whose title has one substring in bold. createListCell inflates
 * the layout and attaches a click listener that loads linkUrl1 from the CellHolder in the view's
 * tag. updateListCell hides the image and sets the styled title built by getTitle.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiLineText {
	
	public static View createListCell(Context context, JSONObject data, final CellCreator.OnCellClickListener cellClickListener){
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_line_text, null, false);

		// The listener expects a CellHolder in the view's tag; without one, the exception is
		// logged and no URL is loaded.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				try {
					GAOnClickListener.onClick(view);
					CellCreator.CellHolder ch = (CellCreator.CellHolder)view.getTag();
					HBComponentManager.getInstance().loadUrl(ch.data.optString("linkUrl1"));						
				} catch (Exception e) {
					Trace.e(e);
				}					
			}								
		});
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject data, View convertView, int position){
		PuiUtil.setPuiDesignForCell(context, convertView, data);

		// This cell never shows the image view.
		convertView.findViewById(R.id.img).setVisibility(View.GONE);
		
		TextView textView = (TextView)convertView.findViewById(R.id.text);
		textView.setText(getTitle(data));
	}


	/**
	 * Bolds the first occurrence of boldTitle in title1; for example, "Free delivery today" with
	 * "today" bolds characters 14 to 19. If boldTitle is not found, indexOf gives -1, setSpan
	 * throws, and the title is returned with no bold.
	 */
	private static SpannableString getTitle(JSONObject data){
		String title = data.optString("title1");
		String boldTitle = data.optString("boldTitle");
		
		SpannableString ss = new SpannableString(title);
		StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
		
		try {
			int index = title.indexOf(boldTitle);
			ss.setSpan(boldStyle, index, index+boldTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			Trace.e(e);
		}
		return ss;
	}
}
