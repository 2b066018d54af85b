/*
 * Converts a recognizer CardInfo into a Parcelable value: number digits grouped into up to four
 * strings, the validity date split into two strings, and per-digit rectangles and confidences. It
 * can move between components through a Parcel and export a JSON summary.
 */
package com.skplanet.syruppay.cardrecognizedlib;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.skplanet.imgproc.creditcardrecognizer.CardInfo;
import com.skplanet.imgproc.creditcardrecognizer.RecognizedDigit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecognizedCardInfo implements Parcelable {
    private int mAngle = 0;
    private String mType = "";
    /**
     * The array sizes are fixed; readFromParcel fills arrays of these exact lengths, so both sides
     * must keep them the same.
     */
    private String[] mDigits = { "", "", "", "" };
    private String[] mValidNum = { "", "" };
    /**
     * Holds one slot per number digit, so a card number longer than 20 digits raises
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private float[] mDigitsConfidenceValues = new float[20];
    private float[] mValidNumConfidenceValues = new float[4];
    private ArrayList<Rect> mDigitsRect = new ArrayList<Rect>();
    private ArrayList<Rect> mValidNumRect = new ArrayList<Rect>();
    
    public RecognizedCardInfo(int corretAngle, CardInfo cardInfo) {
        if (cardInfo.getTypeString() != null) {
            mType = cardInfo.getTypeString();
        }
        
        mAngle = corretAngle;
        
        // cardInfo.number is read without a null check, unlike cardInfo.date below.
        ArrayList<RecognizedDigit> mNumberDigits = cardInfo.number;
        ArrayList<RecognizedDigit> mValidDigits = cardInfo.date;
        
        int splitterIdx = 0;
        // cardInfo.format lists the digit indices where a new group starts. Example: with format
        // 4,8,12 and 16 digits, index 4 moves to group 1, 8 to group 2 and 12 to group 3, giving
        // four four-digit strings.
        for (int i=0; i<mNumberDigits.size(); i++) {
            if (splitterIdx < cardInfo.format.size() && i == Integer.valueOf((cardInfo.format.get(splitterIdx))).intValue()) {
                splitterIdx++;
            }
            
            RecognizedDigit digit = mNumberDigits.get(i);
            mDigits[splitterIdx] += digit.getLabel();
            mDigitsRect.add(digit.getRect());

            mDigitsConfidenceValues[i] = digit.getConfidence();
        }
        
        if (mValidDigits != null) {
            for (int i=0; i<mValidDigits.size(); i++) {
                RecognizedDigit digit = mValidDigits.get(i);
                // The first two date digits form the month (mValidNum[0]); all later digits go to
                // mValidNum[1]. More than four date digits would overflow
                // mValidNumConfidenceValues.
                if (i <= 1) {  // SUPPRESS CHECKSTYLE 01/12까지.
                    mValidNum[0] += digit.getLabel();
                } else {
                    mValidNum[1] += digit.getLabel();
                }
                mValidNumRect.add(digit.getRect());
                
                mValidNumConfidenceValues[i] = digit.getConfidence();
            }
        }
    }
    
    public RecognizedCardInfo(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. The string and float arrays are
     * filled in place and must match the written lengths.
     */
    private void readFromParcel(Parcel src) {
        mAngle = src.readInt();
        mType = src.readString();
        src.readStringArray(mDigits);
        src.readStringArray(mValidNum);
        src.readTypedList(mDigitsRect, Rect.CREATOR);
        src.readTypedList(mValidNumRect, Rect.CREATOR);
        src.readFloatArray(mDigitsConfidenceValues);
        src.readFloatArray(mValidNumConfidenceValues);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  // SUPPRESS CHECKSTYLE

        @Override
        public RecognizedCardInfo createFromParcel(Parcel in) {
            return new RecognizedCardInfo(in);
        }
        
        @Override
        public RecognizedCardInfo[] newArray(int size) {
            return new RecognizedCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAngle);
        dest.writeString(mType);
        dest.writeStringArray(mDigits);
        dest.writeStringArray(mValidNum);
        dest.writeTypedList(mDigitsRect);
        dest.writeTypedList(mValidNumRect);
        dest.writeFloatArray(mDigitsConfidenceValues);
        dest.writeFloatArray(mValidNumConfidenceValues);
    }
    
    /**
     * Only rotation, type, digit groups and validity strings are exported; rectangles and
     * confidences are left out. A JSON error is printed, and whatever was built so far is
     * returned.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("rotation", mAngle);
            json.put("type", mType);
            
            JSONArray jsonDigits = new JSONArray();
            for (String digit : mDigits) {
                jsonDigits.put(digit);
            }
            json.put("digits", jsonDigits);
            
            JSONArray jsonValidNum = new JSONArray();
            for (String validNum : mValidNum) {
                jsonValidNum.put(validNum);
            }
            json.put("validNum", jsonValidNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return json.toString();
    }
}
