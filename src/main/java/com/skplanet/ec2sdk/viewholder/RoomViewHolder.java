package com.skplanet.ec2sdk.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.manager.OperatorManager;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.RoomProfile;

/**
 * Binds one chat room row. initViewHolder inflates the row and must run before bindViewHolder.
 */
public class RoomViewHolder {

    private View mDivider;       // 구분선
    private TextView mTitleText; // 방 이름
    private TextView mMessageText;    // 채팅 메세지
    private TextView mTimeText;       // 마지막 채팅 시간
    private TextView mUnReadCountText;   // 읽지않은 메세지 수 표시
    private View mDimView;       // 어두워지는 화면 효과 (뷰 위에 얹음)
    private RoomProfile mProfile; // 프로필 이미지
    private TextView mCategoryText;

    public View initViewHolder(Context context) {
        View resultView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_room_item, null);
        mDivider = resultView.findViewById(R.id.divider);
        mTitleText = (TextView) resultView.findViewById(R.id.text_title);
        mMessageText = (TextView) resultView.findViewById(R.id.text_message);
        mTimeText = (TextView) resultView.findViewById(R.id.text_time);
        mUnReadCountText = (TextView) resultView.findViewById(R.id.text_unread_count);
        mDimView = resultView.findViewById(R.id.view_dim);
        mCategoryText = (TextView) resultView.findViewById(R.id.text_category);
        FrameLayout profileLayout = (FrameLayout) resultView.findViewById(R.id.layout_profile);
        mProfile = new RoomProfile(context, profileLayout);
        return resultView;
    }


    private void updateTitle(Room data) {
        String title = data.getTitle();
        if (Conf.isBotRoom(data.part) || Conf.isOperatorRoom(data.part)) {
            // Bot and operator rooms get a blue title and all others near-black. Setting the color
            // in both branches keeps a recycled row from keeping the previous room's color.
            mTitleText.setTextColor(0xFF5676DA);
        }  else {
            mTitleText.setTextColor(0xFF111111);
        }
        mTitleText.setText(title);
    }

    /**
     * Binding data
     */
    public void bindViewHolder(Room data, Boolean isDividerDisable) {
        // A null room leaves the row showing whatever was bound before.
        if (data != null) {
            updateProfile(data);
            updateTitle(data);
            updateCategory(data);
            updateReadCount(data);
            // Sellers dim blocked or left rooms; others dim only blocked rooms
            isDividerDisable |= data.isBlock();
            if (Conf.isSeller()) {
                mDivider.setVisibility(View.GONE);
                mDimView.setVisibility(data.isBlock() || data.isLeaved() ? View.VISIBLE : View.GONE);
            } else {
                mDivider.setVisibility(isDividerDisable ? View.GONE : View.VISIBLE);
                mDimView.setVisibility(data.isBlock() ? View.VISIBLE : View.GONE);
            }
            Long lastMessageTime = data.getLastMessageTime();
            String strDate = DateUtils.getRoomListDateFormat(DateUtils.unixTimeToDate(lastMessageTime));
            mTimeText.setText(strDate);
            // A last-message time of zero or less hides the time text, though it is still
            // formatted.
            mTimeText.setVisibility(lastMessageTime > 0 ? View.VISIBLE : View.GONE);
            // The content becomes a spannable sized at 15 and matched to this view's font metrics.
            mMessageText.setText(StringUtils.getContentToSpannable(data.getLastContent(), 15.0f, mMessageText.getPaint().getFontMetricsInt()));
        }
    }

    private void updateCategory(Room data) {
        String category = "";
        // An empty category or "N" shows nothing. Otherwise the name comes from OperatorManager,
        // and an empty name also hides the label.
        if (!TextUtils.isEmpty(data.category) && !data.category.equals("N")) {
            category = OperatorManager.getInstance().getCategoryName(data.category);
        }
        mCategoryText.setText(category);
        mCategoryText.setVisibility(TextUtils.isEmpty(category) ? View.GONE : View.VISIBLE);
    }

    private void updateProfile(Room data) {
        mProfile.setProfile(data.part, data.getDisplayMembers());
    }

    private void updateReadCount(Room data) {
        String unReadCount = data.unread_count;
        try {
            // Display rule: 0 is hidden, up to 99 is shown as is, and above 99 shows "99+". For
            // example, 150 shows "99+".
            int count = Integer.parseInt(unReadCount);
            if (count > 99) {
                unReadCount = "99+";
            } else if (count == 0) {
                unReadCount = "";
            }
        } catch(NumberFormatException | NullPointerException nfe){
            unReadCount = "0";
        }
        mUnReadCountText.setText(unReadCount);
        mUnReadCountText.setVisibility(TextUtils.isEmpty(unReadCount) ? View.GONE : View.VISIBLE);
    }
}
