/*
 * Builds a slide-up menu of chat actions whose entries depend on the user's role and the room, and
 * reports visibility changes and picks to one listener. open clears the menu row, picks a menu
 * type from Conf checks on the room id, adds photo and camera entries unless a bot room has a bot
 * running, adds the role's own entries, then plays the slide-up animation. Tapping an entry
 * reports its MENU tag and closes the menu, and tapping elsewhere on the view also closes it. The
 * view never changes its own visibility; the listener gets VISIBLE when slide-up starts and GONE
 * when slide-down ends.
 */
package com.skplanet.ec2sdk.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.utils.DebugUtils;

public class OverlapMenuView extends FrameLayout implements View.OnClickListener {
	/**
	 * Returned by getMenuType; it decides which role-specific entries open adds after photo and
	 * camera.
	 */
	public enum MENU_TYPE{
		seller,
		buyer,
		operator,
		buddy,
		bot
	}
	/**
	 * Each item view carries one of these as its tag, and onClick hands that tag to the listener.
	 */
	public enum MENU{
		picture,
		camera,
		regist_message,
		ask_other_product,
		check_order_buyer,

		recomm_product,
		check_order_seller,
		issue_coupon,

		share_product,
		new_concierge,
		new_bot,
		show_like,
		help,
		none,
	}
	
	/**
	 * Set once in initView; createItem returns null instead of an item while it is null.
	 */
	LayoutInflater mMenuInflater;
	/**
	 * Row inside view_chat_overlap that holds the item views; open empties it before adding new
	 * ones.
	 */
	LinearLayout mMenuLayout;
	OnMenuItemListener mOnMenuItemListener;

	/**
	 * Checks run in order and the first match wins, so a seller gets seller in any room, and a
	 * room that fails isSellerOperator is buddy before the bot and operator checks run. A bot room
	 * therefore yields bot only when isSellerOperator is also true for it; a room passing
	 * isSellerOperator but neither bot nor operator yields buyer.
	 */
	public MENU_TYPE getMenuType(String roomId) {
		/* 메뉴 설정
		 * 1. 셀러(CUE 대리판매 구매대행 1:1 챗방)
		 * 2. 바이어(CUE 대리판매 구매대행 1:1 챗방)
		 * 3. CS
		 * 4. 아는친구
		 * 5. 컨시어지 BOT 방
		 * */
		
		if ( Conf.isSeller() ){
			return MENU_TYPE.seller;
		} else if ( !Conf.isSellerOperator(roomId) ){
			return MENU_TYPE.buddy;
		} else if ( Conf.isBotRoom(roomId) ) {
			return MENU_TYPE.bot;
		} else if ( Conf.isOperatorRoom(roomId) ){
			return MENU_TYPE.operator;
		} else {
			return MENU_TYPE.buyer;
		}
	}
	
	public OverlapMenuView(Context context) {
		this(context, null);
	}

	public OverlapMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * With no listener set, the visibility signal is dropped.
	 */
	public void dispatchMenuVisibleChanged(int visibility){
		if ( mOnMenuItemListener != null ){
			mOnMenuItemListener.onMenuVisibleChanged(visibility);
		}
	}
	public void dispatchMenuItemSelected(MENU menu){
		if ( mOnMenuItemListener != null ){
			mOnMenuItemListener.onMenuItemSelected(menu);
		}
	}
	
	public void setListener(OnMenuItemListener listener) {
		mOnMenuItemListener = listener;
	}

	/**
	 * Only starts the slide-down; the GONE report comes when that animation ends.
	 */
	public void close() {
		startMenuAnimation(R.anim.slide_down);
	}

	public void open(String roomId, Room mRoom) {
		// Without this, each open would add the entries again after those from the previous open.
		mMenuLayout.removeAllViews();
		MENU_TYPE menuType = getMenuType(roomId);

		// Photo and camera are left out only for a bot room whose Room is known and has a bot
		// running; a bot room with a null Room still gets them.
		if(menuType != MENU_TYPE.bot || mRoom == null || !mRoom.isBotOperating()) {
            mMenuLayout.addView(createItem(R.drawable.bt_menupicture, R.string.tp_photo, MENU.picture));
            mMenuLayout.addView(createItem(R.drawable.bt_menucamera, R.string.tp_camera, MENU.camera));
		}

		switch (menuType) {
		case seller:
			mMenuLayout.addView(createItem(R.drawable.bt_menumessage, R.string.tp_chat_register_title,
					MENU.regist_message));
			mMenuLayout.addView(createItem(R.drawable.bt_menuquestion, R.string.tp_chat_recommend_product,
					MENU.recomm_product));
			mMenuLayout.addView(createItem(R.drawable.bt_menuorder, R.string.tp_chat_search_delivery,
					MENU.check_order_seller));
			mMenuLayout.addView(createItem(R.drawable.bt_menucoupon, R.string.tp_chat_issue_coupon, MENU.issue_coupon));

			break;
		case buyer:
			mMenuLayout.addView(createItem(R.drawable.bt_menuquestion, R.string.tp_chat_ask_another_product,
					MENU.ask_other_product));
			mMenuLayout.addView(createItem(R.drawable.bt_menuorder, R.string.tp_chat_search_delivery,
					MENU.check_order_buyer));

			break;
		case buddy:
			mMenuLayout.addView(createItem(R.drawable.bt_menuquestion, R.string.tp_chat_share_product,
					MENU.share_product));

			break;
		// A running bot gives show_like plus a new-concierge entry; otherwise a single
		// end-concierge entry is shown. Both concierge entries carry MENU.new_bot, so the listener
		// cannot tell them apart by tag.
		case bot:
		    if(mRoom != null && mRoom.isBotOperating()) {
                mMenuLayout.addView(createItem(R.drawable.bt_menujjim, R.string.tp_show_like, MENU.show_like));
                mMenuLayout.addView(createItem(R.drawable.bt_menuconcierge, R.string.tp_new_concierge, MENU.new_bot));
            } else {
                mMenuLayout.addView(createItem(R.drawable.bt_menuconcierge_exit, R.string.tp_end_concierge, MENU.new_bot));
            }
			break;

		// The operator type lands here, so its menu holds only photo and camera.
		default:
			break;
		}
		startMenuAnimation(R.anim.slide_up);
	}

	private void initView() {
		mMenuInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuInflater.inflate(R.layout.view_chat_overlap, this);

		mMenuLayout = (LinearLayout) findViewById(R.id.layout_menu);

		// Clicks on the view outside any item close the menu; item views have their own listener
		// and do not reach this one.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

	}

	/**
	 * The resource id decides the report: slide_up sends VISIBLE at start, slide_down sends GONE
	 * at end, and any other animation sends nothing.
	 */
	private void startMenuAnimation(final int anim) {
		if (null != mMenuLayout) {
			Animation animation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), anim);
			// A repeat count of 0 plays the animation once, so onAnimationEnd, and with it the
			// GONE dispatch, comes right after that single run.
			animation.setRepeatCount(0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (R.anim.slide_up == anim) {
						dispatchMenuVisibleChanged(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (R.anim.slide_down == anim) {
						dispatchMenuVisibleChanged(View.GONE);
					}
				}
			});

			mMenuLayout.startAnimation(animation);
		}
	}

	/**
	 * Stores the MENU tag on the item view so onClick can read it back, and routes the item's
	 * clicks to this view.
	 */
	private ViewGroup createItem(int iconRes, int nameRes, MENU tag) {
		LinearLayout itemView = null;

		if (null != mMenuInflater) {
			// Inflated without a parent, so the layout params are set by hand on the next line.
			itemView = (LinearLayout) mMenuInflater.inflate(R.layout.view_chat_overlap_item, null);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			itemView.setOnClickListener(this);
			itemView.setTag(tag);

			ImageView iconView = (ImageView) itemView.findViewById(R.id.image_icon);
			iconView.setImageResource(iconRes);

			TextView nameView = (TextView) itemView.findViewById(R.id.text_name);
			nameView.setText(getContext().getString(nameRes));
		} else {
			DebugUtils.log("check this");
		}


		return itemView;
	}

	/**
	 * Gets VISIBLE or GONE from the open and close animations, and the MENU of each tapped entry.
	 */
	public interface OnMenuItemListener {
		void onMenuVisibleChanged(int visibility);
		void onMenuItemSelected(MENU tag);
	}

	/**
	 * Only item views from createItem register this listener, so the tag is always a MENU. The
	 * pick is reported before the menu starts closing.
	 */
	@Override
	public void onClick(View v) {
		MENU tag = (MENU) v.getTag();

		dispatchMenuItemSelected(tag);
		close();
	}
}
