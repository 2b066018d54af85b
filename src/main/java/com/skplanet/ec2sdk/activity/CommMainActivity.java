/*
 * Hosts one fragment at a time in fragment_container, either the main lists or a chat room, each
 * chat replacing the current fragment under the tag "chat". Picks from the lists arrive through
 * the on... callbacks and open a room with showChat; the service's messages reach onHandleMessage
 * and go on to EventManager. The activity registers as a socket event receiver in onCreate and
 * unregisters in onDestroy.
 */
package com.skplanet.ec2sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.fragment.commMain.ChatFragment;
import com.skplanet.ec2sdk.fragment.commMain.MainFragment;
import com.skplanet.ec2sdk.manager.AccountManager;
import com.skplanet.ec2sdk.manager.EventManager;

/**
 * The chat's main screen: the room and seller lists (MainFragment) or one room (ChatFragment), as the launching
 * TocData asks. Socket events from the service are handed on to the fragments through EventManager.
 */
public class CommMainActivity extends ServiceActivity implements EventManager.SocketEventReceiver {

    /** Told how the upload of an image message goes. */
    public interface ChatProgressListener {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_main);
        EventManager.getInstance().registerReceiver(this);
        // Only on a fresh start; after recreation the fragment manager restores the fragment it
        // had, and adding another would stack two.
        if (savedInstanceState == null) {
            // mDisplayView, mPart, mRoomID and mSeller are inherited fields.
            if (getViewType(mDisplayView) == VIEW.CHAT_VIEW) {
                showChat(mPart, mRoomID, mSeller, false);
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, newMainFragment(), "main").commit();
            }
        }
    }

    private static Fragment newMainFragment() {
        Fragment fragment = new MainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void showChat(String part, String roomId, String seller, boolean addToBackStack) {
        Bundle args = new Bundle();
        args.putString("part", part);
        args.putString("roomID", roomId);
        args.putString("seller", seller);
        // The room also gets the inherited chatbot flag, product parcel and view mode; the product
        // is null after a seller-list pick.
        args.putString("useChatbot", mUseChatbot);
        args.putParcelable("prodData", mProductParcel);
        args.putString("viewMode", mViewMode);
        Fragment fragment = new ChatFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, "chat");
        // On the back stack, back returns to the replaced fragment instead of leaving the
        // activity.
        if (addToBackStack) transaction.addToBackStack("chat");
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        EventManager.getInstance().unRegisterReceiver(this);
        super.onDestroy();
    }

    /** Once the session's login is done (201), the socket service gets the login too, and the account its info. */
    @Override
    public void onSocketEvent(Object... args) {
        // args[0] must be an Integer; other event codes are ignored here, and the account callback
        // ignores its result.
        if ((Integer) args[0] == 201) {
            loginService();
            AccountManager.getInstance().getAccountInfo(Conf.getUserID(), new AccountManager.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                }
            });
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Code 3 is sent on with the extra "connect" argument, code 4 goes to putTyping, and any
        // other code is forwarded with its what and obj.
        switch (msg.what) {
            case 3:
                EventManager.getInstance().sendEvent(3, "connect", msg.obj);
                break;
            case 4:
                EventManager.getInstance().putTyping(msg.obj);
                break;
            default:
                EventManager.getInstance().sendEvent(msg.what, msg.obj);
                break;
        }
    }

    @Override
    public void onRoomItemSelected(Room room, String clickViewType) {
        // The room's seller becomes the activity's current seller before the chat opens.
        mSeller = room.seller;
        showChat(room.part, room.roomId, room.seller, isAddToBackStackAllowed());
    }

    @Override
    public void onSelectSellerList(Seller seller) {
        // The product is dropped so a room opened from the seller list carries none; the chat gets
        // an empty room id and the seller's usn.
        mProductParcel = null;
        showChat("SB", "", seller.usn, isAddToBackStackAllowed());
    }

    @Override
    public void onClickConcierge(String sellerId, String roomId) {
        showChat("OB", roomId, sellerId, isAddToBackStackAllowed());
    }

    @Override
    public void onBackPressed() {
        Fragment chat = getSupportFragmentManager().findFragmentByTag("chat");
        // A visible chat fragment sees the back press first; when its onBackPressed returns false
        // the press stops here, otherwise the activity handles it as usual.
        if (chat instanceof ChatFragment && chat.isVisible() && !((ChatFragment) chat).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
