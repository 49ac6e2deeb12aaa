/*
 * Checks that SDKLauncher, started under a German locale, shows a policy dialog only while
 * Constant.agreePolicy is false. The locale and the static agreement flag are set per test and put
 * back afterwards, because both outlive the test.
 */
package com.galvatix.libmediation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenratra.core.plugin.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SDKLauncherTest {
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // A German default locale makes the launcher treat the device as being in the EU.
        Locale.setDefault(Locale.GERMANY);
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        Constant.agreePolicy = false;
    }

    /** Runs the SDK start, then the main-thread check SDKLauncher posts from its own thread. */
    private void start() throws InterruptedException {
        // Records the threads alive before the start, so the ones the launcher starts can be told
        // apart and waited on.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKLauncher.onCreate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed threads get names starting with "Thread-"; each new one is joined for up to
            // 5 seconds.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        // The second idle runs what those threads posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inTheEuThePolicyIsAskedForOnlyWithoutAgreement() throws InterruptedException {
        Constant.agreePolicy = false;
        start();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowAlertDialog.reset();
        Constant.agreePolicy = true;
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
