/*
 * An Android list adapter for choosing review options, driven by one JSON object. It builds a
 * header with a keyword box and lists each entry of the object's "list" array as a checkable row.
 * setData stores the JSON and header container and calls constructData, which also runs on every
 * notifyDataSetChanged; it rebuilds the header and refills both the shown lists and the original
 * lists. Typing calls search, which copies matching rows from the original lists into the shown
 * lists. Row taps and the search button both report through ReviewOptionCallback.onSelected, with
 * -1 as the position for a keyword search.
 */
package com.skplanet.renvadex.global.subfragment.product.celloption;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvadex.R;
import com.skplanet.renvadex.global.cell.CellCreator;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.CustomEditText;

public class ProductReviewOptionSelectAdapter extends BaseAdapter {
    private static final String tag = "ProductReviewOptionSelectAdapter";
    /**
     * listType and listData are parallel: index i of each describes the same row. Type 3 holds an
     * option JSONObject, and type 2 is the no-match row holding an empty string.
     */
    List<Integer> listType = new ArrayList<Integer>();
    List<Object> listData = new ArrayList<Object>();
    
    /**
     * Full snapshot taken at the end of constructData; search always filters from these, so
     * successive keywords never narrow an already filtered list.
     */
    List<Integer> listTypeOriginal = new ArrayList<Integer>();
    List<Object> listDataOriginal = new ArrayList<Object>();
    /**
     * Lower-cased by search and read by getView to highlight the match; constructData resets it to
     * empty.
     */
    String searchKeyword = "";
    String lastSearchkeyword = "";
    ForegroundColorSpan  mSearchWordColorSpan = new ForegroundColorSpan(Color.parseColor("#4957e3"));
    Context context;
    private ReviewOptionCallback callback;
    public interface ReviewOptionCallback{
    	public void onSelected(JSONObject data,int itemPosition);
    }

	public ProductReviewOptionSelectAdapter(Context context ,ReviewOptionCallback cb) {
		this.context = context;
		this.callback = cb;
	}
	
	JSONObject data;
	LinearLayout headerContainer;
	/**
	 * Must run before the adapter is drawn, since constructData dereferences both fields; a
	 * JSONException is only logged, leaving the lists as far as they were filled.
	 */
	public void setData(JSONObject data,LinearLayout headerContainer) {		
		this.data = data;
		this.headerContainer = headerContainer;
		try {
			constructData();
		} catch (JSONException e) {
			Trace.e(tag, e);
		}
	}
	
	/**
	 * Every call rebuilds the header and all rows from data, which drops any typed filter; search
	 * calls super.notifyDataSetChanged directly to avoid this.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			constructData();
		} catch (Exception e) {
			Trace.e(tag, e);
		}
		super.notifyDataSetChanged();
	}
	
	public void constructData() throws JSONException {
		listType.clear();
		listData.clear();
		
		listTypeOriginal.clear();
		listDataOriginal.clear();
		
		this.searchKeyword = "";

		// The header is recreated on each rebuild, so the old keyword box and its listeners are
		// discarded.
		headerContainer.removeAllViews();
		
		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_0012,null);
		final CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, data, 0, 0, 0, 0, 0);
		final CustomEditText etkeyword = (CustomEditText) convertView.findViewById(R.id.etkeyword);
		convertView.setTag(holder);
		
		convertView.findViewById(R.id.btnSearch).setTag(holder);
		convertView.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
				// Trimmed, so a keyword of only spaces does nothing.
				String optionSearchKeyword = etkeyword.getText().toString().trim();
				if(StringUtils.isNotEmpty(optionSearchKeyword)){
					JSONObject searchData = holder.data;
					try {
						// The encoded keyword is appended to the stored apiUrl in a copy of
						// data. The callback receives that copy, and position -1 marks a
						// keyword search rather than a row tap.
						String apiUrl = holder.data.getString("apiUrl") + URLEncoder.encode(optionSearchKeyword, "UTF-8");
						searchData = new JSONObject(holder.data.toString());
						searchData.putOpt("apiUrl", apiUrl);
					} catch (Exception e) {
						// On failure searchData is still holder.data itself, so the callback gets
						// the unmodified apiUrl.
						Trace.e(tag, e);
					}
					callback.onSelected(searchData,-1);
					closeOptionSearchKeyboard(convertView.findViewById(R.id.keyword_keyboard_anchor));
				}
			}
		});
		
		headerContainer.addView(convertView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// optString yields "" when "placeholder" is absent, and then the layout's own hint is
		// kept.
		final String keywordHintText = this.data.optString("placeholder").toString();
		
		if ( "".equals(keywordHintText) == false ) {
			etkeyword.setHint(keywordHintText);
			etkeyword.setText(null);
		}
		etkeyword.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		String filteredYn = "";
		String keywordYn = "";
		
		final View btnDelete = convertView.findViewById(R.id.btnDelete);
		try{	
					
			if(holder.data.has("filteredYn")){
				filteredYn = holder.data.optString("filteredYn");
			}
			
			if(holder.data.has("keywordYn")){
				keywordYn = holder.data.optString("keywordYn");
			}
			
			// The name is URL-decoded and, when keywordYn is "Y", prefilled with the cursor at its
			// end. This runs before the TextWatcher is attached below, so the prefill does not
			// trigger a search.
			String title = URLDecoder.decode(holder.data.optString("name"),"UTF-8");
			if("Y".equals(keywordYn) && StringUtils.isNotEmpty(title)){
				etkeyword.requestFocus();
				etkeyword.setText(title);
				etkeyword.setSelection(title.length());
				etkeyword.setCursorVisible(true);
				btnDelete.setVisibility(View.VISIBLE);
			}
			
		}catch(Exception e){
			Trace.e(tag, e);
		}

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				etkeyword.setText("");
				closeOptionSearchKeyboard(convertView.findViewById(R.id.btnSearch));
			}
		});
		
		//키패드 노출
		boolean isKeyPadDisplay=false;
		if (holder.data.has("hasNoFilterResult") && "Y".equals(holder.data.getString("hasNoFilterResult"))) {
			isKeyPadDisplay=true;
		}

		// The keyboard opens only when filteredYn is "Y" and either keywordYn or hasNoFilterResult
		// is "Y". It opens after 300 ms on a one-shot Timer, which is cancelled in finally so its
		// thread ends.
		if ("Y".equals(filteredYn) && ("Y".equals(keywordYn) || isKeyPadDisplay == true)) {
			try{
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {		
						try {
							ProductReviewOptionSelectAdapter.this.openOptionSearchKeyboard(etkeyword);
						} finally {
							timer.cancel();
						}
					}
				}, 300);
			}catch(Exception e){
				Trace.e(tag, e);
			}
		}

		// Each edit refilters the rows; clearing the box gives an empty keyword, which every name
		// contains, so the full list returns.
		etkeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = etkeyword.getText().toString();
				btnDelete.setVisibility(keyword.length() > 0 ? View.VISIBLE: View.GONE);
				lastSearchkeyword = keyword;
				search(lastSearchkeyword);
			}
		});
		
		// Done with text behaves like the search button; with an empty box it only hides the
		// keyboard. Returning true consumes the action.
		etkeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE ) {
					//완료 액션버튼
					String keyword = etkeyword.getText().toString();
					if(StringUtils.isNotEmpty(keyword)){
						convertView.findViewById(R.id.btnSearch).performClick();
					}else{
						closeOptionSearchKeyboard(v);
					}
					return true;
				}
				return false;
			}
		});
		// Clearing focus on back makes the focus listener below hide the keyboard and cursor.
		etkeyword.setListener(new CustomEditText.CustomEditTextListener() {
			
			@Override
			public void onBackKeyPreIme(CustomEditText editText) {
				Trace.v(tag,"onBackKeyPreIme");
				etkeyword.clearFocus();
			}
		});
		
		etkeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == false) {
                	etkeyword.setCursorVisible(false);
        			closeOptionSearchKeyboard(view);
                } else {
                	etkeyword.setCursorVisible(true);
                }
            }
        });
		
		//ITEM 노출
		JSONArray  optList = data.optJSONArray("list");
		// data is expected to hold a "list" array; optJSONArray returns null when it is missing.
		for (int i = 0; i < optList.length(); i++) {			
			listType.add(3);
			JSONObject ptnrData = optList.optJSONObject(i);
			listData.add(ptnrData);
		}
		listTypeOriginal.addAll(listType);
		listDataOriginal.addAll(listData);
	}
	
	/**
	 * Rebuilds the shown lists from the originals. Example: names "Red" and "Blue" with keyword
	 * "RE" lower-cased to "re": "red" contains it, so only Red is kept. With an empty original
	 * list the loop never runs and no placeholder row is added.
	 */
	public void search(String keyword) {
		listType.clear();
		listData.clear();
		boolean nodata = true;
		boolean nodataAdded = false;
		for (int i = 0; i < listTypeOriginal.size(); i++) {
			// constructData only stores type 3, so this skips nothing today but keeps placeholder
			// rows out of matching.
			if (listTypeOriginal.get(i) != 3 ) {
				continue;
			}

			// 찾기
			boolean match = false;
			
			String name_org = "";
			
			searchKeyword = keyword.toLowerCase(Locale.KOREAN);
			
			String tmpStr = ((JSONObject) listDataOriginal.get(i)).optString("name"); 
			
			 // 정규식 패턴 생성
            Pattern pattern = Pattern.compile("(\\[\"|\"\\])");
            // 해당 패턴으로 문자열 매칭
            Matcher matcher = pattern.matcher(tmpStr);
            name_org = matcher.replaceAll("");
			
			String name = name_org.toLowerCase(Locale.KOREAN);
			// A row matches if either the lower-cased name or its ChosungUtil.direct form contains
			// the lower-cased keyword.
			String nameChosung = ChosungUtil.direct(name); // 초성 검색 가능하도록...

            if (name.contains(keyword.toLowerCase(Locale.KOREAN)) || nameChosung.contains(keyword.toLowerCase(Locale.KOREAN))) {
                match = true;;
			}
			
			if (match) {
				listType.add(listTypeOriginal.get(i));
				listData.add(listDataOriginal.get(i));
				nodata = false;
			}

			// The single placeholder row is added only after the last original row is checked and
			// none matched.
			if ((i + 1) == listTypeOriginal.size() && nodata && !nodataAdded) {
				nodataAdded = true;
				listType.add(2);
				listData.add("");
			}
		}
		
		super.notifyDataSetChanged();
	}
	
	/**
	 * 검색바의 키보드를 숨김
	 */
	public void closeOptionSearchKeyboard(View view) {
		// Besides hiding the keyboard, this sets the Intro activity window to pan mode with the
		// keyboard always hidden and clears the view's focus; errors are logged.
		if (view != null ) {
			try{				
				Context context = view.getContext();
				if (context != null) {
					Intro.instance.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					
					InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
					view.clearFocus();
				}
			}catch(Exception e){
				Trace.e(tag,e);
			}
		}
	}
	
	/**
	 * 키보드 노출
	 * @param view
	 */
	public void openOptionSearchKeyboard(View view) {
		if (view != null) {
			Context context = view.getContext();
			if (context != null) {
				InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(view, 0);
			}
		}
	}
	

	public void setSpanableText(String orgStr, String keyword, TextView tv1) {
		
		// Highlights only the first case-insensitive occurrence. Example: "Red Wine" with keyword
		// "wi" gives start 4, end 6. With an empty keyword start and end are both 0.
		int startIndex = orgStr.toLowerCase(Locale.KOREAN).indexOf(keyword.toLowerCase(Locale.KOREAN));
		int endIndex = startIndex+keyword.length();
		
		// Not found, or the lower-cased text differing in length so the range would run past the
		// end, falls back to plain text.
		if ( startIndex < 0 || endIndex > orgStr.length()) {
			tv1.setText(orgStr);
			return;
		}
		
		SpannableStringBuilder sp = new SpannableStringBuilder(orgStr);
		sp.setSpan(mSearchWordColorSpan,startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv1.setText(sp);
	}
	
	@Override
	public int getCount() {
		return listType.size();
	}

	@Override
	public int getViewTypeCount() {
		// Declares room for 100 view types; the types in use are 1, 2 and 3, all below this count
		// as getItemViewType requires.
		return 100;
	}
	
	@Override
	public int getItemViewType(int position) {
		return listType.get(position);
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's type code, not its data; row data is read from listData.
		return listType.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			int type = getItemViewType(position);
			switch (type) {
			// Type 1 inflates the header layout but binds nothing to it.
			case 1: {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.cell_0012,null);
				}
				convertView.setTag(position);
			}
				break;
			case 2: {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.cell_0011,null);
				}
				convertView.setTag(position);
			}
				break;
			case 3: {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.cell_product_review_optionselect_item,null);
				}
				convertView.setTag(position);
				
				final JSONObject item = (JSONObject) listData.get(position);

				// Same bracket-quote stripping as search, done with plain replacements.
				String name = item.optString("name").replace("[\"", "");
				name = name.replace("\"]", "");

				TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
				setSpanableText(name, searchKeyword, tv1);

				String optionCnt = "";
				if(item.has("optionCnt")){
					optionCnt = item.optString("optionCnt");
				}

				// A missing or empty optionCnt hides the count; otherwise
				// NumberUtil.getCommaString formats it.
				if(StringUtils.isEmpty(optionCnt)){
					convertView.findViewById(R.id.tvCount).setVisibility(View.GONE);
				}else{
					((TextView)convertView.findViewById(R.id.tvCount)).setText(NumberUtil.getCommaString(optionCnt));
					convertView.findViewById(R.id.tvCount).setVisibility(View.VISIBLE);
				}

				// Both branches set icon and colours on each bind, since recycled views keep the
				// previous row's state.
				if ("Y".equals(item.optString("selectedYn"))) {
					((ImageView)convertView.findViewById(R.id.imgcheck)).setImageResource(R.drawable.filter_searchpop_btn_checkbox_on);
					((TextView)convertView.findViewById(R.id.tv1)).setTextColor(Color.parseColor("#4f6dcc"));
					((TextView)convertView.findViewById(R.id.tvCount)).setTextColor(Color.parseColor("#4f6dcc"));
				} else {
					((ImageView)convertView.findViewById(R.id.imgcheck)).setImageResource(R.drawable.filter_searchpop_btn_checkbox_off);
					((TextView)convertView.findViewById(R.id.tv1)).setTextColor(Color.parseColor("#4d4d4d"));
					((TextView)convertView.findViewById(R.id.tvCount)).setTextColor(Color.parseColor("#9a9a9a"));
				}
				
				// The tag is refreshed on each bind, so a recycled view reports its current
				// position to the callback.
				convertView.findViewById(R.id.blank).setTag(position);
				convertView.findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						try {
							int position = (Integer) v.getTag();
							callback.onSelected((JSONObject) listData.get(position),position);
						} catch (Exception e) {
							Trace.e(tag, e);
						}
					}
				});
			}
				break;
			default:
				Trace.e(tag, "Unknown type="+type);
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.cell_0001,null);
				}
				break;
			}
		} catch (Exception e) {
			// Any failure while binding still returns a view, inflating the fallback layout only
			// when none was recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_0001, null);
			}
			Trace.e(tag, e);
		}
		return convertView;
	}
	

}
