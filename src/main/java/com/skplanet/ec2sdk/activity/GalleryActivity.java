/*
 * Lets the user pick items from the device's media in a grid and reports the outcome to the caller
 * through the activity result code. On creation the mode is read from the saved state or the
 * launch extras, and storage read and write permissions are requested. AlbumData is filled with
 * all gallery items only after those permissions are granted. Selection lives in AlbumData: each
 * grid tap goes to GalleryAdapter, then updateSelectedCount reads the selected count back to drive
 * the counter text and the header's right button. Profile mode hides the counter and labels the
 * right button with the OK string.
 */
package com.skplanet.ec2sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.manager.permission.OnPermissionCallback;
import com.skplanet.ec2sdk.manager.permission.PermissionsManager;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.gallery.GalleryAdapter;
import com.skplanet.ec2sdk.view.gallery.galleryData.AlbumData;

public class GalleryActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
    public static final Integer CHAT_MODE = 1000;
    public static final Integer PROFILE_MODE = 1001;

    private GalleryAdapter mAdapter;
    private GridView mGridView;
    private TextView mSelectedCountText;
    private ViewHeader mActionBar;
    private int mMode;
    private PermissionsManager mPermissionManager;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to the manager created in requestPermission, which onCreate
        // calls first, so the field is set by the time a result arrives.
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestPermission(OnPermissionCallback callback) {
        String[] permissions = new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };

        mPermissionManager = PermissionsManager.getInstance(this);
        mPermissionManager.requestAfterExplanation(permissions, callback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the mode so that initBundle can read it back from savedInstanceState when the
        // activity is recreated.
        outState.putInt("mode", mMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMode = savedInstanceState.getInt("mode");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        // A recreated activity takes the mode from its saved state; a fresh one takes it from the
        // launching Intent extras.
        initBundle(savedInstanceState == null ? this.getIntent().getExtras() : savedInstanceState);

        // Android 6.0 런타임 권한 대응 처리 callback을 통해 GaleryMediaList를 가져옴.
        requestPermission(new OnPermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissionName) {
                loadGalleryMediaList();
            }

            @Override
            public void onPermissionDenied(String[] permissionName, boolean isRationale) {
                // When isRationale is true the screen just closes; otherwise a dialog explains the
                // permission, with a different dialog below Android M as flagged by
                // Conf.HAS_ANDROID_M.
                if (isRationale) {
                    finish();
                } else {
                    if (!Conf.HAS_ANDROID_M) {
                        DialogUtils.showPermissionRationalDlgLessThanM(GalleryActivity.this, permissionName, null);
                    } else {
                        DialogUtils.showPermissionRationalDlg(GalleryActivity.this, true);
                    }
                }
            }
        });
        // initView and the first count update run right away, without waiting for the permission
        // callback.
        initView();
        updateSelectedCount();
    }

    private void initBundle(Bundle bundle) {
        if ( bundle != null ) {
            // A bundle without the key falls back to CHAT_MODE; a null bundle leaves mMode at its
            // int default of 0.
            mMode = bundle.containsKey("mode") ? bundle.getInt("mode") : GalleryActivity.CHAT_MODE;
        }
    }

    private void initView() {
        mActionBar = (ViewHeader)findViewById(R.id.actionBar);

        mActionBar.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
                                                    public void OnHeaderLeftClicked(View v) {
                                                        onBackPressed();
                                                    }
                                                }
        );
        mActionBar.setOnHeaderRightClickListener(new ViewHeader.OnHeaderRightClickListener() {
                                                     public void OnHeaderRightClicked(View v) {
                                                         // Confirming finishes with result code 200, while
                                                         // the left button goes through onBackPressed and so
                                                         // returns 400.
                                                         GalleryActivity.this.setResult(200);
                                                         GalleryActivity.this.finish();
                                                     }
                                                 }
        );

        mGridView = (GridView)findViewById(R.id.album_grid);
        mSelectedCountText = (TextView)findViewById(R.id.text_selected_count);

        mAdapter = new GalleryAdapter(this, mMode);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        if ( mMode == PROFILE_MODE) { // Profile 모드
            mActionBar.setRightText(R.string.tp_ok);

            mSelectedCountText.setVisibility(View.GONE);
        }
    }

    private void loadGalleryMediaList() {
        AlbumData.init();
        AlbumData.makeGalleryData(AlbumData.GalleryType.All);
    }

    private void updateSelectedCount() {
        int nCount = AlbumData.getSelectedGalleryItemCount();
        // The counter is only ever shown here, never hidden: outside profile mode it appears once
        // a selection exists and then stays visible, reading 0/10 if the selection drops to zero.
        if (mSelectedCountText.getVisibility() == View.GONE && mMode != PROFILE_MODE) {
            mSelectedCountText.setVisibility((nCount > 0) ? View.VISIBLE : View.GONE);
        }

        if (mSelectedCountText.getVisibility() == View.VISIBLE) {
            // For example, 3 selected items show as 3/10.
            String text = nCount + "/10";
            mSelectedCountText.setText(text);            
        }

        // With nothing selected the right button is disabled, drawn in the disabled color and not
        // bold; any selection enables it in the enabled color and bold.
        mActionBar.setRightEnabled(nCount != 0);
        mActionBar.setRightTextColor((nCount == 0) ?
                ContextCompat.getColor(this, R.color.gallery_send_button_disabled)
                : ContextCompat.getColor(this, R.color.gallery_send_button_enabled)
        );
        mActionBar.setRightTextBold(nCount == 0 ? false : true);
    }

    /******************************************************************************************************************/
    /*                                                 View Click Event                                               */
    /******************************************************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The adapter updates the selection first, so the count read right after reflects this
        // tap.
        mAdapter.onItemClickOnCheckMode(view, i, id);

        updateSelectedCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result code is set before super.onBackPressed finishes the activity, so the caller
        // receives 400.
        this.setResult(400);
        super.onBackPressed();
    }

}
