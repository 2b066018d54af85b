/*
 * Base fragment that reads its position, start URL and identifier from its arguments bundle and
 * registers itself in a static map keyed by position, dropping the entry on destroy. The other
 * methods are empty or return fixed neutral values such as 0 or false.
 */
package com.skplanet.renvadex.global.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class MainFragment extends Fragment {

	protected int position;
	protected String startUrl;
	protected String key;
	/**
	 * One map shared by all instances; a fragment created at a position already in the map
	 * replaces the older entry, and getMainFragment returns null for a position not present.
	 */
	private static Map<Integer, MainFragment> fragments = new HashMap<Integer, MainFragment>();
	public static MainFragment getMainFragment(int position){
		return fragments.get(position);
	}

	boolean onScrollEnable = false;

	public void loadUrl(String url){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments bundle; without one getArguments returns null and this line
		// throws.
		position = getArguments().getInt("position");
		startUrl = getArguments().getString("startUrl");
		key = getArguments().getString("identifier");
		getFragments().put(position, this);
	}

	public static Map<Integer, MainFragment> getFragments(){
		return fragments;
	}

	@Override
	public void onDestroy() {
		fragments.remove(position);
		super.onDestroy();
	}


	public String getStartUrl(){
		return startUrl;
	}

	public int getScrollY(){
		return 0;
	}

	public void toTop(){

	}

	public void addConsumedBackKey(){

	}

	public void removeConsumedBackKey(){

	}

	public String getKey() {
		return key;
	}


	//계속 처리할 것인가 true/ 상위로 넘길 것인가 false
	public boolean consumeBackKeyIfHas(){
		return false;

	}

	public int getPosition() {
		return position;
	}

	public void setOnScrollEnable(boolean onScrollEnable) {
		this.onScrollEnable = onScrollEnable;
	}

	public void gnbYisThis(int gnbY) {
	}
}
