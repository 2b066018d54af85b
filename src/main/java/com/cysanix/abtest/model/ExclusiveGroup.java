/*
 * Holds an exclusive group's id, key and a start and end sampling pair. It is built from JSON by
 * getInstance or restored from a Parcel, which reads the fields in the same order they are
 * written. Experiment.getInstance attaches one when its JSON carries a non-null "exclusiveGroup".
 */
package com.cysanix.abtest.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ExclusiveGroup implements Parcelable {

    private Integer id;

    private String key;

    private Integer startSampling;

    private Integer endSampling;

    public ExclusiveGroup() {
    }

    public ExclusiveGroup(Integer id, String key, Integer startSampling, Integer endSampling) {
        this.id = id;
        this.key = key;
        this.startSampling = startSampling;
        this.endSampling = endSampling;
    }

    /**
     * Returns null unless all four fields are present and non-negative; optInt maps a missing or
     * non-numeric value to -1, which fails the check, and a null m also yields null. The pair is
     * not checked for order, so startSampling 50 with endSampling 10 is accepted.
     */
    public static ExclusiveGroup getInstance(JSONObject m) {
        ExclusiveGroup exclusiveGroup = null;

        if (m != null) {
            int id = m.optInt("id", -1);
            String key = m.optString("key", null);
            int startSampling = m.optInt("startSampling", -1);
            int endSampling = m.optInt("endSampling", -1);

            if (id >= 0 && key != null && startSampling >= 0 && endSampling >= 0) {
                exclusiveGroup = new ExclusiveGroup(id, key, startSampling, endSampling);
            }
        }

        return exclusiveGroup;
    }

    public String getKey() {
        return key;
    }

    public Integer getStartSampling() {
        return startSampling;
    }

    public Integer getEndSampling() {
        return endSampling;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as boxed values, so fields left null by the no-arg constructor
        // survive the round trip. They are read back in exactly this order.
        dest.writeValue(this.id);
        dest.writeValue(this.key);
        dest.writeValue(this.startSampling);
        dest.writeValue(this.endSampling);
    }

    public static final Parcelable.Creator<ExclusiveGroup> CREATOR = new Parcelable.Creator<ExclusiveGroup>() {
        @Override
        public ExclusiveGroup createFromParcel(Parcel source) {
            ExclusiveGroup v = new ExclusiveGroup();
            v.id = (Integer) source.readValue(Integer.class.getClassLoader());
            v.key = (String) source.readValue(String.class.getClassLoader());
            v.startSampling = (Integer) source.readValue(Integer.class.getClassLoader());
            v.endSampling = (Integer) source.readValue(Integer.class.getClassLoader());

            return v;
        }

        @Override
        public ExclusiveGroup[] newArray(int size) {
            return new ExclusiveGroup[size];
        }
    };

    @Override
    public String toString() {
        return "ExclusiveGroup{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", startSampling=" + startSampling +
                ", endSampling=" + endSampling +
                '}';
    }
}
