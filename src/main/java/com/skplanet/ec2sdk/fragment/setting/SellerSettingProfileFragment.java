/*
 * Lets the seller choose a profile image, either one of five presets or a custom cropped photo,
 * and edit a profile message of at most 40 characters. Views are wired only after the storage read
 * and write permissions are granted; a restored instance or a refused permission leaves the screen
 * instead. Profile values are strings: "1" to "5" name a preset and anything else is taken as an
 * image URL for the sixth, custom tile. mSelectedCheck holds the overlay now showing the check
 * mark, and mProgressDialog, null when no loading dialog is up, is opened on a preset click or an
 * upload and closed by the save or upload-error callback.
 */
package com.skplanet.ec2sdk.fragment.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.ImageEditActivity;
import com.skplanet.ec2sdk.dialog.LoadingDialog;
import com.skplanet.ec2sdk.manager.AccountManager;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.FileUploadManager;
import com.skplanet.ec2sdk.manager.permission.OnPermissionCallback;
import com.skplanet.ec2sdk.manager.permission.PermissionsManager;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.squareup.picasso.Picasso;

public class SellerSettingProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the crop activity, matched in onActivityResult.
     */
    private final int REQ_CODE_CROP = 202;

    ViewHeader mViewHeader;
    SettingFragmentChangeListener mFragmentChangeListener;

    EditText mProfileEdit;
    TextView mProfileSizeTextView;
    ImageView mCustomImageView;
    LinearLayout mImage1, mImage2, mImage3, mImage4, mImage5, mImage6;
    /**
     * Check-mark overlay now marked as selected; it is unmarked before another one is marked.
     */
    FrameLayout mSelectedCheck;
    Button mProfileSaveBtn;

    /**
     * Loading dialog while a save or upload runs; null means none is showing, which also keeps
     * repeated taps from stacking dialogs.
     */
    LoadingDialog mProgressDialog;
    AccountManager mAccountManager;

    public SellerSettingProfileFragment() {
        // The AccountManager singleton is cached here; its mProfileUrl and mProfileMessage are
        // read after requests complete.
        mAccountManager = AccountManager.getInstance();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_seller_setting_profile, container, false);

        // A restored instance is not rebuilt: the screen is left right away and the returned view
        // stays unwired.
        if (savedInstanceState != null) {
            mFragmentChangeListener.onFragmentBackPressed();
        } else {
            String[] arrPermission = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            PermissionsManager.getInstance(getActivity()).requestAfterExplanation(arrPermission, new OnPermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissionName) {
                    // Views are wired only when the callback reports exactly these two permissions
                    // in this order.
                    if (permissionName.length == 2
                            && permissionName[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                            && permissionName[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        initView(view);
                    }
                }

                @Override
                public void onPermissionDenied(String[] permissionName, boolean isRationale) {
                    // When isRationale is true nothing is done here. Otherwise, below Android M a
                    // custom dialog offers grant or deny, and on M or later a rationale dialog is
                    // shown and the screen is left at once.
                    if (!isRationale) {
                        if (!Conf.HAS_ANDROID_M) {
                            DialogUtils.showPermissionRationalDlgLessThanM(
                                    getActivity(),
                                    permissionName,
                                    new DialogUtils.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            initView(view);
                                        }

                                        @Override
                                        public void onDenied() {
                                            mFragmentChangeListener.onFragmentBackPressed();
                                        }
                                    }
                            );
                        } else {
                            DialogUtils.showPermissionRationalDlg(getActivity(), false);
                            mFragmentChangeListener.onFragmentBackPressed();
                        }
                    }
                }
            });
        }
        return view;
    }

    private void initView(View view) {

        mViewHeader = (ViewHeader)view.findViewById(R.id.viewheader);
        mViewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
            @Override
            public void OnHeaderLeftClicked(View v) {
                mFragmentChangeListener.onFragmentBackPressed();
            }
        });

        mImage1 = (LinearLayout)view.findViewById(R.id.image1);
        mImage2 = (LinearLayout)view.findViewById(R.id.image2);
        mImage3 = (LinearLayout)view.findViewById(R.id.image3);
        mImage4 = (LinearLayout)view.findViewById(R.id.image4);
        mImage5 = (LinearLayout)view.findViewById(R.id.image5);
        mImage6 = (LinearLayout)view.findViewById(R.id.image6);

        mProfileEdit = (EditText)view.findViewById(R.id.profile_edit);
        mProfileSizeTextView = (TextView)view.findViewById(R.id.profile_size_textview);

        mCustomImageView = (ImageView)view.findViewById(R.id.custom_imageview);
        mProfileSaveBtn = (Button)view.findViewById(R.id.btn_save);

        // All six tiles go to this fragment's onClick, which tells them apart by view id.
        mImage1.setOnClickListener(this);
        mImage2.setOnClickListener(this);
        mImage3.setOnClickListener(this);
        mImage4.setOnClickListener(this);
        mImage5.setOnClickListener(this);
        mImage6.setOnClickListener(this);

        mProfileSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strProfile = mProfileEdit.getText().toString();
                // An empty message is rejected locally with a toast and never sent.
                if(TextUtils.isEmpty(strProfile)) {
                    DialogUtils.showToast(Conf.getMainContext(), R.string.tp_setting_profile_message_empty);
                } else {
                    AccountManager.getInstance().saveProfileMessage(strProfile, new AccountManager.ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            // On success the field loses focus and the keyboard closes; on failure
                            // both stay as they are.
                            if(isSuccess) {
                                DialogUtils.showToast(Conf.getMainContext(), R.string.tp_setting_profile_message_save);
                                mProfileEdit.clearFocus();
                                DisplayUtils.closeKeyboard(mProfileEdit);
                            } else {
                                DialogUtils.showToast(Conf.getMainContext(), R.string.tp_setting_profile_message_fail);
                            }
                        }
                    });
                }
            }
        });

        // initSetting marks the tile from the cached mProfileUrl right away; requestInfo later
        // refreshes that value from the server and marks it again.
        initSetting(view);
        requestInfo(view);

        mProfileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    String inputString = charSequence.toString();
                    // Cuts the text to 40 characters. setText calls this watcher again with the
                    // 40-character text, which passes the check, so the recursion stops after one
                    // level; e.g. pasting up to 45 characters ends with 40 shown, the cursor at
                    // the end and a count of 40.
                    if(inputString.length() > 40) {
                        inputString = inputString.substring(0, 40);
                        mProfileEdit.setText(inputString);
                        mProfileEdit.setSelection(inputString.length());
                    }
                    updateProfileMessageTextCount(inputString);
                }catch(Exception e) {

                }

            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

    }

    private void initSetting(View view) {
        // getResources needs an attached fragment, and this method also runs from the async
        // seller-info callback, which can arrive after detach.
        if(isAdded() == false) {
            return;
        }
        // profile 초기화. imageview의 경우 url을 가지고 있기 때문에 로딩을 한다.
        FrameLayout check = null;
        // Clears the previous mark first so only one tile shows the check.
        if (mSelectedCheck != null) {
            if(Build.VERSION.SDK_INT >= 21) {
                mSelectedCheck.setForeground(getResources().getDrawable(R.drawable.profile_image_uncheck, null));
            } else {
                mSelectedCheck.setForeground(getResources().getDrawable(R.drawable.profile_image_uncheck));
            }
        }
        String profileImage = mAccountManager.mProfileUrl;
        // An empty profile value falls back to the first preset.
        if(TextUtils.isEmpty(profileImage)) {
            check = (FrameLayout) view.findViewById(R.id.image1_check);
        } else
        {
            switch(profileImage) {
                case "1":
                    check = (FrameLayout) view.findViewById(R.id.image1_check);
                    break;
                case "2":
                    check = (FrameLayout) view.findViewById(R.id.image2_check);
                    break;
                case "3":
                    check = (FrameLayout) view.findViewById(R.id.image3_check);
                    break;
                case "4":
                    check = (FrameLayout) view.findViewById(R.id.image4_check);
                    break;
                case "5":
                    check = (FrameLayout) view.findViewById(R.id.image5_check);
                    break;
                // Any value other than "1" to "5" is treated as a custom image URL: the sixth tile
                // is marked and the image is loaded into it.
                default :
                    check = (FrameLayout) view.findViewById(R.id.image6_check);
                    Picasso.with(Conf.getMainContext()).load(profileImage).into(mCustomImageView);
                    break;
            }
        }
        // API 21 and up use the theme-aware getDrawable overload; older versions use the
        // single-argument one.
        if(Build.VERSION.SDK_INT >= 21) {
            check.setForeground(getResources().getDrawable(R.drawable.profile_image_check, null));
        } else {
            check.setForeground(getResources().getDrawable(R.drawable.profile_image_check));
        }
        // Kept so the next initSetting or setProfileCheck can unmark this tile.
        mSelectedCheck = check;
    }

    private void setProfileCheck(String profile) {
        View rootView = getView();
        // The save callback can arrive after the view is destroyed. In that case the old mark is
        // left and no new one is set.
        if(rootView == null) {
            return;
        }
        if(mSelectedCheck != null) {
            mSelectedCheck.setForeground(getResources().getDrawable(R.drawable.profile_image_uncheck));
        }
        FrameLayout check = null;
        // Choosing a preset clears the custom preview; the default branch keeps whatever bitmap
        // uploadFile put there.
        switch(profile) {
            case "1":
                check = (FrameLayout)rootView.findViewById(R.id.image1_check);
                mCustomImageView.setImageBitmap(null);
                break;
            case "2":
                check = (FrameLayout)rootView.findViewById(R.id.image2_check);
                mCustomImageView.setImageBitmap(null);
                break;
            case "3":
                check = (FrameLayout)rootView.findViewById(R.id.image3_check);
                mCustomImageView.setImageBitmap(null);
                break;
            case "4":
                check = (FrameLayout)rootView.findViewById(R.id.image4_check);
                mCustomImageView.setImageBitmap(null);
                break;
            case "5":
                check = (FrameLayout)rootView.findViewById(R.id.image5_check);
                mCustomImageView.setImageBitmap(null);
                break;
            default:
                check = (FrameLayout)rootView.findViewById(R.id.image6_check);
                break;
        }
        check.setForeground(getResources().getDrawable(R.drawable.profile_image_check));
        mSelectedCheck = check;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mFragmentChangeListener = (SettingFragmentChangeListener)context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The sixth tile opens the crop screen instead of saving, so it gets no loading dialog
        // here; uploadFile shows one later. The null check stops rapid taps from opening a second
        // dialog.
        if(id != R.id.image6 && mProgressDialog == null) {
            mProgressDialog = LoadingDialog.newInstance();
            mProgressDialog.show(getFragmentManager(), "loading");
        }
        if(id == R.id.image1) {
            requestProfileSave("1");
        } else if(id == R.id.image2) {
            requestProfileSave("2");
        } else if(id == R.id.image3) {
            requestProfileSave("3");
        } else if(id == R.id.image4) {
            requestProfileSave("4");
        } else if(id == R.id.image5) {
            requestProfileSave("5");
        } else if(id == R.id.image6) {
            showImageEditActivity();
        }
    }

    private void showImageEditActivity() {
        // Opens the crop screen with forced cropping and a 1.0 ratio; the chosen file path comes
        // back in onActivityResult under REQ_CODE_CROP.
        Intent cropIntent = new Intent(getActivity(), ImageEditActivity.class);
        cropIntent.putExtra("from", "profile");
        cropIntent.putExtra("forcedCrop", true);
        cropIntent.putExtra("uewRatio", true);
        cropIntent.putExtra("ratio", 1.0f);
        cropIntent.putExtra("passReqCode", 200);
        startActivityForResult(cropIntent, REQ_CODE_CROP);
    }

    private void requestProfileSave(final String profileUrl) {
        mAccountManager.profileSave(profileUrl, new AccountManager.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                // On success a toast is shown, the new tile is marked and event 215 is sent; on
                // failure only a toast appears and the old mark stays.
                if(isSuccess) {
                    DialogUtils.showToast(getContext(), StringUtils.getResourceString(R.string.tp_profile_change_complete));
                    setProfileCheck(profileUrl);
                    EventManager.getInstance().sendEvent(215);
                } else {
                    DialogUtils.showToast(getContext(), StringUtils.getResourceString(R.string.tp_profile_change_fail));
                }

                // The loading dialog is closed whatever the result and reset to null, so the next
                // click can open a new one.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });



    }
    private void requestInfo(final View view) {
        // Fetches seller info for the current user; on success the cached profile URL and message
        // on mAccountManager are read.
        mAccountManager.sellerInfo(Conf.getUserID(), new AccountManager.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if(isSuccess == false) {
                    String strDlgText = StringUtils.getResourceString(R.string.tp_sellersettingservicetime_search_seller_info_fail);
                    showAlertPopup(strDlgText);
                } else {
                    String sellerImage = mAccountManager.mProfileUrl;
                    insertOrUpdateSellerProfileInfo(view, sellerImage);

                    String profileMessage = mAccountManager.mProfileMessage;
                    if(TextUtils.isEmpty(profileMessage) == false) {
                        // Messages longer than 40 characters are cut to 40 before display, e.g. a
                        // 50-character message shows its first 40 and a count of 40. setText also
                        // fires the text watcher.
                        if(profileMessage.length() > 40) {
                            profileMessage = profileMessage.substring(0, 40);
                        }
                        mProfileEdit.setText(profileMessage);
                        updateProfileMessageTextCount(profileMessage);
                    }
                }
            }
        });


    }

    private void updateProfileMessageTextCount(String text) {
        // Formats the message length into the counter text, e.g. 12 for a 12-character message.
        String profileMessage = String.format(
                getResources().getString(R.string.tp_setting_profile_message_format),
                text.length());
        mProfileSizeTextView.setText(profileMessage);
    }

    private void insertOrUpdateSellerProfileInfo(final View view, String imagePath) {
        try {
            // Picasso rejects an empty path with IllegalArgumentException; the catch then also
            // skips initSetting, so the mark set when the view was built stays.
            Picasso.with(Conf.getMainContext()).load(imagePath).into(mCustomImageView);
            initSetting(view);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop result that carries data is handled, and only the first returned
        // path is uploaded.
        if( Activity.RESULT_OK == resultCode )
        {
            switch( requestCode )
            {
                case REQ_CODE_CROP:
                    if(data != null) {
                        String[] filePaths = data.getStringArrayExtra("filePaths");
                        uploadFile(filePaths[0]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadFile(final String filePath) {
        // Shown unless one is already up; it is closed by requestProfileSave's callback after a
        // successful upload, or in onError.
        if (mProgressDialog == null) {
            mProgressDialog = LoadingDialog.newInstance();
            mProgressDialog.show(getFragmentManager(), "loding");
        }

        FileUploadManager.getInstance().upload("I", "image/jpeg", "jpg", filePath, new FileUploadManager.FileUploadCallback() {
            @Override
            public void onSuccess(final String publicUrl, String imageUrl) {
                // The callback posts its work to the UI thread because it changes views.
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decodes a subsampled copy of the local file for the preview instead of
                        // the full-size image, then saves the uploaded public URL, which
                        // setProfileCheck treats as the custom tile.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 6;
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                        mCustomImageView.setImageBitmap(bitmap);
                        requestProfileSave(publicUrl);
                    }
                });
            }

            // Upload progress is not shown; the loading dialog stays up until the result arrives.
            @Override
            public void onProgress(int percent) { }

            @Override
            public void onError() {
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(Conf.getMainContext(), R.string.tp_profile_change_fail);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the text as a toast on the main context, not as a dialog.
     */
    public void showAlertPopup(String strText) {
        DialogUtils.showToast(Conf.getMainContext(), strText);
    }

}
