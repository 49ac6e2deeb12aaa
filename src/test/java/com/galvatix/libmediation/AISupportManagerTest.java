/*
 * Checks what AISupportManager hands to AIHelpSupport, read back from its recorded sent list.
 * setUp starts StubServer, names the Unity object, logs out of Facebook, launches
 * UnityPlayerActivity and clears both captured lists. Each test compares the exact, ordered
 * sequence of recorded calls with their parameters.
 */
package com.galvatix.libmediation;

import static org.junit.Assert.assertEquals;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.norrivex.railway.empire.tycoon.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import net.aihelp.init.AIHelpSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The support calls Unity makes once the launcher has started AIHelp. */
@RunWith(RobolectricTestRunner.class)
public class AISupportManagerTest {
    private final AISupportManager support = AISupportManager.instance();

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        Android2Unity.instance().setmU3DObjectName("Game");
        LoginManager.getInstance().logOut();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        synchronized (AIHelpSupport.sent) {
            AIHelpSupport.sent.clear();
        }
    }

    /**
     * Copies under the list's lock, so the assertion reads a snapshot even while other threads
     * append.
     */
    private static List<String> sent() {
        synchronized (AIHelpSupport.sent) {
            return new ArrayList<>(AIHelpSupport.sent);
        }
    }

    @Test
    public void faqAndLanguageReachSupport() {
        support.showFaqSections();
        // Calls are recorded in order, each with its parameters.
        support.updateLanguage("de");
        assertEquals("[showAllFAQSections conversation=ALWAYS humanSupportButton=true, updateSDKLanguage de]",
                sent().toString());
    }

    @Test
    public void userInfoCarriesTheFacebookNickName() throws Exception {
        support.updateUserInfo("{\"tag\":\"vip\",\"customData\":{\"level\":3}}");
        // Binding logs in with Facebook, so the next update can carry a profile name.
        GalvaTixSDK.instance().bindFacebookAccount();
        GalvaTixSDKTest.unity("HandleBindingSuccess");
        String name = Profile.getCurrentProfile().getName();
        support.updateUserInfo("{\"tag\":\"vip\",\"customData\":{\"level\":3}}");
        // Without customData nothing is sent.
        support.updateUserInfo("{\"tag\":\"vip\"}");

        // The update made before login has an empty name; the one after it has the profile's name.
        assertEquals("[updateUserInfo tags=vip name= data={\"level\":3}, updateUserInfo tags=vip name=" + name
                + " data={\"level\":3}]", sent().toString());
        // Logs out so later tests start without this Facebook login.
        GalvaTixSDK.instance().logoutFacebook();
    }
}
