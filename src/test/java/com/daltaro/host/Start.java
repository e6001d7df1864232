package com.daltaro.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import backend.BackendServer;

/**
 * The start: runs the backend replacement and the app under Robolectric (the application from
 * the manifest, then its launcher activity), then reads a user's steps from standard input, one a
 * line, and prints the screen after each:
 * <pre>
 *   show                  print the current screen
 *   tap TEXT-OR-ID        tap a button, text or view by its id name or its text (not a disabled one; a slider at its middle);
 *                         NAME[N] is the Nth view that matches, "navigation" a toolbar's navigation button
 *   hold TEXT-OR-ID       hold a finger on it (a long press)
 *   type ID-OR-HINT TEXT  type text into a field as a keyboard does, over what it holds
 *   key NAME              a key of the keyboard on the field in focus: enter, search, done, delete
 *   swipe DIR [TARGET]    a quick swipe up, down, left or right (across a view or the screen)
 *   back                  the back key
 *   wait MS               let time pass
 *   open LINK             another app opens a link (vthisapp://profile/1)
 *   relaunch              the app's process ends and starts cold from the launcher, keeping its data
 *   share ITEM            another app shares a picture or the video of the media store (beach.jpg)
 *   push FIELD=VALUE ...  the push service delivers a message (subject=Hi body=New post)
 *   shot FILE.png         write a screenshot
 *   quit
 * </pre>
 * Each app process is a run of this class in a class loader of its own; the backend lives outside
 * them, so it keeps its state across a relaunch. With -Dbackend.outside=true the start uses the
 * backend replacement already serving on this machine (started alone, by its main) instead of
 * its own, so that two starts share one backend.
 * Not a test: surefire doesn't pick it up. Run it with build/start.sh.
 */
@RunWith(Start.Process.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    /** Set by the relaunch step to the ended process's data folder, which the next one keeps. */
    private static final String RELAUNCH = "host.relaunch";

    /** A new app process for each run; the backend's classes belong to the JVM, not to a process. */
    public static class Process extends AppProcessRunner {

        public Process(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend.")
                    .build();
        }
    }

    public static void main(String[] args) throws IOException {
        CrashReporter.install();
        BackendServer server = Boolean.getBoolean(Host.OUTSIDE_BACKEND) ? null : BackendServer.start(BackendServer.DEFAULT_PORT);
        Result result;
        do {
            result = new JUnitCore().run(Start.class);
            for (Failure failure : result.getFailures()) {
                System.out.println(failure.getTrace());
            }
        } while (result.wasSuccessful() && System.getProperty(RELAUNCH) != null);
        if (server != null) {
            server.stop();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        String relaunch = System.clearProperty(RELAUNCH);
        if (relaunch != null) {
            host.keepData(new File(relaunch));
        }
        host.launch();
        System.out.print(host.screen());
        String line;
        while ((line = readLine(System.in)) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            String command = parts[0];
            String arg = parts.length > 1 ? parts[1] : "";
            String problem = null;
            if (command.equals("quit")) {
                break;
            } else if (command.equals("show")) {
                host.settle();
            } else if (command.equals("tap")) {
                problem = host.tap(arg);
            } else if (command.equals("hold")) {
                problem = host.hold(arg);
            } else if (command.equals("type")) {
                String[] field = arg.split("\\s+", 2);
                problem = host.type(field[0], field.length > 1 ? field[1] : "");
            } else if (command.equals("key")) {
                problem = host.key(arg);
            } else if (command.equals("swipe")) {
                problem = host.swipe(arg);
            } else if (command.equals("back")) {
                host.back();
            } else if (command.equals("open")) {
                host.open(arg);
            } else if (command.equals("share")) {
                problem = host.device().share(arg);
            } else if (command.equals("push")) {
                problem = host.device().push(arg);
            } else if (command.equals("relaunch")) {
                System.setProperty(RELAUNCH, host.endProcess().getPath());
                return;
            } else if (command.equals("wait")) {
                host.waitFor(Long.parseLong(arg));
            } else if (command.equals("shot")) {
                problem = host.shot(new File(arg));
                if (problem == null) {
                    System.out.println("(wrote " + arg + ")");
                }
            } else {
                problem = "unknown step: " + command;
            }
            if (problem != null) {
                System.out.println("(" + problem + ")");
            }
            System.out.print(host.screen());
        }
    }

    /** One line of the steps, read a byte at a time: what follows stays for the next process after a relaunch. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            line.write(b);
        }
        return b < 0 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}
