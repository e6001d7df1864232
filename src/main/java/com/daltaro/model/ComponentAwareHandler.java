package com.daltaro.model;

/**
 * Marker for a screen class (activity, fragment or view) that presents a template Component. The
 * Component names it through @ComponentHandlerMapping, and Model.getComponent finds it by it.
 */
public interface ComponentAwareHandler {
}
