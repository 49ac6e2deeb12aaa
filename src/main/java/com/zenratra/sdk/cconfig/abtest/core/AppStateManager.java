package com.zenratra.sdk.cconfig.abtest.core;

/**
 * The app's foreground and background states as the A/B module sees them.
 */
public class AppStateManager {

    public interface AppStateChangedListener {
        void onEnterForeground(boolean freeze);

        void onEnterBackground();
    }
}
