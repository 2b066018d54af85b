/*
 * Binds one tab of a two-column text tab menu to a single JSON object. The click listener is
 * attached once in createListCell and reads the view's tag at click time: it swaps the carrier
 * when "replaceUrl" is non-empty and otherwise loads "linkUrl1". updateListCell only sets the
 * title and restyles the tab by "selectedYN".
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

/**
 * 2컬럼 탭메뉴입니다
 *
 */
public class CellPuiTabs_Text_Col2 {

	public static View createListCell(final Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_text_col2, null, false);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					// The tag must be a CellHolder. A missing or wrong tag throws inside the try,
					// and the exception is only traced.
					CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					/**
					 * replaceUrl 이 있으면 캐리어를 교체하고, 없으면 linkUrl1 로 이동한다
					 */
					if( !TextUtils.isEmpty(holder.data.optString("replaceUrl")) ){
						// Because v is convertView here, the adapter and the entry data both come
						// from the same tag.
						PuiUtil.replaceCarrier(context, ((CellCreator.CellHolder) convertView.getTag()).adapter, convertView, holder.data, false);
					} else {
						HBComponentManager.getInstance().loadUri(holder.data.optString("linkUrl1"));
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		return convertView;
	}

	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		TextView title = (TextView)convertView.findViewById(R.id.text);
		title.setText(opt.optString("title1"));

		View textLayout = convertView.findViewById(R.id.sub_tabs);
		View tabUnderBar = convertView.findViewById(R.id.lineView1);

		String selectedYn = opt.optString("selectedYN");
		// A selected tab gets a dark title on white with a light underbar. Any other value gives a
		// grey title on #fafafa with a darker underbar.
		if("Y".equals(selectedYn)){
			title.setTextColor(Color.parseColor("#333333"));
			textLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			tabUnderBar.setBackgroundColor(Color.parseColor("#f4f4f4"));
		}else{
			title.setTextColor(Color.parseColor("#999999"));
			textLayout.setBackgroundColor(Color.parseColor("#fafafa"));
			tabUnderBar.setBackgroundColor(Color.parseColor("#e4e4e4"));
		}
	}
}
