package com.zenratra.sdk.cconfig.entry;

/**
 * One row of the table __cc: update time (seconds), the configuration array, and the active flag
 * ("1" active, "0" fetched and not yet activated). Fields are null when there is no such row.
 */
public class SqlitTableKey {
    public String __ts;
    public String __c;
    public String __a;
}
