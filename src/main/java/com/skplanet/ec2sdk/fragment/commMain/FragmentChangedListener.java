/*
 * Defines the callbacks through which main-screen fragments hand user actions back to the activity
 * that hosts them. These cover choosing a seller or a room, back presses, opening the concierge,
 * and sending or cancelling each kind of chat message. MainFragment casts its host activity to
 * this type when it attaches, so the host is the receiver of every call.
 */
package com.skplanet.ec2sdk.fragment.commMain;

import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;

/**
 * Any activity hosting MainFragment must implement every method here, because onAttach casts the
 * activity to this type.
 */
public interface FragmentChangedListener {
    public void onSelectSellerList(Seller seller);
    public void onRoomItemSelected(Room room, String clickViewType);
    /**
     * MainFragment calls this from the header's left button, after it has sent its screen and
     * click analytics.
     */
    public void onFragmentBackPressed();
    public void onClickConcierge(String sellerId, String roomId);
    public void onSendTextMessage(String part, String to, String buddy, String content, String uuid);
    public void onSendAckMessage(String part, String uuid, String to, String buddy);
    public void onSendProductMessage(String part, String to, String product_name, String uuid, String product_id, String ThumbUrl, String price);
    public void onSendOrderMessage(String part, String to, String buddy, String content, String uuid, String etc);
    public void onSendShareMessage(String part, String to, String buddy, String content, String uuid, String etc);
    public void onSendCouponMessage(String part, String to, String content, String uuid, String etc);
    public void onSendFakeMessage(String uuid, String content);
    /**
     * This is the only send method that takes a progress listener, which the receiver can use to
     * report the progress of the image send.
     */
    public void onSendImageMessage(String part, String to, String buddy, String filename, String uuid, int width, int height, CommMainActivity.ChatProgressListener progressListener);
    public void onCancelImageMessage(String messageId);
    public void onSendInviteMessage(String part, String to, String uuid, String content);
    public void onSendExitMessage(String part, String to);
    public void onSendStructuredMessageV2(String part, String to, String content, String uuid, String etc, String privacy, String type);
    public void onSendRecomProductMessage(String part, String to, String buddy, String content, String uuid, String product_id, String productPrice, String productMobileThumbUrl, String productName, String productRecomMessage);
}
