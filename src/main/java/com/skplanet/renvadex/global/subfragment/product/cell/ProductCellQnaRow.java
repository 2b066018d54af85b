/*
 * Builds and binds a product Q&A list row: createListCell inflates the layout and attaches a
 * CellHolder, and updateListCell fills the question, writer line, lock icon and owner buttons from
 * the holder's JSON. showHideAnswerView then shows the seller answer, and displaySellerComment
 * switches it between a five-line ellipsized view and the full text. The expand state is kept in
 * the holder's data under qnaOpened, which the tap toggle and displaySellerComment both use. A
 * hidden copy of the answer is measured after layout to decide whether the toggle is offered.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.toucheffect.TouchEffectLinearLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellQnaRow {
	public static View createListCell(Context context, JSONObject listObject, Object listItemObject, CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_qna_row, null);

		try {
			CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)listItemObject, 0, 0, 0, 0, 0);
			// Marks the answer collapsed by writing into the item JSON passed in; if a later bind
			// swaps in an object without this key, optString returns an empty string, which also
			// counts as collapsed.
			holder.data.put("qnaOpened", "N");
			convertView.setTag(holder);

		} catch(Exception e) {
			Trace.e("ProductCellQnaRow", e);
		}
		
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject listObject, Object dataObject, View convertView, int index, final CellCreator.OnCellClickListener cellClickListener) {
		final CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		// The holder built in createListCell is reused, and rebinding replaces its data, so
		// listeners that captured this holder read whichever item is bound now.
		holder.position = index;
		holder.data	= (JSONObject)dataObject;
		
		// The bracketed category prefix, trailing space included, is the range colored below; for
		// a category Size it is "[Size] ", seven characters.
		String qnaTypeString = "[" +  holder.data.optString("qnaDtlsCdNm") + "] ";
		String qnaString;
		// The subject is used only when present and non-empty; otherwise the text is the prefix
		// and body alone, with no extra space.
		if(holder.data.has("brdInfoSbjct") && !"".equals(holder.data.optString("brdInfoSbjct"))) {
			qnaString = qnaTypeString + holder.data.optString("brdInfoSbjct") + " " + holder.data.optString("brdInfoCont");
		} else {
			qnaString = qnaTypeString + holder.data.optString("brdInfoCont");
		}
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(qnaString);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#6782dc")), 0, qnaTypeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tvqnabrdInfoSbj  = (TextView)convertView.findViewById(R.id.title);
		
		tvqnabrdInfoSbj.setText(ssb);
		
		String isBuy = "";
		// The purchase flag is compared ignoring case, unlike the other flags below, which must be
		// exactly uppercase Y.
		if ("Y".equalsIgnoreCase(holder.data.optString("buyYN"))) {
			isBuy = "구매";
		} else {
			isBuy = "비구매";
		}

		// 작성자-작성일-구매여부
		String writerInfo = holder.data.optString("memId") + " / " + holder.data.optString("questionCreateDt") + " / " + isBuy;
		TextView tv_qna_writer_info = ((TextView)convertView.findViewById(R.id.tv_qna_writer_info));
		tv_qna_writer_info.setText(writerInfo);			
		
		if("Y".equals(holder.data.optString("secretYn"))) {
			((ImageView) convertView.findViewById(R.id.iv_qna_lock)).setImageResource(R.drawable.ico_lock_list);
		} else {
			((ImageView) convertView.findViewById(R.id.iv_qna_lock)).setImageResource(R.drawable.ico_location_list);
		}

		// Edit and delete appear only on the user's own question with no answer yet; once
		// answered, the whole owner bar is hidden.
		if("Y".equals(holder.data.optString("mineYn")) && !"Y".equals(holder.data.optString("answerYn"))) {
			convertView.findViewById(R.id.ll_qna_myqna).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.btn_qna_myqna_modify).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.btn_qna_myqna_delete).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.btn_qna_myqna_modify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	GAOnClickListener.onClick(v);
					// Action code 5 with sub-code 0 requests editing; the delete button below
					// sends sub-code 1 with the same holder.
					cellClickListener.onClick(holder, 5, 0);
				}
			});

			convertView.findViewById(R.id.btn_qna_myqna_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	GAOnClickListener.onClick(v);
					cellClickListener.onClick(holder, 5, 1);
				}
			});

		} else {
			convertView.findViewById(R.id.ll_qna_myqna).setVisibility(View.GONE);
		}
		showHideAnswerView(convertView, holder);

	}

	/**
	 * Shows the answer panel only when answerYn is exactly Y, fills its text and seller line,
	 * applies the stored expand state, and defers the decision on whether the panel can toggle
	 * until the hidden copy has been laid out.
	 */
	private static void showHideAnswerView(final View convertView, final CellCreator.CellHolder holder) {
		if("Y".equals(holder.data.optString("answerYn"))) {
			convertView.findViewById(R.id.ll_qna_answer).setVisibility(View.VISIBLE);
			
			TextView tv_qna_seller = (TextView)convertView.findViewById(R.id.tv_qna_seller);
			TextView tv_qna_seller_info = (TextView)convertView.findViewById(R.id.tv_qna_seller_info);
			final TextView tv_qna_seller_invisible = (TextView)convertView.findViewById(R.id.tv_qna_seller_invisible);
			
			String comment = holder.data.optString("AnswerCont");
			tv_qna_seller.setText(comment);
			tv_qna_seller_info.setText("판매자" + " / " + holder.data.optString("answerCreateDt"));
			displaySellerComment(convertView, holder);
			tv_qna_seller_invisible.setText(comment); // 보이지 않는화면에서 감춰진 문구 길이 확인하기 위해
			// Multi-line, so its line count reflects the full answer rather than the visible,
			// possibly truncated one.
			tv_qna_seller_invisible.setSingleLine(false);

			// 판매자 문의 열기,닫기 기능은 API LV 11 이상에서만 동작.
			// LV11 미만 기기에서는 판매자 문의내용을 전체 펼침 형태로만 보여줌.
			tv_qna_seller_invisible.post(new Runnable() {
				@Override
				public void run() {
					try {
						ImageView btn_qna_seller = (ImageView) convertView.findViewById(R.id.btn_qna_seller);
						// The threshold matches setMaxLines(5) in displaySellerComment: six or
						// more lines get the arrow and a tap toggle, while five or fewer are never
						// truncated, so the panel is made unclickable.
						if(tv_qna_seller_invisible.getLineCount() > 5) {
							((TouchEffectLinearLayout) convertView.findViewById(R.id.ll_qna_answer)).setClickable(true);
							btn_qna_seller.setVisibility(View.VISIBLE);
							
							convertView.findViewById(R.id.ll_qna_answer).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
							    	GAOnClickListener.onClick(v);
									try {
										// Flips the stored state; a missing key counts as not
										// opened, so the first tap expands.
										if("Y".equals(holder.data.optString("qnaOpened"))) {
											holder.data.put("qnaOpened", "N");
										} else {
											holder.data.put("qnaOpened", "Y");
										}
										// v is the answer panel itself, so displaySellerComment
										// looks up the text and arrow from within it.
										displaySellerComment(v, holder);
									} catch(Exception e) {
										Trace.e("ProductCellQnaRow", e);
									}
								}
							});
						} else {
							((TouchEffectLinearLayout) convertView.findViewById(R.id.ll_qna_answer)).setClickable(false);
							btn_qna_seller.setVisibility(View.GONE);
						}
					} catch(Exception e) {
						Trace.e("ProductCellQnaRow", e);
					}

				}
			}); 
		} else {
			convertView.findViewById(R.id.ll_qna_answer).setVisibility(View.GONE);
		}
	}

	/**
	 * Below API 11 the answer always shows in full; otherwise qnaOpened Y expands it with the down
	 * arrow, and any other value limits it to five lines ending in an ellipsis.
	 */
	private static void displaySellerComment(View convertView, CellCreator.CellHolder holder) {
		try {
			TextView tv_qna_seller = (TextView)convertView.findViewById(R.id.tv_qna_seller);
			ImageView btn_qna_seller = (ImageView)convertView.findViewById(R.id.btn_qna_seller);
			if(Build.VERSION.SDK_INT < 11) {
				tv_qna_seller.setSingleLine(false);
				tv_qna_seller.setEllipsize(null);
			} else if("Y".equals(holder.data.optString("qnaOpened"))) {
				btn_qna_seller.setImageResource(R.drawable.btn_option_bottom);
				tv_qna_seller.setSingleLine(false);
				tv_qna_seller.setEllipsize(null);
			} else {
				btn_qna_seller.setImageResource(R.drawable.btn_option);
				tv_qna_seller.setMaxLines(5);
				tv_qna_seller.setEllipsize(TextUtils.TruncateAt.END);
			}
		} catch(Exception e) {
			Trace.e("ProductCellQnaRow", e);
		}
	}
}
