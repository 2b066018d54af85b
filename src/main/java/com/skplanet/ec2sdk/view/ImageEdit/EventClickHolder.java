/*
 * Holds a click mode integer, set through setMode or the public field, together with a context.
 */
package com.skplanet.ec2sdk.view.ImageEdit;

import android.content.Context;

public class EventClickHolder {

	public int mMode = 0;
	private Context mContext	= null;
	private static volatile EventClickHolder sInstance = null;	

	public EventClickHolder(Context context){
		mContext	= context;
	}
	
	public void setMode(int mode){
		mMode	= mode;
	}
	
}
