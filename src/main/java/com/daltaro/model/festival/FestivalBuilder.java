package com.daltaro.model.festival;

/**
 * Base of the model builders. build() validates the result (StringUtils.validate checks its
 * @ClassInvariant fields), buildWithoutValidation() does not, and emptyBuild() ignores what was
 * set.
 *
 * @param <T> the type built
 */
public abstract class FestivalBuilder<T> {

    public abstract T build() throws IllegalAccessException;

    public abstract T buildWithoutValidation();

    public abstract T emptyBuild();
}
