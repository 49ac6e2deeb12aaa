package com.zenratra.sdk.cconfig.entry;

/**
 * One configuration value: "k", "v", "t", "e" and "g" of the stored array, or a key and value of
 * the XML defaults.
 */
public class Entry {
    public String key;
    public String value;
    public String type;
    public String entry;
    public String g_name;

    @Override
    public String toString() {
        return "value=" + value + " type=" + type + " entry=" + entry + " g=" + g_name;
    }
}
