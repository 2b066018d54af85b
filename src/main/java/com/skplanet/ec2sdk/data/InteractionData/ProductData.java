/*
 * Carries the product a chat is opened from between components as a Parcelable, writing and
 * reading its four string fields in one fixed order.
 */
package com.skplanet.ec2sdk.data.InteractionData;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The product a chat is opened from (product detail): number, name, image and price.
 */
public class ProductData implements Parcelable {
	public String prodNo;
	public String name;
	public String thumbUrl;
	public String price;

	public static final Parcelable.Creator<ProductData> CREATOR = new Parcelable.Creator<ProductData>() {
		@Override
		public ProductData createFromParcel(Parcel in) {
			return new ProductData(in);
		}

		@Override
		public ProductData[] newArray(int size) {
			return new ProductData[size];
		}
	};

	public ProductData() {
	}

	/**
	 * Reads in the order writeToParcel writes, prodNo, name, thumbUrl, price; changing one order
	 * without the other mixes up the fields.
	 */
	protected ProductData(Parcel in) {
		prodNo = in.readString();
		name = in.readString();
		thumbUrl = in.readString();
		price = in.readString();
	}

	public String getProdNo() {
		return prodNo;
	}

	public boolean hasProdNo() {
		// False for a null or empty number.
		return !TextUtils.isEmpty(prodNo);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(prodNo);
		dest.writeString(name);
		dest.writeString(thumbUrl);
		dest.writeString(price);
	}
}
