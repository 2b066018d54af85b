/*
 * Serializable record pairing an ad id with its expiry time, stored in the map that AdsManager
 * writes to a file.
 */
package com.skplanet.renvadex.global.ads;

import java.io.Serializable;

public class AdsCheckData implements Serializable {
	String adsId;
	String expiredTime;
	
	public void setAdsId(String adsId) {
		this.adsId = adsId;
	}
	public String getExpiredTime() {
		return expiredTime;
	}
	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}
}
