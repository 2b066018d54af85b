/*
 * Holds a parsed AB test scheme: a key, a list of experiments indexed by key and by id, a list of
 * events, and which experiment each exclusive group has taken part with. updateInstance builds it
 * from JSON, rejecting the whole scheme if any part is missing or fails to parse. readMetaIfNotYet
 * then restores per-user state from files that the flush methods write. Records naming a variation
 * are matched as expKey|id|1|variationKey, and a record whose experiment is gone or has a
 * different id is ignored.
 */
package com.cysanix.abtest.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cysanix.abtest.util.PlabUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ABTestModel implements Parcelable {

	private String key;
	private List<Experiment> experiments = null;
	/**
	 * Lookup by experiment key for getExperiment and for resolving stored records; built alongside
	 * experimentIdMap from the same list.
	 */
	private Map<String, Experiment> experimentKeyMap = null;
	private Map<Integer, Experiment> experimentIdMap = null;
	/**
	 * Maps an exclusive group key to the key of the experiment taking part in that group; filled
	 * by readMetaIfNotYet and addParticipatingExperimentInExclusiveGroup.
	 */
	private Map<String, String> exclusiveExpKeyMap = null;

	private List<Event> events = null;
	private Map<String, Event> eventMap = null;

	/**
	 * Used by CREATOR, which fills every field itself.
	 */
	public ABTestModel() {

	}

	public ABTestModel(String key, List<Experiment> experiments, List<Event> events) {
		this.key = key;
		this.experiments = experiments;
		this.experimentKeyMap = new HashMap<String, Experiment>();
		this.experimentIdMap = new HashMap<Integer, Experiment>();
		this.exclusiveExpKeyMap = new HashMap<String, String>();

		this.events = events;
		// Appends the built-in visit and impression events to the caller's own list, so the list
		// handed to each experiment below includes them.
		this.events.add(new Event("visit", experiments));
		this.events.add(new Event("impression", experiments));

		this.eventMap = new HashMap<String, Event>();
		// Built after the append and in list order, so if a JSON event also uses the key visit or
		// impression, the built-in one replaces it in the map while both stay in the list.
		for (Event event : this.events) {
			this.eventMap.put(event.getKey(), event);
		}

		for (Experiment exp : experiments) {
			experimentKeyMap.put(exp.getKey(), exp);
			experimentIdMap.put(exp.getId(), exp);

			exp.addEvents(events);
		}

	}

	/*********************************
	 * Creator
	 *********************************/
	public static ABTestModel getInstance(Context ctx, JSONObject jo) {
		if (jo == null) {
			return null;
		}
		return updateInstance(ctx, jo);
	}

	/**
	 * Returns null for an empty key, a missing experiments or events array, any entry that fails
	 * to parse, or any exception, including a malformed exclusive record met in readMetaIfNotYet.
	 */
	public static ABTestModel updateInstance(Context ctx, JSONObject jo) {
		ABTestModel model = null;
		try {
			String key = jo.optString("key");
			JSONArray ia = jo.optJSONArray("experiments");
			JSONArray events = jo.optJSONArray("events");

			if (TextUtils.isEmpty(key)) {
				return null;
			}

			if (ia == null) {
				return null;
			}

			if (events == null) {
				return null;
			}

			List<Experiment> experiments = new ArrayList<Experiment>();
			// Built before the events are read because Event.getInstance receives this id map.
			Map<Integer, Experiment> experimentMap = new HashMap<Integer, Experiment>();
			for (int i = 0; i < ia.length(); i++) {
				Experiment experiment = Experiment.getInstance(ia.getJSONObject(i));
				if (experiment == null) {
					return null;
				} else {
					experiments.add(experiment);
					experimentMap.put(experiment.getId(), experiment);
				}
			}

			List<Event> eventModels = new ArrayList<Event>();
			for (int i = 0; i < events.length(); i++) {
				Event event = Event.getInstance(events.getJSONObject(i), experimentMap);
				if (event == null) {
					return null;
				} else {
					eventModels.add(event);
				}
			}

			model = new ABTestModel(key, experiments, eventModels);
			model.readMetaIfNotYet(ctx);

		} catch (Exception e) {
			PlabUtil.trace(e);
			model = null;
		}
		return model;
	}

	/**
	 * Each stored file is read on its own, and a failed read is traced and skipped, leaving only
	 * that part unrestored.
	 */
	void readMetaIfNotYet(Context ctx) {

		/*****************************************
		 * Experiment Forced Variation Reading...
		 *****************************************/
		Map<String, String> expForce = null;
		try {
			expForce = (Map<String, String>) PlabUtil.readFileToObject(ctx, "file_exp_force");
		} catch (Exception e) {
			PlabUtil.trace(e);
		}
		if (expForce != null) {
			for (Map.Entry<String, String> e : expForce.entrySet()) {
				// Forced entries map an experiment key to a variation key; keys no longer in the
				// scheme are ignored.
				if (getExperiment(e.getKey()) != null) {
					getExperiment(e.getKey()).setVariationForced(e.getValue());
				}
			}
		}

		/*****************************************
		 * Visit Tracked Variation Reading...
		 *****************************************/

		Map<String, String> vVisitRecords = null;
		try {
			vVisitRecords = (Map<String, String>) PlabUtil.readFileToObject(ctx, "file_visit_record");
		} catch (Exception e) {
			PlabUtil.trace(e);
		}
		if (vVisitRecords != null) {
			// Only the keys are used; flushVariationVisited stores each record string as both key
			// and value.
			for (String s : vVisitRecords.keySet()) {
				Variation vv = getVariationFromTcsString(s);
				if (vv != null) {
					vv.setVisitTracked(true);
				}
			}
		}

		List<String> vDecided = null;
		try {
			vDecided = (List<String>) PlabUtil.readFileToObject(ctx, "file_variation_record");
		} catch (Exception e) {
			PlabUtil.trace(e);
		}
		if (vDecided != null) {
			for (String s : vDecided) {
				Experiment e = getExperimentFromTcsString(s);
				Variation vv = getVariationFromTcsString(s);
				if (e != null && vv != null) {
					e.setVariationDecided(vv);
				}
			}
		}

		List<String> vtrackingEvents = null;
		try {
			vtrackingEvents = (List<String>) PlabUtil.readFileToObject(ctx, "file_tracking_event_record");
		} catch (Exception e) {
			PlabUtil.trace(e);
		}
		// Tracking records run after decided records, so an experiment named in both ends up
		// decided on the tracked variation, which is also marked as tracking.
		if (vtrackingEvents != null) {
			for (String s : vtrackingEvents) {
				Experiment e = getExperimentFromTcsString(s);
				Variation vv = getVariationFromTcsString(s);
				if (e != null && vv != null) {
					e.setVariationDecided(vv);
					vv.setTrackingEvent(true);
				}
			}
		}

		/**************************************************
		 * Existance of Exclusive Exp Key in Exclusive Group
		 **************************************************/
		List<String> vExclusiveExps = null;
		try {
			vExclusiveExps = (List<String>) PlabUtil.readFileToObject(ctx, "file_participating_exclusive_record");
		} catch (Exception e) {
			PlabUtil.trace(e);
		}
		if (vExclusiveExps != null) {

			for (String s : vExclusiveExps) {
				// The limit of 3 keeps any further bars in the last part; "g1|expA|7" maps group
				// g1 to expA only if expA still has id 7, and a non-numeric id throws out of this
				// method.
				String[] parts = s.split("\\|", 3);
				if (parts.length == 3) {
					String exclusiveKey = parts[0];
					String expKey = parts[1];
					int expId = Integer.parseInt(parts[2]);
					Experiment exp = getExperiment(expKey);

					if (exp != null) {
						if (exp.getId() == expId) {
							this.exclusiveExpKeyMap.put(exclusiveKey, expKey);
						}
					}
				}
			}

		}
	}

	/**
	 * Saves every variation marked visit-tracked as its record string; readMetaIfNotYet marks them
	 * again on the next load.
	 */
	public void flushVariationVisited(Context ctx) {
		if (ctx == null) {
			return;
		}

		Map<String, String> tcsMap = new HashMap<String, String>();
		for (Experiment e : getExperiments()) {
			for (Variation v : e.getVariations()) {
				if (v.isVisitTracked()) {
					tcsMap.put(e.getTcsString(v.getKey()), e.getTcsString(v.getKey()));
				}
			}
		}
		PlabUtil.writeObjectToFile(ctx, tcsMap, "file_visit_record");
	}

	public void flushVariationForced(Context ctx) {
		if (ctx == null) {
			return;
		}

		Map<String, String> expForce = new HashMap<String, String>();
		for (Experiment e : getExperiments()) {
			if (e.isVariationForced()) {
				// Stores the experiment key and the forced variation's key, the pair
				// readMetaIfNotYet passes back to setVariationForced.
				expForce.put(e.getKey(), e.getVariationForced().getKey());
			}
		}
		PlabUtil.writeObjectToFile(ctx, expForce, "file_exp_force");
	}

	public void flushTrakingEventRecord(Context ctx) {
		if (ctx == null) {
			return;
		}

		List<String> vTrackingEvents = new ArrayList<String>();
		for (Experiment e : getExperiments()) {
			for (Variation v : e.getVariations()) {
				if (v.isTrackingEvent()) {
					String s = e.getTcsString(v.getKey());
					vTrackingEvents.add(s);
				}
			}
		}
		PlabUtil.writeObjectToFile(ctx, vTrackingEvents, "file_tracking_event_record");
	}

	public void flushVariationDecided(Context ctx) {
		if (ctx == null) {
			return;
		}

		List<String> vDecided = new ArrayList<String>();
		for (Experiment e : getExperiments()) {
			// Skips experiments whose decision is the none variation, so only real variations are
			// restored on load.
			if (e.isVariationDecided() && !e.isVariationNone()) {
				String s = e.getTcsString(e.getVariationDecided().getKey());
				vDecided.add(s);
			}
		}
		PlabUtil.writeObjectToFile(ctx, vDecided, "file_variation_record");
	}

	public void flushParticipatedExclusive(Context ctx) {
		if (ctx == null) {
			return;
		}

		List<String> exclusiveExpKeys = new ArrayList<String>();
		for (String exclusiveGroupKey : exclusiveExpKeyMap.keySet()) {
			String exp = exclusiveExpKeyMap.get(exclusiveGroupKey);
			Experiment experiment = getExperiment(exp);

			// Writes each group as group|expKey|id, the three-part form that readMetaIfNotYet
			// splits on load.
			exclusiveExpKeys.add(String.format("%s|%s|%d", exclusiveGroupKey, exp, experiment.getId()));
		}

		PlabUtil.writeObjectToFile(ctx, exclusiveExpKeys, "file_participating_exclusive_record");
	}

	public Experiment getExperiment(String key) {
		return experimentKeyMap.get(key);
	}

	public List<Experiment> getExperiments() {
		return experiments;
	}

	public void addParticipatingExperimentInExclusiveGroup(String exclusiveGroupKey, String experimentKey) {
		exclusiveExpKeyMap.put(exclusiveGroupKey, experimentKey);
	}

	public String getParticipatingExperimentInExclusiveGroup(String exclusiveGroupKey) {
		return exclusiveExpKeyMap.get(exclusiveGroupKey);
	}

	/**
	 * For "expA|7|1|B", returns variation B of expA only when expA has id 7; only the first
	 * variation group is searched.
	 */
	private Variation getVariationFromTcsString(String s) {
		Pattern pattern = Pattern.compile("([^|]+)\\|(\\d+)\\|1\\|(.+)");
		Matcher matcher = pattern.matcher(s);
		Variation v = null;
		if (matcher.find()) {
			String expKey = matcher.group(1);
			int eId = Integer.parseInt(matcher.group(2));
			String vKey = matcher.group(3);

			Experiment e = getExperiment(expKey);
			if (e != null && e.getId() == eId) {
				v = e.getVariationGroup().get(0).getVariation(vKey);
			}
		}
		return v;
	}

	/**
	 * Uses the same pattern as getVariationFromTcsString but returns the experiment, or null when
	 * the key is unknown or the id differs.
	 */
	private Experiment getExperimentFromTcsString(String s) {
		Pattern pattern = Pattern.compile("([^|]+)\\|(\\d+)\\|1\\|(.+)");
		Matcher matcher = pattern.matcher(s);
		Experiment e = null;
		if (matcher.find()) {
			String expKey = matcher.group(1);
			int eId = Integer.parseInt(matcher.group(2));
			e = getExperiment(expKey);
			if (e == null || e.getId() != eId) {
				e = null;
			}
		}
		return e;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(key);
		dest.writeList(experiments);
		dest.writeList(events);
	}

	public static final Creator<ABTestModel> CREATOR = new Creator<ABTestModel>() {

		@Override
		public ABTestModel createFromParcel(Parcel in) {
			// Reads in the same order as writeToParcel writes. The key and id maps are rebuilt from
			// the experiments; the exclusive map starts empty.
			ABTestModel instance = new ABTestModel();
			instance.key = (String) in.readValue(String.class.getClassLoader());
			instance.experiments = new ArrayList<Experiment>();
			instance.events = new ArrayList<Event>();
			in.readList(instance.experiments, Experiment.class.getClassLoader());
			in.readList(instance.events, Event.class.getClassLoader());
			instance.experimentKeyMap = new HashMap<String, Experiment>();
			instance.experimentIdMap = new HashMap<Integer, Experiment>();
			instance.exclusiveExpKeyMap = new HashMap<String, String>();
			for (Experiment exp : instance.experiments) {
				instance.experimentKeyMap.put(exp.getKey(), exp);
				instance.experimentIdMap.put(exp.getId(), exp);
			}
			return instance;
		}

		@Override
		public ABTestModel[] newArray(int size) {
			return new ABTestModel[size];
		}
	};

	@Override
	public String toString() {
		return "ABTestModel{" +
				"key='" + key + '\'' +
				", experiments=" + experiments +
				", events=" + events +
				'}';
	}
}
