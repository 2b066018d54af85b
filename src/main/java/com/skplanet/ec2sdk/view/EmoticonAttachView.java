/*
 * A paged emoticon picker. init() loads every emoticon from EmoticonManager, drops those it
 * reports as removed, and splits the rest into pages of 27 plus a trailing delete entry. It then
 * hands the page map to a ViewPager adapter and gives the page count to an indicator.
 * setEmoticonClickListener registers on the adapter that init() creates, and page changes keep the
 * indicator in step with the pager.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.emoticon.AdapterEmoticonViewPager;
import com.skplanet.ec2sdk.data.Emoticon;
import com.skplanet.ec2sdk.manager.emoticon.EmoticonManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EmoticonAttachView extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * This is the page size without the delete entry, so each full page holds 28 items.
	 */
	private final int MAX_EMOTICON = 27; // 한 페이지당 이모티콘 개수

	Context mContext;
	boolean mIsInit = false;
	AdapterEmoticonViewPager mAdapter;
	ViewPager mViewPager;
	ViewPagerIndicator mIndicator;
	OnClickEmoticonListener mEmoticonClickListener;
	/**
	 * Maps a page number to that page's items; the TreeMap keeps pages ordered by number.
	 */
	Map<Integer, List<Emoticon>> mEmoticonData;
	

	public interface OnClickEmoticonListener {

		public void onEmoticonClicked(Emoticon item);

	}


	public EmoticonAttachView(Context context) {
		this(context, null);
	}

	public EmoticonAttachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public boolean isInit() {
		return mIsInit;
	}

	/**
	 * The data must exist before the adapter is built from it, and the adapter must exist before
	 * initView attaches it to the pager.
	 */
	public void init() {

		initEmoticonData();

		mAdapter = new AdapterEmoticonViewPager(mContext, mEmoticonData);

		initView();

		mIsInit = true;
	}

	private void initEmoticonData() {

		if (mEmoticonData == null) {
			mEmoticonData = new TreeMap<Integer, List<Emoticon>>();
		}

		List<Emoticon> emoticonList = EmoticonManager
				.getInstance(Conf.getMainContext()).getAllEmoticon();

		deleteSomeEmoticon(emoticonList);

		List<Emoticon> tempEmoticon = new ArrayList<Emoticon>();

		Integer key = 0;

		// Example: 60 emoticons give pages 0 and 1 with 27 items plus delete each, and page 2 with
		// 6 plus delete. 54 emoticons give exactly two pages, because nothing is left over.
		for (Emoticon emoticon : emoticonList) {
			tempEmoticon.add(emoticon);

			if (tempEmoticon.size() == MAX_EMOTICON) {
				// 삭제 버튼 삽입

				Emoticon delEmoticon = new Emoticon();
				delEmoticon.setContent("del");
				delEmoticon.setResID(R.drawable.tp_btn_emoticon_del);
				tempEmoticon.add(delEmoticon);

				mEmoticonData.put(key, tempEmoticon);

				tempEmoticon = new ArrayList<Emoticon>();
				key++;
			}
		}

		// With no emoticons the map stays empty, and the indicator gets 0 pages.
		if (!tempEmoticon.isEmpty()) {
			Emoticon delEmoticon = new Emoticon();
			delEmoticon.setContent("del");
			delEmoticon.setResID(R.drawable.tp_btn_emoticon_del);
			tempEmoticon.add(delEmoticon);

			mEmoticonData.put(key, tempEmoticon);
		}
	}

	private void initView() {

		LayoutInflater linf = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.layout_emoticon_attach_view, this);

		mIndicator = (ViewPagerIndicator) findViewById(R.id.indicator_view);
		mIndicator.setAdapter(mEmoticonData.size());

		mViewPager = (ViewPager) findViewById(R.id.emoticon_viewpager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);

	}

	
	/**
	 * mAdapter exists only after init(), so calling this earlier throws NullPointerException.
	 */
	public void setEmoticonClickListener(OnClickEmoticonListener l) {
		mEmoticonClickListener = l;
		mAdapter.registerListener(mEmoticonClickListener);
	}

	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mIndicator.setSelect(position);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 제거 대상으로 지정된 이모티콘을 목록에서 제거한다.
	 * @param emoticonList
	 */
	private void deleteSomeEmoticon(List<Emoticon> emoticonList) {

		List<Integer> target = EmoticonManager.getInstance(Conf.getMainContext()).getRemovedEmoticon();
		
		// The loop iterates a copy, so removing from emoticonList does not disturb it. The list
		// must be an ArrayList for these casts to succeed.
		ArrayList<Emoticon> delete = (ArrayList<Emoticon>) ((ArrayList<Emoticon>) emoticonList).clone();

		for (Emoticon e : delete) {
			if (target.contains(e.getResID())) {
				emoticonList.remove(e);
			}
		}

	}

}
