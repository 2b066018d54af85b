/*
 * A grid of emoticons that reports the tapped emoticon to an OnContentPanelItemClickListener and
 * tints an item while it is pressed. The panel is itself the adapter's click and touch listener:
 * clicks carry the Emoticon in the view tag, and touches on items toggle a color filter. Built in
 * code, it initializes at once from the given list. Inflated from XML, it initializes in
 * onFinishInflate without a list.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.emoticon.AdapterEmoticonList;
import com.skplanet.ec2sdk.data.Emoticon;

import java.util.List;

public class EmoticonPanelView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

	public interface OnContentPanelItemClickListener {

		public void onContentPanelItemClick(Emoticon item);

	}

	private AdapterEmoticonList mEmoticonAdapter;
	private GridView mItemList;
	private OnContentPanelItemClickListener mListener;
	List<Emoticon> mEmoticonList;

	/**
	 * The list must be stored before initialize() runs, so the adapter is built with it.
	 */
	public EmoticonPanelView(Context context, List<Emoticon> emoticonList) {
		super(context, null);
		mEmoticonList = emoticonList;
		initialize();
	}

	public EmoticonPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initialize();
	}

	/**
	 * The adapter must exist before initView attaches it to the grid, and the grid must exist
	 * before initControl sets its touch listener.
	 */
	private void initialize() {
		initAdapter();
		initView();
		initControl();
	}

	private void initAdapter() {
		mEmoticonAdapter = new AdapterEmoticonList(getContext(), mEmoticonList, this, this);

	}

	private void initView() {
		LayoutInflater linf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.layout_emoticon_panel_view, this);
		mItemList = (GridView) findViewById(R.id.emoticon_item_grid_view);
		mItemList.setAdapter(mEmoticonAdapter);
		mEmoticonAdapter.notifyDataSetChanged();
	}

	/**
	 * Control을 초기화 한다.
	 */
	private void initControl() {
		mItemList.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views without an Emoticon tag are ignored, and a click with no registered listener is
		// dropped.
		if (v.getTag() instanceof Emoticon) {
			onClickEmoticon((Emoticon) v.getTag());
		}
	}

	/**
	 * 이모티콘이 클릭 되었을 때 호출되는 메서드.
	 * 
	 * @param item	클릭한 이모티콘 객체.
	 */
	private void onClickEmoticon(Emoticon item) {

		if (mListener != null) {
			mListener.onContentPanelItemClick(item);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// GridView가 터치된 경우, SelfSticker 설정 상태 해제
		if (v == mItemList) {
			// On the grid itself, only ACTION_DOWN leads to a call.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setSelfStickerModeFalse();
			}

		}
		// Emoticon 이미지 눌림 효과 적용
		else {
			// Every action other than ACTION_DOWN, including a move, clears the tint, so the
			// pressed look lasts only until the finger moves or lifts. Each item view must contain
			// chatroom_emoticon_image.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ImageView imageView = (ImageView) v.findViewById(R.id.chatroom_emoticon_image);
				imageView.setColorFilter(0xFF2899D5, PorterDuff.Mode.MULTIPLY);
			} else {
				ImageView imageView = (ImageView) v.findViewById(R.id.chatroom_emoticon_image);
				imageView.clearColorFilter();
			}
		}

		// Returning false leaves the event unconsumed, so the grid and the item clicks still
		// receive it.
		return false;
	}

	/*
	 * SelfSticker 설정 상태 해제용 메서드. 현재는 아무 동작 없이 false를 반환한다.
	 */
	public boolean setSelfStickerModeFalse() {
		return false;
	}

	public void setOnClickContentPanelItem(OnContentPanelItemClickListener l) {
		mListener = l;
	}

}
