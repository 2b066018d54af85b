/*
 * Wraps one named SharedPreferences file, "pref" unless another name is given, behind typed get
 * and set helpers. Every call re-resolves the preferences from the stored Context, so a null
 * Context makes each setter return false and each getter return its default, without throwing.
 * Writes use commit(), so each setter blocks until the write is done and returns whether it
 * succeeded. clear() wipes only a fixed list of keys, and any other key in the same file survives
 * it.
 */
package com.skplanet.ec2sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class PrefUtils
{

	private static final String TAG = PrefUtils.class.getSimpleName();
	/**
	 * Held for the object's lifetime and read on every call; it is not resolved to the application
	 * context here.
	 */
	private Context mContext;
	/**
	 * Preferences file name; a null name makes every later read or write throw from
	 * getDefaultSharedPreferences.
	 */
	private String mName;

	public PrefUtils(Context ctx)
	{
		this(ctx, "pref");
	}

	public PrefUtils(Context ctx, String name)
	{
		mContext = ctx;
		mName = name;
	}

	/**
	 * Keys that clear() removes; a key that must be wiped on clear has to be added here, or it
	 * outlives the reset.
	 */
	private ArrayList<String> getRemovePrefList()
	{
		ArrayList<String> list = new ArrayList<String>();
		list.add("tp_my_name"); // 톡플 유저 이름
		list.add("profile_image"); // 톡플 유저 프로필 이미지
		list.add("profile_message"); // 톡플 유저 프로필 메시지
		list.add("local_profile");
		list.add("regist_contact");
		list.add("MyProfileImage");
		list.add("tp_identify"); // 톡플 유저 식별 값
		list.add("userAuth");   // 유저 인증 키
		list.add("delete_chat");
		list.add("contact_version"); // 연락처 동기화시 사용한다. 버전
		list.add("filter_value");
		list.add("filter_expired");
		list.add("buddy_count"); //친구수 저장하는 부분
		list.add("db_version"); // DB Version
		list.add("tab");
		list.add("auth_time");
		list.add("last_auth_request");
		list.add("last_buddy_request");
		list.add("chat_delete_time");	// 채팅방 삭제 주기를 저장한다
		list.add("last_room_requestV2");
		list.add("request_recom_seller");
		list.add("auto_sync");
		list.add("auth");
		list.add("use11talk");
		list.add("notice");
		list.add("holiday_expire");
		list.add("isholiday");
		list.add("tp_bot_version");
		list.add("tp_check_new");
		list.add("tp_contact_db_version");
		list.add("tp_last_seller_page_time");
		return list;
	}

	/**
	 * Checks the Context before the name, so a null Context gives null (soft failure) even when
	 * the name is also null.
	 */
	private SharedPreferences getDefaultSharedPreferences(Context context)
	{
		if (context == null)
		{
			return null;
		}
		if (mName == null)
		{
			throw new InvalidParameterException();
		}
		return context.getSharedPreferences(mName, Context.MODE_PRIVATE);
	}

	/**
	 * An empty or null key is rejected before any write, so nothing is stored under an empty key.
	 */
	public Boolean setValue(final String key, final String value)
	{
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref == null || TextUtils.isEmpty(key))
		{
			return false;
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public Boolean setValue(final String key, final int value)
	{
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref == null || TextUtils.isEmpty(key))
		{
			return false;
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public Boolean setValue(final String key, long value)
	{
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref == null || TextUtils.isEmpty(key))
		{
			return false;
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public Boolean setValue(final String key, final boolean value)
	{
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref == null || TextUtils.isEmpty(key))
		{
			return false;
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * No key check here, unlike the setters; the default is returned unchanged when the Context is
	 * null.
	 */
	public String getValue(final String key, final String defValue)
	{
		String tmp = defValue;
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref != null)
		{
			tmp = pref.getString(key, defValue);
		}
		return tmp;
	}

	/**
	 * Reads the same int as getValue(String, int); both return defValue when the key is absent or
	 * the Context is null.
	 */
	public int getIntValue(final String key, final int defValue)
	{
		int tmp = defValue;
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref != null)
		{
			tmp = pref.getInt(key, defValue);
		}
		return tmp;
	}

	public long getLongValue(final String key, final long defValue)
	{
		long tmp = defValue;
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref != null)
		{
			tmp = pref.getLong(key, defValue);
		}
		return tmp;
	}

	public boolean getValue(final String key, final boolean defValue)
	{
		boolean tmp = defValue;
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref != null)
		{
			tmp = pref.getBoolean(key, defValue);
		}
		return tmp;
	}

	public int getValue(final String key, final int defValue)
	{
		int tmp = defValue;
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref != null)
		{
			tmp = pref.getInt(key, defValue);
		}
		return tmp;
	}

	/**
	 * Removes each listed key in one editor and commits once, so the removals are saved together
	 * or not at all.
	 */
	public Boolean clear()
	{
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			ArrayList<String> list = getRemovePrefList();
			for (String value : list)
			{
				editor.remove(value);
			}
			return editor.commit();
		}
		return false;
	}

	/**
	 * Returns false for a null Context or an empty key; otherwise returns the commit result, which
	 * is true even if the key was absent.
	 */
	public Boolean removeValue(final String key)
	{
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref == null || TextUtils.isEmpty(key))
		{
			return false;
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		return editor.commit();
	}

	/**
	 * False for an empty key or null Context, so a key stored with an empty name could never be
	 * reported.
	 */
	public boolean isContainValue(String key)
	{
		SharedPreferences pref = getDefaultSharedPreferences(mContext);
		if (pref == null || TextUtils.isEmpty(key))
		{
			return false;
		}
		return pref.contains(key);
	}
}
