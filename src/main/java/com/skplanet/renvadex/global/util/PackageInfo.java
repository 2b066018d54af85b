/*
 * Before parceling, divides versionCode by 100 when it is 10000 or more, so 1234567 becomes 12345.
 */
package com.skplanet.renvadex.global.util;

import android.os.Parcel;

public class PackageInfo extends android.content.pm.PackageInfo {
	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		if(versionCode / 10000 > 0) versionCode /= 100;
		super.writeToParcel(dest, parcelableFlags);
	}
}
