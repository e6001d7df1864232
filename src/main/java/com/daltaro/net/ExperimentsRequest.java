package com.daltaro.net;

import com.daltaro.model.Experiment;

import java.util.List;

/**
 * The A/B experiments a tester can switch on.
 */
class ExperimentsRequest extends GetRequest<List<Experiment>> {

    private static final String URI = "/api/experiments";

    public ExperimentsRequest() {
        super(Experiment.class, true);
        setRequestUri(URI);
    }
}
