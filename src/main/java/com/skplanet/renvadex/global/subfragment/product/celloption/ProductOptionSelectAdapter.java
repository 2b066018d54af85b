/*
 * Feeds a product option drawer's list by flattening JSON option data into two parallel lists: an
 * integer row-type list and a row-data list, which getView renders as group headers, selectable
 * items, text-input rows or two-field calculated rows. setData stores its inputs and calls
 * constructData. constructData builds the rows for the chosen popup type, rebuilds the header
 * views and snapshots the rows into the Original lists. search refilters those snapshots by
 * keyword and stock into the visible lists, keeping keyword and sold-out state in static fields
 * shared by every instance. Row clicks, keypad confirmations and header buttons report through
 * onCellClickListener, and onClickComplete validates and submits input or calculated values.
 */
package com.skplanet.renvadex.global.subfragment.product.celloption;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.contact.ChosungUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.subfragment.product.ProductOptionDrawer;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.CustomEditText;

/**
 * ListView adapter whose row type is the integer stored in listType at the same index as the row's
 * object in listData; getView switches on that integer.
 */
public class ProductOptionSelectAdapter extends BaseAdapter {
	// 상품의 모든 option 데이터
	JSONObject data;
	/**
	 * Read for dateOptYn and prdPrice.finalDscPrc, and also written to: constructData caches a
	 * HAS_SOLDOUT flag in it so the sold-out scan runs once per productData object.
	 */
	JSONObject productData;
	/**
	 * Emptied and refilled with the header and optional search view on every constructData call.
	 */
	LinearLayout headerContainer;
	/**
	 * Resized by the search field's focus listener so the keyboard leaves room for the list.
	 */
	ProductOptionDrawer drawer;

	/**
	 * Receives (row type or 0/9, action or view id, position, row JSON) from row clicks, header
	 * buttons and onClickComplete.
	 */
	ProductOptionDrawer.OnCellClickListener onCellClickListener;

	// listType은 각 ROW에서 타입이 어떻게 표시될지 정의하며
	// listData는 해당 ROW의 데이터를 정의합니다.
	// 주의할 사항은 listType과 listData의 사이즈가 같아야 합니다.
	int popupType = 0;
	/**
	 * Visible rows after filtering; search clears and refills this list and listData, and getCount
	 * and getView read them.
	 */
	List<Integer> listType = new ArrayList<Integer>();
	List<Object> listData = new ArrayList<Object>();

	/**
	 * Unfiltered rows from the last constructData; search always filters from these, so clearing
	 * the filter restores every row.
	 */
	List<Integer> listTypeOriginal = new ArrayList<Integer>();
	List<Object> listDataOriginal = new ArrayList<Object>();
	/**
	 * Holds previously entered values (calText or inputText arrays) used to prefill calc and input
	 * rows, and receives the new inputText array in onClickComplete.
	 */
	JSONObject selectedOptionRowData = null;

	/**
	 * Used to inflate every row and header layout and to build alerts.
	 */
	Context context;

	/**
	 * Builds nothing; both row lists stay empty, so the adapter reports zero rows until setData
	 * runs.
	 */
	public ProductOptionSelectAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the live visible list itself, so callers see later search or rebuild changes.
	 */
	public List<Integer> getListType() {
		return listType;
	}

	/**
	 * Returns the live visible data list, index-aligned with getListType.
	 */
	public List<Object> getListData() {
		return listData;
	}

	/**
	 * Scans visible rows for the type-2 item whose optNo matches, then returns the index of the
	 * next type-3 group header. The header test runs before the match test, so the matching row
	 * never returns itself. Example: types [3,2,2,3,2] with the match at index 1 returns 3. A
	 * match in the last group, or no match, returns -1. Items hidden by search are not found.
	 */
	public int getGroupPositionNextTo(String optNo) {
		boolean found = false;
		for (int i = 0; i < listType.size(); i++) {
			if (listType.get(i) == 3 && found)
				return i;
			if (listType.get(i) == 2) {
				if (optNo.equals(((JSONObject)listData.get(i)).optString("optNo")))
					found = true;
			}
		}
		return -1;
	}

	/**
	 * Passes null as the previously selected option data.
	 */
	public void setData(JSONObject data, JSONObject productData,
						ProductOptionDrawer.OnCellClickListener onCellClickListener, LinearLayout headerContainer,
						ProductOptionDrawer drawer, int type) throws JSONException {
		setData(data, productData, onCellClickListener, headerContainer, drawer, type, null);
	}

	/**
	 * Stores every argument before constructData runs, because constructData reads them all;
	 * JSONException from the build propagates to the caller.
	 */
	public void setData(JSONObject data, JSONObject productData,
						ProductOptionDrawer.OnCellClickListener onCellClickListener, LinearLayout headerContainer,
						ProductOptionDrawer drawer, int type, JSONObject selectedOptionData) throws JSONException {
		this.data = data;
		this.productData = productData;
		this.onCellClickListener = onCellClickListener;
		this.drawer = drawer;
		this.headerContainer = headerContainer;
		this.popupType = type;
		this.selectedOptionRowData = selectedOptionData;
		constructData();
	}

	/**
	 * Rebuilds the rows and header from the stored JSON and reapplies the current filter; build
	 * errors are logged and the base notification still fires.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			constructData();
		} catch (Exception e) {
			Trace.e("ProductOptionSelectAdapter", e);
		}
		super.notifyDataSetChanged();
	}

	// 계산형 결과 계산하기
	public String getCalResult(JSONObject calItem) {
		// Result is (x·y − minX·minY)·unit price, truncated to a whole number and rounded to the
		// nearest 10, so inputs at their minimums give 0. Example: price 15, x=3, y=2, mins 1 and
		// 1 gives 90−15=75, then 7.5 rounds to 8, giving "80".
		JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
		// 입력한 수치 가져오기
		JSONArray list = calcOptInfo.optJSONArray("list");

		// 계산형 옵션의 단위 가격을 구한다.
		double calcOptUnitPrc = Double.parseDouble(calcOptInfo.optString("calcOptUnitPrc"));

		// Needs at least two list entries whose calText and calcOptMinVal hold numeric strings;
		// otherwise parseDouble or the lookup throws to the caller.
		double param1 = Double.parseDouble(list.optJSONObject(0).optString("calText"));
		double param2 = Double.parseDouble(list.optJSONObject(1).optString("calText"));
		double param1Min = Double.parseDouble(list.optJSONObject(0).optString("calcOptMinVal"));
		double param2Min = Double.parseDouble(list.optJSONObject(1).optString("calcOptMinVal"));

		// 계산 결과 구하기 (10원 단위 반올림)
		long calResult = (long) ((param1 * param2 * calcOptUnitPrc) - (param1Min * param2Min * calcOptUnitPrc));
		// Math.round rounds halves up: 7.5 → 8 and 7.4 → 7, then the result is multiplied back by
		// 10.
		calResult = Math.round(calResult / 10.0);
		calResult = calResult * 10;

		return Long.toString(calResult);
	}

	public void constructData() throws JSONException {
		// Every list, the highlight keyword and the header views are reset so that repeated calls
		// from notifyDataSetChanged never duplicate rows or headers.
		listType.clear();
		listData.clear();

		listTypeOriginal.clear();
		listDataOriginal.clear();
		searchKeyword = "";
		headerContainer.removeAllViews();

		// 팝업 타입별로 타이틀값과 팝업 헤더에 옵션 검색뷰 추가 여부를 결정합니다.
		String caption = "";
		// Only the general popup type can turn this on; every other type builds no search header.
		boolean supportSearch = false;

		// 계산형
		if (popupType == 3) {
			// Calculated popup: each calList entry becomes one type-9 row, and its JSON is edited
			// in place so getView shows the values.
			caption = "옵션(계산형)을 입력해주세요";

			// 계산형
			JSONArray calList = data.optJSONArray("calList");
			for (int i = 0; i < calList.length(); i++) {
				listType.add(9);
				listData.add(calList.optJSONObject(i));
			}

			// 기 입력 데이터가 있는 경우 표시해 줌
			JSONArray optionInSelectedOptionRowData = selectedOptionRowData.optJSONArray("calText");
			// With a non-empty stored calText array, value j goes into list entry j of every
			// calList row and calResult is recomputed. Otherwise both fields are seeded with their
			// minimum values, so the shown result starts at 0 (for example 1·1 − 1·1).
			for (int i = 0; i < calList.length(); i++) {
				if (optionInSelectedOptionRowData != null &&
						optionInSelectedOptionRowData.length() != 0) {
					JSONObject json = calList.optJSONObject(i);
					JSONObject calcOptInfo = json.optJSONObject("calcOptInfo");
					JSONArray list = calcOptInfo.optJSONArray("list");
					for (int j = 0; j < optionInSelectedOptionRowData.length(); j++) {
						// Writes positionally, so the stored calText array must not be longer than
						// each row's list.
						list.optJSONObject(j).put("calText", optionInSelectedOptionRowData.optString(j));
					}
					json.optJSONObject("calcOptInfo").put("calResult", "" + getCalResult(json));
				} else {
					// optLong reads the minimums as whole numbers and Long.toString turns them
					// back into strings that getCalResult can parse.
					long param1 = calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list").optJSONObject(0).optLong("calcOptMinVal");
					long param2 = calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list").optJSONObject(1).optLong("calcOptMinVal");

					calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list").optJSONObject(0).put("calText", Long.toString(param1));
					calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list").optJSONObject(1).put("calText", Long.toString(param2));
					calList.optJSONObject(i).optJSONObject("calcOptInfo").put("calResult", "" + getCalResult(calList.optJSONObject(i)));
				}
			}
		} else
		// 입력형
		if (popupType == 2) {
			// Input popup: each inputList entry becomes a type-8 text row.
			caption = "옵션을 입력해주세요";

			// 입력형
			JSONArray inputList = data.optJSONArray("inputList");
			for (int i = 0; i < inputList.length(); i++) {
				listType.add(8);
				listData.add(inputList.optJSONObject(i));
			}

			// 기 입력 데이터가 있는 경우 표시해 줌
			JSONArray optionInSelectedOptionRowData = selectedOptionRowData.optJSONArray("inputText");
			// inputText is reset to "" when nothing was stored. Otherwise it is taken by index,
			// and optString gives "" for indexes past the stored array's end.
			for (int i = 0; i < inputList.length(); i++) {
				if (optionInSelectedOptionRowData == null)
					inputList.optJSONObject(i).put("inputText", "");
				else
					inputList.optJSONObject(i).put("inputText", optionInSelectedOptionRowData.optString(i));
			}
		} else
		// 상품추가형(추가옵션)
		if (popupType == 1) {
			// Add-on product popup: each addPrdList group gives a type-7 header followed, when
			// open, by type-1 product rows.
			caption = "추가로 구매할 수 있는 상품입니다";
			JSONArray addPrdList = data.optJSONArray("addPrdList");

			for (int i = 0; i < addPrdList.length(); i++) {

				// True only for the last group, whose products get IS_LEAF so getView case 1 can
				// show their sold-out price text.
				boolean IS_LEAF = i + 1 >= addPrdList.length();
				JSONObject optGroup = addPrdList.optJSONObject(i);
				// Removed first so the summary shown on the header comes only from a product
				// currently marked selected.
				optGroup.remove("selectedOptionName");
				listType.add(7);// 추가상품 GROUP
				listData.add(optGroup);

				// Add-Prd-List 추가
				JSONArray prdList = optGroup.optJSONArray("prdList");
				// check closed
				if (!optGroup.has("isClosed"))
					optGroup.put("isClosed", "Y");
				// Groups with no isClosed value default to "Y" and stay collapsed; closed groups
				// still scan their products for the selected name and IS_LEAF but add no item
				// rows.
				boolean isClosedOption = "Y".equals(optGroup.optString("isClosed"));
				for (int k = 0; prdList != null && k < prdList.length(); k++) {
					JSONObject prdItem = prdList.optJSONObject(k);
					if ("Y".equals(prdItem.optString("selected"))) {
						optGroup.put("selectedOptionName", prdItem.optString("prdNm"));
					}
					if (!isClosedOption) {
						listType.add(1);
						listData.add(prdItem);
					}
					if (IS_LEAF) prdItem.put("IS_LEAF", "Y");
				}
			}
		} else
		// 일반(New Option)
		if (popupType == 0) {
			// General popup: each optList group gives a type-3 header followed, when open, by its
			// type-2 item rows.
			caption = "옵션 선택";
			JSONArray optList = data.optJSONArray("optList");
			for (int i = 0; i < optList.length(); i++) {
				// Items of the first group get IS_FIRST and items of the last get IS_LEAF; getView
				// case 2 shows prices only for those two sets. With a single group both flags are
				// set.
				boolean IS_FIRST = i == 0;
				boolean IS_LEAST = i + 1 >= optList.length();
				// add-group item
				JSONObject optGroup = optList.optJSONObject(i);
				optGroup.remove("selectedOptionName");
				listType.add(3);// 옵션 GROUP
				listData.add(optGroup);
				// add-opt items
				JSONArray optItemList = optGroup.optJSONArray("optItemList");
				// Unlike add-on groups, no default is written here, so a group without isClosed
				// counts as open.
				boolean isClosedOption = "Y".equals(optGroup.optString("isClosed"));
				for (int k = 0; optItemList != null && k < optItemList.length(); k++) {
					JSONObject optItem = optItemList.optJSONObject(k);
					if ("Y".equals(optItem.optString("selected"))) {
						optGroup.put("selectedOptionName", optItem.optString("dtlOptNm"));
					}

					if (!isClosedOption) {
						listType.add(2);
						listData.add(optItem);
					}

					if (IS_LEAST) optItem.put("IS_LEAF", "Y");
					if (IS_FIRST) optItem.put("IS_FIRST", "Y");
				}

			}
			// Calcuation Option
			supportSearch = !("Y".equals(productData.optString("dateOptYn")));
			// After the regular groups, the first calList entry alone becomes a synthetic type-3
			// header, closed unless its isClosed says otherwise, plus a type-9 row only when it is
			// open.
			JSONArray calList =  data.optJSONArray("calList");
			if(calList.length() > 0) {
				// 계산형
				JSONObject calObject = calList.optJSONObject(0);
				listType.add(3);

				JSONObject optGroup = new JSONObject();
				optGroup.put("optItemNm", calObject.optString("optItemNm"));
				optGroup.put("isClosed", calObject.optString("isClosed", "Y"));
				optGroup.put("selectedOptionName", "");
				listData.add(optGroup);

				if (!("Y".equals(optGroup.optString("isClosed")))) {
					listType.add(9);
					listData.add(calObject);
				}
			}
		}

		// 상품옵션 헤더(header)
		final boolean searchSupported = supportSearch;
		// A fresh header is inflated on every build; its listeners capture searchSupported as it
		// was at this build.
		View header = LayoutInflater.from(context).inflate(R.layout.option_drawer_header, null);
		((TextView) header.findViewById(R.id.text)).setText(caption);
		// Toggles the sold-out filter: selected means sold-out items are hidden. Each click
		// updates the shared static flag, refilters with the excluded-count toast, and reports
		// action 0 (hide) or 1 (show) to the listener.
		header.findViewById(R.id.btn_drawer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					v.setSelected(!v.isSelected());
					if (v.isSelected()) {
						lastShouldShowSoldOut = false;
						// The saved keyword is reapplied only where search exists; other popups
						// filter with "", which matches every item.
						search(searchSupported ? lastSearchkeyword : "", lastShouldShowSoldOut, true);
						onCellClickListener.onClick(0, 0, 0, null);
					} else {
						lastShouldShowSoldOut = true;
						search(searchSupported ? lastSearchkeyword : "", lastShouldShowSoldOut, true);
						onCellClickListener.onClick(0, 1, 0, null);
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		// Reports action 2 with no row data.
		header.findViewById(R.id.btn_drawer_top_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					onCellClickListener.onClick(0, 2, 0, null);
				} catch (Exception e) {
					Trace.e("ProductOptionSelectAdapter", e);
				}
			}
		});
		// Runs the same validate-and-submit path as the calc row's own OK button.
		header.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					onClickComplete(v);
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		// Sends the same action-2 callback as the top-right button; only one of the two is visible
		// at a time.
		header.findViewById(R.id.btn_ok_two).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					onCellClickListener.onClick(0, 2, 0, null);
				} catch (Exception e) {
					Trace.e("ProductOptionSelectAdapter", e);
				}
			}
		});
		// Hidden below when the search header is added beneath the main header.
		View shadowline = header.findViewById(R.id.bottom_line);

		// The sold-out toggle appears only in a general popup with no calculated options and only
		// when some group has optSoldOutYn "Y". The HAS_SOLDOUT cache means a later change to
		// optList is not rescanned for the same productData.
		if(popupType == 0 && data.optJSONArray("calList").length() <= 0) {
			// 품절 옵션 존재 여부를 확인함.
			if (!productData.has("HAS_SOLDOUT")) {
				boolean hasProperSortCond = false;
				JSONArray optList = data.optJSONArray("optList");
				for (int i = 0; i < optList.length(); i++) {
					JSONObject optGroup = (JSONObject) optList.get(i);
					if ("Y".equals(optGroup.optString("optSoldOutYn"))) {
						hasProperSortCond = true;
						break;
					}
				}
				if (hasProperSortCond) productData.put("HAS_SOLDOUT", "Y");
				else productData.put("HAS_SOLDOUT", "N");
			}
			if ("Y".equals(productData.optString("HAS_SOLDOUT")))
				header.findViewById(R.id.btn_drawer).setVisibility(View.VISIBLE);
			else
				header.findViewById(R.id.btn_drawer).setVisibility(View.GONE);
		} else header.findViewById(R.id.btn_drawer).setVisibility(View.GONE);

		// Input and calc popups swap the top-right button for the cancel and second OK buttons.
		if(popupType == 2 || popupType == 3) {
			header.findViewById(R.id.btn_drawer_top_right).setVisibility(View.GONE);
			header.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
			header.findViewById(R.id.btn_ok_two).setVisibility(View.VISIBLE);
		} else {
			header.findViewById(R.id.btn_drawer_top_right).setVisibility(View.VISIBLE);
			header.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			header.findViewById(R.id.btn_ok_two).setVisibility(View.GONE);
		}

		// The header must be attached before the sold-out check near the end, which looks up
		// btn_drawer through headerContainer.
		headerContainer.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 검색 헤더에 추가
		// 날짜 옵션 상품의 경우 검색기능 사용 금지
		if (supportSearch) {
			// Built only for general popups of products without dateOptYn "Y".
			shadowline.setVisibility(View.GONE);
			final View searchHeader = LayoutInflater.from(context).inflate(R.layout.option_drawer_search, null);
			// Tapping the search area outside the field hides the keyboard and clears focus.
			searchHeader.findViewById(R.id.layout_option_search).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GAOnClickListener.onClick(view);
					closeOptionSearchKeyboard(searchHeader.findViewById(R.id.layout_option_search));
				}
			});
			headerContainer.addView(searchHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final CustomEditText etkeyword = (CustomEditText) searchHeader.findViewById(R.id.etkeyword);
			// Restores the static keyword so the filter text survives rebuilds and new adapter
			// instances. setText here fires afterTextChanged, which runs search.
			etkeyword.setText(lastSearchkeyword);
			final View btnDelete = searchHeader.findViewById(R.id.btnDelete);
			// Starts INVISIBLE while empty; after typing, the watcher uses GONE for the empty
			// state.
			if (lastSearchkeyword != null && !lastSearchkeyword.equals(""))
				btnDelete.setVisibility(View.VISIBLE);
			else
				btnDelete.setVisibility(View.INVISIBLE);
			// Clearing the text fires afterTextChanged, so the list is refiltered with "".
			btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GAOnClickListener.onClick(view);
					if (etkeyword != null) etkeyword.setText("");
					closeOptionSearchKeyboard(searchHeader.findViewById(R.id.layout_option_search));
				}
			});
			// DONE action without the full-screen extract editor, so the list stays visible while
			// typing.
			etkeyword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			etkeyword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit stores the keyword in the shared static field and refilters
					// immediately, without the sold-out toast.
					try {
						String keyword = etkeyword.getText().toString();
						btnDelete.setVisibility(keyword.length() > 0 ? View.VISIBLE : View.GONE);
						lastSearchkeyword = keyword;
						search(lastSearchkeyword, lastShouldShowSoldOut);
					} catch (Exception e) {
						Trace.e("ProductOptionSelectAdapter", e);
					}
				}
			});
			// DONE only clears focus, and the focus listener then hides the keyboard and restores
			// the drawer height.
			etkeyword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						try {
							etkeyword.clearFocus();
							return true;
						} catch (Exception e) {
							Trace.e("ProductOptionSelectAdapter", e);
						}
					}
					return false;
				}
			});
			// Back before the IME handles it clears focus so that the same restore runs.
			etkeyword.setListener(new CustomEditText.CustomEditTextListener() {
				@Override
				public void onBackKeyPreIme(CustomEditText v) {
					Trace.v("ProductOptionSelectAdapter", "onBackKeyPreIme");
					if (etkeyword != null) etkeyword.clearFocus();
				}

			});

			// previousOpenDrawerHeight belongs to this listener, so each search header remembers
			// its own pre-focus height. On focus the drawer is capped at screen height / 2.5: with
			// a 1920 screen the cap is 768, so a 1000 opening is shrunk to 768 and 1000 is
			// remembered. On blur the remembered height is reopened, or nothing changes when -1.
			etkeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				int previousOpenDrawerHeight = -1;
				@Override
				public void onFocusChange(View view, boolean isFocused) {
					try {
						if (isFocused == false) {
							etkeyword.setCursorVisible(false);
							closeOptionSearchKeyboard(view);
							if (previousOpenDrawerHeight != -1)
								drawer.open(previousOpenDrawerHeight, 0);
						} else {
							etkeyword.setCursorVisible(true);
							// Drawer 오픈 높이를 화면 높이의 1/2.5 이하로 제한
							int drawerOpeningHeight = drawer.getOpeningHeight();
							int maxDrawerHeight = (int)(FlexScreen.getInstance().getScreenHeight() / 2.5);
							if (drawerOpeningHeight > maxDrawerHeight) {
								drawer.open(maxDrawerHeight, 0);
								previousOpenDrawerHeight = drawerOpeningHeight;
							} else {
								previousOpenDrawerHeight = -1;
							}
						}
					} catch (Exception e) {
						Trace.e("ProductOptionSelectAdapter", e);
					}
				}
			});
		}

		// Snapshot taken after all rows exist; every later search reads from these copies.
		listTypeOriginal.addAll(listType);
		listDataOriginal.addAll(listData);

		// 품절상품안보기 버튼 처리
		if (headerContainer.findViewById(R.id.btn_drawer).getVisibility() == View.VISIBLE && lastShouldShowSoldOut == false) {
			// Re-marks the toggle as selected when the shared state says sold-out items are
			// hidden, because the freshly inflated button starts unselected.
			headerContainer.findViewById(R.id.btn_drawer).setSelected(true);
		}
		// Sold-out items are shown whenever the toggle is hidden, so stock never filters popups
		// that lack the toggle.
		search(searchSupported ? lastSearchkeyword : "", lastShouldShowSoldOut || headerContainer.findViewById(R.id.btn_drawer).getVisibility() != View.VISIBLE);
	}

	/**
	 * Calc path, taken when popupType is 3 or any calList exists: every visible type-9 row must
	 * have both calText values non-empty, otherwise an alert is shown and nothing is sent. It then
	 * reports type 9 with the clicked view's id and the last visible row's JSON. Input path: it
	 * collects the type-8 rows' inputText in list order into a new array on selectedOptionRowData,
	 * then reports action 2. Other popups do nothing.
	 */
	public void onClickComplete(View v) throws Exception {
		// 계산형 처리
		if (popupType == 3 || data.optJSONArray("calList").length() > 0) {
			for (int i = 0; i < getListType().size(); i++) {
				if (getListType().get(i) == 9) { // 계산형
					JSONObject calItem = (JSONObject) getListData().get(i);
					JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
					// 단위
					String unit = calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");
					JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
					if ("".equals(list.optJSONObject(0).optString("calText"))
							|| "".equals(list.optJSONObject(1).optString("calText"))) {
						AlertUtil alert = new AlertUtil(context, "계산형 옵션을 입력해주세요.");
						alert.show(Intro.instance);
						return;
					}
				}
			}
			onCellClickListener.onClick(9,
					v.getId(), 0, (JSONObject) listData.get(listData.size() - 1));
		}
		else if (popupType == 2) {
			// Replaces any earlier inputText array on the shared row data, so the stored values
			// always match the current rows in order.
			JSONObject selectedJson = selectedOptionRowData;
			JSONArray inputTexts = new JSONArray();
			selectedJson.put("inputText", inputTexts);

			for (int i = 0; i < getListType().size(); i++) {
				if (getListType().get(i) == 8) {
					JSONObject inputJson = (JSONObject) getListData().get(i);
					inputTexts.put(inputJson.optString("inputText"));
				}
			}

			onCellClickListener.onClick(0, 2, 0, null);
		}
	}

	/**
	 * Filters without showing the excluded sold-out count.
	 */
	public void search(String keyword, boolean showsoldoutItem) {
		search(keyword, showsoldoutItem, false);
	}

	/**
	 * Rebuilds the visible lists from the snapshot. Headers, calc rows and input rows always pass.
	 * Item rows (types 1 and 2) pass when their lower-cased name, or ChosungUtil.direct of it,
	 * contains the keyword and, with sold-out hidden, their stckQty is non-zero. An empty keyword
	 * matches every name because contains("") is true.
	 */
	public void search(String keyword, boolean showsoldoutItem, boolean showSoldoutMessage) {
		try {
			listType.clear();
			listData.clear();

			int soldoutCount = 0;

			// Starts true and becomes false at the first passing item anywhere. It is never reset
			// per group, so a single no-data row (type 6) goes after the first item run ending
			// with no match so far. Example: group A has no matches and B does, so no-data appears
			// under A. If A matches and B does not, no no-data row appears.
			boolean found = true;
			boolean nodataInserted = false;
			for (int i = 0; i < listTypeOriginal.size(); i++) {
				if (listTypeOriginal.get(i) == 2 || listTypeOriginal.get(i) == 1) {
					// set search keyword, convert to lower case
					searchKeyword = keyword.toLowerCase(Locale.KOREAN);
					boolean isValidKeyword = false;
					String text = "";
					if (listTypeOriginal.get(i) == 2)
						text = ((JSONObject) listDataOriginal.get(i)).optString("dtlOptNm");
					else text = ((JSONObject) listDataOriginal.get(i)).optString("prdNm");
					// 한글 처리
					text = text.toLowerCase(Locale.KOREAN);
					if (text.contains(searchKeyword) || ChosungUtil.direct(text).contains(searchKeyword))
						isValidKeyword = true;
					// 품절상품 지우기
					if (!showsoldoutItem && ((JSONObject) listDataOriginal.get(i)).optLong("stckQty") == 0) {
						isValidKeyword = false;
						soldoutCount ++;
					}
					if (isValidKeyword) {
						listType.add(listTypeOriginal.get(i));
						listData.add(listDataOriginal.get(i));
						found = false;
					}
					// The end of a run of item rows is the last row or a next row that is not type
					// 1 or 2.
					if (i + 1 == listTypeOriginal.size()
							|| !(listTypeOriginal.get(i + 1) == 2 || listTypeOriginal.get(i + 1) == 1)) {
						// add no data item
						if (found && !nodataInserted) {
							nodataInserted = true;
							listType.add(6);
							listData.add("");
						}
					}
				} else {
					listType.add(listTypeOriginal.get(i));
					listData.add(listDataOriginal.get(i));
				}
			}

			// 품절 상품을 제외한 경우, 제외된 품절 옵션 개수를 표시한다.
			if(!showsoldoutItem && showSoldoutMessage) {
				// soldoutCount includes sold-out items whether or not their names matched the
				// keyword.
				Toast.makeText(Intro.instance, soldoutCount
						+"개의 품절 옵션이 제외되었습니다.", Toast.LENGTH_LONG).show();
			}

			// Calls the base method on purpose: this class's notifyDataSetChanged runs
			// constructData, which calls search again, so using it here would loop forever.
			super.notifyDataSetChanged();
		} catch (Exception e) {
			// Any failure is only logged, which can leave the visible lists partly rebuilt.
			Trace.e("ProductOptionSelectAdapter", e);
		}
	}



	/**
	 * Static, so the last typed keyword is shared by every instance and survives header rebuilds.
	 */
	static public String lastSearchkeyword = "";
	/**
	 * Static and true by default; the header toggle and row rebuilds read and write it.
	 */
	static public boolean lastShouldShowSoldOut = true;
	/**
	 * Lower-cased keyword passed to setSpanableText when rows are bound.
	 */
	String searchKeyword = "";
	/**
	 * A single span object, reused for every highlighted row.
	 */
	ForegroundColorSpan mSearchWordColorSpan = new ForegroundColorSpan(Color.parseColor("#4957e3"));
	/**
	 * Same highlighting with no bracketed prefix; text1 is the display text and text2 the keyword.
	 */
	public void setSpanableText(String text1, String text2, TextView tv1) {
		setSpanableText(null, text1, text2, tv1);
	}

	/**
	 * Finds the first case-insensitive occurrence of text2 in text1 and colours it, shifting by
	 * the "[text0] " prefix length. Example: text0 "A", text1 "Red Shirt", text2 "shirt": the
	 * prefix "[A] " has length 4, the match covers 4–9, so 8–13 is coloured. An empty keyword
	 * gives end 0, so plain text is set.
	 */
	public void setSpanableText(String text0, String text1, String text2, TextView tv1) {
		try {
			int startSpan = text1.toLowerCase(Locale.KOREAN).indexOf(text2.toLowerCase(Locale.KOREAN));
			int endSpan = startSpan + text2.length();
			String text0_prefix = "";
			if (text0 != null && !text0.equals(""))
				text0_prefix = "[" + text0 + "] ";
			if (startSpan >= 0 && endSpan <= text1.length() && endSpan > 0) {
				SpannableStringBuilder sp = new SpannableStringBuilder(text0_prefix + text1);
				sp.setSpan(mSearchWordColorSpan, text0_prefix.length() + startSpan, text0_prefix.length() + endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv1.setText(sp);
			} else tv1.setText(text0_prefix + text1);
		} catch (Exception e) {
			Trace.e("ProductOptionSelectAdapter", e);
		}
	}

	/**
	 * Counts visible rows only, after filtering.
	 */
	@Override
	public int getCount() {
		return listType.size();
	}

	/**
	 * Must stay above the largest raw type code returned by getItemViewType, because ListView
	 * requires type values below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 100;
	}

	@Override
	public int getItemViewType(int position) {
		return listType.get(position);
	}

	/**
	 * Returns the row type code, not the row object; row data comes from getListData.
	 */
	@Override
	public Object getItem(int position) {
		return listType.get(position);
	}

	/**
	 * Positions shift whenever search refilters, so ids are not stable across filters.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled views are reused per type. Each click listener is attached once at inflation and
	 * reads the row position from a tag, so every bind must reset that tag before the listener can
	 * target the right row. Any exception is logged and, when nothing was inflated, an empty
	 * fallback layout is returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			switch (getItemViewType(position)) {
				// 상품추가형(추가옵션) 타입(상품) UI
				case 1:
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.category_option_row_type_1, null);
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									// Only products with positive stock are forwarded; taps on
									// sold-out products are ignored.
									int pp = Integer.parseInt(v.getTag().toString());
									JSONObject json = (JSONObject) listData.get(pp);
									if (json.optLong("stckQty") > 0)
										onCellClickListener.onClick(1, -1, pp, json);
								} catch (Exception e) {
									Trace.e("ProductOptionSelectAdapter", e);
								}
							}
						});
					}
					// Updated on each bind so the recycled view's listener targets the row now
					// shown.
					convertView.setTag(position);
					JSONObject data = (JSONObject) listData.get(position);
					long addCompPrc = data.optLong("addCompPrc");
					setSpanableText(data.optString("prdNm"), searchKeyword, (TextView)convertView.findViewById(R.id.text));
					TextView label = ((TextView) convertView.findViewById(R.id.text));
					TextView textPrice = ((TextView) convertView.findViewById(R.id.text2));
					TextView textSoldout = ((TextView) convertView.findViewById(R.id.background_soldout_overlay_text));

					// The price shown is addCompPrc as is. Selected products win over sold-out
					// styling, and "품절" appears only for the last group's products (IS_LEAF).
					long finalPrice = addCompPrc;

					// 추가 금액 표시
					if ("Y".equals(data.optString("selected"))) {
						label.setTextColor(Color.parseColor("#5460de"));
						textPrice.setText(CellCreator.commaInEvery3Digit(Long.toString(finalPrice)) + "원");
					} else if (data.optLong("stckQty") == 0 && "Y".equals(data.optString("IS_LEAF"))) {
						label.setTextColor(Color.parseColor("#999999"));
						textPrice.setTextColor(Color.parseColor("#999999"));
						textPrice.setText("품절");
					} else {
						label.setTextColor(Color.parseColor("#333333"));
						textPrice.setTextColor(Color.parseColor("#1f1f1f"));
						textPrice.setText(CellCreator.commaInEvery3Digit(Long.toString(finalPrice)) + "원");
					}
					// Reset first because a recycled view may still show the previous row's
					// near-sellout overlay.
					textSoldout.setVisibility(View.GONE);
					if ("Y".equals(data.optString("impdSoldoutYn"))) {
						textSoldout.setVisibility(View.VISIBLE);
						textSoldout.setText("매진임박(" + data.optLong("stckQty") + "개)");
					} // soldout

					// 추가상품 기 선택 처리
					if ("Y".equals(data.optString("selected")))
						convertView.findViewById(R.id.btn_select).setSelected(true);
					else convertView.findViewById(R.id.btn_select).setSelected(false);
					// The select button's state mirrors the JSON selected flag on each bind.
					break;

				// 일반 옵션 항목 UI
				case 2:
					// Regular option item; tapping forwards the item unless its stock is exactly
					// zero.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.category_option_row_type_3, null);
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									int pp = Integer.parseInt(v.getTag().toString());
									JSONObject json = (JSONObject) listData.get(pp);
									// Any non-zero stckQty passes, including a missing stock value
									// read as 0 only when it is absent.
									if (json.optLong("stckQty") != 0)
										onCellClickListener.onClick(2, -1, pp, json);
								} catch (Exception e) {
									Trace.e("ProductOptionSelectAdapter", e);
								}
							}
						});
					}
					convertView.setTag(position);
					data = (JSONObject) listData.get(position);
					long addPrc = data.optLong("addPrc");
					// The optionLabel, when present, is shown as a bracketed prefix before the
					// highlighted name.
					setSpanableText(data.optString("optionLabel"), data.optString("dtlOptNm"), searchKeyword, (TextView)convertView.findViewById(R.id.text));
					label = ((TextView) convertView.findViewById(R.id.text));
					textPrice = ((TextView) convertView.findViewById(R.id.text2));
					textSoldout = ((TextView) convertView.findViewById(R.id.background_soldout_overlay_text));

					// Commas are stripped from finalDscPrc before parsing, e.g. "12,900" gives 12900.
					long originalPrice = Long.parseLong(productData.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",", ""));
					// Example: finalDscPrc "12,900" plus addPrc 1000 gives 13900, shown as
					// 13,900원.
					finalPrice = originalPrice + addPrc;
					// Reset for the recycled view before the branches decide whether to show the
					// overlay.
					textSoldout.setVisibility(View.GONE);

					// 문구 표시
					if ("Y".equals(data.optString("IS_FIRST")) || "Y".equals(data.optString("IS_LEAF"))) {
						// Prices appear only for items in the first or last group. Middle groups
						// show just "품절" or nothing. First-group items show a min~max range, for
						// example base 10000 with min 0 and max 2000 gives "10,000 ~ 12,000원".
						// Last-group items show the bold final price and the near-sellout overlay.
						if(!"Y".equals(data.optString("IS_LEAF")) ){
							if (data.optLong("stckQty") == 0) {
								textPrice.setTextColor(Color.parseColor("#888888"));
								textPrice.setText("품절");
								textPrice.setTypeface(Typeface.DEFAULT);
								textPrice.setVisibility(View.VISIBLE);
							} else {
								String displayText = "";
								long minAddPrc = data.optLong("minAddPrc", 0);
								long maxAddPrc = data.optLong("maxAddPrc", 0);

								// Equal bounds, including both absent, show one price: base plus
								// maxAddPrc when that key exists, otherwise plus addPrc.
								if(minAddPrc == maxAddPrc){
									textPrice.setText(
											CellCreator.commaInEvery3Digit(Long.toString(originalPrice + (data.has("maxAddPrc") ? maxAddPrc : addPrc))) +
													"원");
									textPrice.setTypeface(Typeface.DEFAULT);
									textPrice.setTextColor(Color.parseColor("#888888"));
									textPrice.setVisibility(View.VISIBLE);
								}else{
									displayText = CellCreator.commaInEvery3Digit(Long.toString(minAddPrc + originalPrice)) +
											" ~ " +
											CellCreator.commaInEvery3Digit(Long.toString(
													maxAddPrc + originalPrice)) + "원";
									textPrice.setText(displayText);
									textPrice.setTypeface(Typeface.DEFAULT);
									textPrice.setTextColor(Color.parseColor("#888888"));
									textPrice.setVisibility(View.VISIBLE);
								}
							}
						}else{
							if (data.optLong("stckQty") == 0) {
								textPrice.setText("품절");
								textPrice.setTextColor(Color.parseColor("#888888"));
								textPrice.setTypeface(Typeface.DEFAULT);
								textPrice.setVisibility(View.VISIBLE);
							} else {
								textPrice.setText(CellCreator.commaInEvery3Digit(Long.toString(finalPrice)) + "원");
								textPrice.setTypeface(null, Typeface.BOLD);
								textPrice.setTextColor(Color.parseColor("#1f1f1f"));
								textPrice.setVisibility(View.VISIBLE);
								if ("Y".equals(data.optString("impdSoldoutYn"))) {
									textSoldout.setVisibility(View.VISIBLE);
									textSoldout.setText("매진임박(" + data.optLong("stckQty") + "개)");
								} // soldout
							}
						}
						// Label colour for first and last groups: grey when sold out, accent when
						// selected, otherwise the default.
						if (data.optLong("stckQty") == 0) {
							label.setTextColor(Color.parseColor("#888888"));
						} else if ("Y".equals(data.optString("selected"))) {
							label.setTextColor(Color.parseColor("#5460de"));
						} else {
							label.setTextColor(Color.parseColor("#333333"));
						}
					} else {
						// Middle groups hide the price unless the item is sold out.
						if (data.optLong("stckQty") == 0) {
							textPrice.setTextColor(Color.parseColor("#888888"));
							textPrice.setText("품절");
							textPrice.setTypeface(Typeface.DEFAULT);
							textPrice.setVisibility(View.VISIBLE);
						} else {
							textPrice.setText("");
							textPrice.setVisibility(View.GONE);
							label.setTextColor(Color.parseColor("#333333"));
							textPrice.setTextColor(Color.parseColor("#888888"));
							textPrice.setTypeface(Typeface.DEFAULT);
						}
						// This choice overrides the default colour set just above, so selected
						// middle-group items use the accent colour.
						if ("Y".equals(data.optString("selected"))) {
							label.setTextColor(Color.parseColor("#5460de"));
						} else {
							label.setTextColor(Color.parseColor("#333333"));
						}
					}
					// Kept in sync with the JSON on every bind, since the view may be recycled
					// from a selected row.
					if ("Y".equals(data.optString("selected")))
						convertView.findViewById(R.id.btn_select).setSelected(true);
					else convertView.findViewById(R.id.btn_select).setSelected(false);
					// 옵션 이미지
					if (data.has("optionImg") && !"".equals(data.optString("optionImg"))) {
						// Shows a placeholder until the shared Volley image loader delivers
						// optionImg; rows without an image hide the view.
						NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.img_optionImg);
						image.setDefaultImageResId(R.drawable.noimg_75);
						image.setVisibility(View.VISIBLE);
						image.setImageUrl(data.optString("optionImg"), VolleyInstance.getInstance().getImageLoader());
					} else
						convertView.findViewById(R.id.img_optionImg).setVisibility(View.GONE);
					break;

				// 검색
				case 4:
					// Inflated without any binding; the search header is built in constructData
					// instead.
					if (convertView == null)
						convertView = LayoutInflater.from(context).inflate(R.layout.option_drawer_search, null);
					break;

				// no-data
				case 6:
					// Placeholder row inserted by search when no item matched.
					if (convertView == null)
						convertView = LayoutInflater.from(context).inflate(R.layout.option_drawer_search_nodata, null);
					break;

				// 텍스트 행 (타입 5)
				case 5:
					// Text row whose listData entry is a String shown as is.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.category_option_type_drawer_cell_0, null);
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									int pp = Integer.parseInt(v.getTag().toString());
									onCellClickListener.onClick(5, -1, pp, (JSONObject) listData.get(pp));
								} catch (Exception e) {
									Trace.e("ProductOptionSelectAdapter", e);
								}
							}
						});
					}
					((TextView) convertView.findViewById(R.id.text)).setText((String) listData.get(position));
					break;

				// 입력형 행
				case 8:
					// Tapping the field opens the app's own keypad through KeyPadManager instead
					// of editing in place. Each touch re-binds the shared confirm button in the
					// Intro activity, so only the row touched last is confirmed. Returning true
					// consumes the touch so the EditText does not handle it itself.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.category_option_row_type_8, null);
						final View fconvertView = convertView;

						EditText type8_et = ((EditText) convertView.findViewById(R.id.et_8));
						type8_et.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(final View vEditText, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									// Position is read from the tag at touch time, so a recycled
									// row writes to the row it currently shows.
									final int position = (Integer) vEditText.getTag();
									final EditText et_8 = ((EditText) fconvertView.findViewById(R.id.et_8));
									KeyPadManager.getInstance().showInputView(et_8, KeyPadManager.MODE_INPUT.ADD_PRODUCT, 0);
									// input option keypad confirm
									final Button btnInputConfirm = (Button) Intro.instance.findViewById(R.id.btn_option_confirm);
									btnInputConfirm.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											GAOnClickListener.onClick(v);
											try {
												// hide keyboard
												KeyPadManager.getInstance().hideInputView();
												EditText option_keypad_edit = ((EditText) Intro.instance.findViewById(R.id.edit_option_input));
												JSONObject json = (JSONObject) listData.get(position);
												// Stores the trimmed keypad text in the row JSON,
												// which onClickComplete later collects; the field
												// itself shows the untrimmed text.
												json.put("inputText", option_keypad_edit.getText().toString().trim());
												((EditText)vEditText).setText(option_keypad_edit.getText().toString());
												onCellClickListener.onClick(8, v.getId(),position, (JSONObject) listData.get(position));
											} catch (Exception e) {
												Trace.e("ProductOptionSelectAdapter", e);
											}
										}
									});
								}
								return true;
							}
						});
						// Its tag is the row's EditText, whose own tag is the position, both set
						// on every bind.
						convertView.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								GAOnClickListener.onClick(view);
								try {
									((EditText) view.getTag()).setText("");
									JSONObject json = (JSONObject) listData.get((Integer) ((EditText) view.getTag()).getTag());
									json.put("inputText", "");
								} catch (Exception e) {
									Trace.e(e);
								}
							}
						});
					}
					convertView.findViewById(R.id.et_8).setTag(position);
					JSONObject type8Data = (JSONObject) listData.get(position);
					((TextView) convertView.findViewById(R.id.text)).setText(type8Data.optString("optItemNm"));
					((EditText) convertView.findViewById(R.id.et_8)).setHint("입력해주세요");
					((EditText) convertView.findViewById(R.id.et_8)).setText(type8Data.optString("inputText"));
					convertView.findViewById(R.id.btnDelete).setTag(convertView.findViewById(R.id.et_8));
					break;

				// 계산형 행
				case 9:
					// Calc row with two numeric fields and a computed total. Each field opens the
					// calc keypad and checks range and step before storing its value.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.category_option_row_type_9, null);
						final View fconvertView = convertView;
						EditText cal1_et = ((EditText) convertView.findViewById(R.id.et_cal1));
						EditText cal2_et = ((EditText) convertView.findViewById(R.id.et_cal2));
						TextView cal3_et = ((TextView) convertView.findViewById(R.id.et_cal3));

						cal1_et.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(final View vEditText, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									// Position comes from the tag set at bind time.
									final int position = (Integer) vEditText.getTag();
									final EditText et_cal1 = ((EditText) fconvertView.findViewById(R.id.et_cal1));
									KeyPadManager.getInstance().showInputView(et_cal1, KeyPadManager.MODE_INPUT.CAL_OPTION, 0);
									// input option keypad confirm
									final Button btnInputConfirm = (Button) Intro.instance.findViewById(R.id.btn_option_confirm);
									final OnClickListener onClick = new OnClickListener() {
										@Override
										public void onClick(View v) {
											GAOnClickListener.onClick(v);
											try {
												// hide keyboard
												KeyPadManager.getInstance().hideInputView();
												EditText option_keypad_edit = ((EditText) Intro.instance.findViewById(R.id.edit_option_input));
												JSONObject json = (JSONObject) listData.get(position);
												JSONObject calcOptInfo = json.optJSONObject("calcOptInfo");
												// 입력한 수치 가져오기
												JSONArray list = calcOptInfo.optJSONArray("list");		// 0:x, 1:y
												// 입력한 수치의 범위값을 구한다.
												long param1Min = list.optJSONObject(0).optLong("calcOptMinVal");
												long param1Max = list.optJSONObject(0).optLong("calcOptMaxVal");

												// 계산형 옵션의 증가 단위 값을 구한다.
												long param1Unit = json.optJSONObject("calcOptInfo").optLong("calcOptSelUnit");

												// A non-numeric entry throws here, which is caught
												// and logged, so nothing is stored. Example: min
												// 100, max 1000, step 10: 1100 fails the range
												// check, 105 fails the step check, 250 is stored.
												long param1ET = Long.parseLong(option_keypad_edit.getText().toString().trim());

												// 입력값의 범위와 단위를 검사한다.
												if (param1ET < param1Min || param1Max < param1ET) {
													AlertUtil alert = new AlertUtil(context, param1Min + "부터 " + param1Max + "까지 입력가능합니다.");
													alert.show(Intro.instance);
												} else if((param1ET % param1Unit) != 0 ){
													AlertUtil alert = new AlertUtil(context, param1Unit + "의 배수만 입력가능합니다.");
													alert.show(Intro.instance);
												}else{
													// The value is stored first, but the total is
													// recomputed only once the other field shows text,
													// since getCalResult needs both numbers.
													list.optJSONObject(0).put("calText", option_keypad_edit.getText().toString().trim());

													if (cal2_et.getText().toString().length() > 0) {
														// 입력이 모두 된 경우에만 계산 결과를 구한다.
														calcOptInfo.put("calResult", "" + getCalResult(json));
														cal3_et.setText(CellCreator.commaInEvery3Digit(calcOptInfo.optString("calResult")) + "원");
													}

													((EditText) vEditText).setText(option_keypad_edit.getText().toString());
												}
											} catch (Exception e) {
												Trace.e("ProductOptionSelectAdapter", e);
											}
										}
									};
									// The confirm button and the keypad field's DONE action run
									// the same handler.
									btnInputConfirm.setOnClickListener(onClick);
									(((CustomEditText) Intro.instance.findViewById(R.id.edit_option_input))).setOnEditorActionListener(new EditText.OnEditorActionListener() {
										@Override
										public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
											if (actionId == EditorInfo.IME_ACTION_DONE) {
												onClick.onClick(btnInputConfirm);
												return true;
											}
											return false;
										}
									});

								}
								return true;
							}
						});

						// Second field: checked against the second list entry's range but the same
						// calcOptSelUnit step as the first.
						cal2_et.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(final View vEditText, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									final int position = (Integer) vEditText.getTag();
									final EditText et_cal2 = ((EditText) fconvertView.findViewById(R.id.et_cal2));
									KeyPadManager.getInstance().showInputView(et_cal2, KeyPadManager.MODE_INPUT.CAL_OPTION, 0);
									// input option keypad confirm
									final Button btnInputConfirm = (Button) Intro.instance.findViewById(R.id.btn_option_confirm);
									final OnClickListener onClick = new OnClickListener() {
										@Override
										public void onClick(View v) {
											GAOnClickListener.onClick(v);
											try {
												// hide keyboard
												KeyPadManager.getInstance().hideInputView();
												EditText option_keypad_edit = ((EditText) Intro.instance.findViewById(R.id.edit_option_input));
												JSONObject json = (JSONObject) listData.get(position);
												JSONObject calcOptInfo = json.optJSONObject("calcOptInfo");

												// 입력한 수치 가져오기
												JSONArray list = calcOptInfo.optJSONArray("list");		// 0:x, 1:y
												// 입력한 수치의 범위값을 구한다.
												long param1Min = list.optJSONObject(0).optLong("calcOptMinVal");
												long param1Max = list.optJSONObject(0).optLong("calcOptMaxVal");

												// Only the second entry's bounds matter here; the
												// first entry's bounds are read but not checked.
												long param2Min = list.optJSONObject(1).optLong("calcOptMinVal");
												long param2Max = list.optJSONObject(1).optLong("calcOptMaxVal");

												// 계산형 옵션의 증가 단위 값을 구한다.
												long param2Unit = json.optJSONObject("calcOptInfo").optLong("calcOptSelUnit");
												long param2ET = Long.parseLong(option_keypad_edit.getText().toString().trim());

												// 입력값의 범위와 단위를 검사한다.
												if (param2ET < param2Min || param2Max < param2ET) {
													AlertUtil alert = new AlertUtil(context, param2Min + "부터 " + param2Max + "까지 입력가능합니다.");
													alert.show(Intro.instance);
												} else {
													if((param2ET % param2Unit) != 0 ){
														AlertUtil alert = new AlertUtil(context, param2Unit + "의 배수만 입력가능합니다.");
														alert.show(Intro.instance);
													} else{
														// Stored as the keypad text trimmed, the form
														// getCalResult parses.
														list.optJSONObject(1).put("calText", option_keypad_edit.getText().toString().trim());

														if (cal1_et.getText().toString().length() > 0) {
															// 입력이 모두 된 경우에만 계산 결과를 구한다.
															calcOptInfo.put("calResult", "" + getCalResult(json));
															cal3_et.setText(CellCreator.commaInEvery3Digit(calcOptInfo.optString("calResult")) + "원");
														}

														((EditText) vEditText).setText(option_keypad_edit.getText().toString());
													}
												}
											} catch (Exception e) {
												Trace.e("ProductOptionSelectAdapter", e);
											}
										}
									};
									btnInputConfirm.setOnClickListener(onClick);
									((CustomEditText) Intro.instance.findViewById(R.id.edit_option_input)).setOnEditorActionListener(new EditText.OnEditorActionListener() {
										@Override
										public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
											if (actionId == EditorInfo.IME_ACTION_DONE) {
												onClick.onClick(btnInputConfirm);
												return true;
											}
											return false;
										}
									});
								}
								return true;
							}
						});

						// The row's own OK runs the same validation and submission as the header
						// cancel button.
						convertView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								GAOnClickListener.onClick(view);
								try {
									onClickComplete(view);
								} catch (Exception e) {
									Trace.e(e);
								}
							}
						});
					}
					// Both fields carry the position so their touch handlers find this row's JSON.
					convertView.findViewById(R.id.et_cal1).setTag(position);
					convertView.findViewById(R.id.et_cal2).setTag(position);

					JSONObject calItem = (JSONObject) listData.get(position);
					JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
					// 단위
					String unit = calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");
					JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
					// Hints show the minimum allowed values, which match the seeded values when
					// nothing was entered before.
					long param1Min = list.optJSONObject(0).optLong("calcOptMinVal");
					long param2Min = list.optJSONObject(1).optLong("calcOptMinVal");
					((EditText)convertView.findViewById(R.id.et_cal1)).setHint(Long.toString(param1Min));
					((EditText)convertView.findViewById(R.id.et_cal2)).setHint(Long.toString(param2Min));


					((TextView) convertView.findViewById(R.id.cal1_name)).setText(list.optJSONObject(0).optString("optionNm") + " " + unit);
					((TextView) convertView.findViewById(R.id.cal2_name)).setText(list.optJSONObject(1).optString("optionNm") + " " + unit);

					((EditText) convertView.findViewById(R.id.et_cal1)).setText(list.optJSONObject(0).optString("calText"));
					((EditText) convertView.findViewById(R.id.et_cal2)).setText(list.optJSONObject(1).optString("calText"));

					// A row whose total was never computed shows 0원.
					if (calcOptInfo.has("calResult")) {
						((TextView) convertView.findViewById(R.id.et_cal3)).setText(CellCreator.commaInEvery3Digit(calcOptInfo.optString("calResult")) + "원");
					} else {
						((TextView) convertView.findViewById(R.id.et_cal3)).setText("0원");
					}
					break;

				// 옵션 상위 행
				case 3:
					// Group header: shows the group name, the selected item's name and an open or
					// closed icon. Tapping reports type 3 with its JSON to the listener.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.category_option_row_type_2, null);
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									int pp = Integer.parseInt(v.getTag().toString());
									onCellClickListener.onClick(3, -1, pp, (JSONObject) listData.get(pp));
								} catch (Exception e) {
									Trace.e("ProductOptionSelectAdapter", e);
								}
							}
						});
					}

					// 옵션명
					data = (JSONObject) listData.get(position);
					convertView.setTag(position);
					((TextView) convertView.findViewById(R.id.text)).setText(data.optString("optItemNm"));
					((TextView) convertView.findViewById(R.id.text2)).setText(data.optString("selectedOptionName"));
					// isClosed "Y" picks the closed icon and a light divider; any other value
					// shows the open look.
					if ("Y".equals(data.optString("isClosed"))) {
						((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(R.drawable.ico_closed);
						convertView.findViewById(R.id.bottom_line).setBackgroundColor(Color.parseColor("#ededed"));
					} else {
						((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(R.drawable.ico_open);
						convertView.findViewById(R.id.bottom_line).setBackgroundColor(Color.parseColor("#555555"));
					}
					break;

				// 추가옵션(상위옵션) 타입
				case 7:
					// Add-on group header using the same layout as type 3, but titled from
					// addPrdGrpNm and reported as type 7.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.category_option_row_type_2, null);
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									int pp = Integer.parseInt(v.getTag().toString());
									onCellClickListener.onClick(7, -1, pp, (JSONObject) listData.get(pp));
								} catch (Exception e) {
									Trace.e("ProductOptionSelectAdapter", e);
								}
							}
						});
					}

					data = (JSONObject) listData.get(position);
					convertView.setTag(position);
					((TextView) convertView.findViewById(R.id.text)).setText(data.optString("addPrdGrpNm"));
					((TextView) convertView.findViewById(R.id.text2)).setText(data.optString("selectedOptionName"));
					if ("Y".equals(data.optString("isClosed"))) {
						((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(R.drawable.ico_closed);
						convertView.findViewById(R.id.bottom_line).setBackgroundColor(Color.parseColor("#ededed"));
					} else {
						((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(R.drawable.ico_open);
						convertView.findViewById(R.id.bottom_line).setBackgroundColor(Color.parseColor("#555555"));
					}
					break;

				// Any other type keeps convertView as passed, which may be null.
				default:
					break;
			}
		} catch (Exception e) {
			// Ensures a non-null view is returned when binding failed before any inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_none, null);
			}
			Trace.e(e);
		}
		return convertView;
	}

	/**
	 * Sets the Intro activity window to keep the soft keyboard hidden and pan, hides the keyboard
	 * for the view's window and clears the view's focus. A null view or a view without a context
	 * does nothing.
	 */
	public void closeOptionSearchKeyboard(View view) {
		if (view == null) return;
		try {
			final Context context = view.getContext();
			if (context != null) {
				Intro.instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				view.clearFocus();
			}
		} catch (Exception e) {
			Trace.e("ProductOptionSelectAdapter", e);
		}
	}

}
