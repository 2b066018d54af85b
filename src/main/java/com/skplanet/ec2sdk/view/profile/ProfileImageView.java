/*
 * Sets a profile picture from a part code, a user number and a profile URL. The marker URLs "FX"
 * and "System" map to fixed drawables. Otherwise, parts that Conf marks as seller operator or bot
 * use seller drawables and all other parts use buddy drawables. When DisplayUtils or
 * HttpUtils.isBClassHost flags the URL as local, a bundled drawable is set directly; any other URL
 * is loaded through Picasso with a placeholder and resized to a 100 dp square. Transform picks the
 * round, chat or plain variant of each drawable or Picasso transformation.
 */
package com.skplanet.ec2sdk.view.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.HttpUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * 프로필 이미지를 셋팅합니다.
 */
public class ProfileImageView extends ImageView {

    public enum Transform {
        /**
         * 원으로 변환
         */
        round,
        /**
         * 채팅방 프로필을 변환
         */
        chat,
        /**
         * 원본
         */
        none
    }

    public ProfileImageView(Context context) {
        super(context);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileImageView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 프로필 이미지를 셋팅한다.
     */
    public boolean setNetworkImage(String myPart, String myUsn, String myProfileUrl) {
        return setNetworkImage(myPart, myUsn, myProfileUrl, Transform.none);
    }

    /**
     * 프로필 이미지를 셋팅한다.
     */

    public boolean setNetworkImage(String myPart, String myUsn, String myProfileUrl, Transform transform) {
        //없는 계정 처리
        boolean result = true;
        // The isEmpty test keeps a null URL out of equals. Null and empty URLs fall through to the
        // last branch.
        if (!TextUtils.isEmpty(myProfileUrl) && myProfileUrl.equals("FX")) {

            setImageResource(R.drawable.custom_profile_not_known);

        }
        // 시스템 처리
        else if (!TextUtils.isEmpty(myProfileUrl) && myProfileUrl.equals("System")) {

            // 상담사 프로필
            setImageResource(R.drawable.tp_profile_seller_photo_02);
        }
        // 정상적인 프로필 처리
        else {

            // Stays as the placeholder for seller-operator and bot parts. Other parts replace it
            // with the buddy drawable picked by user number.
            int defaultResource = R.drawable.custom_seller_profile_red;
            if (!Conf.isSellerOperator(myPart) && !Conf.isBotRoom(myPart)) {
                defaultResource = DisplayUtils.getLocalBuddyProfile(myUsn);
                if (DisplayUtils.isLocalBuddyProfile(myProfileUrl) || HttpUtils.isBClassHost(myProfileUrl)) {

                    // The buddy drawable is picked from the user number alone; the URL only
                    // decides that a local drawable is used.
                    setImageResource(getLocalBuddyProfile(myUsn, transform));
                    return result;
                }
            } else {
                if (DisplayUtils.isLocalSellerProfile(myProfileUrl) || HttpUtils.isBClassHost(myProfileUrl)) {

                    // The profile URL, not the user number, is passed as getLocalSellerProfile's
                    // usn argument.
                    setImageResource(getLocalSellerProfile(myProfileUrl, transform));
                    return result;
                }
            }

            result = requestImage(myProfileUrl, defaultResource, transform);
        }
        return result;
    }


    private int getLocalSellerProfile(String usn, Transform transform) {

        int resId = R.drawable.custom_seller_profile_red;
        // Empty or non-digit values become "1", so parseInt below only sees digits. Example: "abc"
        // becomes "1".
        if (TextUtils.isEmpty(usn) || !TextUtils.isDigitsOnly(usn)) {
            usn = "1";
        }

        switch (transform) {
            case round:
                resId = DisplayUtils.getLocalRoundSellerProfile(Integer.parseInt(usn));
                break;
            case chat:
                resId = DisplayUtils.getLocalChatSellerProfile(Integer.parseInt(usn));
                break;

            case none:
                resId = DisplayUtils.getLocalSellerProfile(Integer.parseInt(usn));
                break;
        }

        return resId;
    }

    private int getLocalBuddyProfile(String buddy, Transform transform) {


        int resId = R.drawable.custom_profile;
        switch (transform) {
            case round:
                resId = DisplayUtils.getLocalRoundBuddyProfile(buddy);
                break;
            case chat:
                resId = DisplayUtils.getLocalChatBuddyProfile(buddy);
                break;
            case none:
                resId = DisplayUtils.getLocalBuddyProfile(buddy);
                break;
        }

        return resId;
    }

    /**
     * Picasso로 이미지를 요청합니다.
     */
    public boolean requestImage(String imageUrl, int defaultResource, Transform transform) {

        // Every request is resized to a square whose side is 100 dp converted to pixels for this
        // device.
        int size = (int) DisplayUtils.dipToPixels(getContext(), 100);
        if (transform == Transform.none) {
            // The application context is passed, so the Picasso instance is not tied to this
            // view's activity.
            Picasso.with(getContext().getApplicationContext())
                    .load(imageUrl)
                    .resize(size, size)
                    .placeholder(defaultResource)
                    .into(ProfileImageView.this);
        } else {
            Picasso.with(getContext().getApplicationContext())
                    .load(imageUrl)
                    .placeholder(defaultResource)
                    .resize(size, size)
                    .transform(makeTransformation(transform))
                    .into(ProfileImageView.this);
        }

        // Always returns true. Picasso delivers the result later, so this does not report whether
        // the load succeeded.
        return true;
    }

    /**
     * 커스텀 Transformation을 생성합니다.
     */
    private Transformation makeTransformation(Transform transform) {

        Transformation transformation;
        // Every value other than chat, round included, gets the oval transformation.
        switch (transform) {
            case chat:
                transformation = makeChatTransformation();
                break;
            default:
                transformation = makeRoundTransformation();
        }

        return transformation;
    }

    private Transformation makeRoundTransformation() {

        // Crops to an oval with a 0 dp border.
        return new RoundedTransformationBuilder()
                .borderColor(Color.GRAY)
                .borderWidthDp(0)
                .oval(true)
                .build();

    }

    /**
     * 채팅방 리스트에서 사용될 채팅 이미지 출력용 Transformation을 생성합니다.
     */
    private Transformation makeChatTransformation() {

        // 모서리 인덱스: 0, 3, 2
        return new RoundedTransformationBuilder()
                .with(getContext())
                .borderColor(Color.GRAY)
                .borderWidthDp(0)
                .cornerRadiusDp(0, 50)
                .cornerRadiusDp(3, 50)
                .cornerRadiusDp(2, 50)
                .chatProfileBuild();

    }

}
