package com.skplanet.ec2sdk.fragment.commMain;

import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;

/**
 * Implemented by the activity hosting MainFragment. MainFragment casts that activity to this type
 * in onAttach, so a host that does not implement it fails there with a ClassCastException.
 */
public interface FragmentChangedListener {
    public void onSelectSellerList(Seller seller);
    public void onRoomItemSelected(Room room, String roomid);
    public void onFragmentBackPressed();
    public void onClickConcierge(String sellerId, String roomId);
    public void onSendTextMessage(String roomId, String text, String referer, String refererName, String branchId);
    public void onSendAckMessage(String roomId, String messageId, String ackData, String ackType);
    public void onSendProductMessage(String roomId, String productId, String productName, String productUrl, String productImage, String price, String referer);
    public void onSendOrderMessage(String roomId, String productId, String productName, String productUrl, String productImage, String price);
    public void onSendShareMessage(String roomId, String title, String description, String linkUrl, String imageUrl, String referer);
    public void onSendCouponMessage(String roomId, String couponId, String couponName, String text, String referer);
    public void onSendFakeMessage(String roomId, String referer);
    /**
     * progressListener is passed through with the message so the caller can follow the send of
     * this image.
     */
    public void onSendImageMessage(String roomId, String filePath, String thumbImagePath, String bigImagePath, String referer, int width, int height, CommMainActivity.ChatProgressListener progressListener);
    /**
     * Only the message id is given, so the id alone must identify the pending image send.
     */
    public void onCancelImageMessage(String messageId);
    public void onSendInviteMessage(String roomId, String userId, String userName, String referer);
    public void onSendExitMessage(String roomId, String referer);
    public void onSendStructuredMessageV2(String roomId, String view_type, String title, String linkUrl, String image_url, String content, String referer);
    public void onSendRecomProductMessage(String roomId, String action, String title, String imageUrl, String linkUrl, String price, String user1, String description, String referer, String description2);
}
