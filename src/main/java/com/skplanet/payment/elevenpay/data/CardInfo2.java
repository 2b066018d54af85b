/*
 * Gson-mapped holder for card data: the card number in four string parts, the expiry month and
 * year, and an integer status code. Each field uses a JSON key equal to its own name.
 */
package com.skplanet.payment.elevenpay.data;

import com.google.gson.annotations.SerializedName;

public class CardInfo2 {
	@SerializedName("cardNumber1")
	public String cardNumber1;

	@SerializedName("cardNumber2")
	public String cardNumber2;

	@SerializedName("cardNumber3")
	public String cardNumber3;

	@SerializedName("cardNumber4")
	public String cardNumber4;

	@SerializedName("month")
	public String month;

	@SerializedName("year")
	public String year;

	@SerializedName("statusCode")
	public int statusCode;

	/**
	 * Assigns every field exactly as given, with no checks or formatting.
	 */
	public CardInfo2(String cardNumber1, String cardNumber2, String cardNumber3, String cardNumber4, String month, String year, int statusCode) {
		this.cardNumber1 = cardNumber1;
		this.cardNumber2 = cardNumber2;
		this.cardNumber3 = cardNumber3;
		this.cardNumber4 = cardNumber4;
		this.month = month;
		this.year = year;
		this.statusCode = statusCode;
	}
}
