/*
 * Gson-mapped holder for card recognition settings: a nullable Boolean flag, a mode and a version,
 * each under a JSON key matching its field name.
 */
package com.skplanet.payment.elevenpay.data;

import com.google.gson.annotations.SerializedName;

public class CardRecognizeInfo {
	@SerializedName("isCardRecognize")
	public Boolean isCardRecognize;
	
	@SerializedName("mode")
	public String mode;

	@SerializedName("version")
	public String version;

	public CardRecognizeInfo(Boolean isCardRecognize, String mode, String version) {
		super();
		this.isCardRecognize = isCardRecognize;
		this.mode = mode;
		this.version = version;
	}
}
