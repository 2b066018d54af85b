/*
 * Shows the buyer's profile image, name and ID, and lets the user change the image or reset it to
 * the default. The photo button opens a two-item menu. The album item starts ImageEditActivity
 * with request 1001, and its result path is stored, previewed, uploaded, and then saved as the new
 * profile URL. The default item saves an empty URL, which on success clears the cached image and
 * reloads the default. Upload callbacks hop to the UI thread before saving or showing toasts. The
 * host activity must implement SettingFragmentChangeListener, because onAttach casts to it.
 */
package com.skplanet.ec2sdk.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.ImageEditActivity;
import com.skplanet.ec2sdk.dialog.MenuListDialog;
import com.skplanet.ec2sdk.manager.AccountManager;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.FileUploadManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;

public class BuyerSettingProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached root. The views and listeners are built once per instance and reused when the view is
     * recreated.
     */
    private View mRootView;
    ViewHeader mViewHeader;
    ProfileImageView mProfileImageView;
    ImageButton mBtnRegisterPhoto;
    TextView mProfileNameTextView;
    TextView mProfileIdTextView;

    /**
     * Loaded from the "MyProfileImage" preference, and written back under that key when request
     * 1000 returns.
     */
    String mCaptureFileName = "";

    SettingFragmentChangeListener mChangedListener;

    public BuyerSettingProfileFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The screen view is sent on every onCreateView, even when the cached root is reused.
        TocManager.getInstance().sendToc11GAScreen("/11talk/myprofile");
        if( mRootView == null ) {
            mRootView = inflater.inflate(R.layout.fragment_buyer_profile, container, false );
            mViewHeader = (ViewHeader)mRootView.findViewById(R.id.viewheader);
            mViewHeader.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.tp_white));
            mViewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
                @Override
                public void OnHeaderLeftClicked(View v) {
                    mChangedListener.onFragmentBackPressed();
                }
            });

            mCaptureFileName = new PrefUtils(getContext()).getValue("MyProfileImage", "");

            mProfileImageView = (ProfileImageView) mRootView.findViewById(R.id.profile_imageview);

            String path = AccountManager.getInstance().mProfileUrl;

            // The first image comes from the account's profile URL, loaded with type "B" and the
            // current user ID.
            mProfileImageView.setNetworkImage("B", Conf.getUserID(), path);

            mBtnRegisterPhoto = (ImageButton) mRootView.findViewById(R.id.btn_regist_photo);
            mBtnRegisterPhoto.setOnClickListener(this);

            mProfileNameTextView = (TextView) mRootView.findViewById(R.id.profile_name_textview);
            mProfileIdTextView = (TextView) mRootView.findViewById(R.id.profile_id_textview);

            mProfileNameTextView.setText(AccountManager.getInstance().getName());
            mProfileIdTextView.setText(AccountManager.getInstance().getUserID());
        }
        return mRootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement the interface.
        mChangedListener = (SettingFragmentChangeListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_regist_photo) {
            requestGAEvent("edit_photo", "");
            ArrayList<String> menus = new ArrayList<>();
            // Menu items are matched by their displayed text, so the two resource strings must
            // differ. If they were equal, the album branch would always win.
            final String firstMenuString = StringUtils.getResourceString(R.string.tp_select_album);
            final String secondMenuString = StringUtils.getResourceString(R.string.tp_select_default_image);
            menus.add(firstMenuString);
            menus.add(secondMenuString);

            final MenuListDialog list = MenuListDialog.newInstance("", menus);
            list.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
                @Override
                public void OnClick(String menu) {
                    if (menu.equals(firstMenuString)) {
                        showImageEditActivity();
                    } else if (menu.equals(secondMenuString)) {
                        // An empty URL means resetting to the default image. See
                        // requestProfileSave.
                        requestProfileSave("");
                    }
                    list.dismiss();
                }
            });
            list.show(getFragmentManager(), "alert");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000: any result other than 0 (RESULT_CANCELED) stores mCaptureFileName and
        // opens the editor.
        if( requestCode == 1000) {
            if( resultCode != 0) {
                PrefUtils prefUtils = new PrefUtils(getContext());
                prefUtils.setValue("MyProfileImage", mCaptureFileName);

                showImageEditActivity();
            }
        } else if( requestCode == 1001){
            // Request 1001 needs returned data. Only the first entry of "filePaths" is used, both
            // for the stored preference and for the upload.
            if( resultCode != 0 && data != null) {
                String [] fileNames = data.getStringArrayExtra("filePaths");

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 6;

                PrefUtils prefUtils = new PrefUtils(getContext());
                prefUtils.setValue("MyProfileImage", fileNames[0]);

                // The chosen image shows locally before the upload finishes.
                mProfileImageView.setImageURI(Uri.parse(fileNames[0]));

                requestUserProfileUpload(fileNames[0]);
            }
        }
    }


    private void requestUserProfileUpload(String fileName){
        // Uploads the file as a JPEG. On success the returned public URL, not the local path,
        // becomes the saved profile URL.
        FileUploadManager.getInstance().upload("I", "image/jpeg", "jpg", fileName, new FileUploadManager.FileUploadCallback() {
            @Override
            public void onSuccess(final String publicUrl, String imageUrl) {

                // Posted to the UI thread because the profile save shows toasts and may reset the
                // image view.
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        requestProfileSave(publicUrl);
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onError() {
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(getContext(), StringUtils.getResourceString(R.string.tp_sellerprofileImagefragment_upload_fail) );
                    }
                });
            }
        });
    }


    /**
     * An empty profileUrl requests the default image. Any other value is an uploaded public URL.
     */
    private void requestProfileSave( final String profileUrl ) {
        AccountManager.getInstance().profileSave(profileUrl, new AccountManager.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if( isSuccess ) {
                    DialogUtils.showToast(getContext(), StringUtils.getResourceString(R.string.tp_profile_change_complete));

                    // Only the reset path changes the display here. The upload path already showed
                    // the picked image in onActivityResult.
                    if (TextUtils.isEmpty(profileUrl)) {
                        performDefaultProfile();
                    }
                    // Event 215 is sent after every successful save, whether upload or reset.
                    EventManager.getInstance().sendEvent(215);
                } else {
                    DialogUtils.showToast(getContext(), StringUtils.getResourceString(R.string.tp_profile_change_fail));
                }
            }
        });
    }

    // 원래 이미지로 변경한다.
    private void performDefaultProfile() {
        // Clears the "profile_image" preference, a different key from "MyProfileImage".
        new PrefUtils(getContext()).removeValue("profile_image");

        // An empty path makes the view load the default image for this user.
        mProfileImageView.setNetworkImage("B", Conf.getUserID(), "");
    }

    private void showImageEditActivity() {

        // Opens the editor with forced cropping at a 1.0 ratio, so the result is square. The
        // result comes back under request 1001.
        Intent intent = new Intent(getActivity(), ImageEditActivity.class);
        intent.putExtra("from", "profile");
        intent.putExtra("forcedCrop", true);
        // 비율을 맞춰야 할 경우 아래와 같이 값을 넣어준다
        intent.putExtra("uewRatio", true);
        intent.putExtra("ratio", 1.0f);

        intent.putExtra("passReqCode", 200);
        startActivityForResult(intent, 1001);
    }

    private void requestGAEvent(String area, String label) {
        // Re-sends this screen view when another page was recorded last, so the click event is
        // tied to this screen.
        if (!TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/myprofile")) {
            TocManager.getInstance().sendToc11GAScreen("/11talk/myprofile");
        }
        TocManager.getInstance().sendToc11GAEvent("click", area, label);
    }

}
