/*
 * Loads emoticon drawables and their text forms from app resources once, building a map from text
 * to drawable resource id. It serves content lookups, the full emoticon list and the pattern
 * checks from that map, and one instance is shared lazily through getInstance.
 */
package com.skplanet.ec2sdk.manager.emoticon;

import android.content.Context;
import android.content.res.TypedArray;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Emoticon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonResource {

	private static volatile EmoticonResource INSTANCE = null;
	
	/**
	 * Matches "(" followed by any characters except "(", "^" and ")", then ")", so any such
	 * parenthesized run counts, known emoticon or not.
	 */
	public static final Pattern EMOTICON_PATTERN = Pattern.compile("\\([^(^)]*\\)");
	
	private Context mContext = null;
	private Map<String, Integer> emoticonDicionary;
	// 삭제될 이모티콘 목록
	private final int[] REMOVE_EMOTICONS = {R.drawable.emoticon_button_chicken, R.drawable.emoticon_button_chickenbeer, R.drawable.emoticon_button_drug,
		R.drawable.emoticon_button_jajangmyeon, R.drawable.emoticon_button_milk, R.drawable.emoticon_button_okay, R.drawable.emoticon_button_spoonchopsticks, R.drawable.emoticon_button_heart3,
		R.drawable.emoticon_button_good, R.drawable.emoticon_button_zzz};
	
	TypedArray emoticons = null;
	
	private EmoticonResource(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Same double-checked pattern as EmoticonManager; the first context passed is the one kept.
	 */
	public static EmoticonResource getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (EmoticonResource.class) {
				if (INSTANCE == null) {
					INSTANCE = new EmoticonResource(context);
				}
			}
		}

		return INSTANCE;
	}

	private void init() {
		emoticons = mContext.getResources().obtainTypedArray(R.array.emoticons);
		emoticonDicionary = new HashMap<String, Integer>();
		String[] localizedEmoticonTexts = mContext.getResources().getStringArray(R.array.l7d_emoticon_texts);
		for(String s : localizedEmoticonTexts){
			// Each entry lists alternate texts separated by "|", and the i-th text of every entry
			// maps to the i-th drawable in R.array.emoticons, so several texts can share one
			// image; a repeated text takes the id from the later entry.
			String[] emoticonParticle = s.split("\\|");
			for (int i = 0; i < emoticonParticle.length; i++) {
				// getResourceId returns -1 when index i has no resource, which selectByContent
				// treats as unknown.
				emoticonDicionary.put(emoticonParticle[i], emoticons.getResourceId(i, -1));
			}
		}
	}

	public Emoticon selectByContent(String content) {
		Emoticon emoticon = new Emoticon();
		emoticon.setContent(content);
		Integer resId = emoticonDicionary.get(content);
		// Unknown text or a negative id yields null rather than an Emoticon without an image.
		if(resId != null && resId >= 0){
			emoticon.setResID(resId);
		}else{
			emoticon = null;
		}

		return emoticon;
	}

	public List<Emoticon> selectAll() {
		List<Emoticon> result = new ArrayList<Emoticon>();
		String emoticonResourceText = mContext.getString(R.string.emoticon_text);
		String[] arrEMType = emoticonResourceText.split("\\|");
		for (int i = 0; i < arrEMType.length; i++) {
			// Texts in the "|"-separated list that are not in the dictionary come back as null
			// elements.
			result.add(this.selectByContent(arrEMType[i]));
		}
		return result;
	}
	
	public boolean isEmoticonText(final String source) {
		Matcher matcher = EMOTICON_PATTERN.matcher(source);
		
		// find succeeds on the first match anywhere in source, so "hi (x)" returns true.
		return matcher.find();
	}
	
	public List<Integer> getRemovedEmoticon() {
		// A new list is built on each call, so callers may change it freely.
		List<Integer> result = new ArrayList<Integer>();
		
		for (int id : REMOVE_EMOTICONS)
			result.add(id);
		
		return result;
	}
}
