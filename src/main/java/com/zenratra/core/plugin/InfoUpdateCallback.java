package com.zenratra.core.plugin;

/** Called once the consent information has been updated. */
public interface InfoUpdateCallback {
    /**
     * BaseAgent calls it after setting Constant.agreePolicy and notifying its UmpListener.
     */
    void onCall();
}
