package com.zenratra.sdk.cconfig;

/**
 * Settings of YFRemoteConfig. With auto update on, a fetched configuration is activated as soon as
 * it arrives; with it off, the listener's onFetchComplete decides when to call activeFetchConfig.
 */
public class RemoteConfigSettings {
    private final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(Builder builder) {
        // The value is copied once, so later changes to the Builder do not affect a settings
        // object already built.
        this.autoUpdateModeEnabled = builder.autoUpdateModeEnabled;
    }

    public boolean isAutoUpdateModeEnabled() {
        return autoUpdateModeEnabled;
    }

    public static class Builder {
        /**
         * Defaults to false, so an unset Builder leaves activation to onFetchComplete.
         */
        private boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean autoUpdateModeEnabled) {
            this.autoUpdateModeEnabled = autoUpdateModeEnabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
