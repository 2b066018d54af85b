/*
 * Describes one variation of an experiment: its key, traffic, a winner flag and an opaque metas
 * string, parsed from JSON or restored from a Parcel. The key NONE marks the fallback variation
 * that VariationGroup adds and that Experiment returns when no other choice applies. Two tracking
 * flags hold runtime state set by callers; they are not parceled and come back false.
 */
package com.cysanix.abtest.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Variation implements Parcelable {

    private String key;

    private Integer traffic;

    private Integer isWinner;

    private String metas;

    /**
     * Runtime flag that defaults to false and is false again after createFromParcel.
     */
    private boolean isVisitTracked = false;

    private boolean isTrackingEvent = false;

    public Variation() {
    }

    public Variation(String key, Integer traffic, Integer isWinner, String metas) {
        this.key = key;
        this.traffic = traffic;
        this.isWinner = isWinner;
        this.metas = metas;
    }

    /**
     * Returns null when m is null, "key" is missing, or traffic or isWinner is missing or
     * negative; metas defaults to an empty string. Traffic has no upper bound, so 150 is accepted.
     */
    public static Variation getInstance(JSONObject m) {
        Variation variation = null;

        if (m != null) {
            String key = m.optString("key", null);
            int traffic = m.optInt("traffic", -1);
            int isWinner = m.optInt("isWinner", -1);
            String metas = m.optString("metas", "");

            if(key != null && traffic >= 0 && isWinner >= 0) {
                variation = new Variation(key, traffic, isWinner, metas);
            }
        }

        return variation;
    }

    public String getKey() {
        return key;
    }

    public Integer getTraffic() {
        return traffic;
    }

    public Integer getIsWinner() {
        return isWinner;
    }

    /**
     * Any nonzero value counts here, while Experiment.getWinnerVariation accepts only 1.
     */
    public boolean isWinner() {
        return isWinner != 0;
    }

    public String getMetas() {
        return metas;
    }

    public boolean isNoneVariation() {
        // Case-sensitive, so a key of "none" is treated as an ordinary variation.
        return "NONE".equals(key);
    }

    public boolean isVisitTracked() {
        return isVisitTracked;
    }

    public void setVisitTracked(boolean tracked) {
        this.isVisitTracked = tracked;
    }

    public boolean isTrackingEvent() {
        return isTrackingEvent;
    }

    public void setTrackingEvent(boolean trackingEvent) {
        this.isTrackingEvent = trackingEvent;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same four fields, in the same order createFromParcel reads them.
        dest.writeValue(this.key);
        dest.writeValue(this.traffic);
        dest.writeValue(this.isWinner);
        dest.writeValue(this.metas);
    }

    public static final Parcelable.Creator<Variation> CREATOR = new Parcelable.Creator<Variation>() {
        @Override
        public Variation createFromParcel(Parcel source) {
            Variation v = new Variation();
            v.key = (String) source.readValue(String.class.getClassLoader());
            v.traffic = (Integer) source.readValue(Integer.class.getClassLoader());
            v.isWinner = (Integer) source.readValue(Integer.class.getClassLoader());
            v.metas = (String) source.readValue(String.class.getClassLoader());
            return v;
        }

        @Override
        public Variation[] newArray(int size) {
            return new Variation[size];
        }
    };

    @Override
    public String toString() {
        return "Variation{" +
                "key='" + key + '\'' +
                ", traffic=" + traffic +
                ", isWinner=" + isWinner +
                ", metas='" + metas + '\'' +
                '}';
    }
}
