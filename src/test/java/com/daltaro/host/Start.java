package com.daltaro.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import backend.BackendServer;

/**
 * The start: runs the backend replacement and the app under Robolectric (the application from
 * the manifest, then its launcher activity), then reads a user's steps from standard input, one a
 * line, and prints the screen after each:
 * <pre>
 *   show                  print the current screen
 *   tap TEXT-OR-ID        tap a button, text or view by its id name or its text
 *   type ID-OR-HINT TEXT  type text into a field
 *   swipe DIR [TARGET]    a quick swipe up, down, left or right (across a view or the screen)
 *   back                  the back key
 *   wait MS               let time pass
 *   open LINK             another app opens a link (vthisapp://profile/1)
 *   share ITEM            another app shares a picture or the video of the media store (beach.jpg)
 *   push FIELD=VALUE ...  the push service delivers a message (subject=Hi body=New post)
 *   shot FILE.png         write a screenshot
 *   quit
 * </pre>
 * Not a test: surefire doesn't pick it up. Run it with build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        CrashReporter.install();
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            Host host = new Host();
            host.launch();
            System.out.print(host.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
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
                } else if (command.equals("type")) {
                    String[] field = arg.split("\\s+", 2);
                    problem = host.type(field[0], field.length > 1 ? field[1] : "");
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
        } finally {
            server.stop();
        }
    }
}
