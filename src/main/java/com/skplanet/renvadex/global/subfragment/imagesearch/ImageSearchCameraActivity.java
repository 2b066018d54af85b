/*
 * Runs an image-search camera screen. It reads launch extras, asks for camera and storage
 * permission, and only then starts the camera layout. A taken photo, an album pick or a preset
 * image from the extras moves the screen to the crop layout. A finished crop or a history pick
 * returns a deep-link URL with result code 224, and closing in start-type mode sets result 225.
 * The flags mCropFlag and mSearchFlag decide what back does. Permission callbacks come from the
 * system on M and later, and from an in-app consent dialog stored in shared preferences below M.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class ImageSearchCameraActivity extends Activity {
	/**
	 * Read from START_TYPE_FLAG. When true, every close path sets result 225 before finish. It is
	 * also passed to initCameraLayout and to the deep-link URL builder.
	 */
	private boolean mStartType;
	/**
	 * When true, onCreate opens the history dialog straight away, without waiting for the
	 * permission outcome.
	 */
	private boolean mISHistory;
	private String mCatetory;
	private String mImgPath;
	/**
	 * mAppImgPath, mRectStr and mRatioStr describe a preset crop. onResume uses them once and then
	 * nulls them, and onActivityResult also clears them.
	 */
	private String mAppImgPath;
	private String mRectStr;
	private String mRatioStr;
	
	private ImageSearchCameraLayout cameraLayout;
	private ImageSearchCropLayout cropLayout;
	/**
	 * True while the crop layout is shown. Back then returns to the camera instead of leaving.
	 */
	private boolean mCropFlag;
	/**
	 * Checked first by onBackPressed. The shown code only ever sets it to false.
	 */
	private boolean mSearchFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_image_search_camera);

		// All setup sits in one try, so an exception is logged and the activity stays open with
		// whatever was set up before it.
		try {
			mStartType = getIntent().getBooleanExtra("START_TYPE_FLAG", false);
			mISHistory = getIntent().getBooleanExtra("START_IS_HISTORY", false);
			mCatetory = getIntent().getStringExtra("START_CATEGORY");
			mImgPath = getIntent().getStringExtra("START_IMG_PATH");
			mAppImgPath = getIntent().getStringExtra("START_APP_IMG_PATH");
			mRectStr = getIntent().getStringExtra("START_CROP_RECT");
			mRatioStr = getIntent().getStringExtra("START_XY_RATIO");

			cameraLayout = (ImageSearchCameraLayout)findViewById(R.id.camera_layout);
			cameraLayout.setActionListener(cameraActionListener);
			cropLayout = (ImageSearchCropLayout)findViewById(R.id.imagesearch_crop_layout);
			cropLayout.setActionListener(cropActionListener);
			
			mCropFlag = false;
			mSearchFlag = false;

			GATracker.sendScreenView("이미지검색>사진촬영화면");
			
			// The camera is initialised only through this callback. It may run at once (already
			// granted on M and later), later from onRequestPermissionsResult, or from a button on
			// the pre-M consent dialog.
			requestPermissionsAndCallback(new String[]{
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new RequestPermissionCallback() {
					@Override
					public void onRequestPermisstion(boolean isOk) {
						try {
							if (isOk == true) {
								cameraLayout.initCameraLayout(mStartType);
							} else {
								StringBuffer msg = new StringBuffer();
								msg.append("이미지검색 기능을 사용하려면 카메라 촬영 및 저장 권한이 필요합니다.");
								// Denial shows an alert that offers the app settings page (M and
								// later) or closes the screen.
								showAlertPermission(msg.toString());
							}
						} catch (Exception e) {
							Trace.e("11st-ImageSearchCameraActivity", e);
						}
					}
				}
			);

			// Runs right after the permission request is made, so the dialog can appear while the
			// request is still pending.
			if(mISHistory == true){
				try {
					ImageSearchHistoryDialog d = new ImageSearchHistoryDialog(this, historyDialogCallback);
					if(d != null && !d.isShowing()) {
						d.getWindow().getAttributes().windowAnimations = R.style.ShareDialogAnimation;
						d.show();
					}
				} catch (Exception e) {
					Trace.e("11st-ImageSearchCameraActivity", e);
				}
			}
		} catch (Exception e) {
			Trace.e("11st-ImageSearchCameraActivity", e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Reopens the crop screen with the preset image and crop rect from the launch extras.
			// This runs on every resume, so the fields are cleared once used to stop the
			// preset from replacing a later photo or album pick.
			if (mAppImgPath != null && mRectStr != null) {
				mCropFlag = true;
				cropLayout.showLayout();
				// Unlike the photo and album paths, this path does not start the loading overlay.
				// It also passes the category and image path along with the preset rect and ratio.
				cropLayout.setData(Uri.fromFile(new File(mAppImgPath)), mRectStr, mRatioStr, mCatetory, mImgPath);
				cameraLayout.hideLayout();
				mAppImgPath = null;
				mRectStr = null;
				mRatioStr = null;
			}
		} catch (Exception e) {
			Trace.e("11st-ImageSearchCameraActivity", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// There is no try here, so an exception from either release call propagates out of
		// onDestroy.
		cropLayout.destroyLayout();
		cameraLayout.destroyCamera();
	}
	
	@Override
	public void onBackPressed() {
		try {
			// The loading overlay is hidden first, so it never stays over whichever layout back
			// reveals.
			stopLoading();
			// The checks run in a fixed order: search state, then crop state, then the visible
			// camera. If none match, back is swallowed and the activity stays.
			if(mSearchFlag == true) {
				mSearchFlag = false;
				cameraLayout.showLayout();
			} else if(mCropFlag == true) {
				mCropFlag = false;
				cameraLayout.showLayout();
				cropLayout.hideLayout();
			} else if(cameraLayout.getVisibility() == View.VISIBLE) {
				// Restores the global top bar before leaving, as every close path in this class
				// does.
				HBComponentManager.getInstance().getGnbTop().setVisibility(View.VISIBLE);
				if(mStartType == true){
					Intent intent = new Intent();
					// 225 is the close code. Results that carry a "loadurl" extra use 224 instead.
					setResult(225, intent);
					finish();
				}
				else
					super.onBackPressed();
			}
		} catch (Exception e) {
			Trace.e("11st-ImageSearchCameraActivity", e);
			// On any exception, back falls back to default handling so it can still leave the
			// screen.
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1 is the request code both onAlbum handlers use for the image picker; only RESULT_OK counts,
		// so a cancelled pick changes nothing.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			try {
				// A null data intent throws here and is only logged, leaving the camera layout as
				// it was.
				Uri uri = data.getData();
				
				// onActivityResult runs before the following onResume, so clearing the preset here
				// stops onResume from replacing the picked image with it.
				mAppImgPath = null;
				mRectStr = null;
				mRatioStr = null;
				mCropFlag = true;
				// The overlay stays until the crop layout calls onSending, onCancel or onFail, or
				// until back is pressed.
				startLoading();
				cropLayout.showLayout();
				cropLayout.setData(uri);
				cameraLayout.hideLayout();
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}
	}
	
	/**
	 * Builds a fresh three-frame looping animation on each call, 200 ms per frame, so one cycle
	 * takes 600 ms.
	 */
	private void startLoading(){
		try {
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			final ImageView ivLoading = (ImageView)findViewById(R.id.loading_icon);
			final AnimationDrawable imageAnim = new AnimationDrawable();
			imageAnim.addFrame(getResources().getDrawable(R.drawable.loading_img_01), 200);
			imageAnim.addFrame(getResources().getDrawable(R.drawable.loading_img_02), 200);
			imageAnim.addFrame(getResources().getDrawable(R.drawable.loading_img_03), 200);
			imageAnim.setOneShot(false);
			ivLoading.setImageDrawable(imageAnim);
			imageAnim.start();
		} catch (Exception e) {
			Trace.e("11st-ImageSearchCameraActivity", e);
		}
	}
	
	/**
	 * Hides the overlay container only. The animation drawable set by startLoading is left as it
	 * is.
	 */
	private void stopLoading(){
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
	}

	/**
	 * The permission alert can be cancelled. Its buttons differ by OS version, as shown below.
	 */
	private void showAlertPermission(String msg) {
		try{
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setCancelable(true);
			mBuilder.setMessage(msg);
			mBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					try{
						// On M and later, the positive button opens this package's app-details
						// settings page and keeps the activity open. Below M, it closes the screen
						// like onClose.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							Intent i = new Intent();
							i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.setData(Uri.parse("package:" + getApplication().getPackageName()));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} else {
							HBComponentManager.getInstance().getGnbTop().setVisibility(View.VISIBLE);
							if(mStartType == true){
								Intent intent = new Intent();
								setResult(225, intent);
							}
							finish();
						}
					}catch (Exception e) { Trace.e(e); }
				}
			});

			// The negative button is added only on M and later. Below M, the single positive
			// button is the way out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)  {
						HBComponentManager.getInstance().getGnbTop().setVisibility(View.VISIBLE);
						if(mStartType == true){
							Intent intent = new Intent();
							setResult(225, intent);
						}
						finish();
					}
				});
			}
			mBuilder.show();
		}catch(Exception e){
			Trace.e("11st-ImageSearchCameraActivity", e);
		}
	}

	//region 사진찍기 화면 리스너
	private ImageSearchCameraLayout.ActionListener cameraActionListener = new ImageSearchCameraLayout.ActionListener(){
		// Camera close button: restores the top bar, sets 225 in start-type mode and finishes.
		@Override
		public void onClose() {
			try {
				HBComponentManager.getInstance().getGnbTop().setVisibility(View.VISIBLE);
				if(mStartType == true){
					Intent intent = new Intent();
					setResult(225, intent);
				}
				finish();
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}

		// Passes the captured bytes and rotation to the crop layout. Setting mCropFlag makes back
		// return to the camera.
		@Override
		public void onPictureTaken(byte[] data, int rotation) {
			try {
				mCropFlag = true;
				
				startLoading();
				cropLayout.showLayout();
				cropLayout.setData(data, rotation);
				cameraLayout.hideLayout();
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}

		// Builds a new history dialog on each tap. A selection arrives in
		// historyDialogCallback.onSelect.
		@Override
		public void onHistory() {
			try {
				ImageSearchHistoryDialog d = new ImageSearchHistoryDialog(ImageSearchCameraActivity.this, historyDialogCallback);
				if(d != null && !d.isShowing()) {
					d.getWindow().getAttributes().windowAnimations = R.style.ShareDialogAnimation;
					d.show();
				}
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}

		// Request code 1 is the one onActivityResult checks. This call has no try, unlike the crop
		// layout's onAlbum.
		@Override
		public void onAlbum() {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
		}

		// Shows the photo privacy notice with left-aligned text. The screen state is not changed.
		@Override
		public void onInfoPopup() {
			AlertUtil alert = new AlertUtil(ImageSearchCameraActivity.this, "고객님 본인 또는 제3자(촬영되는 피사체) 등이 식별될 수 있는 얼굴이나, 의류와 관계없는 신체부위를 촬영하는 경우 본인 또는 타인의 사생활을 침해하거나 저작권, 인격권 등이 침해될 수 있으므로 이 점 주의해 주시기 바라며, 해당 촬영물은 즉시 삭제될 수 있습니다." );
			alert.setMessageGravity(Gravity.LEFT);
			alert.show(ImageSearchCameraActivity.this);
		}
	};
	//endregion

	//region 이미지 검색결과 리스너
	@SuppressWarnings("deprecation")
	private ImageSearchCropLayout.ActionListener cropActionListener = new ImageSearchCropLayout.ActionListener(){
		// Hides the crop layout first. With null data the camera is not shown again. Otherwise the
		// result is 224 with a loadurl built from mStartType and data.
		@Override
		public void onCompleted(ImageSearchData data) {
			try {
				mCropFlag = false;
				cropLayout.hideLayout();
				if(data != null) {
					Intent intent = new Intent();
					intent.putExtra("loadurl", ImageSearchUrl.getDeepLinkSimilarPrdInfoUrl(mStartType, data));
					setResult(224, intent);
					finish();
				}
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}

		// Returns from crop to camera and clears the loading overlay started by the photo or album
		// path.
		@Override
		public void onCancel() {
			try {
				stopLoading();
				mCropFlag = false;
				cropLayout.hideLayout();
				cameraLayout.showLayout();
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}

		// The error alert is shown first, then the screen resets to the camera exactly as in
		// onCancel.
		@Override
		public void onFail() {
			try {
				AlertUtil alert = new AlertUtil(ImageSearchCameraActivity.this, "이미지 검색 처리 과정에서 오류가 발생했습니다. 잠시 후 다시 시도해 보시기 바라며 문제가 지속될 경우 고객센터로 연락 바랍니다.");
				alert.setMessageGravity(Gravity.LEFT);
				alert.show(ImageSearchCameraActivity.this);
				
				stopLoading();
				mCropFlag = false;
				cropLayout.hideLayout();
				cameraLayout.showLayout();
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}

		// Hides only the loading overlay, once the crop layout reports it is sending. The layouts
		// stay as they are.
		@Override
		public void onSending() {
			stopLoading();
		}

		// Same picker as the camera's onAlbum, so its result also lands in onActivityResult with
		// code 1.
		@Override
		public void onAlbum() {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}

		// Opens the history dialog from the crop screen. A pick then ends the activity through
		// onSelect.
		@Override
		public void onHistory() {
			try {
				ImageSearchHistoryDialog d = new ImageSearchHistoryDialog(ImageSearchCameraActivity.this, historyDialogCallback);
				if(d != null && !d.isShowing()) {
					d.getWindow().getAttributes().windowAnimations = R.style.ShareDialogAnimation;
					d.show();
				}
			} catch (Exception e) {
				Trace.e("11st-ImageSearchCameraActivity", e);
			}
		}
	};
	//endregion

	//region 히스토리 선택시 호출되는 콜백
	private ImageSearchHistoryDialog.ImageSearchDialogCallback historyDialogCallback = new ImageSearchHistoryDialog.ImageSearchDialogCallback(){
		// A null selection is ignored. Otherwise it returns the same 224 result as onCompleted and
		// hides the overlay before finishing.
		@SuppressWarnings("deprecation")
		@Override
		public void onSelect(ImageSearchData data) {
			if(data != null) {
				try {
					Intent intent = new Intent();
					intent.putExtra("loadurl", ImageSearchUrl.getDeepLinkSimilarPrdInfoUrl(mStartType, data));
					setResult(224, intent);
					stopLoading();
					finish();
				} catch (Exception e) {
					Trace.e("11st-ImageSearchCameraActivity", e);
				}
			}
		}

		// The history dialog shows the loading overlay. onSelect or back hides it again.
		@Override
		public void onLoading() {
			startLoading();
		}
	};
	//endregion
	

	public interface RequestPermissionCallback {
		/**
		 * Receives true when every requested permission is granted or approved, and false
		 * otherwise.
		 */
		void onRequestPermisstion(boolean isOk);
	}
	
	/**
	 * Holds the callback between requestPermissions and onRequestPermissionsResult. Only one
	 * request can be pending, since a second call replaces it.
	 */
	RequestPermissionCallback requestPermissionCallback;
	
    /**
     * Returns false only when a system permission request was launched. It returns true after
     * granting at once, on the pre-M path (even while the consent dialog is open), or after an
     * exception, in which case the callback is never called.
     */
    public boolean requestPermissionsAndCallback(String strPermission[], RequestPermissionCallback callback) {
        try {
        	boolean bOk = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> strPermissionList = new ArrayList<>();
                boolean check = true;
                for (int i = 0; i < strPermission.length; i++) {
                    // Collects only the permissions not yet granted, so the system prompt asks for
                    // just those.
                    if (checkSelfPermission(strPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                    	check = false;
                        strPermissionList.add(strPermission[i]);
                    }
                }

                if (check == false) {
                    String[] strPermissionArray = new String[strPermissionList.size()];
                    strPermissionList.toArray(strPermissionArray);
                    requestPermissionCallback = callback;
                    // Request code 200 goes to the system. onRequestPermissionsResult does not
                    // check the code.
                    ActivityCompat.requestPermissions(this, strPermissionArray, 200);
                    bOk = false;
                } else
                    callback.onRequestPermisstion(true);
            } else {
                List<String> strPermissionList = new ArrayList<>();
                boolean check = true;
                
                // Below M, consent is an app-level flag per permission kept in shared preferences.
                // READ and WRITE storage share one key.
                Map<String, String> strSharedMap = new HashMap<>();
                strSharedMap.put(Manifest.permission.CAMERA, "SPF_BLOW_M_PERMISSION_CAMERA");
                strSharedMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE");
                strSharedMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE");
                
                String permission = "";
                String sudMessage = "";
                for (int i = 0; i < strPermission.length; i++) {
                	final String strPer = strPermission[i];
                	String strSPfMemo = strSharedMap.get(strPer);
                    // A permission counts as accepted only when its stored flag is true. The
                    // default is false, so a first launch always shows the dialog.
                    if(!UtilSharedPreferences.getBoolean(getApplicationContext(), strSharedMap.get(strPer), false)){
                        check = false;
                        strPermissionList.add(strSPfMemo);
                        
                        // Builds a ", "-separated list of permission labels and a matching list of
                        // reasons. For example, with CAMERA and WRITE_EXTERNAL_STORAGE both
                        // missing, permission becomes the camera label, then ", ", then the
                        // storage label.
                        if (StringUtils.isNotEmpty(permission)) permission += ", ";
                        if (StringUtils.isNotEmpty(permission)) sudMessage += "\n";
                        
                        switch(strPer) {
                        	case Manifest.permission.CAMERA:
                        		permission += "카메라";
                        		sudMessage += "이미지 검색 및 11톡 사진 공유, 포토 상품 리뷰 작성시 필요합니다.";
                        		break;
                        	case Manifest.permission.READ_EXTERNAL_STORAGE:
                        	case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        		permission += "저장공간";
                        		sudMessage += "이미지 검색 및 포토 상품 리뷰와 11톡에서 필요합니다.";
                        		break;
                        }
                    }
                }
                
                if(check) {
                	callback.onRequestPermisstion(true);
                } else {
                	if(StringUtils.isNotEmpty(sudMessage))
                		sudMessage += "\\n\\n11번가App > 설정 > 권한관리 메뉴에서 동의를 철회하실 수 있습니다.";
                	
                	//11번가에서는 다음 권한들을 사용하오니, 허용해 주시기 바랍니다
                	AlertUtil alert = new AlertUtil(this, "11번가에서는 다음 권한들을 사용하오니,\\n허용해 주시기 바랍니다", permission);
                	alert.setSubMessage(sudMessage);
                	alert.setMessageGravity(Gravity.LEFT);
                	alert.setSubMessageGravity(Gravity.LEFT);
                	
                	// Dismissing the dialog counts as a denial, the same as the negative button.
                	alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                		@Override
                		public void onCancel(DialogInterface dialog) {
                			try {
                				callback.onRequestPermisstion(false);
                			} catch (Exception e) {
                				Trace.e(e);
                			}
                		}
                	});
                	
                	// Stores true under each collected key, so later launches skip the dialog,
                	// then reports the grant.
                	alert.setPositiveButton("승인", new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int which) {
                			for(String key : strPermissionList) {
                				UtilSharedPreferences.putBoolean(ImageSearchCameraActivity.this, key, true);
                			}
                			
                			callback.onRequestPermisstion(true);
                		}
                	});

                	// Nothing is stored, so the dialog appears again on the next request.
                	alert.setNegativeButton("허용안함", new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int which) {
                			callback.onRequestPermisstion(false);
                		}
                	});

                	alert.setCancelable(true);
                	
                	alert.show(this);
                }
            }
            return bOk;
        } catch (Exception e) {
            Trace.e("11st-ImageSearchCameraActivity", e);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestPermissionCallback != null) {
            	// Starts false when grantResults is empty, as when the request is interrupted. Any
            	// non-granted entry then makes it false. For example, [CAMERA,
            	// WRITE_EXTERNAL_STORAGE] with [GRANTED, DENIED] gives false.
            	boolean isok = grantResults.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) isok = false;
                }
                
                if(isok)
                	requestPermissionCallback.onRequestPermisstion(true);
                else
     	        	requestPermissionCallback.onRequestPermisstion(false);
            }
            // Cleared after every result, so a stale callback is never called twice.
            requestPermissionCallback = null;
        } catch (Exception e) {
            Trace.e("11st-ImageSearchCameraActivity", e);
        }
    }
}
