/*
 * Shows a chat-message toast near the top of the screen with the room name, the message text and
 * the writer's profile image. One shared instance keeps the inflated view and a dismissal timer.
 * Each showToast call first updates the shared Conf values, then reuses or builds the view, fills
 * it and shows it. It then starts a 1.5-second timer that cancels the toast and drops the view.
 * showToast and the timer task lock the same instance.
 */
package com.skplanet.ec2sdk;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ToastManager {
	private static ToastManager mInstance = null;
	private ProfileImageView mProfileImageView;
	/**
	 * -1 marks the offset as not yet computed. The first call derives it from that context's
	 * screen height, and later calls reuse it.
	 */
	private int mToastYOffset = -1;

	private Toast mToast = null;
	private TextView mToastMsgTextview = null;
	private TextView mToastRoomTextview = null;
	private View mToastLayout = null;

	private Timer mToastTimer = null;

	public static ToastManager getInstance() {
		if (mInstance == null) {
			mInstance = new ToastManager();
		}

		return mInstance;
	}

	public synchronized void showToast(Context context, String roomType, String roomId, String roomName, String writerMemNo, String userId, String content) {

		if (Conf.getMainContext() == null) {
			Conf.setMainContext(context);
		}

		if (context == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(roomName)) {
			return;
		}

		// Chatting 메시지 표시
		if (TextUtils.isEmpty(Conf.ENCRYPT_KEY)) {
			Conf.setEncryptKey(context, userId);
		}

		if (TextUtils.isEmpty(Conf.getUserID()) || Conf.getUserID().equals(userId) == false) {
			Conf.setUserID(userId);
		}

		// Cancelling the pending dismissal stops the previous call's timer from cutting short a
		// toast that is shown again soon after.
		if (mToastTimer != null) {
			mToastTimer.cancel();
			mToastTimer = null;
		}

		if (mToastYOffset < 0) {
			Resources resources = context.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			int screenHeight = displayMetrics.heightPixels;

			// For example, a 1920-pixel-high screen gives an offset of 192 pixels below the top
			// edge.
			mToastYOffset = screenHeight / 10;
		}

		// mToast is null on the first call and after a dismissal timer has run. Calls inside the
		// 1.5-second window refill the same Toast and layout instead of inflating new ones.
		if (mToast == null) {
			mToast = new Toast(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mToastLayout = inflater.inflate(R.layout.chat_toast, null);

			mProfileImageView = (ProfileImageView) mToastLayout.findViewById(R.id.profile_imageview);
			mToastRoomTextview = (TextView) mToastLayout.findViewById(R.id.toast_title);
			mToastMsgTextview = (TextView) mToastLayout.findViewById(R.id.toast_content);
		}

		mToastRoomTextview.setText(roomName);
		mToastMsgTextview.setText(StringUtils.getContentToSpannable(content, 18.0F,
				mToastMsgTextview.getPaint().getFontMetricsInt()));
		
		// The profile image comes from the first stored room member whose usn equals writerMemNo.
		// It stays an empty string when no member matches.
		String profileImage = "";
		ArrayList<Member> memberList = DBManager.getInstance(context).getMemberList(roomId);
		if(memberList.size() > 0) {
			for (Member member : memberList) {
				if(member.usn.equals(writerMemNo) == true) {
					profileImage = member.profile_image;
					break;
				}
			}
		}
		
		try {
			mProfileImageView.setNetworkImage(roomType, writerMemNo, profileImage, ProfileImageView.Transform.round);

			mToast.setGravity(Gravity.TOP, 0, mToastYOffset);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setView(mToastLayout);
			mToast.show();
		}
		catch(Exception e) {
			// On failure the method returns before starting a dismissal timer, so the built toast
			// is kept for the next call.
			return;
		}

		if (mToastTimer == null) {
			final Timer timer = new Timer();
			mToastTimer = timer;
			mToastTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (ToastManager.this) {
						// A task whose timer was replaced while it waited for the lock returns
						// without touching the newer toast.
						if (mToastTimer != timer) {
							return;
						}
						if (mToast != null) {
							mToast.cancel();
						}
						mToast = null;
						mToastTimer = null;
					}
				}
			}, 1500);
		}
	}
}
