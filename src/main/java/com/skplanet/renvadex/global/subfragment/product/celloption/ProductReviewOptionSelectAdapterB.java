/*
 * Shows a searchable list of review options under a keyword header, and reports the user's choice
 * through ReviewOptionCallback. setData stores the option JSON and calls constructData, which
 * inflates the search header into headerContainer and fills the shown lists and their full copies
 * with one type-3 row per option. Each edit of the keyword runs search, which rebuilds the shown
 * lists from the full copies and keeps the highlighted row on the same option. Tapping a row
 * reports that option and its index; the OK button reports a copy of the data whose apiUrl ends in
 * the encoded keyword, with position -1. constructData uses data and headerContainer, so setData
 * must run before this adapter's notifyDataSetChanged, which calls it again.
 */
package com.skplanet.renvadex.global.subfragment.product.celloption;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.contact.ChosungUtil;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.CustomEditText;

public class ProductReviewOptionSelectAdapterB extends BaseAdapter {
	/**
	 * Option screen JSON; constructData reads "list" and "placeholder" from it and hands it to the
	 * header's CellHolder.
	 */
	JSONObject data;
	Context context;
	LinearLayout headerContainer;
	
	private ReviewOptionCallback callback;
	
	/**
	 * Parallel lists of the rows now shown: type 3 rows carry an option JSONObject, and the type 2
	 * "no result" row carries "".
	 */
	List<Integer> listType = new ArrayList<Integer>();
	List<Object> listData = new ArrayList<Object>();
	
	/**
	 * Full option list captured at the end of constructData; search filters from these and never
	 * changes them.
	 */
	List<Integer> listTypeOriginal = new ArrayList<Integer>();
	List<Object> listDataOriginal = new ArrayList<Object>();

	/**
	 * Lowercased keyword that getView highlights in each name; constructData resets it to "".
	 */
	String searchKeyword = "";
	String lastSearchkeyword = "";
	/**
	 * Index into the current, possibly filtered listData, or -1 when no row is highlighted.
	 */
	public int selectedPos = -1;
	/**
	 * Option that was highlighted before the last search, used to find its index in the new
	 * result.
	 */
	private Object selectedData;
	
	public ProductReviewOptionSelectAdapterB(Context context, int selectedPos, ReviewOptionCallback callback){
		this.context = context;
		this.callback = callback;
		this.selectedPos = selectedPos;
	}
	
	public void setData(JSONObject data, LinearLayout headerContainer){
		this.data = data;
		this.headerContainer = headerContainer;
		
		try {
			constructData();
		} catch (JSONException e) {
			Trace.e("ProductReviewOptionSelectAdapter", e);
		}
	}
	
	/**
	 * Rebuilds header and rows from data, which drops any typed keyword and filter; search calls
	 * the superclass method directly to keep its filtered result.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			constructData();
		} catch (Exception e) {
			Trace.e("ProductReviewOptionSelectAdapter", e);
		}
		super.notifyDataSetChanged();
	}

	// 옵션 검색 헤더와 옵션 목록 데이터를 구성함.
		public void constructData() throws JSONException {
			listType.clear();
			listData.clear();

			listTypeOriginal.clear();
			listDataOriginal.clear();
			
			searchKeyword = "";
			
			// The header is inflated anew on every build, so each listener below is bound to this
			// build's edit field.
			headerContainer.removeAllViews();
			final View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_review_option_keyword, null);
			CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, data, 0, 0, 0, 0, 0);
			final CustomEditText etkeyword = (CustomEditText) convertView.findViewById(R.id.keyword);
			convertView.setTag(holder);
			
			convertView.findViewById(R.id.btnOk).setTag(holder);
			convertView.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					CellHolder holder = (CellHolder) v.getTag();
					
					String optionSearchKeyword = etkeyword.getText().toString().trim();
					if(StringUtils.isNotEmpty(optionSearchKeyword)){
						JSONObject searchData = holder.data;
						try {
							// The keyword is URL-encoded and added to the end of the stored
							// apiUrl. The result is written into a copy of holder.data, so the
							// stored apiUrl stays as it was.
							String apiUrl = holder.data.getString("apiUrl") + URLEncoder.encode(optionSearchKeyword, "UTF-8");
							searchData = new JSONObject(holder.data.toString());
							searchData.putOpt("apiUrl" ,apiUrl);
						} catch (Exception e) {
							Trace.e("ProductReviewOptionSelectAdapter", e);
						}
						callback.onSelected(searchData, -1);
						
						closeOptionSearchKeyboard(convertView.findViewById(R.id.vtcorei));
					}
				}
			});
			
			headerContainer.addView(convertView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			//검색키워드 hint text 설정
			final String keywordHintText = data.optString("placeholder").toString();
			if(!"".equals(keywordHintText)) {
				etkeyword.setHint(keywordHintText);
				etkeyword.setText(null);
			}
			
			//Keypad action버튼으로 이미지 변경
			etkeyword.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					
			String filteredYn = "";
			String keywordYn = "";
			final View btnDelete = convertView.findViewById(R.id.btn_delete);
			try{
						
				// A missing filteredYn or keywordYn flag is treated as "", which never equals "Y".
				if(holder.data.has("filteredYn")){
					filteredYn = holder.data.optString("filteredYn");
				}else{
					filteredYn = "";
				}
				
				if(holder.data.has("keywordYn")){
					keywordYn = holder.data.optString("keywordYn");
				}else{
					keywordYn = "";
				}
					
				// When keywordYn is "Y", the decoded name is put back into the field with the
				// cursor at its end. The text watcher is added only later, so this text does not
				// filter the list.
				String title = URLDecoder.decode(holder.data.optString("name"), "UTF-8");
				if("Y".equals(keywordYn) && StringUtils.isNotEmpty(title)){
					etkeyword.requestFocus();
					etkeyword.setText(title);
					etkeyword.setSelection(title.length());
					etkeyword.setCursorVisible(true);
					btnDelete.setVisibility(View.VISIBLE);
				}
			}catch (Exception e) {
				Trace.e("ProductReviewOptionSelectAdapter", e);
			}
						
			btnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					GAOnClickListener.onClick(view);
					etkeyword.setText("");
					closeOptionSearchKeyboard(convertView.findViewById(R.id.btnOk));
				}
			});
			
			//자동으로 키패드를 띄운다.
			boolean isKeyPadDisplay = (holder.data.has("hasNoFilterResult") && "Y".equals(holder.data.getString("hasNoFilterResult")));
			
			// Example: filteredYn "Y", keywordYn "N" and hasNoFilterResult "Y" still opens the
			// keypad; filteredYn "N" never does.
			if("Y".equals(filteredYn) && ("Y".equals(keywordYn)||isKeyPadDisplay)) {
				try {
					// The keypad is shown after a 300 ms delay, from the Timer's thread rather
					// than the UI thread. The Timer's thread ends after that one run.
					final Timer timer = new Timer();
						
					timer.schedule(new TimerTask() {
						@Override
						public void run() {							
							try {
								openOptionSearchKeyboard(etkeyword); 
							} finally {
								timer.cancel();
							}
						}
					}, 300);
				} catch (Exception e) {
					Trace.e("ProductReviewOptionSelectAdapter", e);
				}
			}
				
			// Every edit, including the delete button's clear, reruns search. An empty keyword is
			// contained in every name, so it brings back the full list.
			etkeyword.addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {}
			
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
			
				@Override
				public void afterTextChanged(Editable s) {
					String keyword = etkeyword.getText().toString();
					btnDelete.setVisibility(keyword.length()>0?View.VISIBLE:View.GONE);
					lastSearchkeyword = keyword;
					// search start 
					search(lastSearchkeyword);
				}
			});
			
			etkeyword.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					
					// Done with text acts like tapping OK; with an empty field it only hides the
					// keypad.
					if(actionId == EditorInfo.IME_ACTION_DONE) {
						
						String keyword = etkeyword.getText().toString();
						if(StringUtils.isNotEmpty(keyword)){
							convertView.findViewById(R.id.btnOk).performClick();
						}else{
							//키패드닫기
							closeOptionSearchKeyboard(v);
						}
						
						return true;
					}
					return false;
				}
			});
			
			etkeyword.setListener(new CustomEditText.CustomEditTextListener() {
				
				@Override
				public void onBackKeyPreIme(CustomEditText editText) {
					// 백키 눌렀을때 키보드닫기
					Trace.v("ProductReviewOptionSelectAdapter", "onBackKeyPreIme");
					etkeyword.clearFocus();
				}
			});

			//키패드를 닫는기능을 한다.
			etkeyword.setOnFocusChangeListener(new OnFocusChangeListener() {
			
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// Losing focus, for example through the back key listener, hides the cursor
					// and the keypad.
					if(!hasFocus){
						etkeyword.setCursorVisible(false);
						closeOptionSearchKeyboard(view);
					}else{
						etkeyword.setCursorVisible(true);
					}
				}
			});
			
					
			
			JSONArray optList = data.optJSONArray("list");
			int listSize = optList.length();
			// Every entry becomes a type-3 row, in the order of "list".
			for(int i = 0; i < listSize; i++) {
				listType.add(3); //여기서는 무조건 3
				listData.add(optList.optJSONObject(i));
			}
			listTypeOriginal.addAll(listType);
			listDataOriginal.addAll(listData);
		}
		
	/**
	 * Rebuilds the shown rows from the full copies, keeping options whose name contains the
	 * keyword. Matching ignores case and also checks the ChosungUtil.direct form of the name.
	 */
	public void search(String keyword){
		
		// Captures the highlighted option before the lists are cleared, because its index can
		// change.
		if(selectedPos >= 0 && selectedPos < listData.size()) {
			selectedData = listData.get(selectedPos);
		}
		
		listType.clear();
		listData.clear();
		
		boolean nodata = true;
		boolean nodataAdded = false;
		//3은 무조건 아이템뷰로매칭함
		for(int i = 0; i < listTypeOriginal.size(); i++){
			
			if(listTypeOriginal.get(i) == 3){
				boolean match = false;
				searchKeyword = keyword.toLowerCase(Locale.KOREAN);
				String targetText = "";
	
				targetText = ((JSONObject)listDataOriginal.get(i)).optString("name");

				// Removes [" and "] wrappers, so a name such as ["Red"] is matched as red.
				String optionText = targetText.replaceAll("(\\[\"|\"\\])", "");
				optionText = optionText.toLowerCase(Locale.KOREAN);
				String chosungOptionText = ChosungUtil.direct(optionText);

				if( optionText.contains(keyword.toLowerCase(Locale.KOREAN)) || chosungOptionText.contains(keyword.toLowerCase(Locale.KOREAN))) {
					match = true;
				}

				if(match){
					listType.add(listTypeOriginal.get(i));
					listData.add(listDataOriginal.get(i));
					nodata = false;
				}
				
				// After the last option, one type-2 row is appended if nothing matched. An empty
				// full list skips the loop, so no such row is added.
				if(i+1 == listTypeOriginal.size() && nodata && !nodataAdded) {
					nodataAdded = true;
					listType.add(2);
					listData.add("");
				}
			}
		}
		
		// indexOf finds the same option in the new rows. Example: an option at index 5 that is the
		// second match becomes 1, and an option that was filtered out gives -1. selectedData keeps
		// its value while selectedPos is -1, so clearing the keyword restores the highlight.
		selectedPos = selectedData == null ? -1 : listData.indexOf(selectedData);
		
		super.notifyDataSetChanged();
	}
	
	// 옵션 검색 키패드를 닫아준다.
	public void closeOptionSearchKeyboard(View view){

			if(view != null) {
				try{
					Context context = view.getContext();
					if (context != null) {
						// Sets the soft-input mode on the Intro.instance window, hides the keypad
						// for this view's window token, then drops focus.
						Intro.instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						view.clearFocus();
					}
				}catch (Exception e) {
					Trace.e("ProductReviewOptionSelectAdapter", e);
				}
			}

	}
	
	/**
	 * Asks the input method to show the keypad for the given view; constructData calls this from
	 * its Timer task.
	 */
	public void openOptionSearchKeyboard(View view){

		if(view != null) {
			Context context = view.getContext();
			if (context != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
				
		}

}
	
	ForegroundColorSpan mSearchWordColorSpan = new ForegroundColorSpan(Color.parseColor("#4957e3"));
	
	// 검색어와 일치하는 부분을 색깔을 다르게 표시한다.
	public void setSpanableText(String text1, String keyword, TextView tv1 ){

		int pos1,pos2;

		// Case-insensitive position of the first match. Example: "Blue Shirt" with "shirt" gives
		// pos1 5 and pos2 10, and those five characters are colored. A name matched only through
		// ChosungUtil gives -1 and is shown plain.
		pos1 = text1.toLowerCase(Locale.KOREAN).indexOf(keyword.toLowerCase(Locale.KOREAN));
		pos2 = pos1 + keyword.length();

		if (pos1 >= 0 && pos2 <= text1.length()) {

			SpannableStringBuilder sp = new SpannableStringBuilder(text1);

			sp.setSpan(mSearchWordColorSpan, pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv1.setText(sp);
		}else{
			tv1.setText(text1);
		}
	}
	
	@Override
	public int getCount() {
		return listType.size();
	}

	/**
	 * Every row type the adapter produces (2 and 3) is below this count, as ListView requires of
	 * getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 100;
	}
	
	@Override
	public int getItemViewType(int position) {
		return listType.get(position);
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			int type = getItemViewType(position);
			switch(type) {
			case 2:
				if(convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.list_item_review_option_empty, null);
				}
				convertView.setTag(position);
				break;
			// Option row: the name, stripped of its bracket wrappers, is shown with the current
			// keyword colored.
			case 3:
				if(convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.cell_card_option_group, null);
				}
				convertView.setTag(position);
				
				String name = ((JSONObject)listData.get(position)).optString("name");
				
				name = name.replace("[\"", "");
				name = name.replace("\"]", "");

				//검색된 내용을 색깔을 다르게 표시한다
				TextView tvReviewItem = (TextView) convertView.findViewById(R.id.itemOption);
				setSpanableText(name, searchKeyword, tvReviewItem);
				
				// Highlights the row whose index in the filtered list equals selectedPos.
				if(selectedPos == position) {
					convertView.findViewById(R.id.container).setSelected(true);
				} else {
					convertView.findViewById(R.id.container).setSelected(false);
				}
				
				// Every option row is set to the same fixed height.
				convertView.findViewById(R.id.container).getLayoutParams().height = Mobile11stApplication.dp48;
				
				convertView.findViewById(R.id.container).setTag(position);
				// The container's tag holds the row index at bind time, so a tap updates
				// selectedPos and reports that option with its index in the filtered list.
				convertView.findViewById(R.id.container).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						try {
							selectedPos = (Integer) v.getTag();
							callback.onSelected((JSONObject) listData.get(selectedPos), selectedPos);
						} catch (Exception e) {
							Trace.e("ProductReviewOptionSelectAdapter", e);
						}
					}
				});
				break;
			case 1:
				if(convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.list_item_review_option_keyword, null);
				}
				convertView.setTag(position);
				break;
			// Unknown types and any exception while binding fall back to a divider layout, so
			// getView still returns a view when convertView was null.
			default:
				Trace.e("ProductReviewOptionSelectAdapter", "Unknown type="+type);
				if(convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.cell_card_divider_line_description, null);
				}
			}
		}catch(Exception e) {
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_card_divider_line_description, null);
			}
			Trace.e("ProductReviewOptionSelectAdapter", e);
		}
		
		return convertView;
	}
	
	/**
	 * Receives the chosen option and its row index; a keyword search from the OK button passes -1.
	 */
	public interface ReviewOptionCallback {
		public void onSelected(JSONObject data, int pos);
	}
}
