/*
 * Builds the Q&A filter bar with a secret-question checkbox, a my-questions checkbox and a
 * category selector, all reporting through the cell click listener. One CellHolder is tagged on
 * the root and on each control, so every handler reads the holder's current data and sets
 * extraString1 to the chosen filter's apiUrl before sending action code 58. Labels, checked states
 * and visibility are set only when the cell is created; updateListCell just rebinds position and
 * data.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductReviewFilterDialog;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellQnaTabFilter {
	public static View createListCell(Context context, JSONObject listObject, Object listItemObject, final CellCreator.OnCellClickListener cellClickListener) {
		final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_qna_tab_filter, null);
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)listItemObject, 0, 0, 0, 0, 0);

		convertView.setTag(holder);
		// Because the controls share this one holder object, a rebind that replaces holder.data is
		// seen by all three handlers.
		convertView.findViewById(R.id.cb_qna_secret).setTag(convertView.getTag());
		convertView.findViewById(R.id.cb_qna_mine).setTag(convertView.getTag());
		convertView.findViewById(R.id.tv_qna_filter).setTag(convertView.getTag());
		
		// The item must carry a qaSecretFilter object; optJSONObject returns null otherwise, and
		// the calls that follow are outside any try block.
		JSONObject qaSecretFilterObj = ((JSONObject)listItemObject).optJSONObject("qaSecretFilter");
		((CheckBox)convertView.findViewById(R.id.cb_qna_secret)).setText(qaSecretFilterObj.optString("name"));
		((CheckBox)convertView.findViewById(R.id.cb_qna_secret)).setChecked("Y".equals(qaSecretFilterObj.optString("selectedYn", "N")));

		convertView.findViewById(R.id.cb_qna_secret).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	GAOnClickListener.onClick(v);
				try {
					CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
					JSONObject qaSecretFilterObj = holder.data.optJSONObject("qaSecretFilter");
					try {
						// The checkbox toggles its own checked state; this handler only passes on
						// the filter's apiUrl, read from the current data rather than the object
						// read at creation.
						holder.extraString1 = qaSecretFilterObj.optString("apiUrl");
						cellClickListener.onClick(holder, 58, 0);
					} catch(Exception e) {
						Trace.e("ProductCellQnaTabFilter", e);
					}
				} catch(Exception e) {
					Trace.e("ProductCellQnaTabFilter", e);
				}
			}
		});

		JSONObject qaWriterFilterObj = ((JSONObject)listItemObject).optJSONObject("qaWriterFilter");
		((CheckBox)convertView.findViewById(R.id.cb_qna_mine)).setText(qaWriterFilterObj.optString("name"));
		((CheckBox)convertView.findViewById(R.id.cb_qna_mine)).setChecked("Y".equals(qaWriterFilterObj.optString("selectedYn", "N")));

		// Hidden when logged out or when myQnaFilterYn is not Y; INVISIBLE keeps the checkbox's
		// space, so the bar's layout stays the same.
		if (!Auth.getInstance().isLogin() || !"Y".equals(qaWriterFilterObj.optString("myQnaFilterYn"))) {
			convertView.findViewById(R.id.cb_qna_mine).setVisibility(View.INVISIBLE);
		}
		
		convertView.findViewById(R.id.cb_qna_mine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	GAOnClickListener.onClick(v);
				try {
					CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
					JSONObject qaWriterFilterObj = holder.data.optJSONObject("qaWriterFilter");
					try {
						holder.extraString1 = qaWriterFilterObj.optString("apiUrl");
						cellClickListener.onClick(holder, 58, 0);
					} catch(Exception e) {
						Trace.e("ProductCellQnaTabFilter", e);
					}
				} catch(Exception e) {
					Trace.e("ProductCellQnaTabFilter", e);
				}
			}
		});

		convertView.findViewById(R.id.tv_qna_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	GAOnClickListener.onClick(v);
				try {
					CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();

					// The dialog receives the holder as its tag object and hands it back in
					// onSelected, so the callback reaches the same holder without capturing it.
					ProductReviewFilterDialog dlg = new ProductReviewFilterDialog(Intro.instance, holder.data, v.getTag(), ProductReviewFilterDialog.LIST_TYPE_QNA_KIND_FILTER, new ProductReviewFilterDialog.Callback() {
						@Override
						public void onSelected(JSONObject selectedListItemObj, Object tagObj) {
							try {
								CellCreator.CellHolder holder = (CellCreator.CellHolder)tagObj;
								// The selected entry's apiUrl drives the request and its name
								// replaces the selector's label, the only place this label is ever
								// changed.
								holder.extraString1 = selectedListItemObj.optString("apiUrl");
								((TouchEffectTextView)convertView.findViewById(R.id.tv_qna_filter)).setText(selectedListItemObj.optString("name"));

								cellClickListener.onClick(holder, 58, 0);
							} catch(Exception e) {
								Trace.e("ProductCellQnaTabFilter", e);
							}
						}
					});
					dlg.show();
				} catch(Exception e) {
					Trace.e("ProductCellQnaTabFilter", e);
				}
			}
		});

		return convertView;
	}

	/**
	 * Only position and data change here; checkbox labels and states and the selector label keep
	 * what createListCell or the dialog set.
	 */
	public static void updateListCell(Context context, JSONObject listObject, Object listItemObject, View convertView, int index, final CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		holder.position = index;
		holder.data	= (JSONObject)listItemObject;
	}
}
