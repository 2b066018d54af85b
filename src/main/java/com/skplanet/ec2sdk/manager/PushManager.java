/*
 * Turns an incoming chat message into a user-visible alert when its room has push enabled. The
 * room is fetched through RoomManager with a callback, so the alert is decided only when that
 * lookup reports back, not when showPush returns. The caller's foreground flag picks an in-app
 * toast, while in the background the user type picks which PushUtil notification to send.
 * Unmatched user types produce nothing.
 */
package com.skplanet.ec2sdk.manager;

import android.content.Context;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.ToastManager;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.utils.PushUtil;

/**
 * PushManager : 푸시 알림 설정인 경우 알림을 표시함. Activity 상태에 따라 표시 방법이 다름.
 */
public class PushManager {

    /**
     * volatile is needed so the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile PushManager mInstance;

    public static PushManager getInstance() {
        // The first unsynchronized check avoids taking the lock once the instance exists, and the
        // second check inside the lock stops two racing threads from each creating one.
        if (mInstance == null) {
            synchronized (PushManager.class) {
                if (mInstance == null) {
                    mInstance = new PushManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Context, chat and isForeground are captured by the callback, so isForeground reflects the
     * state when showPush was called, not when the room lookup finishes.
     */
    public void showPush(final Context context, final Chat chat, final boolean isForeground) {
        RoomManager.getInstance(context).getRoomInfo(chat.roomId, new RoomManager.Callback() {
            @Override
            public void onResult(Room room) {
                // A null room, or a room with push turned off, silently drops the alert.
                if (room != null && room.isPush()) {
                    Member member = room.getMember(chat.writer);
                    // If the writer is not found among the room's members, no alert is shown,
                    // because the display name comes from that member.
                    if (member != null) {
                        String name = member.name;
                        if (isForeground) {
                            ToastManager.getInstance().showToast(context, room.part, chat.roomId, name, chat.writer, Conf.getUserID(), chat.getContent());
                        } else {
                            // In the background only user types "01", "03" and "04" send a
                            // notification, and each uses the HTML-stripped content, while the
                            // toast path passes the raw content.
                            if (Conf.getUserType().equals("01")) {
                                // This path passes room.part concatenated with the room id as one
                                // argument, while the other two paths pass them separately.
                                PushUtil.sendRenvadexNotification(context, room.part + chat.roomId, name, chat.getStripHtmlContent());
                            } else if (Conf.getUserType().equals("03")) {
                                PushUtil.sendShockingDealNotification(context, chat.roomId, "40", name, chat.getStripHtmlContent(), room.part);
                            } else if (Conf.getUserType().equals("04")) {
                                PushUtil.sendSellerNotification(context, chat.roomId, "40", name, chat.getStripHtmlContent(), room.part);
                            }
                        }
                    }
                }
            }
        });
    }
}
