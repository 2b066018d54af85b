/*
 * Holds one step's variations, plus a key-indexed map that Experiment uses for lookups. The
 * constructor makes sure a variation keyed NONE exists, appending one with traffic 0 when the
 * input lacks it. The map is rebuilt after parceling, so getVariation also works on restored
 * objects. Parsing fails as a whole if any single variation is invalid.
 */
package com.cysanix.abtest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VariationGroup implements Parcelable {

    /**
     * Taken from "step", or -1 when absent; nothing here checks the value.
     */
    private Integer step;

    private List<Variation> variations = null;

    /**
     * Maps key to variation; with duplicate keys the later entry wins here, while the list keeps
     * both.
     */
    private HashMap<String, Variation> variationHashMap  = null;

    public VariationGroup() {
    }

    public VariationGroup(Integer step, List<Variation> variations) {
        this.step = step;
        this.variations = variations;

        boolean hasNone = false;

        variationHashMap = new HashMap<String, Variation>();
        for(Variation variation : variations) {
            if(variation.isNoneVariation()) {
                hasNone = true;
            }

            variationHashMap.put(variation.getKey(), variation);
        }

        if(!hasNone) {
            Variation noneVariation = new Variation("NONE", 0, 0, "");

            // Appends to the very list passed in, so the caller's list gains the NONE entry too,
            // at the end: input [A, B] becomes [A, B, NONE].
            this.variations.add(noneVariation);
            this.variationHashMap.put(noneVariation.getKey(), noneVariation);
        }
    }

    /**
     * Returns null for a null m, a missing "variations" array (the exception is swallowed), or any
     * entry that Variation.getInstance rejects. An empty array succeeds and yields a group holding
     * only NONE.
     */
    public static VariationGroup getInstance(JSONObject m) {
        VariationGroup variationGroup = null;

        if (m != null) {
            try {
                int step = m.optInt("step", -1);
                JSONArray variationArray = m.getJSONArray("variations");
                List<Variation> variationList = new ArrayList<Variation>();

                for(int idx=0;idx<variationArray.length();idx++) {
                    Object obj = Variation.getInstance(variationArray.getJSONObject(idx));

                    if(obj != null) {
                        variationList.add((Variation) obj);
                    } else {
                        return null;
                    }
                }

                variationGroup = new VariationGroup(step, variationList);
            } catch (Exception ignore) {
            }
        }

        return variationGroup;
    }

    public List<Variation> getVariations() {
        return variations;
    }

    public Variation getVariation(String variationKey) {
        // Returns null for an unknown key.
        return variationHashMap.get(variationKey);
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.step);
        // When the group was built by the constructor, the written list already contains NONE, so
        // restoring does not need to add it again.
        dest.writeList(this.variations);
    }

    public static final Parcelable.Creator<VariationGroup> CREATOR = new Parcelable.Creator<VariationGroup>() {
        @Override
        public VariationGroup createFromParcel(Parcel source) {
            VariationGroup v = new VariationGroup();
            v.step = (Integer) source.readValue(Integer.class.getClassLoader());
            v.variations = new ArrayList<Variation>();
            source.readList(v.variations, Variation.class.getClassLoader());

            // rebuild the key lookup for the restored variations
            v.variationHashMap = new HashMap<String, Variation>();
            for(Variation variation : v.variations) {
                v.variationHashMap.put(variation.getKey(), variation);
            }

            return v;
        }

        @Override
        public VariationGroup[] newArray(int size) {
            return new VariationGroup[size];
        }
    };

    @Override
    public String toString() {
        return "VariationGroup{" +
                "step=" + step +
                ", variations=" + variations +
                '}';
    }
}
