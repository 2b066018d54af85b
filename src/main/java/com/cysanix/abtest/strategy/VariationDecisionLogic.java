/*
 * Strategy contract that maps an experiment to the variation the current user receives.
 */
package com.cysanix.abtest.strategy;

import com.cysanix.abtest.model.Experiment;
import com.cysanix.abtest.model.Variation;

public interface VariationDecisionLogic {
    Variation decideVariation(Experiment experiment);
}
