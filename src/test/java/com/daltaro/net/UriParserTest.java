/*
 * Robolectric tests of how UriParser turns a URL template with %%NAME%% macros into a finished
 * URL. parse() URL-encodes the set values, leaves out the unset macros and drops the empty
 * trailing path segments they leave behind. parseDeclaredMacros() fills only the macros that were
 * set and keeps every other macro as written.
 */
package com.daltaro.net;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriParserTest {

    @Test
    public void fillsMacrosEncodedAndCleansWhatIsLeft() {
        // ITEMS_PER_PAGE is never set, so its segment and the trailing slashes go away; "a&b" is
        // encoded to "a%26b".
        String url = new UriParser("http://localhost/api/user/%%USER_ID%%/feed/%%PAGE_NUM%%/%%ITEMS_PER_PAGE%%/")
                .userId("a&b")
                .pageNum(2)
                .parse();
        assertEquals("http://localhost/api/user/a%26b/feed/2", url);
    }

    @Test
    public void valuesThatMeanNothingLeaveTheirMacroOut() {
        // A visitor count of 0 and a null notification id count as unset, so only the values
        // vanish and the query keys stay.
        String url = new UriParser("http://localhost/api/ping?visitors=%%VISITORS%%&n=%%NOTIF_ID%%")
                .visitors(0)
                .notificationId(null)
                .parse();
        assertEquals("http://localhost/api/ping?visitors=&n=", url);
    }

    @Test
    public void declaredMacrosOnlyKeepsTheOthers() {
        // CREATOR_ANSWER_ID is not declared, so it is expected back unchanged.
        String url = new UriParser("http://localhost/api/%%ROOM_ID%%/%%TIME_CURRENT%%/%%CREATOR_ANSWER_ID%%")
                .roomId("main")
                .timeCurrent(42L)
                .parseDeclaredMacros();
        assertEquals("http://localhost/api/main/42/%%CREATOR_ANSWER_ID%%", url);
    }
}
