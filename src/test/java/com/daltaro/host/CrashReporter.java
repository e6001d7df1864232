package com.daltaro.host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The runtime's last uncaught-exception handler, as Android has one under the app's own: it
 * reports the crash. Installed before the application starts (by the start, and by surefire as a
 * run listener); the host reads the crash from the "host.crash" system property, which all class
 * loaders share.
 */
public class CrashReporter extends RunListener implements Thread.UncaughtExceptionHandler {

    public static final String PROPERTY = "host.crash";

    public static void install() {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
        }
    }

    @Override
    public void testRunStarted(Description description) {
        install();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        String report = "the app crashed in thread \"" + thread.getName() + "\": " + trace;
        System.err.println(report);
        System.setProperty(PROPERTY, report);
    }
}
