package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What a main stage alert is about: the name of the show and the rule that put it on the stage
 * (e.g. "Looping Show 2").
 */
public class MetaDataStageAlert extends Entity {

    private static final long serialVersionUID = 7615421204018700878L;

    private String name;

    @JsonProperty("rule_evaluated")
    private String ruleEvaluated;

    public String getName() {
        return name;
    }

    public String getRuleEvaluated() {
        return ruleEvaluated;
    }
}
