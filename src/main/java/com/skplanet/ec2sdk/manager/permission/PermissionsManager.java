package com.skplanet.ec2sdk.manager.permission;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.utils.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getInstance builds a new instance on every call, but the callback field is static. Results
 * therefore go to the callback from the latest requestAfterExplanation call, whichever instance
 * made it.
 */
public class PermissionsManager implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	private final int REQUEST_PERMISSIONS = 0;
	private static OnPermissionCallback permissionCallback = null;
	
	/**
	 * These strings are preference keys read below Marshmallow. Both storage permissions map to
	 * one key, so a single saved flag answers for both.
	 */
	final String permission_storage = "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE";
	final String permission_camera = "SPF_BLOW_M_PERMISSION_CAMERA";
	final String permission_contact = "SPF_BLOW_M_PERMISSION_READ_CONTACTS";
	Map<String, String>mPermissionMap = new LinkedHashMap<String, String>();
	private Activity context;
	private PermissionsManager(Activity context) {
		this.context = context;
		initPermission();
	}
	private void initPermission() {
		mPermissionMap.put(permission.WRITE_EXTERNAL_STORAGE, permission_storage);
		
		// The READ_EXTERNAL_STORAGE constant exists only from API 16.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			mPermissionMap.put(permission.READ_EXTERNAL_STORAGE, permission_storage);
		
		mPermissionMap.put(permission.CAMERA, permission_camera);
	}
	
	public Map<String, String> getPermissionMap() {
		return mPermissionMap;
	}
	
	/**
	 * it clears an OnPermissionCallback 
	 * permission 관련 콜백을 초기화 한다.
	 */
	public static void clear() {
		permissionCallback = null;
	}
	
	/**
	 * it returns an instance of PermissionsManager
	 * it have to be called before requestAfterExplanation method.
	 * 
	 * PermissionsManager 객체를 생성하여 반환한다.
	 * requestAfterExplanation 메소드를 호출하기 전에 선행 호출되어야 한다.
	 * 
	 * @param context
	 * @return PermissionsManager instance
	 */
	public static PermissionsManager getInstance(Activity context) {
		return new PermissionsManager(context);
	}
	
	/**
	 * it checks privilege of an application
	 * 
	 * 앱에 필요한 권한을 확인한다.
	 * 
	 * @param grantResults
	 * @return boolean 
	 */
	private boolean verifyPermissions(int[] grantResults) {
		// At least one result must be checked.
		if (grantResults.length < 1) {
			return false;
		}

		// Verify that each required permission has been granted, otherwise return false.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	/**
	 * it verify there are permission that declined by user
	 * 
	 * 허용되어 있지않은 권한목록이 포함되어 있는지 확인한다.
	 * 
	 * @param permissionsName - permission name to be checked
	 * 							허용 요청할 권한이름
	 * @return contains = true, anyway = false
	 * 			거부된 권한이있다면 true, 그외 false
	 */
	private boolean isPermissionDeclined(String permissionsName) {
		// Any state other than PERMISSION_GRANTED counts as declined.
		return ActivityCompat.checkSelfPermission(context, permissionsName) != PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * permission will be checked. if all are accepted callback.onPermissionGranted() will be called.
	 * below marshmallow the result is read from the saved preferences and
	 * callback.onPermissionDenied() is called when one of them is not allowed.
	 * on marshmallow and above the permissions not yet granted are requested.
	 * 
	 * 앱에 필요한 권한이 허용되어 있는지 확인하고, 허용되어 있지 않은 권한이 있으면 권한 허용을 요청한다.
	 * 마쉬멜로 미만에서는 저장된 설정값으로 허용 여부를 판단한다.
	 * 
	 * @param permissionsName - permission list 
	 * 							허용 요청할 권한이름 목록
	 * @param callback - permission callback only OnPermissionCallback
	 * 						권한 처리를 위한 콜백
	 */
	public void requestAfterExplanation(final String[] permissionsName, final OnPermissionCallback callback) {
		// Below API 23 no dialog is shown and saved preference flags decide the result. A
		// permission with no map entry counts as granted, and the first false flag stops the loop.
		// An empty array leads to onPermissionGranted.
		if(!isMarshmellow()) {
			PrefUtils prefUtils = new PrefUtils(context, Conf.getPrefName());
			Boolean result = true; 
			for(int i=0;i<permissionsName.length; i++) {
				String permission = permissionsName[i];
				String prefName = mPermissionMap.get(permission);
				// The map holds only storage and camera, so a permission such as READ_CONTACTS is
				// treated as granted here.
				if(TextUtils.isEmpty(prefName)) {
					result = true;
				}else {
					result = prefUtils.getValue(prefName, false);
				}
				if(!result) break;
			}
			if(result) {
				callback.onPermissionGranted(permissionsName);
			}else {
				callback.onPermissionDenied(permissionsName, false);
			}
			return;
		}
		// Stored before the request so onRequestPermissionsResult can reach it. Each call
		// overwrites the previous callback.
		permissionCallback = callback;
		ArrayList<String> arrPermissionNotAllowed = new ArrayList<String>();
		for(String permissionName : permissionsName) {
			if (isPermissionDeclined(permissionName)) {
				arrPermissionNotAllowed.add(permissionName);
			}
		}
		// When everything is already granted, no dialog is shown and the callback fires at once.
		if (arrPermissionNotAllowed.isEmpty()) {
			if(permissionCallback!=null)permissionCallback.onPermissionGranted(permissionsName);
		} else {
			// Only the missing permissions are requested. The system delivers the result to the
			// Activity, so this class sees it only if the Activity forwards the call.
			String[] permissions = arrPermissionNotAllowed.toArray(new String[arrPermissionNotAllowed.size()]);
			// request permissions
			ActivityCompat.requestPermissions(context, permissions, REQUEST_PERMISSIONS);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as happens when the request is interrupted, is treated as a
		// denial.
		if (requestCode == REQUEST_PERMISSIONS) {
			// Received permission result
			if (verifyPermissions(grantResults)) {
				if (permissionCallback != null)
					permissionCallback.onPermissionGranted(permissions);
			} else {
				// The state is re-checked, so the denied list can be shorter than the requested
				// one. If it is empty, no callback fires at all.
				String deniedPermission[] = declinedPermissions(context, permissions);
				if(deniedPermission.length > 0) {
					// The rationale flag comes from the first denied permission only.
					boolean result = ActivityCompat.shouldShowRequestPermissionRationale(context, deniedPermission[0]);
					if (permissionCallback != null)
						permissionCallback.onPermissionDenied(deniedPermission, result);
				}
			}
		}
	}
	/**
	 * it returns denied permission names
	 * 
	 * 거부된 권한목록을 반환한다.
	 * 
	 * @param context
	 * @param permissions - permission names
	 * 						허용 요청할 권한 목록
	 * @return String - denied permission names
	 * 				거부된 권한목록
	 */
	public static String[] declinedPermissions(Context context, String[] permissions) {
        // Returns an empty array when all permissions are granted or the input is empty.
        List<String> permissionsNeeded = new ArrayList<String>();
        
        for (String permission : permissions) {
        	if(ActivityCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
        		permissionsNeeded.add(permission);
        	}
        }
       return permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
   }
	/**
	 * it checks marshmallow
	 * 
	 * 마쉬멜로 이상인지 확인한다.
	 * 
	 * @return boolean (true | false)
	 */
	public boolean isMarshmellow() {
	    // API 23 is the first level with runtime permission requests.
	    return Build.VERSION.SDK_INT >= 23;
	}
}
