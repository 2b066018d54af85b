package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellBnfBenefitB {
	public static View createListCell(Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_bnf_benefit_b, null);
		convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject)cellData, 0, 0, 0, 0, 0));
		// The cell starts unselected.
		convertView.setSelected(false);
		
		// A trailing space separates the label from the text. The label defaults to "혜택" when
		// benefitAreaLabel is absent.
		String label = data.optJSONObject("benefitInfoArea").optString("benefitAreaLabel", "혜택") + " ";
		String text = data.optJSONObject("benefitInfoArea").optString("benefitAreaText");
		SpannableStringBuilder sp = new SpannableStringBuilder(label+text);
		// The grey span covers only the label and its space. For the label "혜택 " (length 3),
		// characters 0–2 are grey and the text that follows keeps the TextView's colour.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)convertView.findViewById(R.id.text)).setText(sp);
		convertView.findViewById(R.id.cell_more_row).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					String title = "모든 할인/혜택을 확인하세요!";
					String url = data.optJSONObject("benefitInfoArea").optString("benefitAreaLinkUrl");
					String spopupUrl = "app://popupBrowser/open/";
					// The URL and title are embedded in a JSON string, encoded as UTF-8, and
					// appended to the popup-browser scheme.
					spopupUrl += URLEncoder.encode("{\"url\":\"" + url + "\",\"title\":\"" + title + "\",\"showTitle\":true,\"controls\":\"\"}", "utf-8");
					HBComponentManager.getInstance().loadUrl(spopupUrl);
				} catch(Exception e) {
					Trace.e("ProductCellBnfBenefit", e);
				}
			}
		});
		return convertView;
	}

	@SuppressLint("NewApi")
	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
		holder.position = position;
		try {
			JSONObject benefit = data.optJSONObject("bnfBenefit");
			// The tag is null when data has no bnfBenefit object.
			convertView.findViewById(R.id.cell_more_row).setTag(benefit);
		} catch(Exception e) {
			Trace.e("ProductCellBnfBenefit", e);
		}
	}
}
