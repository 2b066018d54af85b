/*
 * Holds, as one shared instance, the settings of a review form parsed from a server JSON object,
 * plus the list of sticker files to download. parseJson fills the satisfaction radio items first
 * and then uses their values as keys for the per-rating title hints, so the radio block must be
 * parsed before the title block. It also reads the content, benefit, product, combo box and hidden
 * fields. getJsonDataFromUrl fetches text over HTTP, and parseJsonDownloadData turns that text
 * into sticker entries, skipping stickers the download manager already holds with matching data.
 * resetPhotoReviewJson clears the lists and product fields between uses.
 */
package com.renvadex.review.photo;

import android.content.Context;

import com.renvadex.review.Trace;
import com.renvadex.review.data.PhotoReviewComboBoxData;
import com.renvadex.review.data.PhotoReviewDownData;
import com.renvadex.review.data.PhotoReviewFolderData;
import com.renvadex.review.data.PhotoReviewItemData;
import com.renvadex.review.data.PhotoReviewJsonHiddenData;
import com.renvadex.review.util.PhotoReviewUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoReviewJson {
	/**
	 * Created on the first getInstance call and then shared by every caller, so parsed state stays
	 * until it is reset or overwritten by a later parse.
	 */
	private static PhotoReviewJson instance = null;
	
	private String mUploadUrl = "";
	private String mRadioGroupTitle = "";
	private String mRadioJsonName = "";
	/**
	 * -1 means no default radio selection; parseJson also stores -1 when satisfaction has no
	 * selectedIndex.
	 */
	private int mRadioIndex = -1;
	private String mTitleJsonName = "";
	private String mTitleJsonValue = "";
	private String mTitleInputHint = "";
	/**
	 * optInt yields 0 when min or max is missing, so 0 here means the limit was not given.
	 */
	private int mTitleSizeMin = 0;
	private int mTitleSizeMax = 0;
	private String mContentJsonName = "";
	private String mContentJsonValue = "";
	private String mContentInputHint = "";
	private String mReviewBenefit = "";
	private int mContentRows = 0;
	private int mContentSizeMin = 0;
	private int mContentSizeMax = 0;
	private String mProductName = "";
	private String mOptionName = "";
	private String mImageUrl = "";
	/**
	 * Stays null until a content block is parsed, and becomes null again if that block has no
	 * hintDesc array.
	 */
	private JSONArray mContentInputHintDescription;
	/**
	 * Count of every sticker entry in the last download response, including stickers that were not
	 * queued for download.
	 */
	private int mNumSticker = 0;
	
	/**
	 * Taken from reviewStep, with a default of 1 when the key is absent.
	 */
	private int mReviewStepEntry = 1;
	
	private ArrayList<PhotoReviewItemData> mListRadioBtnItem = new ArrayList<PhotoReviewItemData>();
	/**
	 * Keyed by radio item value and holding the title hint text for that rating; it is rebuilt
	 * only from values present in mListRadioBtnItem.
	 */
	private HashMap<Integer, String> mMapTitleItem = new HashMap<Integer, String>();
	private ArrayList<PhotoReviewComboBoxData> mListChoiceItem = new ArrayList<PhotoReviewComboBoxData>();
	private ArrayList<PhotoReviewJsonHiddenData> mListHiddenItem = new ArrayList<PhotoReviewJsonHiddenData>();
	/**
	 * Holds only the stickers that need downloading; parseJsonDownloadData appends without
	 * clearing, so entries build up until resetPhotoReviewJson.
	 */
	private ArrayList<PhotoReviewDownData> mListDownStickerData = new ArrayList<PhotoReviewDownData>();
	/**
	 * Holds the name of every sticker in the response and, like the download list, is appended to
	 * until reset.
	 */
	private ArrayList<String> mListStickerFileName = new ArrayList<String>();
	/**
	 * These three arrays are null whenever their key is missing or is not an array.
	 */
	JSONArray mReviewOptionalText;
	JSONArray mReviewMovieList;
	JSONArray mReviewImgList;
	
	private PhotoReviewJson() {

	}

	/**
	 * @return PhotoReviewJson
	 */
	public static PhotoReviewJson getInstance() {
		if (instance == null) {
			instance = new PhotoReviewJson();
		}
		return instance;
	}

	/**
	 * Clears the lists, the title map, the sticker count and the product fields. The upload URL,
	 * the radio, title and content scalars and the JSON arrays keep their values until the next
	 * parseJson.
	 */
	public void resetPhotoReviewJson(){
		if(!mListRadioBtnItem.isEmpty()){
			mListRadioBtnItem.clear();
		}
		
		if(!mListChoiceItem.isEmpty()){
			mListChoiceItem.clear();
		}
		
		if(!mMapTitleItem.isEmpty()){
			mMapTitleItem.clear();
		}
		
		if(!mListHiddenItem.isEmpty()){
			mListHiddenItem.clear();
		}		
		
		if(!mListDownStickerData.isEmpty())
			mListDownStickerData.clear();
		
		if(!mListStickerFileName.isEmpty()){
			mListStickerFileName.clear();
		}
		mNumSticker = 0;

		mProductName = "";
		mOptionName = "";
		mImageUrl = "";
	}
	
	public String getUploadUrl(){
		return mUploadUrl;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made by the caller change the shared
	 * state.
	 */
	public ArrayList<PhotoReviewItemData> getListRadioBtnItem() {
		return mListRadioBtnItem;
	}

	public String getRadioGroupTitle() {
		return mRadioGroupTitle;
	}

	public int getRadioIndex() {
		return mRadioIndex;
	}
	
	public String getRadioJsonName() {
		return mRadioJsonName;
	}

	public ArrayList<PhotoReviewComboBoxData> getListChoiceItem() {
		return mListChoiceItem;
	}

	public JSONArray getReviewOptionalText(){
		return mReviewOptionalText;  
	}
	
	public String getTitleJsonName() {
		return mTitleJsonName;
	}
	
	public String getTitleJsonValue(){
		return mTitleJsonValue;
	}
	
	
	public String getContentJsonName() {
		return mContentJsonName;
	}

	public String getContentJsonValue(){
		return mContentJsonValue;
	}
	
	public String getContentInputHint() {
		return mContentInputHint;
	}

	public String getReviewBenefit(){
		return mReviewBenefit;
	}
	
	public JSONArray getReviewMovieList(){
		return mReviewMovieList;
	}
	
	public JSONArray getReviewImgList(){
		return mReviewImgList;
	}
	
	public String getProductName(){
		return mProductName;
	}
	
	public String getOptionName(){
		return mOptionName;
	}

	public String getImageUrl(){
		return mImageUrl;
	}
	
	public ArrayList<PhotoReviewJsonHiddenData> getListHiddenItem(){
		return mListHiddenItem;
	}

	public ArrayList<PhotoReviewDownData> getListStickerData(){
		return mListDownStickerData;
	}
	
	public ArrayList<String> getListStickerFileName(){
		return mListStickerFileName;
	}
	
	public int getNumSticker(){
		return mNumSticker;
	}
	
	/**
	 * parsing json
	 */
	public boolean parseJson(Context context, String jsonData) {
		boolean bRet = false;
		JSONObject json = null;
		JSONArray jsonSatisOptions = null;

		try {
			// Malformed text, or text that is not a JSON object, throws here, and the method
			// returns false before any field is changed.
			json = new JSONObject(jsonData); // jsonData > json
		}
		catch (JSONException e) {
			Trace.e("11st-PhotoReviewJson",e);
			return bRet;
		}

		// An empty object such as {} is also rejected, which leaves the previous parse in place.
		if (json == null || json.length() == 0) {
			bRet = false;
			
			 return bRet;
		}

		// JSon Data 처리 부분
		mUploadUrl = json.optString("uploadUrl", "");

		// Over All Score 라디오 버튼 아이템
		//
		// 이전 데이터가 남아 있다면 삭제 부터 해야 한다.
		mListRadioBtnItem.clear();
		// Without a satisfaction block the radio list stays empty while the old title, index and
		// name remain. PhotoReviewMain closes itself when this list is empty.
		JSONObject jsonSatisFaction = json.optJSONObject("satisfaction");
		if (jsonSatisFaction != null) {
			// 원본 데이터 Json Parser
			try {
				// Radio Button Title
				mRadioGroupTitle = jsonSatisFaction.optString("label", "");
				// Radio Default Index
				mRadioIndex = jsonSatisFaction.optInt("selectedIndex", -1);
				// Radio check할 때 넘어가는 json field
				mRadioJsonName = jsonSatisFaction.optString("name");
				// Radio list item
				jsonSatisOptions = jsonSatisFaction.optJSONArray("options");
				if (jsonSatisOptions != null) {
					for (int i = 0; i < jsonSatisOptions.length(); i++) {
						// text = 유저에게 보여지는 화면의 Text value = server로 넘어가는 value
						String title = jsonSatisOptions.optJSONObject(i).optString("text");
						int value = jsonSatisOptions.optJSONObject(i).optInt("value");
						mListRadioBtnItem.add(new PhotoReviewItemData(title, value));
					}

				}
			}
			catch (Exception e) {
				Trace.e("11st-PhotoReviewJson",e);
			}
		}

		// Rebuilt after the radio list because its keys come from the radio item values.
		mMapTitleItem.clear(); // 싹 날려주고..
		JSONObject jsonTitle = json.optJSONObject("title");
		if (jsonTitle != null) { // 만약 타이틀 관련 item이 존재한다면?
			try {
				mTitleJsonName = jsonTitle.optString("name");
				mTitleJsonValue = jsonTitle.optString("value", "");
				mTitleInputHint = jsonTitle.optString("hint");
				mTitleSizeMin = jsonTitle.optInt("min");
				mTitleSizeMax = jsonTitle.optInt("max");

				// Set Radio Value Relation Input hint Text
				JSONObject jsonTitleItems = jsonTitle.optJSONObject("satisfaction");
				if (jsonTitleItems != null) {
					// Radio button item slot 별 setting
					for (int i = 0; i < mListRadioBtnItem.size(); i++) {
						// mapping 대상 key
						String strIndex = String.valueOf(mListRadioBtnItem.get(i).getValue());
						// mapping 대상 value
						String titleItem = jsonTitleItems.getString(strIndex);
						mMapTitleItem.put(mListRadioBtnItem.get(i).getValue(), titleItem);
					}
				}
			}
			catch (Exception e) {
				Trace.e("11st-PhotoReviewJson",e);
			}
		}

		// Content 부분
		mListChoiceItem.clear();
		// When the content block is missing, the content fields keep the values from the previous
		// parse.
		JSONObject jsonContent = json.optJSONObject("content");
		if (jsonContent!=null) {
			try {
				mContentJsonName = jsonContent.optString("name");
				mContentJsonValue = jsonContent.optString("value", "");
				mContentInputHint = jsonContent.optString("hint");
				mContentInputHintDescription = jsonContent.optJSONArray("hintDesc");
				
				mContentRows = jsonContent.optInt("rows");
				mContentSizeMin = jsonContent.optInt("min");
				mContentSizeMax = jsonContent.optInt("max");
			}
			catch (Exception e) {
				Trace.e("11st-PhotoReviewJson",e);
			}

		}
		
		JSONObject jsonBenefit = json.optJSONObject("reviewBenefit"); 
		if (jsonBenefit != null) {
			// Type and value are joined with no separator; for example, type "P" and value "500"
			// give "P500".
			mReviewBenefit = jsonBenefit.optString("type", "") + jsonBenefit.optString("value", "");
		} else {
			mReviewBenefit = "";
		}
		mReviewOptionalText = json.optJSONArray("optionalText");
		
		mReviewMovieList = json.optJSONArray("reviewMovieList");
		mReviewImgList = json.optJSONArray("reviewImgList");
		
		// product/option/image url
		JSONObject jsonProduct = json.optJSONObject("product");
		if(jsonProduct != null){
			try {
				mProductName = jsonProduct.optString("prdNm");
				mOptionName = jsonProduct.optString("optNm");
				mImageUrl = jsonProduct.optString("imgUrl");
			}
			catch (Exception e) {
				Trace.e("11st-PhotoReviewJson",e);
			}
			
		}else{
			mProductName = "";
			mOptionName = "";
			mImageUrl = "";
		}

		
		// Each element becomes one combo box with a label, a form field name, a hint, a required
		// flag and option pairs.
		JSONArray jsonComboBox = json.optJSONArray("items");
		if (jsonComboBox != null) {
			try {
				for (int i = 0; i < jsonComboBox.length(); i++) {
					PhotoReviewComboBoxData data = new PhotoReviewComboBoxData();

					// title of combobox.
					String title = jsonComboBox.getJSONObject(i).optString("label");
					data.setTitle(title);

					String name = jsonComboBox.getJSONObject(i).optString("name");
					data.setName(name);

					String hint = jsonComboBox.getJSONObject(i).optString("hint");
					data.setHintText(hint);

					// The required flag defaults to "N" when the key is absent.
					String require = jsonComboBox.getJSONObject(i).optString("require","N");
					data.setRequire(require);
					
					JSONArray arrItem = jsonComboBox.getJSONObject(i).optJSONArray("options");
					for (int j = 0; j < arrItem.length(); j++) {
						String text = arrItem.getJSONObject(j).optString("text");
						int value = arrItem.getJSONObject(j).optInt("value");
						data.getItemList().add(new PhotoReviewItemData(text, value));
					}
					// Read as a string, so both 2 and "2" become "2" for parseInt. A non-numeric
					// value throws NumberFormatException, which is caught below and drops this box
					// and every later one.
					String selectedIndex = jsonComboBox.getJSONObject(i).optString("selectedIndex");

					if (selectedIndex != null && !"".equals(selectedIndex)) {
						data.setSelectedIndex(Integer.parseInt(jsonComboBox.getJSONObject(i).optString("selectedIndex")));
					} else {
						data.setSelectedIndex(-1);
					}
					// A box is added only after all its fields parse, so a failure part-way
					// through leaves it out of the list.
					mListChoiceItem.add(data);
				}
			}
			catch (Exception e) {
				Trace.e("11st-PhotoReviewJson",e);
			}
		}

		// Hidden items are appended to the list, which is cleared first so only the items of
		// this parse remain.
		mListHiddenItem.clear();
		JSONArray jsonHiddenItems = json.optJSONArray("hiddenItems");
		if (jsonHiddenItems != null) {
			try {
				for (int i = 0; i < jsonHiddenItems.length(); i++) {
					String name = jsonHiddenItems.optJSONObject(i).optString("name");
					String type = jsonHiddenItems.optJSONObject(i).optString("type");
					String value = jsonHiddenItems.optJSONObject(i).optString("value");

					mListHiddenItem.add(new PhotoReviewJsonHiddenData(name, type, value));
				}
			}
			catch (Exception e) {
				Trace.e("11st-PhotoReviewJson",e);
			}
		} else {
			mListHiddenItem.clear();
		}

		
		mReviewStepEntry = json.optInt("reviewStep", 1);

		// Reached even when sub-blocks failed and were only logged; false comes only from an
		// unparsable or empty top-level object.
		bRet = true;
		
		return bRet; 
	}

	
	/**
	 * Reads the file at the given path as UTF-8 and returns it as a JSONArray, or null on any
	 * failure such as a missing file or invalid JSON.
	 */
	public JSONArray readJsonArrFile(String pSource) {

		InputStream is;

		BufferedReader br;
		StringBuilder sb;
		String line = "";

		JSONArray tmpJSONObject = null;

		try {
			is = new FileInputStream(pSource);
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

			sb = new StringBuilder();

			while ((line = br.readLine()) != null) {
				// readLine strips line endings, so a newline is added back; JSON ignores the extra
				// whitespace.
				sb.append(line + "\n");
			}

			is.close();

			String strResult = sb.toString();

			tmpJSONObject = new JSONArray(strResult);

		} catch (Exception e) {
			Trace.e("11st-PhotoReviewJson",e);
		}

		return tmpJSONObject;
	}
	
	
	/***
	 * @param sUrl
	 * @return String
	 */
	public String getJsonDataFromUrl(String sUrl) {
		// Returns the body text for HTTP 200, an empty string for any other status, and null on
		// IOException, which includes a malformed URL.
		String sReturn = "";
		HttpURLConnection mConn = null;
		InputStreamReader reader = null;

		try {
			URL url = new URL(sUrl);
			mConn = (HttpURLConnection) url.openConnection();

			// Allows 4 seconds to connect and 30 seconds between reads.
			mConn.setConnectTimeout(4000);
			mConn.setReadTimeout(30000);

			mConn.setDoOutput(false);
			mConn.setDoInput(true);

			int response = mConn.getResponseCode(); 
			if (response == HttpURLConnection.HTTP_OK) {
				// The body is decoded as EUC-KR whatever charset the response declares.
				reader = new InputStreamReader(mConn.getInputStream(), "euc-kr");
				StringWriter sw = new StringWriter();
				char[] buffer = new char[4096];
				int n = 0;
				while (-1 != (n = reader.read(buffer))) {
					sw.write(buffer, 0, n);
				}
				sReturn = sw.toString();

				sw.close();
				reader.close();
				mConn.disconnect();

			}
		} catch (IOException e) {
			Trace.e("11st-PhotoReviewJson",e);
			sReturn = null;
		} finally {
			// The finally block closes the reader and disconnects on every path, including after
			// an exception.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Trace.e("11st-PhotoReviewJson",e);
				}
			}
			if (mConn != null) {
				mConn.disconnect();
			}
		}
		return sReturn;
	}
	
	
	/**
	 * Makes a blocking HTTP request, so on Android it must run off the main thread.
	 */
	public boolean parseJsonDownloadData(Context context){
		boolean bRet = false;
		JSONObject json = null;
		JSONArray jsonSticker = null;
		
		String data = getJsonDataFromUrl(PhotoReviewUtils.getDownloadUrl(context));
		
		// A null body, or one containing both "errMsg" and "errCode", counts as failure. An empty
		// body from a non-200 status passes this check but then fails in the JSONObject
		// constructor, so the method returns false.
		if(data == null || (data.contains("errMsg") && data.contains("errCode"))){
			Trace.d("11st-PhotoReviewJson", "Wrong Json Data to parseJsonDownloadData().");
			return false;
		}
		
		try {
			json = new JSONObject(data); // jsonData > json
			
			jsonSticker = json.optJSONArray("sticker"); 
			
			
			if (jsonSticker != null) {
				// Set to the full array length before any filtering.
				mNumSticker = jsonSticker.length();
				for (int i = 0; i < jsonSticker.length(); i++) {
					String name = jsonSticker.optJSONObject(i).optString("name");
					mListStickerFileName.add(name);
					String size = jsonSticker.optJSONObject(i).optString("size");
					String date = jsonSticker.optJSONObject(i).optString("updateDate");
					String url = jsonSticker.optJSONObject(i).optString("url");
					
					
					// A sticker is queued when there is no earlier folder data at all, when its
					// name is unknown, or when equalFileData reports a difference. Matching
					// stickers are skipped.
					if(!PhotoReviewFileDownloadManager.getInstance().getMapFolderData().isEmpty()&&
							PhotoReviewFileDownloadManager.getInstance().getMapFolderData().size() != 0){ // 이전에 다운받은 데이터가 있으면 비교해서 다운
						if(PhotoReviewFileDownloadManager.getInstance().getMapFolderData().get(name) != null){
							PhotoReviewFolderData pFolderData = PhotoReviewFileDownloadManager.getInstance().getMapFolderData().get(name);
							if(!PhotoReviewFileDownloadManager.getInstance().equalFileData(new PhotoReviewDownData(name, date, size, url), pFolderData)){
								mListDownStickerData.add(new PhotoReviewDownData(name, date, size, url));
							}
						}else{
							mListDownStickerData.add(new PhotoReviewDownData(name, date, size, url));
						}
					}else{
						mListDownStickerData.add(new PhotoReviewDownData(name, date, size, url));
					}
				}
			}
			
			// Runs after the loop even when the response has no sticker array; a JSONException
			// skips it and the method returns false.
			PhotoReviewImageEffectManager.getInstance().initSticker(context);
			bRet = true;
		}
		catch (JSONException e) {
			Trace.e("11st-PhotoReviewJson",e);
		}
		
		return bRet;
	}
	
}
