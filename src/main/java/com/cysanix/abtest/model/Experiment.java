/*
 * Models one experiment: its identity, sampling, dates, status, variation groups and an optional
 * exclusive group, parsed from JSON by getInstance or restored from a Parcel. Every variation
 * lookup goes through the first variation group. decideVariation picks the variation to show, in
 * this priority: a forced variation, then NONE when the experiment is neither running nor won,
 * then the marked winner, then an earlier decision, then the injected VariationDecisionLogic. A
 * result from the logic is cached in variationDecided, so later calls return the same choice.
 * Events are attached afterwards through addEvents, and this runtime state is not parceled.
 */
package com.cysanix.abtest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cysanix.abtest.strategy.VariationDecisionLogic;
import com.cysanix.abtest.util.PlabUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Experiment implements Parcelable {

    public enum STATUS {
        NONE("none"), RUNNING("running"), WINNER("winner"), DRAFT("draft"), STOP("stop");

        String value;

        STATUS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Unknown strings map to NONE, e.g. "paused" gives NONE; matching is case-sensitive, so
         * "Running" also gives NONE.
         */
        public static STATUS getStatus(String value) {
            switch(value) {
                case "running":
                    return RUNNING;
                case "winner":
                    return WINNER;
                case "draft":
                    return DRAFT;
                case "stop":
                    return STOP;
                default:
                    return NONE;
            }
        }
    }

    private Integer id;

    private String key;

    private Integer sampling;

    private Date startDate;

    private Date endDate;

    private STATUS status;

    /**
     * Parsed groups in input order; every lookup below reads only index 0.
     */
    private List<VariationGroup> variationGroup = null;

    private ExclusiveGroup exclusiveGroup = null;

    private List<Event> eventList = new ArrayList<Event>();

    /**
     * Cached result of decideVariation; kept until removeVariationDecided and not parceled.
     */
    private Variation variationDecided = null;

    /**
     * Override that takes priority over every other branch in decideVariation.
     */
    private Variation variationForced = null;

    public Experiment() {
    }

    public Experiment(Integer id, String key, Integer sampling, Date startDate, Date endDate, STATUS status, List<VariationGroup> variationGroup, ExclusiveGroup exclusiveGroup) {
        this.id = id;
        this.key = key;
        this.sampling = sampling;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        this.variationGroup = variationGroup;
        this.exclusiveGroup = exclusiveGroup;
    }

    /**
     * Returns null when m is null, when id, key, sampling or status is missing, when id or
     * sampling is negative, or when any variation group fails to parse. It also returns null when
     * "variationGroup" is absent: getJSONArray throws before the field check, and the exception is
     * printed and swallowed. An exclusiveGroup that fails its own checks leaves the field null
     * without rejecting the experiment.
     */
    public static Experiment getInstance(JSONObject m) {
        Experiment experiment = null;
        if(m == null) return null;;

        try {
            int id = m.optInt("id", -1);
            String key = m.optString("key", null);
            int sampling = m.optInt("sampling", -1);

            // The trailing Z takes an RFC 822 offset such as +0900, not "+09:00". A date in another
            // form is left null and the experiment is kept.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            // isNull is true for both an absent key and a JSON null, so either case leaves the
            // date null.
            String sds = m.isNull("startDate") ? null : m.optString("startDate");
            Date startDate = sds == null ? null : sf.parse(sds, new ParsePosition(0));
            String eds = m.isNull("endDate") ? null : m.optString("endDate");
            Date endDate = eds == null ? null : sf.parse(eds, new ParsePosition(0));

            String status = m.optString("status", null);

            JSONArray variationGroupArray = m.getJSONArray("variationGroup");

            if(id >= 0 && key != null && sampling >= 0 && status != null) {
                List<VariationGroup> variationGroupList = new ArrayList<VariationGroup>();

                for(int idx=0;idx<variationGroupArray.length();idx++) {
                    Object obj = VariationGroup.getInstance(variationGroupArray.getJSONObject(idx));

                    if(obj != null) {
                        variationGroupList.add((VariationGroup) obj);
                    } else {
                        // One invalid group rejects the whole experiment rather than just dropping
                        // that group.
                        return null;
                    }
                }

                ExclusiveGroup exclusiveGroup = null;

                if(m.has("exclusiveGroup") && !m.isNull("exclusiveGroup")) {
                    exclusiveGroup = ExclusiveGroup.getInstance(m.getJSONObject("exclusiveGroup"));
                }

                experiment = new Experiment(id, key, sampling, startDate, endDate, STATUS.getStatus(status), variationGroupList, exclusiveGroup);
            }
        }catch(Exception ignore) { ignore.printStackTrace(); }

        return experiment;
    }

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Integer getSampling() {
        return sampling;
    }

    public STATUS getStatus() {
        return status;
    }

    public boolean isRunning() {
        return STATUS.RUNNING == status;
    }

    public boolean hasWinner() {
        return STATUS.WINNER == status;
    }

    public List<VariationGroup> getVariationGroup() {
        return variationGroup;
    }

    /**
     * Needs at least one variation group; with an empty list, get(0) throws.
     */
    public List<Variation> getVariations() {
        return variationGroup.get(0).getVariations();
    }

    public Variation getVariation(String variationKey) {
        return variationGroup.get(0).getVariation(variationKey);
    }

    public Variation getNoneVariation() {
        // For groups built from JSON this finds an entry, because the VariationGroup constructor
        // appends NONE when the input lacks it.
        return variationGroup.get(0).getVariation("NONE");
    }

    public ExclusiveGroup getExclusiveGroup() {
        return exclusiveGroup;
    }

    /**
     * Keeps only events whose id list holds this experiment's id; passing the same event twice
     * stores it twice.
     */
    public void addEvents(List<Event> events) {
        for(Event event : events) {
            if(event.containsExperiment(this)) {
                eventList.add(event);
            }
        }
    }

    /**
     * Linear scan over attached events by key, so a null eventKey returns false.
     */
    public boolean containEvent(String eventKey) {
        for(Event event : eventList) {
            if(event.getKey().equals(eventKey)) return true;
        }

        return false;
    }

    public boolean isVariationDecided() { return variationDecided != null; }

    /**
     * True only after a decision that landed on the variation keyed NONE.
     */
    public boolean isVariationNone() {
        return variationDecided != null && "NONE".equals(variationDecided.getKey());
    }

    public Variation getVariationDecided() {
        return variationDecided;
    }

    public void setVariationDecided(String variationKey) {
        // Looks the key up in the first group; an unknown key stores null, which reads as
        // undecided.
        this.setVariationDecided(variationGroup.get(0).getVariation(variationKey));
    }

    public void setVariationDecided(Variation variationDecided) {
        this.variationDecided = variationDecided;
    }

    public void removeVariationDecided() {
        this.variationDecided = null;
    }

    public Variation getVariationForced() {
        return variationForced;
    }

    public boolean isVariationForced() {
        return variationForced != null;
    }

    public void setVariationForced(String variationKey) {
        // An unknown key stores null, which leaves the experiment unforced.
        this.variationForced = variationGroup.get(0).getVariation(variationKey);
    }

    public void removeVariationForced() {
        this.variationForced = null;
    }

    /**
     * Scans all variations and returns the last one whose isWinner is exactly 1. For example,
     * values [0, 1, 2] pick the middle entry, though Variation.isWinner() would also treat 2 as a
     * winner. Each match also overwrites variationDecided, so after the call it equals the
     * returned winner. With no match, variationDecided is unchanged and null is returned.
     */
    public Variation getWinnerVariation() {
        List<Variation> variations = getVariations();
        Variation winnerVariation = null;

        for(int i=0;i<variations.size();i++) {
            final Variation v = variations.get(i);

            if(v.getIsWinner() == 1) {
                variationDecided = v;
                winnerVariation = v;
            }
        }

        return winnerVariation;
    }

    public String getTcsString(String variationKey) {
        // Builds key|id|1|variationKey, e.g. key "color", id 7 and variation "B" give
        // "color|7|1|B"; the variation key must exist in the first group.
        return String.format("%s|%d|1|%s", getKey(), getId(), getVariation(variationKey).getKey());
    }

    /**
     * Strategy used only when no forced, winner or cached decision applies; it may stay null.
     */
    private VariationDecisionLogic variationDecisionLogic;

    public void setVariationDecisionLogic(VariationDecisionLogic logic) {
        this.variationDecisionLogic = logic;
    }

    public Variation decideVariation() {
        Variation variation = null;

        if(isVariationForced()) {
            variation = getVariationForced();
            // The forced variation is also recorded as decided, so it remains the decision after
            // removeVariationForced.
            setVariationDecided(variation.getKey());

        } else if(!isRunning() && !hasWinner()) {
            // Draft, stopped and unknown-status experiments show NONE, with nothing cached.
            variation = getNoneVariation();

        } else if(hasWinner()) {
            // Re-evaluated on every call, and it overwrites variationDecided whenever a winner is
            // marked.
            variation = getWinnerVariation();

        } else if(isVariationDecided()) {
            variation = getVariationDecided();

        } else if(variationDecisionLogic != null) {
            // Runs only when nothing is cached yet. A null result falls back to NONE and is
            // reported through PlabUtil.trace without being cached, so the logic runs again on the
            // next call.
            variation = variationDecisionLogic.decideVariation(this);

            if(variation != null) {
                setVariationDecided(variation);
            } else {
                variation = getNoneVariation();

                PlabUtil.trace(new UnsupportedOperationException("decideVariation logic returns null"));
            }
        } else {
            // With no logic set, NONE is returned and nothing is cached.
            variation = getNoneVariation();
        }

        return variation;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match createFromParcel. Dates travel as epoch millis (or null) and status as its
     * string. eventList, the decided and forced variations, and the decision logic are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.key);
        dest.writeValue(this.sampling);
        dest.writeValue(this.startDate == null ? null : this.startDate.getTime());
        dest.writeValue(this.endDate == null ? null : this.endDate.getTime());
        dest.writeValue(this.status.getValue());
        dest.writeList(this.variationGroup);
        dest.writeValue(this.exclusiveGroup);
    }

    public static final Parcelable.Creator<Experiment> CREATOR = new Parcelable.Creator<Experiment>() {
        @Override
        public Experiment createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes; the decided and forced variations and the
            // logic start null, and eventList is the empty list from its field initializer.
            Experiment v = new Experiment();
            v.id = (Integer) source.readValue(Integer.class.getClassLoader());
            v.key = (String) source.readValue(String.class.getClassLoader());
            v.sampling = (Integer) source.readValue(Integer.class.getClassLoader());
            // Dates arrive as Long epoch millis or null, e.g. 0 becomes the epoch instant.
            Long sd = (Long) source.readValue(Object.class.getClassLoader());
            v.startDate = sd == null ? null : new Date(sd);
            Long ed = (Long) source.readValue(Object.class.getClassLoader());
            v.endDate = ed == null ? null : new Date(ed);
            // Status goes back through getStatus, so an unknown string is restored as NONE.
            v.status = STATUS.getStatus((String) source.readValue(String.class.getClassLoader()));
            v.variationGroup = new ArrayList<VariationGroup>();
            source.readList(v.variationGroup, VariationGroup.class.getClassLoader());
            v.exclusiveGroup = (ExclusiveGroup) source.readValue(ExclusiveGroup.class.getClassLoader());
            return v;
        }

        @Override
        public Experiment[] newArray(int size) {
            return new Experiment[size];
        }
    };

    @Override
    public String toString() {
        return "Experiment{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", sampling=" + sampling +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", status='" + status + '\'' +
                ", variationGroup=" + variationGroup +
                '}';
    }
}
