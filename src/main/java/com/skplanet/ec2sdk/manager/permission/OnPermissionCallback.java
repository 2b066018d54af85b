package com.skplanet.ec2sdk.manager.permission;

/**
 * Each request ends in exactly one of these two calls. Below Marshmallow, isNeedRationale is
 * always false.
 */
public interface OnPermissionCallback {
	
	/**
	 * it called when permissions is accepted
	 * 
	 * 권한이 허용되어 있는 경우 결과에 대한 처리를 수행한다.
	 * 
	 * @param permissions - accepted permission
	 * 						허용된 권한목록
	 */
	void onPermissionGranted(String permissions[]);
	/**
	 * it called when permissions is denied
	 * 
	 * 권한이 거부되어 있는 경우 결과에 대한 처리를 수행한다.
	 * 
	 * @param permissions - denied permission
	 * 							거부된 권한목록
	 * @param isNeedRationale - whether rationale explanation is required 
	 * 							해당 권한 요청에 대한 상세 설명 제공이 필요한경우 
	 */
	void onPermissionDenied(String permissions[], boolean isNeedRationale);
	
}
