/*
 * Checks gift-code outcomes as Unity receives them. setUp starts StubServer, initialises
 * YFGameCode, names the Unity object "Game", clears the captured UnityPlayer.messages and builds a
 * fresh CDKeyHandler. verify calls VerifyCDKey and polls those messages until a HandleCDK line
 * appears. Each test then compares the method name, the echoed cdkey and one data field.
 */
package com.common.android.cdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garlavel.libmediation.bridge.Android2Unity;
import com.unity3d.player.UnityPlayer;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.gamecode.YFGameCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Gift codes as GalvaTixSDK.verifyCDKey runs them: CDKeyHandler -> YFGameCode -> server -> Unity. */
@RunWith(RobolectricTestRunner.class)
public class CDKeyHandlerTest {
    private CDKeyHandler handler;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        YFGameCode.init(RuntimeEnvironment.getApplication());
        Android2Unity.instance().setmU3DObjectName("Game");
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        handler = new CDKeyHandler(RuntimeEnvironment.getApplication());
    }

    /** Verifies the key and answers what reached Unity: the method, then the data sent. */
    private String[] verify(String key) throws Exception {
        // The answer arrives asynchronously, so it is polled for up to 10 seconds of wall-clock
        // time.
        handler.VerifyCDKey(key);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (UnityPlayer.messages) {
                for (int i = 0; i < UnityPlayer.messages.size(); i++) {
                    // Each captured line reads "object method json"; splitting into at most three
                    // parts keeps the spaces inside the JSON intact.
                    String[] line = UnityPlayer.messages.get(i).split(" ", 3);
                    // The prefix matches both HandleCDKEYSuccess and HandleCDKeyFailed, which
                    // differ in case after it.
                    if (line[1].startsWith("HandleCDK")) {
                        // Removing the matched line lets a second verify in the same test find its
                        // own answer rather than the first one.
                        UnityPlayer.messages.remove(i);
                        // Only the JSON's data object is kept, serialised again so that
                        // assertAnswer can parse it.
                        return new String[]{line[1], new JSONObject(line[2]).getJSONObject("data").toString()};
                    }
                }
            }
            Thread.sleep(20);
        }
        // fail always throws, so the return below is never reached.
        fail("no answer to Unity for " + key);
        return null;
    }

    private static void assertAnswer(String method, String cdkey, String field, Object value, String[] answer)
            throws Exception {
        JSONObject data = new JSONObject(answer[1]);
        assertEquals(method, answer[0]);
        assertEquals(cdkey, data.getString("cdkey"));
        // String.valueOf lets int codes such as 9000 compare with the string that getString
        // returns.
        assertEquals(String.valueOf(value), data.getString(field));
    }

    @Test
    public void foundKeyIsActivatedAndReportedWithItsContent() throws Exception {
        assertAnswer("HandleCDKEYSuccess", "GIFT-1001", "type", "coins:500", verify("GIFT-1001"));
    }

    @Test
    public void unknownKeyFailsWith9000() throws Exception {
        assertAnswer("HandleCDKeyFailed", "NO-SUCH-KEY", "errorCode", 9000, verify("NO-SUCH-KEY"));
    }

    @Test
    public void codeWithEcodeFailsWithThatCode() throws Exception {
        assertAnswer("HandleCDKeyFailed", "GIFT-EXPIRED", "errorCode", 6002, verify("GIFT-EXPIRED"));
    }

    @Test
    public void channelCodeWorksOncePerDevice() throws Exception {
        assertAnswer("HandleCDKEYSuccess", "CHANNEL-3001", "type", "gold:200", verify("CHANNEL-3001"));
        // The same channel key is accepted once and then refused with 6003 on the second try.
        assertAnswer("HandleCDKeyFailed", "CHANNEL-3001", "errorCode", 6003, verify("CHANNEL-3001"));
    }

    @Test
    public void userCodeWithoutSignedInUserFailsWith9010() throws Exception {
        // With no signed-in user, a user code is refused with 9010.
        YFAuthAgent.signOut();
        assertAnswer("HandleCDKeyFailed", "USER-2001", "errorCode", 9010, verify("USER-2001"));
    }

    @Test
    public void failedActivationReportsTheKey() throws Exception {
        // GIFT-1002 yields 9000, the same code as an unknown key, and the reply still names the
        // key.
        assertAnswer("HandleCDKeyFailed", "GIFT-1002", "errorCode", 9000, verify("GIFT-1002"));
    }
}
