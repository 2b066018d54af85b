/*
 * Links an event key to the ids of the experiments it belongs to, parsed from JSON by getInstance
 * against a map of already-built experiments, or restored from a Parcel. Experiment.addEvents
 * calls containsExperiment to decide which events an experiment keeps, so membership checks read
 * the id list, not the resolved experiment list. Only the key and the ids survive parceling.
 */
package com.cysanix.abtest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event implements Parcelable {

    private String key;

    /**
     * Ids as read from input, kept even when no matching experiment was found; null after the
     * no-arg constructor until something fills it.
     */
    private List<Integer> experimentIds = null;

    /**
     * Resolved experiments; not written to a Parcel, so this is null after createFromParcel.
     */
    private List<Experiment> experiments = null;

    public Event() {
    }

    public Event(String key, ArrayList<Integer> experimentIds) {
        this.key = key;
        this.experimentIds = experimentIds;
    }

    /**
     * Derives the id list from the given experiments, e.g. experiments with ids 4 and 9 give [4,
     * 9].
     */
    public Event(String key, List<Experiment> experiments) {
        this.key = key;
        this.experiments = experiments;

        this.experimentIds = new ArrayList<Integer>();
        for(Experiment exp : experiments) {
            this.experimentIds.add(exp.getId());
        }
    }

    /**
     * Returns null when m is null, when "key" is absent, or when any id is negative or not an
     * integer (optInt yields -1). It also returns null when "experimentIds" is missing, because
     * that exception is swallowed. Ids with no entry in experimentMap stay in the id list but add
     * no experiment, e.g. ids [1, 2] with only 1 mapped give ids [1, 2] and one experiment.
     */
    public static Event getInstance(JSONObject m, Map<Integer, Experiment> experimentMap) {
        Event event = null;

        if(m == null) return null;
        try {
            String key = m.optString("key", null);
            if(key != null) {
                JSONArray experimentIds = m.getJSONArray("experimentIds");
                ArrayList<Integer> experimentIdList = new ArrayList<Integer>();
                List<Experiment> experiments = new ArrayList<Experiment>();

                for(int idx=0;idx<experimentIds.length();idx++) {
                    int id = experimentIds.optInt(idx, -1);
                    if(id >= 0) {
                        experimentIdList.add(id);

                        Experiment exp = experimentMap.get(id);
                        if(exp != null) {
                            experiments.add(exp);
                        }
                    } else {
                        return null;
                    }
                }

                event = new Event(key, experimentIdList);

                // Stores the resolved experiment objects in the experiments field; the id list set
                // by the constructor is left as is.
                event.setExperimentIds(experiments);
            }
        } catch(Exception ignore) {
        }

        return event;
    }

    public String getKey() {
        return key;
    }

    private void setExperimentIds(List<Experiment> experimentIds) {
        this.experiments = experimentIds;
    }

    /**
     * Compares by id against the stored id list, so an experiment counts even when it was absent
     * from the map during parsing.
     */
    public boolean containsExperiment(Experiment experiment) {
        return experimentIds.contains(experiment.getId());
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match createFromParcel: the key first, then the id list.
        dest.writeValue(this.key);
        dest.writeList(this.experimentIds);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            Event v = new Event();
            v.key = (String) source.readValue(String.class.getClassLoader());
            v.experimentIds = new ArrayList<Integer>();
            source.readList(v.experimentIds, Integer.class.getClassLoader());
            return v;
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public String toString() {
        return "Event{" +
                "key='" + key + '\'' +
                ", experimentIds=" + experimentIds +
                '}';
    }
}
