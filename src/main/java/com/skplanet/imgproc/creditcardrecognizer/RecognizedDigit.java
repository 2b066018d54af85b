/*
 * Holds one digit's label, its rectangle and its confidence, and implements Parcelable so it can
 * be written to a Parcel and read back through CREATOR.
 */
package com.skplanet.imgproc.creditcardrecognizer;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One digit read off the card: its value, where it stands in the cropped image and how sure the
 * recognizer is of it.
 */
public class RecognizedDigit implements Parcelable {
	private int label;
	private Rect rect;
	private float confidence;

	public RecognizedDigit(int label, Rect rect, float confidence) {
		this.label = label;
		this.rect = rect;
		this.confidence = confidence;
	}

	/**
	 * Fields are read in the order writeToParcel writes them (int, Rect, float), so a change to
	 * one method needs the same change in the other.
	 */
	private RecognizedDigit(Parcel in) {
		label = in.readInt();
		// Rect's class loader is passed so the nested Rect can be unparcelled.
		rect = in.readParcelable(Rect.class.getClassLoader());
		confidence = in.readFloat();
	}

	public int getLabel() {
		return label;
	}

	public Rect getRect() {
		return rect;
	}

	public float getConfidence() {
		return confidence;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(label);
		out.writeParcelable(rect, flags);
		out.writeFloat(confidence);
	}

	/**
	 * Parcelable requires this static CREATOR; Parcel uses it to rebuild single objects and
	 * arrays.
	 */
	public static final Parcelable.Creator<RecognizedDigit> CREATOR = new Parcelable.Creator<RecognizedDigit>() {
		public RecognizedDigit createFromParcel(Parcel in) {
			return new RecognizedDigit(in);
		}

		public RecognizedDigit[] newArray(int size) {
			return new RecognizedDigit[size];
		}
	};
}
