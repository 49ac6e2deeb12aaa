package com.zenratra.sdk.cconfig.listener;

/**
 * Reports that the A/B experiments were fetched and the cache now serves them.
 */
public interface ABTestConfigChangedListener {
    void onActiveComplete();
}
