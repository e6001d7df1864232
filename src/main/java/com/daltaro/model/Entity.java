package com.daltaro.model;

import java.io.Serializable;

/**
 * Base of the model beans: each is Serializable, so it can travel in Intents and Bundles. The JSON
 * keys are the fields (see AutoParser.setMapperArgs).
 */
public class Entity implements Serializable {

    private static final long serialVersionUID = -3265408962151720377L;
}
