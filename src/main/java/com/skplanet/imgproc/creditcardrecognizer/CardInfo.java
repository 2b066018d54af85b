/*
 * Holds what recognition found on one card: the type as an ordinal of CardType, the number and
 * expiry digits, the indexes where digit groups start, and eight corner coordinates. It is
 * parcelled as type, number, date and format in that order. corners is not written to the Parcel,
 * so a copy made by CREATOR has corners null.
 */
package com.skplanet.imgproc.creditcardrecognizer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CardInfo implements Parcelable {
	public final static String TAG = "CardInfo";

	public int type;
	public ArrayList<RecognizedDigit> number;
	public ArrayList<RecognizedDigit> date;
	public ArrayList<Integer> format;

	public int[] corners;

	public void setInfo(int type, ArrayList<RecognizedDigit> number, ArrayList<RecognizedDigit> date) {
		this.type = type;
		this.number = number;
		this.date = date;
	}

	public void setNumber(ArrayList<RecognizedDigit> number) {
		this.number = number;
	}

	public void setDate(ArrayList<RecognizedDigit> date) {
		this.date = date;
	}

	public void setFormat(ArrayList<Integer> form) {
		this.format = form;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The bounds 0 to 9 match the ten CardType constants. For example, type 4 gives "VISA" and
	 * type 12 gives "type error : 12".
	 */
	public String getTypeString() {
		String ret = "";

		if (0 <= this.type && this.type <= 9) {
			ret = CardType.values()[this.type].toString();
		} else {
			ret = "type error : " + this.type;
		}

		return ret;
	}

	public enum CardType {
		None, UATP, Amex, JCB, VISA, Master, Maestro, Diners, China, Local
	}

	public CardInfo() {
		type = CardType.None.ordinal();
		number = null;
		date = null;
		// Eight ints, which CreditCardRecognizer fills as four x,y points going clockwise from the
		// top-left.
		corners = new int[8];
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. The format cast is unchecked
	 * and relies on writeSerializable having stored an ArrayList<Integer>.
	 */
	private CardInfo(Parcel in) {
		type = in.readInt();
		number = new ArrayList<RecognizedDigit>();
		in.readTypedList(number, RecognizedDigit.CREATOR);
		date = new ArrayList<RecognizedDigit>();
		in.readTypedList(date, RecognizedDigit.CREATOR);
		format = (ArrayList<Integer>) in.readSerializable();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeTypedList(number);
		out.writeTypedList(date);
		out.writeSerializable(format);
	}

	public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
		public CardInfo createFromParcel(Parcel in) {
			return new CardInfo(in);
		}

		public CardInfo[] newArray(int size) {
			return new CardInfo[size];
		}
	};
}
