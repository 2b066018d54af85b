/*
 * Feeds a list of product option rows from JSON, where each row is an integer type in listType and
 * a payload in listData at the same index. setData builds the starting rows, which are only of
 * types 0, 2, 3 and 6. getView inflates and binds a layout for each type, and
 * setttingSelectedConvertView wires the quantity buttons, keypad entry and input taps, which edit
 * the row's JSONObject and report to onCellClickListener. Listeners find their row through the
 * position stored as a view tag, so every bind must refresh those tags. hideAddOption and
 * showAddOption cut the add-product trigger rows out into backup lists and splice them back in at
 * the same index.
 */
package com.skplanet.renvadex.global.subfragment.product.celloption;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.selectanimation.SelectAnimationLinearLayout;
import com.skplanet.renvadex.global.subfragment.product.ProductOptionDrawer;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.CustomEditText;

public class ProductOptionAdapterC extends BaseAdapter {
	Context context;
	/**
	 * Row types, kept parallel with listData. The getters hand out these live lists, so any change
	 * made through them must touch both lists at the same index.
	 */
	List<Integer> listType = new ArrayList<Integer>();
	/**
	 * Row payloads: a String label for types 0 and 3, the whole data object for type 2, and a
	 * per-row JSONObject for types 4, 5 and 6.
	 */
	List<Object> listData = new ArrayList<Object>();
	ProductOptionDrawer.OnCellClickListener onCellClickListener;
	ProductOptionDrawer drawer;
	/**
	 * Read by getView for the purchase limit text and for the product name shown in type-6 rows.
	 */
	JSONObject productData;
	/**
	 * Source of optList, addPrdList, inputList and calList. makeOptionInput and getView read it
	 * without a null check.
	 */
	JSONObject data;

	/**
	 * Rows removed by hideAddOption. A non-empty list means the trigger rows are currently hidden.
	 */
	List<Integer> listTypeBackUp = new ArrayList<Integer>();
	List<Object> listDataBackUp = new ArrayList<Object>();

	/**
	 * Inclusive range of add-product trigger rows, or -1 for both when there is none. setData
	 * always sets a range of exactly one row.
	 */
	int fromAddOptionIndex = -1, toAddOptionIndex = -1;

	/**
	 * Maps each position to the view most recently returned for it. A rebind of the same position
	 * replaces the entry.
	 */
	Map<Integer, View> convertViews = new HashMap<Integer, View>();

	public ProductOptionAdapterC(Context context) {
		this.context = context;
	}

	public List<Integer> getListType() {
		return listType;
	}

	public List<Object> getListData() {
		return listData;
	}

	public JSONObject getData() {
		return data;
	}

	public void setOnCellClickListener(ProductOptionDrawer.OnCellClickListener onCellClickListener) {
		this.onCellClickListener = onCellClickListener;
	}

	public void setOptionDrawer(ProductOptionDrawer drawer) {
		this.drawer = drawer;
	}

	/**
	 * Resets all row and backup state before rebuilding. Without optList and with two add
	 * products, rows become [0 label, 6 noOption, 2 data] with from=to=2. With optList they become
	 * [3 prompt, 2 data, 0 label] with from=to=1, or [3, 0] when there are no add products.
	 */
	public void setData(JSONObject productData, JSONObject data, ProductOptionDrawer.OnCellClickListener onCellClickListener) {
		this.productData = productData;
		this.data = data;
		this.onCellClickListener = onCellClickListener;

		fromAddOptionIndex = -1;
		toAddOptionIndex = -1;
		listType.clear();
		listData.clear();
		listTypeBackUp.clear();
		listDataBackUp.clear();
		// A null data object leaves an empty list with both indexes at -1.
		if (data == null) {
			return;
		}
		JSONArray optList = data.optJSONArray("optList");
		if (optList == null || optList.length() == 0) {
			JSONObject noOption = data.optJSONObject("noOption");

			// Quantity header, followed by a single type-6 row bound to the noOption object, which
			// optJSONObject returns as null when that key is absent.
			listType.add(0);
			listData.add("수량");
			listType.add(6);
			listData.add(noOption);

			JSONArray addPrdList = data.optJSONArray("addPrdList");
			if (addPrdList != null && addPrdList.length() > 0) {
				// from is taken before the add and to after it, so the range covers only the
				// trigger row.
				fromAddOptionIndex = listType.size();
				listType.add(2);
				listData.add(data);
				toAddOptionIndex = listType.size() - 1;
			}

		} else {

			// Prompt row that opens the option drawer when tapped.
			listType.add(3);
			listData.add("옵션을 선택해주세요.");
			JSONArray addPrdList = data.optJSONArray("addPrdList");
			if (addPrdList != null && addPrdList.length() > 0) {
				fromAddOptionIndex = listType.size();
				listType.add(2);
				listData.add(data);
				toAddOptionIndex = listType.size() - 1;
			}

			listType.add(0);
			listData.add("옵션");

		}
	}

	@Override
	public int getCount() {
		return listType.size();
	}

	@Override
	public int getViewTypeCount() {
		// The list recycler requires each getItemViewType result to be below this count, and every
		// type used here (0 to 8) is.
		return 100;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// A position outside listType falls back to type 8, the empty cell.
		try {
			type = listType.get(position);
		} catch (Exception e) {
			Trace.e(e);
			type = 8;
		}
		return type;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row type, not the payload. Payloads are read through getListData.
		return listType.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Runs once, when a selected-row layout is first inflated. The handlers read the row position
	 * from the tapped view's tag at tap time, so a recycled view acts on whichever row last bound
	 * it. cellType can be captured because views are only recycled within the same view type.
	 */
	public void setttingSelectedConvertView(View convertView, final int cellType) {
		convertView.findViewById(R.id.btnDecrease).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					// Tags are stored as Integer, so the value is turned into text and parsed
					// back.
					int pp = Integer.valueOf(v.getTag() + "");
					JSONObject json = (JSONObject) listData.get(pp);
					long count = json.optLong("optQty");
					// Quantity stops at 1: a row at 1 stays at 1, yet the listener below is still
					// notified.
					if (count - 1 > 0) {
						json.put("optQty", count - 1);
					}
					// Called even when the count did not change, so the receiver can recompute
					// totals or show a limit message.
					onCellClickListener.onClick(cellType, v.getId(), pp, json);
				} catch (Exception e) {
					Trace.e("ProductOptionAdapter", e);
				}
			}
		});
		convertView.findViewById(R.id.btnIncrease).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					int pp = Integer.valueOf(v.getTag() + "");
					JSONObject json = (JSONObject) listData.get(pp);
					long count = json.optLong("optQty");
					// Upper cap is 999; 999 stays at 999.
					if(count + 1 <= 999) {
						json.put("optQty", count + 1);
					}
					onCellClickListener.onClick(cellType, v.getId(), pp, json);
				} catch (Exception e) {
					Trace.e("ProductOptionAdapter", e);
				}
			}
		});
		// This button exists only in some layouts. It forwards the tap without changing the
		// quantity.
		if (convertView.findViewById(R.id.btnOursHomeQty) != null) {
			convertView.findViewById(R.id.btnOursHomeQty).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						int pp = Integer.valueOf(v.getTag() + "");
						JSONObject json = (JSONObject) listData.get(pp);
						onCellClickListener.onClick(cellType, v.getId(), pp, json);
					} catch (Exception e) {
						Trace.e("ProductOptionAdapter", e);
					}
				}
			});
		}
		// Returning true consumes every event, so the field's own touch handling never runs. Input
		// goes through the shared keypad instead.
		convertView.findViewById(R.id.edit_input).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View vEditText, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// The position is read at touch time and captured by the confirm handler
						// below.
						final int pp = Integer.valueOf(vEditText.getTag() + "");

						KeyPadManager.getInstance().showInputView(
								(EditText) convertView.findViewById(R.id.edit_input),
								KeyPadManager.MODE_INPUT.SELECTED_OPTION_COUNT, 0);

						// The confirm button and the keypad field live in Intro.instance, not in
						// the row. Each touch replaces their listeners, so only the row touched
						// last receives the confirm.
						final Button btnInputConfirm = (Button) Intro.instance.findViewById(R.id.btnInputConfirm);

						final View.OnClickListener onConfirmClick = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									KeyPadManager.getInstance().hideInputView();
									EditText option_keypad_edit = (EditText) Intro.instance.findViewById(R.id.option_keypad_edit);
									String countStr = option_keypad_edit.getText().toString();
									// Empty text gives 0, which fails the range check, and 1000
									// fails it too. In both cases optQty is unchanged, but the row
									// still shows the typed text and the listener is still called.
									// Non-numeric text throws, which is caught after the keypad is
									// already hidden.
									long count = 0;
									if(!countStr.equals("")) {
										count = Long.parseLong(countStr);
									}
									if(count > 0 && count <= 999) {
										((JSONObject) listData.get(pp)).put("optQty", count);
									}
									((EditText)vEditText).setText(option_keypad_edit.getText().toString());
									onCellClickListener.onClick(cellType, v.getId(), pp, (JSONObject) listData.get(pp));
								} catch (Exception e) {
									Trace.e("ProductOptionAdapter", e);
								}
							}
						};
						btnInputConfirm.setOnClickListener(onConfirmClick);
						((CustomEditText) Intro.instance.findViewById(R.id.option_keypad_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								boolean handled = false;
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									onConfirmClick.onClick(btnInputConfirm);
									handled = true;
								}
								return handled;
							}
						});
						break;
				}
				return true;
			}
		});
		// Optional input-summary view. Taps forward the row's JSON so the receiver can open input
		// editing.
		if (convertView.findViewById(R.id.tvOptionInput) != null) {
			convertView.findViewById(R.id.tvOptionInput).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						int position = Integer.valueOf(v.getTag() + "");
						onCellClickListener.onClick(cellType, v.getId(), position, (JSONObject) listData.get(position));
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
		}
		// Optional calculation-summary view, forwarded the same way.
		if (convertView.findViewById(R.id.tvCalConvert) != null) {
			convertView.findViewById(R.id.tvCalConvert).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						int position = Integer.valueOf(v.getTag() + "");
						onCellClickListener.onClick(cellType, v.getId(), position, (JSONObject) listData.get(position));
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
		}
	}

	/**
	 * Builds "<optionNm0> <calText0> <unit> x <optionNm1> <calText1> <unit>". For names W and H,
	 * texts ["10","20"] and unit cm, this gives "W 10 cm x H 20 cm". Each calList entry overwrites
	 * value, so only the last entry is returned, and a null or empty calList returns "". Every
	 * entry must have a list with at least two items.
	 */
	public static String getCalDisplayName(JSONArray calList, JSONArray calText) {
		String value = "";
		for (int i = 0; calList != null && i < calList.length(); i++) {
			JSONArray list = calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list");
			String unit = calList.optJSONObject(i).optJSONObject("calcOptInfo").optString("calcOptUnit");
			String name1 = list.optJSONObject(0).optString("optionNm") + " " + calText.optString(0) + " " + unit;
			String name2 = list.optJSONObject(1).optString("optionNm") + " " + calText.optString(1) + " " + unit;
			value = name1 + " x " + name2;
		}
		return value;
	}

	/**
	 * Fills the input and calculation summaries from the item, then shows or hides their shared
	 * wrapper.
	 */
	public void makeOptionInput(View convertView, JSONObject item) {

		if (data.has("inputList") && data.optJSONArray("inputList").length() > 0) {
			JSONArray inputText = item.optJSONArray("inputText");
			// The summary is complete only when inputText exists, has the same length as inputList
			// and has no blank entry. With a two-entry inputList, ["red",""] builds "red / " but
			// shows the grey placeholder instead.
			boolean status = true;
			String value = "";
			if (inputText == null) {
				status = false;
			}
			if (inputText != null && inputText.length() != data.optJSONArray("inputList").length()) {
				status = false;
			}
			for (int i = 0; inputText != null && i < inputText.length(); i++) {
				if (i > 0) {
					value += " / ";
				}
				value += inputText.optString(i);
				if (inputText.optString(i).trim().equals("")) {
					status = false;
				}
			}
			if (status) {
				((TextView) convertView.findViewById(R.id.tvOptionInput)).setText(value);
				((TextView) convertView.findViewById(R.id.tvOptionInput)).setTextColor(Color.parseColor("#333333"));
			}
			else {
				((TextView) convertView.findViewById(R.id.tvOptionInput)).setText("옵션을 입력해주세요");
				((TextView) convertView.findViewById(R.id.tvOptionInput)).setTextColor(Color.parseColor("#999999"));
			}
			convertView.findViewById(R.id.layOptionInput).setVisibility(View.VISIBLE);
		}
		else {
			convertView.findViewById(R.id.layOptionInput).setVisibility(View.GONE);
		}

		if (data.has("calList") && data.optJSONArray("calList").length() > 0) {
			JSONArray calList = data.optJSONArray("calList");
			JSONArray calText = item.optJSONArray("calText");

			boolean status = true;
			String value = "";
			// A calculation is complete only when there are at least two texts and the first two
			// are non-blank.
			if (calText == null || calText.length() < 2 || calText.optString(0).trim().equals("") || calText.optString(1).trim().equals("")) {
				status = false;
			}
			else {
				value = (getCalDisplayName(calList, calText));
			}

			if (status) {
				((TextView) convertView.findViewById(R.id.tvCalConvert)).setText(value);
				((TextView) convertView.findViewById(R.id.tvCalConvert)).setTextColor(Color.parseColor("#333333"));
			}
			else {
				((TextView) convertView.findViewById(R.id.tvCalConvert)).setText("옵션(계산형)을 입력해주세요");
				((TextView) convertView.findViewById(R.id.tvCalConvert)).setTextColor(Color.parseColor("#999999"));
			}
			convertView.findViewById(R.id.layCalConvert).setVisibility(View.VISIBLE);
		}
		else {
			convertView.findViewById(R.id.layCalConvert).setVisibility(View.GONE);
		}

		// The wrapper's visibility follows its two children, so this step must come after both are
		// set.
		if (convertView.findViewById(R.id.layOptionInput).getVisibility() == View.VISIBLE
				|| convertView.findViewById(R.id.layCalConvert).getVisibility() == View.VISIBLE) {
			convertView.findViewById(R.id.layOptionInputconvertView).setVisibility(View.VISIBLE);
		}
		else {
			convertView.findViewById(R.id.layOptionInputconvertView).setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates each layout only when no recycled view is given, then rebinds everything for the
	 * position. Any exception is logged, and a text cell is returned if no view exists yet.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {

			switch (getItemViewType(position)) {
				case 0: {

					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.product_option_text_cell, null);
					}

					// The limit text appears only once a selected row of type 4, 5 or 6 exists
					// anywhere in the list.
					boolean isSelected = false;
					for(int i=0; i<listType.size(); i++) {
						if(listType.get(i) == 4 || listType.get(i) == 5 || listType.get(i) == 6) {
							isSelected = true;
							break;
						}
					}

					if(isSelected) {
						convertView.findViewById(R.id.limitQuantity).setVisibility(View.VISIBLE);
						String text = "";
						// selLimitStr, when non-empty, is inserted between the maximum label and
						// its quantity. With selLimitQty 5 and selMinLimitQty 2, the text is the
						// maximum part ending in 5, then " / ", then the minimum part ending in 2.
						if (productData.has("selLimitQty")) {
							String selLimitStr = productData.optString("selLimitStr");
							if(selLimitStr != null && !selLimitStr.equals("")) text = text + selLimitStr + " ";
							text = "최대구매수량 : " + text + productData.optString("selLimitQty") + "개";

						}
						if (productData.has("selMinLimitQty")) {
							if (!"".equals(text)) {
								text = text + " / ";
							}
							text = text + "최소구매수량 " + productData.optString("selMinLimitQty") + "개";
						}
						if (!"".equals(text)) {
							((TextView) convertView.findViewById(R.id.limitQuantity)).setText(text);
							convertView.findViewById(R.id.limitQuantity).setVisibility(View.VISIBLE);
						} else {
							convertView.findViewById(R.id.limitQuantity).setVisibility(View.GONE);
						}
					} else {
						convertView.findViewById(R.id.limitQuantity).setVisibility(View.GONE);
					}
				}
				break;
				// Static title cell with no binding.
				case 1: {
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.product_option_title_cell, null);
					}
				}
				break;
				case 2: {
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.product_option_addoption_trigger, null);
						// The listener is installed only on first inflate. It reads the tag set on
						// every bind, so a recycled trigger reports its current row, passing view
						// id -1 and the row data before opening the drawer with a 300 ms delay.
						convertView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									int pp = Integer.valueOf(v.getTag() + "");
									onCellClickListener.onClick(2, -1, pp, (JSONObject) listData.get(pp));
									drawer.open(-1, 300L);

								} catch (Exception e) {
									Trace.e("ProductOptionAdapter", e);
								}
							}
						});
					}
					convertView.setTag(position);

				}
				break;
				case 3: {
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.product_option_open_trigger, null);
						// This listener reports the position captured when the view was first
						// inflated, not the tag set below.
						convertView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									onCellClickListener.onClick(3, -1, position, null);
									drawer.open(-1, 300L);

								} catch (Exception e) {
									Trace.e("ProductOptionAdapter", e);
								}
							}
						});
					}
					convertView.setTag(position);
					((TextView) convertView.findViewById(R.id.text)).setText((String) listData.get(position));
				}
				break;
				case 4: {
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.product_option_selected_cell, null);
						setttingSelectedConvertView(convertView, 4);
					}
					// Refreshes the tags on the root and on each control so the handlers from
					// setttingSelectedConvertView find this row.
					convertView.setTag(position);
					convertView.findViewById(R.id.btnDecrease).setTag(position);
					convertView.findViewById(R.id.edit_input).setTag(position);
					convertView.findViewById(R.id.btnIncrease).setTag(position);
					convertView.findViewById(R.id.btnOursHomeQty).setTag(position);
					JSONObject item = (JSONObject) listData.get(position);
					String optionNm = "";
					// 계산형
					if (data.has("calList") && data.optJSONArray("calList").length() > 0) {
						// The calculation summary is appended to the display name only when both
						// texts are filled. Otherwise the name gets a trailing space.
						JSONArray calList = data.optJSONArray("calList");
						JSONArray calText = item.optJSONArray("calText");
						String value = "";
						if (calText != null && calText.length() >= 2 && !calText.optString(0).trim().equals("") && !calText.optString(1).trim().equals("")) {
							value = (getCalDisplayName(calList, calText));
						}
						optionNm = item.optString("optDispName") + " " + value;
					}
					else {
						optionNm = item.optString("optDispName");
					}
					// No-break spaces stop the TextView from breaking lines at those spaces.
					optionNm = optionNm.replace(" ", "\u00A0");
					((TextView) convertView.findViewById(R.id.text)).setText(optionNm);
					((EditText) convertView.findViewById(R.id.edit_input)).setText("" + item.optInt("optQty"));

					// A stored coupon total, when present, replaces the computed price.
					if (item.has("SELECTED_COUPON_TOTAL_AMT")) {
						((TextView) convertView.findViewById(R.id.tvPriceTotal)).setText(CellCreator.commaInEvery3Digit("" + item.optString("SELECTED_COUPON_TOTAL_AMT")));
					}
					else {
						// With qty 3, price 10000 and calResult 500, this gives 30000 + 1500 =
						// 31500 before digit grouping.
						long price = item.optLong("optQty") * item.optLong("price");
						if (item.has("calResult")) {
							price += item.optLong("optQty") * item.optLong("calResult");
						}
						((TextView) convertView.findViewById(R.id.tvPriceTotal)).setText(CellCreator.commaInEvery3Digit(Long.toString(price)));
					}

					convertView.findViewById(R.id.tvOptionInput).setTag(position);
					convertView.findViewById(R.id.tvCalConvert).setTag(position);

					makeOptionInput(convertView, item);

					TextView tv3 = (TextView)convertView.findViewById(R.id.tvImpdSoldoutQty);
					// Shows the stock count when the item is flagged as nearly sold out.
					if ("Y".equals(item.optString("impdSoldoutYn"))) {
						tv3.setVisibility(View.VISIBLE);
						tv3.setText("매진임박 " + item.optLong("stckQty") + "개");
					} else {
						tv3.setVisibility(View.GONE);
					}
					// The flag is reset to "N" before playing, so the animation runs once per
					// selection rather than on every rebind. The cast requires the layout root to
					// be a SelectAnimationLinearLayout.
					if("Y".equals(item.optString("animationYN"))) {
						item.put("animationYN", "N");
						if (Build.VERSION.SDK_INT >= 11) {
							((SelectAnimationLinearLayout) convertView).SetSelectAnimaion();
						}
					}

					// Recycled views must be reset both ways, including image visibility and the
					// two-line versus one-line minimum.
					if(item.optString("optionImg").length() > 0) {
						convertView.findViewById(R.id.layProductImage).setVisibility(View.VISIBLE);
						NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.product_image);
						niv.setDefaultImageResId(R.drawable.icon_loading_image);
						niv.setImageUrl(item.optString("optionImg"), VolleyInstance.getInstance().getImageLoader());
						((TextView)convertView.findViewById(R.id.text)).setMinLines(2);
					} else {
						convertView.findViewById(R.id.layProductImage).setVisibility(View.GONE);
						((TextView) convertView.findViewById(R.id.text)).setMinLines(1);
					}
					break;
				}
				// This type shows a prefixed name and a plain qty × price total, and explicitly
				// hides the input, calculation, image and sold-out sections.
				case 5: {
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.product_option_selected_cell, null);
						setttingSelectedConvertView(convertView, 5);
					}
					convertView.setTag(position);
					convertView.findViewById(R.id.btnDecrease).setTag(position);
					convertView.findViewById(R.id.edit_input).setTag(position);
					convertView.findViewById(R.id.btnIncrease).setTag(position);
					convertView.findViewById(R.id.btnOursHomeQty).setTag(position);
					JSONObject item = (JSONObject) listData.get(position);
					((TextView) convertView.findViewById(R.id.text)).setText("(추가)" + item.optString("optDispName"));
					((EditText) convertView.findViewById(R.id.edit_input)).setText("" + item.optLong("optQty"));
					((TextView) convertView.findViewById(R.id.tvPriceTotal)).setText(CellCreator.commaInEvery3Digit("" + item.optLong("optQty") * item.optLong("price")));

					convertView.findViewById(R.id.layOptionInputconvertView).setVisibility(View.GONE);
					convertView.findViewById(R.id.layOptionInput).setVisibility(View.GONE);
					convertView.findViewById(R.id.layCalConvert).setVisibility(View.GONE);

					convertView.findViewById(R.id.layProductImage).setVisibility(View.GONE);
					convertView.findViewById(R.id.tvImpdSoldoutQty).setVisibility(View.GONE);
					((TextView) convertView.findViewById(R.id.text)).setMinLines(1);
					if("Y".equals(item.optString("animationYN"))) {
						item.put("animationYN", "N");
						if (Build.VERSION.SDK_INT >= 11) {
							((SelectAnimationLinearLayout) convertView).SetSelectAnimaion();
						}
					}
					break;
				}
				// This row is bound to the product itself: its name comes from productData.prdNm,
				// and btnOursHomeQty gets no tag and is hidden.
				case 6: {
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.product_option_selected_cell, null);
						setttingSelectedConvertView(convertView, 6);
					}
					convertView.setTag(position);
					convertView.findViewById(R.id.btnDecrease).setTag(position);
					convertView.findViewById(R.id.btnIncrease).setTag(position);
					JSONObject item = (JSONObject) listData.get(position);
					convertView.findViewById(R.id.edit_input).setTag(position);
					((EditText) convertView.findViewById(R.id.edit_input)).setText("" + item.optLong("optQty"));
					convertView.findViewById(R.id.tvOptionInput).setTag(position);
					convertView.findViewById(R.id.tvCalConvert).setTag(position);
					makeOptionInput(convertView, item);
					convertView.findViewById(R.id.layProductImage).setVisibility(View.GONE);
					convertView.findViewById(R.id.btnOursHomeQty).setVisibility(View.GONE);
					((TextView) convertView.findViewById(R.id.text)).setText(productData.optString("prdNm").trim());
					((TextView) convertView.findViewById(R.id.text)).setMinLines(1);

					// Price follows the same coupon-or-computed rule as type 4.
					if (item.has("SELECTED_COUPON_TOTAL_AMT")) {
						((TextView) convertView.findViewById(R.id.tvPriceTotal)).setText(CellCreator.commaInEvery3Digit("" + item.optString("SELECTED_COUPON_TOTAL_AMT")));
					}
					else {
						long price = item.optLong("optQty") * item.optLong("price");
						if (item.has("calResult")) {
							price += item.optLong("optQty") * item.optLong("calResult");
						}
						((TextView) convertView.findViewById(R.id.tvPriceTotal)).setText(CellCreator.commaInEvery3Digit(Long.toString(price)));
					}

					TextView tv3 = (TextView)convertView.findViewById(R.id.tvImpdSoldoutQty);
					if ("Y".equals(item.optString("impdSoldoutYn"))) {
						tv3.setVisibility(View.VISIBLE);
						tv3.setText("매진임박 " + item.optLong("stckQty") + "개");
					} else {
						tv3.setVisibility(View.GONE);
					}
					break;
				}
				// 빈화면
				case 8: {
					// Empty cell, also used for positions outside listType.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.product_option_empty_cell, null);
					}

				}
			}
		} catch (Exception e) {
			Trace.e("ProductOptionAdapter", e);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.product_option_text_cell, null);
			}
		}
		// Recorded even for fallback views.
		convertViews.put(position, convertView);
		return convertView;
	}

	/**
	 * Returns the same live list as getListType.
	 */
	public List<Integer> getTabTypeList() {
		return this.listType;
	}

	/**
	 * Returns the same live list as getListData.
	 */
	public List<Object> getTabDataList() {
		return this.listData;
	}

	@Override
	public void notifyDataSetChanged() {
		// Only delegates to the base class, so the list redraws from the current rows.
		super.notifyDataSetChanged();
	}

	/**
	 * Reinserts the backup at fromAddOptionIndex only when it is non-empty, so repeated calls
	 * never duplicate rows. The list is refreshed in every case.
	 */
	public void showAddOption() {
		if (!listTypeBackUp.isEmpty() && fromAddOptionIndex != -1) {
			listType.addAll(fromAddOptionIndex, listTypeBackUp);
			listData.addAll(fromAddOptionIndex, listDataBackUp);
			listTypeBackUp.clear();
			listDataBackUp.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies the range first, then removes at fromAddOptionIndex repeatedly because each removal
	 * shifts later rows left. For from=to=1, one row is removed. The empty-backup guard stops a
	 * second hide from overwriting the saved rows. Both indexes must still point at the trigger
	 * rows, so rows inserted before them would break the range.
	 */
	public void hideAddOption() {
		if (listTypeBackUp.isEmpty() && fromAddOptionIndex != -1) {
			for (int i = fromAddOptionIndex; i <= toAddOptionIndex; i++) {
				listTypeBackUp.add(listType.get(i));
				listDataBackUp.add(listData.get(i));
			}

			for (int i = fromAddOptionIndex; i <= toAddOptionIndex; i++) {
				listType.remove(fromAddOptionIndex);
				listData.remove(fromAddOptionIndex);
			}

		}
		notifyDataSetChanged();
	}

}
