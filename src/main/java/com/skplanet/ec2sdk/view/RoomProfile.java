/*
 * Builds a square composite avatar for up to four room members inside a caller-supplied
 * FrameLayout. Each profile image is a tile placed by top and left margins. 1dp divider views are
 * added between the tiles. setProfile calls init with the member count, capped at four. init
 * rebuilds tiles and dividers only when that count changes. setProfile then loads member images
 * into the tiles in list order.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;
import java.util.List;

public class RoomProfile {
    /**
     * One dp converted to pixels, used as the thickness of every divider.
     */
    private final int mDivideSize;
    /**
     * Edge of the whole square, 56dp in pixels. Half-tiles use integer division: a 147 px edge
     * gives 73 px halves, leaving one pixel uncovered.
     */
    private final int mSize;

    /**
     * Number of tiles currently built. Starting at 0 means the first init with a positive count
     * always builds views.
     */
    private int mProfileCount = 0;

    private Context mContext;

    private List<ProfileImageView> mProfileViewList;
    private FrameLayout mRootLayout;

    /**
     * Pixel sizes are converted with Conf.getMainContext(), while the views themselves are created
     * with the given context.
     */
    public RoomProfile(Context context, FrameLayout rootLayout) {
        mDivideSize = (int) DisplayUtils.dipToPixels(Conf.getMainContext(), 1);
        mSize = (int) DisplayUtils.dipToPixels(Conf.getMainContext(), 56);
        mContext = context;
        mRootLayout = rootLayout;
        mProfileViewList = new ArrayList<>();
    }

    private ProfileImageView createImage(int width, int height) {
        ProfileImageView imageView = new ProfileImageView(mContext);
        ViewGroup.LayoutParams layoutParams = createLayoutParam(new Rect(0, 0, 0, 0), width, height);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private ProfileImageView createImage(Rect margin, int width, int height) {
        ProfileImageView imageView = new ProfileImageView(mContext);
        ViewGroup.LayoutParams layoutParams = createLayoutParam(margin, width, height);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Every view sits in the FrameLayout at an offset given by its left and top margins. Right and
     * bottom margins are always 0 in this class.
     */
    private FrameLayout.LayoutParams createLayoutParam(Rect margin, int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        return layoutParams;
    }

    /**
     * Loops over the built tiles, not over all members. Only the first four members are shown, and
     * tile i gets member i. An empty list calls init(0), which removes all views if any were
     * built.
     */
    public void setProfile(String appId, ArrayList<Member> memberList) {
        init(memberList.size());
        for (int i = 0; i < mProfileViewList.size(); i++) {
            mProfileViewList.get(i).setNetworkImage(appId, memberList.get(i).usn, memberList.get(i).profile_image, ProfileImageView.Transform.none);
        }
    }

    public void init(int profileCount) {
        // Caps the count at four tiles. For example, five members show as the 2x2 grid.
        if (profileCount > 4) {
            profileCount = 4;
        }
        // When the count is unchanged, the existing tiles are kept and setProfile only reloads
        // their images.
        if (mProfileCount != profileCount) {
            mProfileViewList.clear();
            mRootLayout.removeAllViews();
            // For example, a 168 px edge gives 84 px half-tiles.
            int subSize = mSize / 2;
            switch (profileCount) {
                case 1:
                    mProfileViewList.add(createImage(mSize, mSize));
                    break;
                case 2:
                    // Two tiles: left and right halves, each full height.
                    mProfileViewList.add(createImage(subSize, mSize));
                    mProfileViewList.add(createImage(new Rect(subSize, 0, 0, 0), subSize, mSize));
                    break;
                case 3:
                    // Three tiles: a full-width top half, then two quarter tiles below it.
                    mProfileViewList.add(createImage(mSize, subSize));
                    mProfileViewList.add(createImage(new Rect(0, subSize, 0, 0), subSize, subSize));
                    mProfileViewList.add(createImage(new Rect(subSize, subSize, 0, 0), subSize, subSize));
                    break;
                case 4:
                    // Four tiles: a 2x2 grid of quarters.
                    mProfileViewList.add(createImage(subSize, subSize));
                    mProfileViewList.add(createImage(new Rect(subSize, 0, 0, 0), subSize, subSize));
                    mProfileViewList.add(createImage(new Rect(0, subSize, 0, 0), subSize, subSize));
                    mProfileViewList.add(createImage(new Rect(subSize, subSize, 0, 0), subSize, subSize));
                    break;
                // Zero or negative counts add no tiles, so the root stays empty after the views
                // are cleared.
                default:
            }

            for (ProfileImageView imageView : mProfileViewList) {
                mRootLayout.addView(imageView);
            }
            // Dividers are added after the images, so the FrameLayout draws them on top of the
            // tile edges.
            initDivider(profileCount);
            mProfileCount = profileCount;
        }
    }

    private void initDivider(int profileCount) {
        int subSize = mSize / 2;

        switch (profileCount) {
            case 1:
                break;
            case 2:
                // One vertical line at the horizontal center, full height.
                mRootLayout.addView(createDivider(new Rect(subSize, 0, 0, 0), mDivideSize, mSize));
                break;
            case 3:
                // A horizontal line across the middle, plus a vertical line only in the lower
                // half, where the two small tiles meet.
                mRootLayout.addView(createDivider(new Rect(0, subSize, 0, 0), mSize, mDivideSize));
                mRootLayout.addView(createDivider(new Rect(subSize, subSize, 0, 0), mDivideSize, mSize / 2));
                break;
            case 4:
                mRootLayout.addView(createDivider(new Rect(0, subSize, 0, 0), mSize, mDivideSize));
                mRootLayout.addView(createDivider(new Rect(subSize, 0, 0, 0), mDivideSize, mSize));
                break;
            default:
        }
    }

    private View createDivider(Rect margin, int width, int height) {
        View divider = new View(mContext);
        // Colored from the tp_white resource, so the lines show against the images beneath.
        divider.setBackgroundColor(DisplayUtils.getColor(mContext, R.color.tp_white));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        divider.setLayoutParams(layoutParams);
        return divider;
    }
}
