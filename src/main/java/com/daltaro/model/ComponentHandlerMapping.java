package com.daltaro.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the class that presents a Component: on a Component class, for every instance of it; on
 * a field that holds a Component, for the value of that field (the field wins).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ComponentHandlerMapping {

    Class<?> value();
}
