/*
 * Assigns the current user to one of an experiment's variations using a deterministic seed built
 * from a per-user seed and a hash of the experiment key, so the same user and experiment always
 * get the same answer. decideVariation first asks shouldParticipate, which applies the
 * exclusive-group admission check and the experiment's sampling rate. Users who take part are then
 * bucketed by adding up variation traffic percentages. Anyone left out gets the experiment's
 * "none" variation.
 */
package com.cysanix.abtest.strategy;

import com.cysanix.abtest.Plab;
import com.cysanix.abtest.model.ExclusiveGroup;
import com.cysanix.abtest.model.Experiment;
import com.cysanix.abtest.model.Variation;
import com.cysanix.abtest.util.PlabUtil;

import java.util.List;

public class DefaultVariationDecisionLogic implements VariationDecisionLogic {
    private long variationSeed = 0;

    public DefaultVariationDecisionLogic(long variationSeed) {
        this.variationSeed = variationSeed;
    }

    @Override
    public Variation decideVariation(Experiment experiment) {
        List<Variation> variations = experiment.getVariations();
        long seed = getSeed(experiment);

        if (!shouldParticipate(experiment)) {
            return experiment.getNoneVariation();
        }

        int traffic = 0;
        // Only the first five variations can be picked: index 0 is tried first, then 4, 3, 2, 1,
        // and indices past the list size are skipped. For example, with traffic 50/25/25 the order
        // is 0, 2, 1; if seed % 100 is 60, index 0 gives 50 (no match), then index 2 raises the
        // total to 75 and is returned.
        int[] seq = {0,4,3,2,1};
        for(int j = 0; j < seq.length; j++) {
            if (seq[j] < variations.size()) {
                traffic += variations.get(seq[j]).getTraffic();
                if (seed % 100 < traffic)
                    return variations.get(seq[j]);
            }
        }
        // Reached when the summed traffic never goes above seed % 100, for example when the
        // traffic values add up to less than 100.
        return experiment.getNoneVariation();
    }

    public boolean shouldParticipate(Experiment experiment) {
        ExclusiveGroup exclusiveGroup = experiment.getExclusiveGroup();
        if(exclusiveGroup != null) {
            if (!Plab.getABTest().getScheme().canExperimentOccupyExclusiveGroup(experiment)) {
                return false;
            }
            long exclusiveSeed = getExclusiveSeed(experiment);
            // The group seed must fall in (start*100, end*100]; with start 0 and end 50, seeds 1
            // to 5000 are admitted and 0 is not.
            if(exclusiveSeed <= exclusiveGroup.getStartSampling()*100 || exclusiveGroup.getEndSampling()*100 < exclusiveSeed) {
                return false;
            }
        }
        long seed = getSeed(experiment);
        int sampling = experiment.getSampling();
        // Sampling is a percentage scaled to the 10000-wide seed range; sampling 30 admits seeds
        // below 3000.
        return seed < sampling * 100;
    }


    private long getSeed(Experiment experiment) {
        return (variationSeed % 10000) * PlabUtil.getHash(experiment.getKey()) % 10000;
    }

    private long getExclusiveSeed(Experiment experiment) {
        ExclusiveGroup exclusiveGroup = experiment.getExclusiveGroup();
        // Unlike getSeed, the group hash is reduced modulo 10000 before the multiply. The -1 for a
        // missing group is never reached from shouldParticipate, which only calls this when a
        // group exists.
        return exclusiveGroup == null ? -1 : (variationSeed % 10000) * (PlabUtil.getHash(exclusiveGroup.getKey()) % 10000) % 10000;
    }
}
