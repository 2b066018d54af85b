/*
 * Holds one option line of an order, with its name, price, state and quantity all kept as strings,
 * parsed from JSON and moved through a Parcel. The Parcel constructor and writeToParcel must keep
 * the same four-field order.
 */
package com.skplanet.ec2sdk.data.order;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOption implements Parcelable {
	
	private String optionName;
	private String orderPrice;
	private String orderState;
	private String optionCount;

	public OrderOption() {
	}

	public void parse(JSONObject item) {
		try {
			// isNull is true both for a missing key and for JSON null, so either case gives "".
			// The has check after it only ever sees keys that exist.
			optionName = (item.isNull("opt_name") ) ? "" : item
					.has("opt_name") ? item.getString("opt_name") : "";
			orderPrice = (item.isNull("ord_price") ) ? "" : item
					.has("ord_price") ? item.getString("ord_price") : "";
			orderState = (item.isNull("ord_state") ) ? "" : item
					.has("ord_state") ? item.getString("ord_state") : "";
			// getString also turns a number into text, so a quantity of 3 is stored as "3".
			optionCount = (item.isNull("sell_qty") ) ? "" : item
					.has("sell_qty") ? item.getString("sell_qty") : "";
		} catch (JSONException e) {

		}
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected OrderOption(Parcel in) {
		optionName = in.readString();
		orderPrice = in.readString();
		orderState = in.readString();
		optionCount = in.readString();
	}

	public String getOptionName() {
		return optionName;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getOptionCount() {
		return optionCount;
	}

	public static final Creator<OrderOption> CREATOR = new Creator<OrderOption>() {
		@Override
		public OrderOption createFromParcel(Parcel in) {
			return new OrderOption(in);
		}

		@Override
		public OrderOption[] newArray(int size) {
			return new OrderOption[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(optionName);
		dest.writeString(orderPrice);
		dest.writeString(orderState);
		dest.writeString(optionCount);
	}

}
