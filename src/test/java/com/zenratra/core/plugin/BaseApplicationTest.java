package com.zenratra.core.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenratra.t.ForeBackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void appStartTracksWhenTheAppGoesToTheBackground() {
        // The manifest's application ran BaseApplication.init at its start.
        final AtomicInteger toBackground = new AtomicInteger();
        ForeBackManager.getInstance().registerBackgroundObserver(new ForeBackManager.ToBackgroundObserver() {
            @Override
            public void foreToBackground() {
                toBackground.incrementAndGet();
            }
        });

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, toBackground.get());
        controller.pause().stop();
        assertEquals(1, toBackground.get());
    }
}
