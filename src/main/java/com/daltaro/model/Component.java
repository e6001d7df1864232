package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.daltaro.net.Requests;

import java.lang.reflect.Field;

/**
 * A template element (screen, scaffold, flow, button, content) presented by a handler class. The
 * handler comes from @ComponentHandlerMapping, on the field that holds the component or else on
 * its class. Components that have a handler are registered with Model once parsed, so that
 * Model.getComponent finds them by their handler.
 */
public class Component extends Entity {

    private static final long serialVersionUID = 6187342075128934215L;

    /**
     * Set from the annotation of the field that holds this component; not part of the JSON.
     */
    @JsonIgnore
    private transient Class<?> handler;

    public Class<?> getHandler() {
        if (handler != null) {
            return handler;
        }
        ComponentHandlerMapping mapping = getClass().getAnnotation(ComponentHandlerMapping.class);
        return mapping != null ? mapping.value() : null;
    }

    /**
     * @return the tracking URLs of this component; the components that have some override this.
     */
    public Tracking getTracking() {
        return null;
    }

    /**
     * Hands each component held in a @ComponentHandlerMapping field its handler, and registers with
     * Model every one that has a handler. AutoParser's mappers call this when a component has been
     * read from JSON, its fields included.
     */
    public void registerHandlers() {
        Model model = Model.getInstance();
        for (Class<?> type = getClass(); type != Component.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ComponentHandlerMapping mapping = field.getAnnotation(ComponentHandlerMapping.class);
                if (mapping == null) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (value instanceof Component) {
                    ((Component) value).handler = mapping.value();
                    model.addComponent((Component) value);
                }
            }
        }
        if (getHandler() != null) {
            model.addComponent(this);
        }
    }

    /**
     * Finds the component presented by <code>handlerClass</code> and sends its component view
     * tracking pings.
     *
     * @return the component, or null when none is presented by that class
     */
    public static Component fetchAndTrackComponent(Class<? extends ComponentAwareHandler> handlerClass) {
        Component component = Model.getInstance().getComponent(handlerClass);
        if (component != null && component.getTracking() != null) {
            Requests.sendComponentViewTrackingPing(component.getTracking().getComponentViewTrackingUrls());
        }
        return component;
    }
}
