/*
 * Backs a product option picker list whose rows are built from JSON according to popupType: option
 * groups with their items (0), add-product groups with their items (1), free-text inputs (2) or
 * two-field calculated options (3). constructData turns the JSON into two parallel lists of row
 * type codes and row objects, rebuilds the header views inside headerContainer, snapshots both
 * lists as the unfiltered originals and then calls search, which refills the visible lists from
 * that snapshot by keyword and stock. getView inflates one layout per type code, writes user edits
 * such as keypad entries back into the same JSON objects and reports clicks to the
 * OnCellClickListener. The search keyword and the sold-out filter live in static fields, so they
 * carry over to later rebuilds and to new adapter instances until cleared.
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

import com.android.volley.toolbox.ImageLoader;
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
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.CustomEditText;

/**
 * Row type codes used throughout: 1 add-product item, 2 option item, 3 option group header, 4
 * search bar, 6 no-result row, 7 add-product group header, 8 text input, 9 calculated option.
 */
public class ProductOptionSelectAdapterC extends BaseAdapter {
	/**
	 * Chooses which JSON arrays constructData reads and which header buttons show; only setData
	 * changes it.
	 */
	int popupType = 0;

	/**
	 * Parallel to listData: index i of both lists describes row i, and getCount, getItemViewType
	 * and getView all read them together.
	 */
	List<Integer> listType = new ArrayList<Integer>();
	List<Object> listData = new ArrayList<Object>();
	Context context;
	JSONObject data;
	JSONObject productData;
	LinearLayout headerContainer;
	
	/**
	 * Unfiltered copies filled at the end of constructData; search reads only these, so a narrowed
	 * filter can be widened again without rebuilding from JSON.
	 */
	List<Integer> listTypeOriginal = new ArrayList<Integer>();
	List<Object> listDataOriginal = new ArrayList<Object>();
	ProductOptionDrawer.OnCellClickListener onCellClickListener;
	ProductOptionDrawer drawer;
	/**
	 * Lowercased keyword of the last search that reached an item row; getView passes it to
	 * setSpanableText to color the match in each item name.
	 */
	String searchKeyword = "";
	/**
	 * Static, so the keyword typed in one adapter is restored into the search field and reapplied
	 * by the next constructData, even in a new instance.
	 */
	static public String lastSearchkeyword = "";
	/**
	 * True keeps sold-out rows in the list; the sold-out header toggle sets it false while
	 * selected.
	 */
	static public boolean lastShouldShowSoldOut = true;
	/**
	 * Row of an earlier choice whose inputText or calText arrays prefill popupType 2 and 3;
	 * onClickComplete writes a new inputText array back into this same object.
	 */
	JSONObject selectedOptionRowData=null;
	/**
	 * One span instance reused for every highlight; setSpanableText attaches it to a fresh builder
	 * on each call.
	 */
	ForegroundColorSpan mSearchWordColorSpan = new ForegroundColorSpan(Color.parseColor("#4957e3"));

	public ProductOptionSelectAdapterC(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the live list, not a copy, so its contents change whenever search refilters.
	 */
	public List<Integer> getListType(){
		return listType;
	}
	
	public List<Object> getListData(){
		return listData;
	}

	/**
	 * Passes a null selectedOptionRowData; constructData dereferences that value for popupType 2
	 * and 3 without a null check, so those types go through the seven-argument overload.
	 */
	public void setData(JSONObject data, JSONObject productData, ProductOptionDrawer.OnCellClickListener listener, final LinearLayout headerContainer, ProductOptionDrawer drawer, int popupType) throws JSONException {	
		setData(data, productData, listener, headerContainer, drawer, popupType, null);
	}
	
	/**
	 * Stores every input before building, because constructData reads all of them; headerContainer
	 * must be non-null since constructData empties and refills it.
	 */
	public void setData(JSONObject data, JSONObject productData, ProductOptionDrawer.OnCellClickListener listener, final LinearLayout headerContainer, ProductOptionDrawer drawer, int popupType, JSONObject selectedOptionRowData) throws JSONException {	
		this.data = data;
		this.productData = productData;
		this.onCellClickListener = listener;
		this.drawer = drawer;
		this.headerContainer = headerContainer;
		this.popupType = popupType;
		this.selectedOptionRowData = selectedOptionRowData;

		constructData();
	}

	/**
	 * Any outside refresh reruns constructData, so changes made to the JSON objects, such as
	 * isClosed or selected flags, show up in the rows; a failure is logged and the list still
	 * redraws with whatever rows were built.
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
	
	/**
	 * Returns (value1 × value2 − min0 × min1) × unit price, truncated to a whole number and then
	 * rounded to the nearest 10, as a decimal string.
	 */
	public String getCalResult(JSONObject calItem){
		JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
		// Expects list to hold two entries whose calText and calcOptMinVal parse as numbers;
		// Double.parseDouble throws on an empty or non-numeric string and the exception passes to
		// the caller.
		JSONArray list = calcOptInfo.optJSONArray("list");
		
		double calcOptUnitPrc = Double.parseDouble(calcOptInfo.optString("calcOptUnitPrc"));
		double value1 = Double.parseDouble(list.optJSONObject(0).optString("calText"));
		double value2 = Double.parseDouble(list.optJSONObject(1).optString("calText"));
		
		double calcOptMinVal0 = Double.parseDouble(list.optJSONObject(0).optString("calcOptMinVal"));
		double calcOptMinVal1 = Double.parseDouble(list.optJSONObject(1).optString("calcOptMinVal"));

		// Example: values 35 and 47, minimums 10 and 10, unit price 3 give 35×47×3 − 10×10×3 =
		// 4935 − 300 = 4635; the long cast drops any fraction first.
		long temp = (long)(value1 * value2 * calcOptUnitPrc - (calcOptMinVal0 * calcOptMinVal1) * calcOptUnitPrc);

		// Dividing by 10d keeps the fraction so Math.round rounds half up: 4635 becomes 463.5,
		// rounds to 464 and returns 4640.
		long tempResult = Math.round(temp/10d)*10;
		return Long.toString(tempResult);		
	}

	/**
	 * Clears rows and snapshots first because notifyDataSetChanged reruns this method; the
	 * original lists are refilled only after all rows are added.
	 */
	public void constructData() throws JSONException {
		listType.clear();
		listData.clear();
		listTypeOriginal.clear();
		listDataOriginal.clear();
		// Reset so stale highlights vanish; the closing search call sets it again once it reaches
		// an item row.
		searchKeyword = "";

		boolean shouldShowSearchPart=false;
		
		// Removes the previous header and search bar so each rebuild does not stack another copy
		// in the container.
		headerContainer.removeAllViews();
		String caption1="";
		// Calculated popup: each calList entry becomes a type 9 row.
		if(popupType==3) {
			caption1 = "\uc635\uc158(\uacc4\uc0b0\ud615)\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694";
			JSONArray calList = data.optJSONArray("calList");
			for(int i=0;i<calList.length();i++){
				listType.add(9);
				listData.add(calList.optJSONObject(i));
			}

			// Earlier entries come from selectedOptionRowData; when there are none, each item is
			// seeded with its two minimum values, so its starting result is 0 (minimums 10 and 20
			// at price p give 10×20×p − 10×20×p).
			JSONArray optionInSelectedOptionRowData = selectedOptionRowData.optJSONArray("calText");
			
			for(int i=0;i<calList.length();i++){
				if(optionInSelectedOptionRowData==null||optionInSelectedOptionRowData.length()==0){
					long calcOptMinVal0 = calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list").optJSONObject(0).optLong("calcOptMinVal");
					long calcOptMinVal1 = calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list").optJSONObject(1).optLong("calcOptMinVal");
					calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list").optJSONObject(0).put("calText",Long.toString(calcOptMinVal0));
					calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list").optJSONObject(1).put("calText",Long.toString(calcOptMinVal1));
					calList.optJSONObject(i).optJSONObject("calcOptInfo").put("calResult",getCalResult(calList.optJSONObject(i))+"");
				}
				else{
					JSONObject calItem = calList.optJSONObject(i);
					JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
					JSONArray list = calcOptInfo.optJSONArray("list");
					for(int j=0;j<optionInSelectedOptionRowData.length();j++){
						list.optJSONObject(j).put("calText", optionInSelectedOptionRowData.optString(j));
					}
					calItem.optJSONObject("calcOptInfo").put("calResult",getCalResult(calItem)+"");
				}

			}			
		}
		else if(popupType==2) {
			// Text-input popup: each inputList entry becomes a type 8 row, prefilled with the
			// earlier entry at the same index or with "" when there is none (optString(i) also
			// yields "" past the end of the array).
			caption1 = "\uc635\uc158\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694";
			
			JSONArray inputList = data.optJSONArray("inputList");
			for(int i=0;i<inputList.length();i++){
				listType.add(8);
				listData.add(inputList.optJSONObject(i));
			}
			
			JSONArray optionInSelectedOptionRowData = selectedOptionRowData.optJSONArray("inputText");
			for(int i=0;i<inputList.length();i++){
				if(optionInSelectedOptionRowData==null){
					inputList.optJSONObject(i).put("inputText","");							
				}else{
					inputList.optJSONObject(i).put("inputText",optionInSelectedOptionRowData.optString(i));
				}
			}
			
		} else if (popupType == 1) {
			// Add-product popup: each group becomes a type 7 header, followed by its items as type
			// 1 rows only while the group is open.
			JSONArray addPrdList = data.optJSONArray("addPrdList");
			
			for(int i=0;i<addPrdList.length();i++){
				// True only for the last group, so only that group's items get IS_LEAF; getView
				// greys out a sold-out type 1 row only when it carries IS_LEAF.
				boolean firstAdd = i+1>=addPrdList.length() ? true : false;
				JSONObject addPrd = addPrdList.optJSONObject(i);
				// selectedOptionName is cleared and then rebuilt from the items whose selected
				// flag is "Y"; with several such items, the last one wins.
				addPrd.remove("selectedOptionName");
				listType.add(7);
				listData.add(addPrd);
				JSONArray prdList = addPrd.optJSONArray("prdList");
				// A group with no isClosed value starts closed; the value is written into the JSON
				// itself, so later rebuilds keep whatever isClosed holds.
				if(!addPrd.has("isClosed")){
					addPrd.put("isClosed","Y");
				}

				boolean isClosed = "Y".equals(addPrd.optString("isClosed"));

				for(int j=0;prdList!=null&&j<prdList.length();j++){
					JSONObject prd = prdList.optJSONObject(j);
					if("Y".equals(prd.optString("selected"))){
						addPrd.put("selectedOptionName", prd.optString("prdNm"));
					}
					if(!isClosed){
						listType.add(1);
						listData.add(prd);
					}

					if(firstAdd){
						prd.put("IS_LEAF", "Y");
					}
				}
			}
		}
		else if(popupType==0) {	
			// Option popup: each group becomes a type 3 header; unlike add-product groups, a
			// missing isClosed counts as open because optString returns "".
			JSONArray optList = data.optJSONArray("optList");
			
			for(int i=0;i<optList.length();i++){
				// The first group's items get IS_FIRST and the last group's items get IS_LEAF;
				// with a single group every item gets both, which decides how getView shows
				// prices.
				boolean firstAdd = i==0 ? true : false;
				boolean leafAdd = i+1>=optList.length() ? true : false;
				JSONObject addPrd = optList.optJSONObject(i);
				addPrd.remove("selectedOptionName");
				listType.add(3);
				listData.add(addPrd);
				JSONArray optItemList = addPrd.optJSONArray("optItemList");
				boolean isClosed = "Y".equals(addPrd.optString("isClosed"));
				for(int j=0;optItemList!=null&&j<optItemList.length();j++){
					JSONObject prd = optItemList.optJSONObject(j);
					if("Y".equals(prd.optString("selected"))){
						addPrd.put("selectedOptionName", prd.optString("dtlOptNm"));
						// A closed group still lists its selected item below the header, so the
						// choice stays visible; an open group adds every item once through the
						// branch below.
						if(isClosed){
							listType.add(2);
							listData.add(prd);
						}
					}

					if(!isClosed){
						listType.add(2);
						listData.add(prd);
					}

					if(leafAdd){
						prd.put("IS_LEAF", "Y");
					}

					if(firstAdd) { //첫번째 옵션 그룹
						prd.put("IS_FIRST", "Y");
					}
				}
			}
			
			boolean isDateOption = "Y".equals(productData.optString("dateOptYn"));

			// The search bar is shown for option popups only, and not when productData marks date
			// options.
			shouldShowSearchPart = isDateOption ? false : true;
			
			JSONArray calList = data.optJSONArray("calList");
			// Only the first calList entry is used, shown as a new type 3 header object followed
			// by the entry as a type 9 row when open; the header is recreated on each rebuild and
			// copies isClosed from the entry (defaulting to "Y"), so the open state lives in the
			// entry.
			if(calList.length()>0){
				JSONObject selectedCal = calList.optJSONObject(0);
				
				listType.add(3);
				JSONObject calOption = new JSONObject();
				calOption.put("optItemNm",selectedCal.optString("optItemNm"));
				calOption.put("isClosed",selectedCal.optString("isClosed","Y"));
				calOption.put("selectedOptionName","");
				
				listData.add(calOption);
				
				boolean isClosed = "Y".equals(calOption.optString("isClosed"));
				if(!isClosed){
					listType.add(9);
					listData.add(selectedCal);
				}
				
			}
		}

		// Final copy so the listeners below can read whether the search bar exists and apply the
		// keyword only then.
		final boolean searchShown = shouldShowSearchPart;
		View header = LayoutInflater.from(context).inflate(R.layout.c_header_complete, null);
		((TextView)header.findViewById(R.id.text)).setText(caption1);
		if(StringUtils.isEmpty(caption1))
			header.findViewById(R.id.text).setVisibility(View.GONE);
		else
			header.findViewById(R.id.text).setVisibility(View.VISIBLE);
		
		// Sold-out toggle: selecting it hides sold-out rows (lastShouldShowSoldOut false),
		// refilters with a toast giving the hidden count, and reports code 0; deselecting shows
		// them again and reports code 1.
		header.findViewById(R.id.btnSoldOut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					boolean shouldShowSoldout = !v.isSelected() ? true : false;
					
					v.setSelected(shouldShowSoldout);
					
					if(v.isSelected()){
						lastShouldShowSoldOut = false;
						
						search(searchShown ? lastSearchkeyword : "", lastShouldShowSoldOut, true);
						onCellClickListener.onClick(0, 0, 0, null);
					}
					else{
						lastShouldShowSoldOut = true;
						
						search(searchShown ? lastSearchkeyword : "", lastShouldShowSoldOut, true);
						onCellClickListener.onClick(0, 1, 0, null);
					}
				}
				catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		
		// Both cancel buttons report code 2 to the listener and then call drawer.open().
		header.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					onCellClickListener.onClick(0, 2, 0, null);
					drawer.open();
				} catch (Exception e) {
					Trace.e("ProductOptionSelectAdapter", e);
				}
			}
		});
		
		header.findViewById(R.id.btnCancel2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					onCellClickListener.onClick(0, 2, 0, null);
					drawer.open();
				} catch (Exception e) {
					Trace.e("ProductOptionSelectAdapter", e);
				}
			}
		});

		// Runs onClickComplete before drawer.open(); when onClickComplete returns early after its
		// alert, drawer.open() still runs, and when it throws, the catch skips it.
		header.findViewById(R.id.btnComplete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					onClickComplete(v);
					drawer.open();
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});

		// Header buttons per mode: option popup with a calculated entry shows cancel only; plain
		// option popup shows cancel plus the sold-out toggle when any group is sold out; input and
		// calculated popups show complete and the second cancel; add-product popup shows cancel
		// only.
		View listView_divider = header.findViewById(R.id.listView_divider);

		if(popupType==0&&data.optJSONArray("calList").length()>0){
			header.findViewById(R.id.btnSoldOut).setVisibility(View.GONE);
			header.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
			header.findViewById(R.id.btnComplete).setVisibility(View.GONE);
			header.findViewById(R.id.btnCancel2).setVisibility(View.GONE);
		}
		else if(popupType==0){
			// HAS_SOLDOUT is cached in productData, so the optSoldOutYn scan runs only on the
			// first build for that productData and later rebuilds reuse the stored "Y" or "N".
			if(!productData.has("HAS_SOLDOUT")){
				boolean HAS_SOLDOUT = false;
				JSONArray optList = data.optJSONArray("optList");
				for(int i=0;i<optList.length();i++){
					JSONObject item = (JSONObject)optList.get(i);
					if("Y".equals(item.optString("optSoldOutYn"))){
						HAS_SOLDOUT = true;
						break;
					}
				}

				if(HAS_SOLDOUT){
					productData.put("HAS_SOLDOUT", "Y");
				}
				else{
					productData.put("HAS_SOLDOUT", "N");
				}
			}

			if("Y".equals(productData.optString("HAS_SOLDOUT"))){
				header.findViewById(R.id.btnSoldOut).setVisibility(View.VISIBLE);
			}
			else{
				header.findViewById(R.id.btnSoldOut).setVisibility(View.GONE);
			}

			header.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
			header.findViewById(R.id.btnComplete).setVisibility(View.GONE);
			header.findViewById(R.id.btnCancel2).setVisibility(View.GONE);
		}
		else{
			header.findViewById(R.id.btnSoldOut).setVisibility(View.GONE);

			if(popupType==2||popupType==3){
				header.findViewById(R.id.btnCancel).setVisibility(View.GONE);
				header.findViewById(R.id.btnComplete).setVisibility(View.VISIBLE);	
				header.findViewById(R.id.btnCancel2).setVisibility(View.VISIBLE);	
			}
			else{
				header.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);	
				header.findViewById(R.id.btnComplete).setVisibility(View.GONE);	
				header.findViewById(R.id.btnCancel2).setVisibility(View.GONE);	
			}
		}
		
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		headerContainer.addView(header, new ViewGroup.LayoutParams(-1, -2));

		// The search bar is added below the header, and the header's divider is hidden in that
		// case.
		if(shouldShowSearchPart){
			listView_divider.setVisibility(View.GONE);

			final View view1 = LayoutInflater.from(context).inflate(R.layout.c_searchbar_option, null);
			view1.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					closeOptionSearchKeyboard(view1.findViewById(R.id.search_bar));
				}
			});

			headerContainer.addView(view1, new ViewGroup.LayoutParams(-1, -2));

			final CustomEditText etkeyword = (CustomEditText) view1.findViewById(R.id.search_input);
			// The saved keyword is restored before the text watcher is attached, so this setText
			// does not trigger a search; the last step of constructData applies the keyword
			// instead.
			etkeyword.setText(lastSearchkeyword);

			final View btnDelete = view1.findViewById(R.id.button);
			if (lastSearchkeyword != null && !lastSearchkeyword.equals("")) {
				btnDelete.setVisibility(View.VISIBLE);
			} else {
				btnDelete.setVisibility(View.INVISIBLE);
			}
			// Emptying the field fires the text watcher, which stores "" and refilters.
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					if (etkeyword != null) {
						etkeyword.setText("");
					}
					closeOptionSearchKeyboard(view1.findViewById(R.id.search_bar));
				}
			});
			
			etkeyword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);		

			etkeyword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Every edit stores the keyword in the static field and refilters with the current
				// sold-out setting, without a toast.
				@Override
				public void afterTextChanged(Editable s) {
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
			
			etkeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done only clears focus; the focus listener then hides the keyboard and
					// restores the drawer height.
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

			// Back pressed while the keyboard is up clears focus, which runs the same
			// hide-and-restore path.
			etkeyword.setListener(new CustomEditText.CustomEditTextListener() {
				@Override
				public void onBackKeyPreIme(CustomEditText editText) {
					Trace.v("ProductOptionSelectAdapter", "onBackKeyPreIme");
					if(etkeyword!=null){
						etkeyword.clearFocus();
					}
				}
			});
			
			// While the field has focus the drawer is capped at screen height / 2.5 and restored
			// on blur: with a 2000 px screen the cap is 800, so a drawer open at 1200 shrinks to
			// 800 and returns to 1200 on blur if still opened. previousOpenDrawerHeight lives in
			// this listener instance, so it carries over between focus events.
			etkeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				int previousOpenDrawerHeight = -1;
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						if (hasFocus == false) {
							etkeyword.setCursorVisible(false);
							closeOptionSearchKeyboard(v);
							
							if(previousOpenDrawerHeight!=-1&&drawer.isOpened()){
								drawer.open(previousOpenDrawerHeight, 0);
							}
						} else {
							etkeyword.setCursorVisible(true);
							int newDrawerHeight = drawer.getOpeningHeight();
							int expectedDrawerHeight = (int) (FlexScreen.getInstance().getScreenHeight() / 2.5f);
							if(newDrawerHeight>expectedDrawerHeight){
								drawer.open(expectedDrawerHeight, 0);
								previousOpenDrawerHeight = newDrawerHeight;
							}
							else{
								previousOpenDrawerHeight = -1;
							}
						}
					} catch (Exception e) {
						Trace.e("ProductOptionSelectAdapter", e);
					}
				}
			});
		}

		// Snapshot taken after every row is built; from here on search derives the visible rows
		// only from these copies.
		listTypeOriginal.addAll(listType);
		listDataOriginal.addAll(listData);

		// Restores the toggle's selected look when an earlier session left sold-out rows hidden.
		if(header.findViewById(R.id.btnSoldOut).getVisibility() == View.VISIBLE&&lastShouldShowSoldOut == false){
			header.findViewById(R.id.btnSoldOut).setSelected(true);
		}

		// This re-applies the static keyword and sold-out filter, which persist across rebuilds
		// and adapter instances, where the search bar and the sold-out toggle show.
		search(searchShown ? lastSearchkeyword : "", lastShouldShowSoldOut || header.findViewById(R.id.btnSoldOut).getVisibility() != View.VISIBLE);
	}
	
	/**
	 * Checks and submits the calculated or text-input values; other popup types do nothing here.
	 */
	public void onClickComplete(View v) throws Exception{
		// Covers the calculated popup and any popup whose calList has entries: every type 9 row
		// needs both calText values non-empty, and the first missing one shows an alert and
		// returns without calling the listener.
		if(popupType==3||data.optJSONArray("calList").length()>0){
			//계산옵션 ? 값을 넣었는지 체크
			for (int i = 0; i < getListType().size(); i++) {
				if (getListType().get(i) == 9) {
					JSONObject calItem = (JSONObject) getListData().get(i);
					JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
					String unit = calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");
					JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
					if("".equals(list.optJSONObject(0).optString("calText"))||"".equals(list.optJSONObject(1).optString("calText"))){
						AlertUtil alert = new AlertUtil(context, "\uacc4\uc0b0\ud615 \uc635\uc158\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694.");
						alert.show(Intro.instance);
						return;
					}
				}
			}
			// Passes the last row with code 9 and the clicked view's id; constructData places type
			// 9 rows last in the calculated popup, and in the option popup directly after the
			// calculated header when it is open.
			onCellClickListener.onClick(9, v.getId(), 0, (JSONObject)listData.get(listData.size()-1));
		}
		else if(popupType==2){
			
			// Replaces inputText in selectedOptionRowData, the caller's own object, with a new
			// array of every type 8 row's inputText in list order, then reports code 2.
			JSONObject selectedJson = selectedOptionRowData;
			JSONArray inputTexts = new JSONArray();
			selectedJson.put("inputText", inputTexts);
			
			for(int i=0; i<getListType().size(); i++){
				if(getListType().get(i) == 8){
					JSONObject item = (JSONObject) getListData().get(i);
					inputTexts.put(item.optString("inputText"));
				}
			}
			
			onCellClickListener.onClick(0, 2, 0, null);
		}
	}

	/**
	 * Clears both keyword fields and the search field; setText("") fires the text watcher, which
	 * refilters with an empty keyword, and clearFocus lets the focus listener hide the keyboard.
	 * Without a search bar, findViewById finds nothing and only the fields are cleared.
	 */
	public void searchInit() {
		try {
			this.searchKeyword = "";
			lastSearchkeyword = "";
			if (headerContainer != null) {
				CustomEditText etkeyword = (CustomEditText) headerContainer.findViewById(R.id.search_input);

				if (etkeyword != null) {
					etkeyword.setText("");
					etkeyword.clearFocus();
				}
			}

		} catch (Exception e) {
			Trace.e("ProductOptionSelectAdapter", e);
		}
	}

	/**
	 * Same filtering without the sold-out toast.
	 */
	public void search(String keyword, boolean shouldShowSoldout) {
		search(keyword, shouldShowSoldout, false);
	}
	
	/**
	 * Refills the visible lists from the snapshots: non-item rows are always kept, and item rows
	 * stay only when their name matches the keyword and, if sold-out rows are hidden, their
	 * stckQty is not 0. An empty keyword matches every name because contains("") is true.
	 */
	public void search(String keyword, boolean shouldShowSoldout, boolean shouldShowToast) {
		try {
			int soldoutCount = 0;
			
			listType.clear();
			listData.clear();

			boolean nodata = true;
			boolean isFirstNodataCell = false; 

			for (int i = 0; i < listTypeOriginal.size(); i++) {
				// only option items (2) and add-product items (1) are filtered
				if (listTypeOriginal.get(i) == 2 || listTypeOriginal.get(i) == 1) {
					this.searchKeyword = keyword.toLowerCase(Locale.KOREAN);
					
					String dtlOptNm;
					if(listTypeOriginal.get(i) == 2){
						dtlOptNm = ((JSONObject) listDataOriginal.get(i)).optString("dtlOptNm");
					}
					else{
						dtlOptNm = ((JSONObject) listDataOriginal.get(i)).optString("prdNm");
					}

					// Matches when the lowercased name, or the string ChosungUtil.direct returns
					// for it, contains the lowercased keyword.
					boolean forHangul = dtlOptNm.toLowerCase(Locale.KOREAN).contains(this.searchKeyword) 
							|| ChosungUtil.direct(dtlOptNm.toLowerCase(Locale.KOREAN)).contains(this.searchKeyword);
					
					// Sold-out rows are counted even when the keyword had already excluded them,
					// and that count goes into the toast.
					if(!shouldShowSoldout && ((JSONObject) listDataOriginal.get(i)).optLong("stckQty") == 0){
						forHangul = false;
						soldoutCount++;
					}				

					if (forHangul) {
						listType.add(listTypeOriginal.get(i));
						listData.add(listDataOriginal.get(i));
						nodata = false;
					}

					// Detects the end of a run of item rows (next row is not type 1 or 2, or the
					// list ends). nodata is never reset and isFirstNodataCell is set once, so at
					// most one type 6 row appears, after the first run that ends before any item
					// matched: group A unmatched then B matched puts it after A's items; A matched
					// then B unmatched puts none.
					if (
								i+1 == listTypeOriginal.size() 
							||	(
									listTypeOriginal.get(i+1) != 2 
									&&	listTypeOriginal.get(i+1) != 1
								) 
						) {
						//옵션이 없습니다
						if (nodata && isFirstNodataCell == false) {
							isFirstNodataCell = true;
							listType.add(6);
							listData.add("");
						}
					}

				} else {
					listType.add(listTypeOriginal.get(i));
					listData.add(listDataOriginal.get(i));
				}
			}
			
			// Only the sold-out toggle asks for the toast, with the number of hidden rows.
			if(!shouldShowSoldout && shouldShowToast){
				Toast.makeText(Intro.instance, soldoutCount + "\uac1c\uc758 \ud488\uc808 \uc635\uc158\uc774 \uc81c\uc678\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
			}

			// Calls super because this class's notifyDataSetChanged reruns constructData, which
			// calls search again and would never end.
			super.notifyDataSetChanged();
		} catch (Exception e) {
			Trace.e("ProductOptionSelectAdapter", e);
		}
	}

	/**
	 * No bracketed prefix.
	 */
	public void setSpanableText(String str, String searchStr, TextView targetView){
		setSpanableText(null, str, searchStr, targetView);
	}
	
	
	/**
	 * Colors the first case-insensitive match of searchStr. Example: "Red Shirt" with "shirt"
	 * gives start 4, end 9; with prefix "A" the text becomes "[A] Red Shirt" and the span moves by
	 * the 4-character header to 8–13.
	 */
	public void setSpanableText(String prefix, String str, String searchStr, TextView targetView){
		try {
			int startSpan = str.toLowerCase(Locale.KOREAN).indexOf(searchStr.toLowerCase(Locale.KOREAN));
			int endSpan = startSpan + searchStr.length();
			
			String header;
			
			if(prefix==null||prefix.equals("")){
				header = "";
			}
			else{
				header = "[" + prefix + "] ";
			}
			
			// No match gives startSpan -1, and an empty searchStr gives start 0 and end 0, so both
			// fall back to plain text.
			if (startSpan < 0 || endSpan > str.length() || endSpan <= 0) {
				targetView.setText(header+str);
			} else {
				Trace.d("ProductOptionSelectAdapter", "OPTION-SPAN_EXCLUSIVE_EXCLUSIVE" + " first=" + startSpan + ", end=" + endSpan );
				SpannableStringBuilder ssb = new SpannableStringBuilder(header+str);
				ssb.setSpan(
						mSearchWordColorSpan,
						header.length()+startSpan,
						header.length()+endSpan,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	

				targetView.setText(ssb);
			}
		} catch (Exception e) {
			Trace.e("ProductOptionSelectAdapter", e);
		}
	}

	@Override
	public int getCount() {
		return listType.size();
	}

	@Override
	public int getViewTypeCount() {
		// Type codes run 1 to 9, and ListView needs every getItemViewType value below this count.
		return 100;
	}

	@Override
	public int getItemViewType(int position) {
		return listType.get(position);
	}

	/**
	 * Returns the row's type code, not its JSON; the row objects are read through getListData.
	 */
	@Override
	public Object getItem(int position) {
		return listType.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Listeners are attached only when a view is first inflated and read their row from view tags
	 * reset on every bind, because ListView moves recycled views between positions.
	 */
	@Override
	public View getView(final  int position, View convertView, ViewGroup parent) {	
		try {
			final  int type = getItemViewType(position);
			switch (type) {
			case 9:{ // calculated option
				if(convertView==null){
					convertView = LayoutInflater.from(context).inflate(R.layout.c_cell_cal_option, null);

					final View fconvertView = convertView;
					EditText cal1_et = (EditText)convertView.findViewById(R.id.cal_optionA);
					EditText cal2_et = (EditText)convertView.findViewById(R.id.cal_optionB);
					TextView cal3_et = (TextView)convertView.findViewById(R.id.cal_Result);
					cal1_et.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View vEditText, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								// Reads the row from the tag at touch time, so a recycled cell
								// acts on the row it currently shows.
								final int position = (Integer)vEditText.getTag();
								// The keypad, its editor and its confirm button are shared views
								// on Intro.instance; their listeners are replaced on every touch,
								// so the field touched last owns them.
								KeyPadManager.getInstance().showInputView((EditText) fconvertView.findViewById(R.id.cal_optionA), KeyPadManager.MODE_INPUT.CAL_OPTION,0);

								final Button btnInputConfirm = (Button) Intro.instance.findViewById(R.id.optionkeypad_input_confirm);
								
								View.OnClickListener onClick = new View.OnClickListener() {			
									@Override
									public void onClick(View v) {
										GAOnClickListener.onClick(v);
										try {
											KeyPadManager.getInstance().hideInputView(); 

											EditText option_keypad_edit = (EditText) Intro.instance.findViewById(R.id.option_keypad_edit);
											
											JSONObject json = (JSONObject)listData.get(position);
											JSONArray list = json.optJSONObject("calcOptInfo").optJSONArray("list");
											
											long calcOptMinVal1 = list.optJSONObject(0).optLong("calcOptMinVal");
											long calcOptMaxVal1 = list.optJSONObject(0).optLong("calcOptMaxVal");
											
											long calcOptSelUnit = json.optJSONObject("calcOptInfo").optLong("calcOptSelUnit");

											// A non-numeric entry makes parseLong throw; the catch
											// logs it and nothing is stored.
											long value1 = Long.parseLong(option_keypad_edit.getText().toString().trim());
											
											// Checked against the first field's range and the step
											// size: with minimum 10, maximum 100 and step 5, entry
											// 37 gets the multiple-of alert, 40 is stored as
											// calText, and 120 gets the range alert.
											if(value1 >= calcOptMinVal1 && calcOptMaxVal1 >=value1){
												if((value1 % calcOptSelUnit) !=0){
													AlertUtil alert = new AlertUtil(context, calcOptSelUnit+"\uc758 \ubc30\uc218\ub9cc \uc785\ub825\uac00\ub2a5\ud569\ub2c8\ub2e4.");
													alert.show(Intro.instance);
												}
												else{
													list.optJSONObject(0).put("calText",option_keypad_edit.getText().toString().trim());
													
													// The price is recomputed only once the other field
													// also has text, since getCalResult needs both
													// values.
													if(cal2_et.getText().toString().length()>0){
														json.optJSONObject("calcOptInfo").put("calResult",getCalResult(json)+"");
														cal3_et.setText(CellCreator.commaInEvery3Digit(json.optJSONObject("calcOptInfo").optString("calResult"))+"\uc6d0");			
													}
													EditText et = (EditText)vEditText;
													et.setText(option_keypad_edit.getText().toString());
												}
											}
											else{
												AlertUtil alert = new AlertUtil(context, calcOptMinVal1+"\ubd80\ud130 "+calcOptMaxVal1+"\uae4c\uc9c0 \uc785\ub825\uac00\ub2a5\ud569\ub2c8\ub2e4.");
												alert.show(Intro.instance);
											}

										} catch (Exception e) {
											Trace.e("ProductOptionSelectAdapter", e);
										}
									}
								};

								btnInputConfirm.setOnClickListener(onClick);
								
								CustomEditText option_keypad_edit = (CustomEditText) Intro.instance.findViewById(R.id.option_keypad_edit);
								
								// Done on the keypad editor runs the same handler as the confirm
								// button.
								option_keypad_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
							// Returns true to consume every touch event, so the EditText's own
							// touch handling does not run and input goes through the keypad.
							return true;
						}
					});

					cal2_et.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View vEditText, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								final int position = (Integer)vEditText.getTag();
								KeyPadManager.getInstance().showInputView((EditText) fconvertView.findViewById(R.id.cal_optionB), KeyPadManager.MODE_INPUT.CAL_OPTION,0);

								final Button btnInputConfirm = (Button) Intro.instance.findViewById(R.id.optionkeypad_input_confirm);
								
								View.OnClickListener onClick = new View.OnClickListener() {			
									@Override
									public void onClick(View v) {
										GAOnClickListener.onClick(v);
										try {
											KeyPadManager.getInstance().hideInputView(); 

											EditText option_keypad_edit = (EditText) Intro.instance.findViewById(R.id.option_keypad_edit);
											
											JSONObject json = (JSONObject)listData.get(position);
											JSONArray list = json.optJSONObject("calcOptInfo").optJSONArray("list");
											
											long calcOptMinVal1 = list.optJSONObject(0).optLong("calcOptMinVal");
											long calcOptMaxVal1 = list.optJSONObject(0).optLong("calcOptMaxVal");

											long calcOptMinVal2 = list.optJSONObject(1).optLong("calcOptMinVal");
											long calcOptMaxVal2 = list.optJSONObject(1).optLong("calcOptMaxVal");
											
											long calcOptSelUnit = json.optJSONObject("calcOptInfo").optLong("calcOptSelUnit");

											long value2 = Long.parseLong(option_keypad_edit.getText().toString().trim());
											// Same checks as field A, but against the second
											// entry's minimum and maximum.
											if(value2 >= calcOptMinVal2 && calcOptMaxVal2 >=value2){
												if((value2 % calcOptSelUnit) !=0){
													AlertUtil alert = new AlertUtil(context, calcOptSelUnit+"\uc758 \ubc30\uc218\ub9cc \uc785\ub825\uac00\ub2a5\ud569\ub2c8\ub2e4.");
													alert.show(Intro.instance);
												}
												else{
													list.optJSONObject(1).put("calText",option_keypad_edit.getText().toString().trim());
													
													if(cal1_et.getText().toString().length()>0){
														json.optJSONObject("calcOptInfo").put("calResult",getCalResult(json)+"");
														cal3_et.setText(CellCreator.commaInEvery3Digit(json.optJSONObject("calcOptInfo").optString("calResult"))+"\uc6d0");			
													}

													EditText et = (EditText)vEditText;
													et.setText(option_keypad_edit.getText().toString());
												}
											}
											else{
												AlertUtil alert = new AlertUtil(context, calcOptMinVal2+"\ubd80\ud130 "+calcOptMaxVal2+"\uae4c\uc9c0 \uc785\ub825\uac00\ub2a5\ud569\ub2c8\ub2e4.");
												alert.show(Intro.instance);
											}
										} catch (Exception e) {
											Trace.e("ProductOptionSelectAdapter", e);
										}
									}
								};

								btnInputConfirm.setOnClickListener(onClick);
								
								CustomEditText option_keypad_edit = (CustomEditText) Intro.instance.findViewById(R.id.option_keypad_edit);
								option_keypad_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

					// The in-cell complete button runs the same validation as the header's
					// complete button but does not call drawer.open().
					convertView.findViewById(R.id.btnCalComplete).setOnClickListener(new View.OnClickListener() {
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
				}
				
				// Tags refreshed each bind so the touch listeners find the current row.
				convertView.findViewById(R.id.cal_optionA).setTag(position);
				convertView.findViewById(R.id.cal_optionB).setTag(position);

				JSONObject calItem = (JSONObject)listData.get(position);

				JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
				String unit = calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");
				JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");

				// Hints show each field's minimum value.
				long calcOptMinVal0 = list.optJSONObject(0).optLong("calcOptMinVal");
				long calcOptMinVal1 = list.optJSONObject(1).optLong("calcOptMinVal");

				((EditText)convertView.findViewById(R.id.cal_optionA)).setHint(Long.toString(calcOptMinVal0));
				((EditText)convertView.findViewById(R.id.cal_optionB)).setHint(Long.toString(calcOptMinVal1));
				
				((TextView)convertView.findViewById(R.id.cal_title_optionA)).setText(list.optJSONObject(0).optString("optionNm")+" "+unit);
				((TextView)convertView.findViewById(R.id.cal_title_optionB)).setText(list.optJSONObject(1).optString("optionNm")+" "+unit);

				((EditText)convertView.findViewById(R.id.cal_optionA)).setText(list.optJSONObject(0).optString("calText"));
				((EditText)convertView.findViewById(R.id.cal_optionB)).setText(list.optJSONObject(1).optString("calText"));
				
				
				// Without a calResult the cell shows 0 with the same currency suffix.
				if(calcOptInfo.has("calResult")){
					((TextView)convertView.findViewById(R.id.cal_Result)).setText(CellCreator.commaInEvery3Digit(calcOptInfo.optString("calResult"))+"\uc6d0");
				}
				else{
					((TextView)convertView.findViewById(R.id.cal_Result)).setText("0\uc6d0");
				}
				
			}break;
			case 8: { // text input option
				if(convertView==null){
					convertView = LayoutInflater.from(context).inflate(R.layout.c_cell_input_option, null);

					final View fconvertView = convertView;
					
					convertView.findViewById(R.id.input).setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View vEditText, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								
								// Same drawer cap as the search field; the prior height travels on
								// the confirm button's tag to the confirm handler, which restores
								// it if the drawer is still opened.
								int previousOpenDrawerHeight = -1;
								int newDrawerHeight = drawer.getOpeningHeight();
								int maximumDrawerHeight = (int) (FlexScreen.getInstance().getScreenHeight() / 2.5f);
								
								if(newDrawerHeight>maximumDrawerHeight){
									drawer.open(maximumDrawerHeight, 0);
									previousOpenDrawerHeight = newDrawerHeight;
								}
								
								final int position = (Integer)vEditText.getTag();
								KeyPadManager.getInstance().showInputView((EditText) fconvertView.findViewById(R.id.input), KeyPadManager.MODE_INPUT.ADD_PRODUCT,0);

								EditText option_keypad_edit = (EditText) Intro.instance.findViewById(R.id.option_keypad_edit);
								
								final Button btnInputConfirm = (Button) Intro.instance.findViewById(R.id.optionkeypad_input_confirm);
								btnInputConfirm.setTag(previousOpenDrawerHeight);
								
								btnInputConfirm.setOnClickListener(new View.OnClickListener() {			
									@Override
									public void onClick(View v) {
										GAOnClickListener.onClick(v);
										try {
											KeyPadManager.getInstance().hideInputView(); 
											int previousOpenDrawerHeight = (Integer)v.getTag();
											
											if(previousOpenDrawerHeight!=-1&&drawer.isOpened()){
												drawer.open(previousOpenDrawerHeight, 0);
											}
											
											// Stores the trimmed entry in the row JSON, shows the
											// untrimmed text in the field and reports code 8 with
											// the row.
											JSONObject json = (JSONObject)listData.get(position);
											json.put("inputText", option_keypad_edit.getText().toString().trim());
											EditText et = (EditText)vEditText;
											et.setText(option_keypad_edit.getText().toString());
											onCellClickListener.onClick(8, v.getId(), position, (JSONObject)listData.get(position));
										} catch (Exception e) {
											Trace.e("ProductOptionSelectAdapter", e);
										}
									}
								});
							}
							return true;
						}
					});
					
					// The clear button's tag is the input EditText, whose own tag is the row
					// position, so one click empties both the field and the row's inputText.
					convertView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {
								EditText et = (EditText)v.getTag();
								et.setText("");
								JSONObject json = ((JSONObject)listData.get((Integer)et.getTag()));
								json.put("inputText","");	
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					});
				}
				
				convertView.findViewById(R.id.input).setTag(position);
				
				JSONObject json = (JSONObject)listData.get(position);
				// The label shows only when optItemNm is non-empty.
				if(json.optString("optItemNm").length()>0){
					convertView.findViewById(R.id.text).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.text)).setText(json.optString("optItemNm"));					
				}
				else{
					convertView.findViewById(R.id.text).setVisibility(View.GONE);
				}

				((EditText)convertView.findViewById(R.id.input)).setHint("\uc785\ub825\ud574\uc8fc\uc138\uc694");
				((EditText)convertView.findViewById(R.id.input)).setText(json.optString("inputText"));

				convertView.findViewById(R.id.button).setTag(convertView.findViewById(R.id.input));
			} break;
			// Inflates the search bar layout with no binding.
			case 4:{ // search bar
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.c_searchbar_option, null);
				}

			}break;
			// A header click reports code 7 with the group JSON; nothing here changes isClosed.
			case 7:{ // add-product group
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.c_cell_option_title, null);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {	
								final  int pp = (Integer) v.getTag();
								onCellClickListener.onClick(7, -1, pp, (JSONObject)listData.get(pp));
							} catch (Exception e) {
								Trace.e("ProductOptionSelectAdapter", e);
							}
						}
					});
				}
				
				JSONObject json = (JSONObject)listData.get(position);
				convertView.setTag(position);
				((TextView)convertView.findViewById(R.id.text)).setText(json.optString("addPrdGrpNm"));
				((TextView)convertView.findViewById(R.id.text2)).setText(json.optString("selectedOptionName"));

				// Arrow image and divider color follow the group's isClosed value.
				if("Y".equals(json.optString("isClosed"))){
					((ImageView)convertView.findViewById(R.id.arrow)).setImageResource(R.drawable.product_option_arrow_01);
					convertView.findViewById(R.id.listView_divider).setBackgroundColor(Color.parseColor("#ececec"));
				}
				else{
					((ImageView)convertView.findViewById(R.id.arrow)).setImageResource(R.drawable.product_option_arrow_02);
					convertView.findViewById(R.id.listView_divider).setBackgroundColor(Color.parseColor("#999999"));
				}
			} break;
			// A header click reports code 3 with the group JSON, then clears the search.
			case 3: { // option group
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.c_cell_option_title, null);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {
								final  int pp = (Integer) v.getTag();
								onCellClickListener.onClick(3, -1, pp, (JSONObject)listData.get(pp));
								searchInit();
							} catch (Exception e) {
								Trace.e("ProductOptionSelectAdapter", e);
							}
						}
					});
				}
				
				JSONObject json = (JSONObject)listData.get(position);
				convertView.setTag(position);
				
				((TextView)convertView.findViewById(R.id.text)).setText(json.optString("optItemNm"));
				((TextView)convertView.findViewById(R.id.text2)).setText(json.optString("selectedOptionName"));

				if("Y".equals(json.optString("isClosed"))){
					((ImageView)convertView.findViewById(R.id.arrow)).setImageResource(R.drawable.product_option_arrow_01);
					convertView.findViewById(R.id.listView_divider).setBackgroundColor(Color.parseColor("#ececec"));
				}
				else{
					((ImageView)convertView.findViewById(R.id.arrow)).setImageResource(R.drawable.product_option_arrow_02);
					convertView.findViewById(R.id.listView_divider).setBackgroundColor(Color.parseColor("#999999"));
				}
			} break;
			// Clicks count only for in-stock items; searchInit runs first so the filter is cleared
			// before the listener acts.
			case 2: { // option item
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.c_cell_option, null);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {
								
								final  int pp = (Integer) v.getTag();
								JSONObject jsonData = (JSONObject)listData.get(pp);
								if(jsonData.optLong("stckQty")>0){
									searchInit();
									onCellClickListener.onClick(2, -1, pp, jsonData);
								}
							} catch (Exception e) {
								Trace.e("ProductOptionSelectAdapter", e);
							}
						}
					});
				}

				convertView.setTag(position);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				TextView text2 = (TextView) convertView.findViewById(R.id.text2);
				TextView text3 = (TextView) convertView.findViewById(R.id.text3);
				TextView tvOptionTitle = (TextView) convertView.findViewById(R.id.tvOptionTitle);
				TextView unit = (TextView) convertView.findViewById(R.id.unit);
				JSONObject json = (JSONObject)listData.get(position);
				
				if (json.optString("optionLabel").length() > 0) {
					tvOptionTitle.setVisibility(View.VISIBLE);
					tvOptionTitle.setText(json.optString("optionLabel"));
				} else {
					tvOptionTitle.setVisibility(View.GONE);
				}	
				
				// Highlights the current keyword inside the option name.
				setSpanableText(json.optString("dtlOptNm"), searchKeyword, text);
				
				// Commas are stripped from finalDscPrc before parsing. For example, base "10,000"
				// plus addPrc 500 gives 10500.
				long baseAmount = Long.parseLong(productData.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",", ""));
				long additionalAmount = json.optLong("addPrc");
				long totalAmount = baseAmount + additionalAmount;
				
				// Price shows only on first-group or last-group rows: a last-group row shows base
				// plus its own addPrc.
				if("Y".equals(json.optString("IS_FIRST"))||"Y".equals(json.optString("IS_LEAF"))){
					convertView.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
					text2.setVisibility(View.VISIBLE);
					unit.setVisibility(View.VISIBLE);
					if("Y".equals(json.optString("IS_LEAF"))){
						text2.setText(CellCreator.commaInEvery3Digit(Long.toString(totalAmount)));
					}
					else{
						// For first-group rows that are not leaf rows: equal min and max show one
						// price, base + maxAddPrc (base + addPrc when no range is sent); otherwise
						// the range runs from base + minAddPrc to base + maxAddPrc.
						long minAddPrc = json.optLong("minAddPrc", 0);
						long maxAddPrc = json.optLong("maxAddPrc", 0);
						if(minAddPrc == maxAddPrc){
							totalAmount = baseAmount + (json.has("maxAddPrc") ? maxAddPrc : additionalAmount);
							text2.setText(CellCreator.commaInEvery3Digit(Long.toString(totalAmount)));
						}
						else{
							String t = CellCreator.commaInEvery3Digit(Long.toString(baseAmount + minAddPrc));
							t += " ~ ";
							t += CellCreator.commaInEvery3Digit(Long.toString(baseAmount + maxAddPrc));
							
							text2.setText(t);
						}
					}
				}
				else {
					// Rows of middle groups show the cancel view only when out of stock, with the
					// price hidden.
					if (json.optLong("stckQty") == 0) {
						convertView.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
						text2.setVisibility(View.INVISIBLE);
						unit.setVisibility(View.INVISIBLE);
					}
					else{
						convertView.findViewById(R.id.cancel).setVisibility(View.GONE);						
					}
				}
				
				// Re-enabled on every bind because a recycled view may still be disabled from a
				// sold-out row.
				convertView.findViewById(R.id.btnSelect).setEnabled(true);

				// Out-of-stock rows get a disabled select button, a status label in text3 and grey
				// text.
				if (json.optLong("stckQty") == 0) {	
					convertView.findViewById(R.id.btnSelect).setSelected(false);
					convertView.findViewById(R.id.btnSelect).setEnabled(false);
					
					text3.setVisibility(View.VISIBLE);
					text3.setText("\uc77c\uc2dc\ud488\uc808");
					
					text.setTextColor(Color.parseColor("#c8c8c8"));
					text.setTypeface(Typeface.DEFAULT);

					text2.setTextColor(Color.parseColor("#c8c8c8"));
					unit.setTextColor(Color.parseColor("#c8c8c8"));
					tvOptionTitle.setTextColor(Color.parseColor("#c8c8c8"));
					
				}
				else{
					// In-stock rows flagged impdSoldoutYn show a label with the remaining stckQty
					// in text3.
					if ("Y".equals(json.optString("impdSoldoutYn"))) {
						text3.setVisibility(View.VISIBLE);
						text3.setText("\ub9e4\uc9c4\uc784\ubc15 " + json.optLong("stckQty")
								+ "\uac1c");
					} else {
						text3.setVisibility(View.GONE);
					}
										
					text.setTextColor(Color.parseColor("#333333"));
										
					text2.setTextColor(Color.parseColor("#111111"));
					unit.setTextColor(Color.parseColor("#111111"));
					tvOptionTitle.setTextColor(Color.parseColor("#878787"));

					if ("Y".equals(json.optString("selected"))) {
						convertView.findViewById(R.id.btnSelect).setSelected(true);
						convertView.findViewById(R.id.btnSelect).setEnabled(true);
						
						text.setTypeface(null, Typeface.BOLD);
					} else {
						convertView.findViewById(R.id.btnSelect).setSelected(false);
						convertView.findViewById(R.id.btnSelect).setEnabled(true);
						
						text.setTypeface(Typeface.DEFAULT);
					}					
				}
				
				// The option image loads through Volley's shared ImageLoader, with product_empty
				// as the default image.
				if(json.optString("optionImg").length()>0){
					convertView.findViewById(R.id.imgContainer).setVisibility(View.VISIBLE);
					NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.image);
					imageView.setDefaultImageResId(R.drawable.product_empty);
	
					ImageLoader imageLoader = VolleyInstance.getInstance().getImageLoader();
					imageView.setImageUrl(json.optString("optionImg"), imageLoader);					
				}
				else{
					convertView.findViewById(R.id.imgContainer).setVisibility(View.GONE);
				}
			} break;
			case 6: { // no search result
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.c_cell_noresult, null);
				}
			} break;
			// Add-product items ignore clicks when out of stock and, unlike option items, do not
			// clear the search.
			case 1:{ // add-product item
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.c_cell_option, null);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {
								
								final  int pp = (Integer) v.getTag();
								JSONObject jsonData = (JSONObject)listData.get(pp);
								if(jsonData.optLong("stckQty")>0){
									onCellClickListener.onClick(1, -1, pp, jsonData);
								}
							} catch (Exception e) {
								Trace.e("ProductOptionSelectAdapter", e);
							}
						}
					});
				}

				convertView.setTag(position);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				TextView text2 = (TextView) convertView.findViewById(R.id.text2);
				TextView text3 = (TextView) convertView.findViewById(R.id.text3);
				TextView tvOptionTitle = (TextView) convertView.findViewById(R.id.tvOptionTitle);
				TextView unit = (TextView) convertView.findViewById(R.id.unit);
				
				JSONObject json = (JSONObject)listData.get(position);
				
				tvOptionTitle.setVisibility(View.GONE);
				setSpanableText(json.optString("prdNm"), searchKeyword, text);
				
				// Shows addCompPrc on its own, not added to the product's base price.
				text2.setText(CellCreator.commaInEvery3Digit(Long.toString(json.optLong("addCompPrc"))));
				
				convertView.findViewById(R.id.btnSelect).setEnabled(true);
				
				// Greyed out only when stock is 0 and the row carries IS_LEAF; other sold-out rows
				// look normal but still ignore clicks.
				if (json.optLong("stckQty") == 0 && "Y".equals(json.optString("IS_LEAF"))) {	
					convertView.findViewById(R.id.btnSelect).setSelected(false);
					convertView.findViewById(R.id.btnSelect).setEnabled(false);
					
					text3.setVisibility(View.VISIBLE);
					text3.setText("\uc77c\uc2dc\ud488\uc808");
					
					text.setTextColor(Color.parseColor("#c8c8c8"));
					text.setTypeface(Typeface.DEFAULT);

					text2.setTextColor(Color.parseColor("#c8c8c8"));
					unit.setTextColor(Color.parseColor("#c8c8c8"));
					tvOptionTitle.setTextColor(Color.parseColor("#c8c8c8"));
				}
				else{
					if ("Y".equals(json.optString("impdSoldoutYn"))) {
						text3.setVisibility(View.VISIBLE);
						text3.setText("\ub9e4\uc9c4\uc784\ubc15 " + json.optLong("stckQty")
								+ "\uac1c");
					} else {
						text3.setVisibility(View.GONE);
					}

					text.setTextColor(Color.parseColor("#333333"));

					text2.setTextColor(Color.parseColor("#111111"));
					unit.setTextColor(Color.parseColor("#111111"));
					tvOptionTitle.setTextColor(Color.parseColor("#878787"));

					if ("Y".equals(json.optString("selected"))) {
						convertView.findViewById(R.id.btnSelect).setSelected(true);
						convertView.findViewById(R.id.btnSelect).setEnabled(true);
						text.setTypeface(null, Typeface.BOLD);
					} else {
						convertView.findViewById(R.id.btnSelect).setSelected(false);
						convertView.findViewById(R.id.btnSelect).setEnabled(true);
						text.setTypeface(Typeface.DEFAULT);
					}
				}
			
				convertView.findViewById(R.id.imgContainer).setVisibility(View.GONE);
				
			} break;
			}
		} catch (Exception e) {
			// On any bind error the list still gets a view: an empty layout when none existed,
			// otherwise the partly bound recycled view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.c_cell_option_empty, null);
			}
			Trace.e(e);
		}	

		return convertView;
	}

	/**
	 * Switches Intro.instance's window to an always-hidden keyboard with pan adjustment, hides the
	 * keyboard for the view's window and clears its focus; a null view does nothing.
	 */
	public void closeOptionSearchKeyboard(View view){
		if(view!=null){
			try {
				Context context = view.getContext();		
				if(context!=null){
					Intro.instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);	   
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					view.clearFocus();
				}
			} catch (Exception e) {
				Trace.e("ProductOptionSelectAdapter", e);
			}
		}
	}

}
