package com.zenratra.sdk.cconfig.listener;

/**
 * Reports the two steps of a remote config update.
 */
public interface ConfigStatusChangedListener {
    /**
     * A new configuration was fetched and stored; it is not served until activated.
     */
    void onFetchComplete();

    /**
     * The stored configuration was activated and getConfigValue now serves it.
     */
    void onActiveComplete();
}
