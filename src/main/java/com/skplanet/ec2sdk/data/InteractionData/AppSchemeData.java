/*
 * Parcelable concrete form of TocData. Each constructor passes its arguments unchanged to the
 * matching TocData constructor. CREATOR rebuilds instances from a Parcel through the private
 * Parcel constructor, so all field handling and the read/write order live in the parent class.
 */
package com.skplanet.ec2sdk.data.InteractionData;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class AppSchemeData extends TocData {
	/**
	 * Android looks up this static field by name when unparcelling AppSchemeData, so it must stay
	 * public, static and final.
	 */
	public static final Parcelable.Creator<AppSchemeData> CREATOR = new Parcelable.Creator<AppSchemeData>() {
		@Override
		public AppSchemeData createFromParcel(Parcel in) {
			return new AppSchemeData(in);
		}

		@Override
		public AppSchemeData[] newArray(int size) {
			return new AppSchemeData[size];
		}
	};

	/**
	 * Private so that only CREATOR calls it; TocData reads the fields back in the same sequence
	 * writeToParcel wrote them.
	 */
	private AppSchemeData(Parcel in) {
		super(in);
	}

	public AppSchemeData() {
		super();
	}

	public AppSchemeData(String part, String prdNo, String viewType, String appId, String userNo, String roomId, String conciergeNew, HashMap<String, String> actionMap) {
		super(part, prdNo, viewType, appId, userNo, roomId, conciergeNew, actionMap);
	}

	public AppSchemeData(String prdNo, String viewType, String appId, String userNo, HashMap<String, String> actionMap, String tabName) {
		super(prdNo, viewType, appId, userNo, actionMap, tabName);
	}

	public AppSchemeData(String prdNo, String viewType, String appId, String userNo, HashMap<String, String> actionMap, int unReadCount) {
		super(prdNo, viewType, appId, userNo, actionMap, unReadCount);
	}

	public AppSchemeData(int eventNo, String prdNo, String viewType, String appId, String userNo, HashMap<String, String> actionMap, int unReadCount) {
		super(eventNo, prdNo, viewType, appId, userNo, actionMap, unReadCount);
	}

	public AppSchemeData(String viewType, String appId, String userNo, String seller, HashMap<String, String> actionMap, ProductData prodData) {
		super(viewType, appId, userNo, seller, actionMap, prodData);
	}
}
