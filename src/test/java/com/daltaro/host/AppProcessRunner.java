package com.daltaro.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each test in a new app process: a class loader of its own, so the app's static state
 * (its singletons) starts fresh, as after a device kills and restarts the app.
 */
public class AppProcessRunner extends RobolectricTestRunner {

    private static final AtomicInteger PROCESSES = new AtomicInteger();

    public AppProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + PROCESSES.incrementAndGet())
                .build();
    }
}
