/*
 * Receives query results: subclasses must handle the returned GameStorage or an error message.
 */
package storage.query;

import com.zenratra.storage.m.GameStorage;

public abstract class QueryCallback {
    public abstract void onQueryFinished(GameStorage gameStorage);

    public abstract void onQueryFailed(String errorMsg);

    public void onQueryAllIndexsFailed(String errorMsg) {
    }

}
