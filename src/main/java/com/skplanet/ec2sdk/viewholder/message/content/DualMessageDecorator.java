/*
 * Adds a type-specific content block to a message row. initMessageViewHolder maps the chat type to
 * a ViewStub and inflates it. For right-side view types, it also moves the title bubble right with
 * the send background and white text, places the time/read info to its left and aligns the content
 * block to the end. setMessageViewHolder then fills date, read count and title text from the Chat.
 * init needs a non-null chat, since its type selects the stub.
 */
package com.skplanet.ec2sdk.viewholder.message.content;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;

import java.util.Date;

public class DualMessageDecorator extends MessageDecorator  {

	private TextView mReadTextView;
	private TextView mTimeTextView;
	private TextView mTitleTextView;
	
	/**
	 * Root of the inflated stub content, assigned in initMessageViewHolder.
	 */
	public View mContentView;
	
	@Override
	public void initMessageViewHolder(View view, Chat chat, int viewType) {
		// Types other than PRODUCT, RECOM_PRODUCT, SHARE, ORDER and COUPON yield -1, which no stub
		// uses.
		int viewStubId = findViewStubId(chat.type);
		ViewStub stub = (ViewStub) view.findViewById(viewStubId);
		
		// A ViewStub removes itself when inflated, so init can run only once per row view.
		mContentView = stub.inflate();

		mTitleTextView = (TextView) mContentView.findViewById(R.id.textview_title);
		mReadTextView = (TextView) mContentView.findViewById(R.id.textview_read);
		mTimeTextView = (TextView) mContentView.findViewById(R.id.textview_time);
		
		LinearLayout contentLayout = (LinearLayout) mContentView.findViewById(findContentId(chat.type));
		LinearLayout layoutInfo = (LinearLayout)mContentView.findViewById(R.id.layout_info);
		
		if (MessageType.isRight(viewType)) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mTitleTextView.setLayoutParams(layoutParams);
			mTitleTextView.setBackgroundResource(R.drawable.bg_bubble_in_send);
			mTitleTextView.setTextColor(0xFFFFFFFF);
			// New params replace the layout's old rules, placing the info block 4dp left of the
			// title and at the bottom.
			RelativeLayout.LayoutParams layoutDateViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int rightPixel = (int) DisplayUtils.dipToPixels(Conf.getMainContext(), 4);
			layoutDateViewParams.setMargins(0, 0, rightPixel, 0);
			layoutDateViewParams.addRule(RelativeLayout.LEFT_OF, R.id.textview_title);	
			layoutDateViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutInfo.setLayoutParams(layoutDateViewParams);
			
			LinearLayout.LayoutParams ratingParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
			ratingParams.gravity = Gravity.END;
			contentLayout.setLayoutParams(ratingParams);
		}
	}

	@Override
	public void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position) {
		// This shows a message date, via getMessageDate, rather than the time used by the plain
		// send and receive holders.
		Date sendDate = DateUtils.unixTimeToDate(chat.createTime);
		CharSequence dateString = DateUtils.getMessageDate(sendDate);
		if(isLastLinkMessage) {
			mTimeTextView.setText(dateString);
			mTimeTextView.setVisibility(View.VISIBLE);
		} else {
			mTimeTextView.setVisibility(View.GONE);
		}
		int readCount = RoomManager.getInstance(Conf.getMainContext()).readCount(chat.roomId,
				TextUtils.isEmpty(chat.createTime) ? 0 : Long.parseLong(chat.createTime));

		// The read view hides for a zero or negative count or a local send state. chat.send must
		// be non-null, because equals is called on it.
		if(readCount <= 0 || chat.send.equals(Chat.STATE_LOCAL)) {
			mReadTextView.setVisibility(View.GONE);
		} else {
			mReadTextView.setText(String.valueOf(readCount));
			mReadTextView.setVisibility(View.VISIBLE);
		}
		
		mTitleTextView.setText(chat.content);
	}
	
	/**
	 * PRODUCT and RECOM_PRODUCT share one stub. Every other mapped type has its own stub.
	 */
	private int findViewStubId(String chatType) {
	    int result = -1;
	    MessageType _type = MessageType.from(chatType);
	    switch (_type) {
	    case PRODUCT:
	    case RECOM_PRODUCT:
	        result = R.id.product_viewstup;
	        break;
	    case SHARE:
	        result = R.id.share_viewstup;
	        break;
	        
	    case ORDER:
	    	result = R.id.order_viewstub;
	    	break;
	    	
	    case COUPON:
	    	result = R.id.coupon_viewstub;
	    	break;
	    	
	    default:
	        break;
	    }
	    
	    return result;
	}
	
	/**
	 * Parallels findViewStubId, giving the content layout id inside the stub chosen for the same
	 * type.
	 */
	private int findContentId(String chatType) {
		int result = -1;
	    MessageType _type = MessageType.from(chatType);
	    switch (_type) {
	    case PRODUCT:
	    case RECOM_PRODUCT:
	    	result = R.id.layout_product;    	
	    	break;
	    case SHARE:
	    	result = R.id.layout_share;    	
	    	break;
	    case ORDER:
	    	result = R.id.layout_order;
	        break;
	    case COUPON:
	    	result = R.id.layout_coupon;
	        break;
	    default:
	        break;
	    }
	    
	    return result;
	}
	
}
