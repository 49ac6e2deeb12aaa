/*
 * Counts started activities and notifies registered observers when that count falls to zero.
 * Counting begins only once init is given the Application; observers may register before or after.
 * The singleton keeps the counter and a copy-on-write observer list, used on the thread that
 * delivers lifecycle callbacks.
 */
package com.zenratra.t;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its observers when the app goes to the background (its last started activity stops). */
public class ForeBackManager {

    public interface ToBackgroundObserver {
        void foreToBackground();
    }

    private static final ForeBackManager instance = new ForeBackManager();

    /**
     * Copy-on-write lets an observer register during a notification loop, which sees the list as
     * it was when it began. An observer added twice is called twice.
     */
    private final List<ToBackgroundObserver> backgroundObservers = new CopyOnWriteArrayList<>();
    private int startedActivities;

    private ForeBackManager() {
    }

    public static ForeBackManager getInstance() {
        return instance;
    }

    public void registerBackgroundObserver(ToBackgroundObserver observer) {
        backgroundObservers.add(observer);
    }

    /** Counts the application's started activities from now on. */
    public void init(Application application) {
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The > 0 check keeps activities started before init from driving the count
                // negative. Example: A starts (1), B starts (2), A stops (1), B stops (0), and
                // observers are told.
                if (startedActivities > 0 && --startedActivities == 0) {
                    for (ToBackgroundObserver observer : backgroundObservers) {
                        observer.foreToBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
