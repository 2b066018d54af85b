/*
 * Shows an exhibition banner image with a horizontal product list under it. createListCell wires
 * the banner click, the list item click and a BaseAdapter once, and all three read the cell JSON
 * from convertView's tag when they run. Because of that, the list always follows whatever data the
 * tag holds. updateListCell loads the banner image, sizes the banner from the screen width, and
 * either refreshes the adapter or hides the list. Neither method sets the tag, so a CellHolder
 * must be on convertView before the list draws or takes a click.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.view.HorizontalListView;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

/**
 * 기획전 배너 셀 (배너 이미지 + 가로 상품 리스트)
 *
 */
public class CellPui_Exhibition_Banner_A {
	/**
	 * Log tag passed to Trace.e by the adapter and by the setAdapter failure path.
	 */
	private static final String TAG = CellPui_Exhibition_Banner_A.class.getSimpleName();

	/**
	 * The constructor is private because the class is used only through its static methods.
	 */
	private CellPui_Exhibition_Banner_A() {}
	
	/*
	 * 리스트를 생성하기 위한 View
	 * 
	 */
 	public static View createListCell(final Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_exhibition_banner_a, null, false);
		
		View promotionView = convertView.findViewById(R.id.root_layout);
		// A tap on the banner area opens the root object's "linkUrl1".
		promotionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
					HBComponentManager.getInstance().loadUrl(holder.data.optString("linkUrl1"));
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		
		HorizontalListView hListView = (HorizontalListView) convertView.findViewById(R.id.more_view);
		// The click position indexes straight into "items", matching the mapping in getView, so a
		// "more" tile opens its own entry's link.
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				try {
					CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
					JSONArray list = holder.data.optJSONArray("items");
					String url = list.optJSONObject(position).optString("linkUrl1");
					HBComponentManager.getInstance().loadUrl(url);
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		//initialize for size or view
		View firstItemView = LayoutInflater.from(context).inflate(R.layout.cell_pui_exhibition_banner_a_item, null);
		firstItemView.measure(0, 0);
		int itemHeight = firstItemView.getMeasuredHeight();		
		ViewGroup.LayoutParams l = hListView.getLayoutParams();
		l.height = itemHeight;
		hListView.setLayoutParams(l);
		try{
			hListView.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					// The count is 0 when the tag or "items" is missing, because the exception is
					// caught, so the list stays empty instead of crashing.
					int length = 0;
					try{
						CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
						JSONArray list = holder.data.optJSONArray("items");
						length = list.length();
					} catch (Exception e) {
						Trace.e(e);
					}
					return length;
				}

				@Override
				public Object getItem(int i) {
					JSONObject object = null;
					try{
						CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
						JSONArray list = holder.data.optJSONArray("items");
						object = list.optJSONObject(i);
					} catch (Exception e) {
						Trace.e(e);
					}
					return object;
				}

				@Override
				public long getItemId(int i) {
					// The item id is just the position.
					return i;
				}

				@Override
				public View getView(int position, View view, ViewGroup viewGroup) {
					
					try{
						// The recycled item view is reused. Both sub-layouts are hidden first, so
						// a view that held one type never keeps the other type's layout.
						if(view == null) {
							view = LayoutInflater.from(context).inflate(R.layout.cell_pui_exhibition_banner_a_item, null);
						}
						
						CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
						JSONArray list = holder.data.optJSONArray("items");
						JSONObject item = list.optJSONObject(position);
						
						View prdLayout = view.findViewById(R.id.layout_product);
						View moreLayout = view.findViewById(R.id.layout_more);
						prdLayout.setVisibility(View.GONE);
						moreLayout.setVisibility(View.GONE);
						
						// A "more" entry shows the more tile with the entry's product name, or the
						// R.string.more text when that name is empty.
						if ("more".equals(item.optString("type"))) {
							moreLayout.setVisibility(View.VISIBLE);
							String title = PuiUtil.getGLPuiProductName(item);
							if (title.equals("")) {
								title = context.getString(R.string.more);
							}
							TextView text = (TextView) moreLayout.findViewById(R.id.text);
							text.setText(title);

						} else {
							prdLayout.setVisibility(View.VISIBLE);
							//이미지
							PuiUtil.setPrdImg(context, view, item);
							
							//상품명
							TextView title = (TextView) prdLayout.findViewById(R.id.title);
							title.setText(PuiUtil.getGLPuiProductName(item));
							String tilt = item.optString("optPrcText");
							TextView finalPriceView = (TextView)prdLayout.findViewById(R.id.txt_total_price);
							if(finalPriceView != null){
								// The price is shown only when "finalDscPrice" is present and
								// non-empty. The unit text comes from "unitTxt" and defaults to
								// "원". Otherwise the price, unit and tilt are all cleared, so a
								// recycled view shows no stale price.
								if (item.has("finalDscPrice")
										&& !"".equals(item.optString("finalDscPrice"))) {
									finalPriceView.setText(CellCreator.commaInEvery3Digit(item
											.optString("finalDscPrice")));
									// 금액 표시자
									DisplayUtil.setPriceWon(item.optString("unitTxt", "원"), prdLayout,
											R.id.txt_won_banana);
									DisplayUtil.setPriceTilt(tilt, prdLayout, R.id.txt_percent);
								} else {
									// 금액 표시자
									finalPriceView.setText("");
									DisplayUtil.setPriceWon("", prdLayout, R.id.txt_won_banana);
									DisplayUtil.setPriceTilt("", prdLayout, R.id.txt_percent);
									View percent = prdLayout
											.findViewById(R.id.txt_percent);
									percent.setContentDescription("");
								}
							}
							
							//환산적용가
							TextView currencyAmtView = (TextView) prdLayout.findViewById(R.id.txt_currency_amount);
							if(currencyAmtView != null){
								// Both a mark and an amount are needed. For example, mark "$",
								// amount "9.50" and optPrcText "~" give "($9.50~)", while the
								// content description is "$9.50". INVISIBLE keeps the view's space
								// when nothing is shown.
								if(StringUtils.isNotEmpty(item.optString("currencyMark")) && StringUtils.isNotEmpty(item.optString("currencyAmt"))) {
									currencyAmtView.setVisibility(View.VISIBLE);
									String currencyMark = item.optString("currencyMark");
									currencyAmtView.setText("(" + currencyMark + item.optString("currencyAmt")
											+ tilt + ")");
									currencyAmtView.setContentDescription(currencyMark + item.optString("currencyAmt"));
								} else {
									currencyAmtView.setVisibility(View.INVISIBLE);
									currencyAmtView.setText("");
								}
							}
						}
					} catch (Exception e) {
						// Any error while binding one item is only logged, and the possibly
						// half-bound view is still returned.
						Trace.e(TAG, e);
					}
					
					return view;
				}
			});
		} catch (Exception e) {
			// If setting the adapter throws, the list is hidden rather than left without an
			// adapter.
			hListView.setVisibility(View.GONE);
			Trace.e(TAG, e);
		}
		return convertView;
	}
 	
 	public static void updateListCell(final Context context, JSONObject optRoot, final View convertView, int position) {
 		
 		PuiUtil.setPuiDesignForCell(context, convertView, optRoot);

 		final NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.image);

 		niv.setDefaultImageResId(R.drawable.default_image);
 		// The raw "imageUrl1" passes through PreloadData.createImgUrl before it is loaded.
 		niv.setImageUrl(PreloadData.getInstance().createImgUrl(optRoot.optString("imageUrl1")), VolleyInstance.getInstance().getImageLoader());
 		niv.setContentDescription(PuiUtil.getGLPuiProductName(optRoot));
 		
 		View promotionView = convertView.findViewById(R.id.root_layout);
 		// Banner height is screen width × 164 / 360. Both dp values scale by the same density, so
 		// it cancels: a 1080 px wide screen gives 492 px.
 		float dp360 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
 				360, context.getResources().getDisplayMetrics());
		float dp164 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				164, context.getResources().getDisplayMetrics());

		promotionView.getLayoutParams().height = (int)((FlexScreen.getInstance()
				.getScreenWidth() * dp164) / dp360);

		JSONArray list = optRoot.optJSONArray("items");
		
		HorizontalListView hListView = (HorizontalListView) convertView.findViewById(R.id.more_view);
		// This is the adapter set in createListCell; the notify call makes it re-read "items"
		// through the tag.
		if( list != null && list.length() > 0) {
			((BaseAdapter)hListView.getAdapter()).notifyDataSetChanged();
			hListView.setVisibility(View.VISIBLE);
		} else {
			hListView.setVisibility(View.GONE);
		}
	}
}
