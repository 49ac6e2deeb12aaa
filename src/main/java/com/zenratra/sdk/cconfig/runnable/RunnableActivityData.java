/*
 * Runs activation as one background task: it promotes the newest fetched row, prunes the
 * superseded rows, and then always reports the outcome to YFRemoteConfig.
 */
package com.zenratra.sdk.cconfig.runnable;

import android.content.Context;

import com.zenratra.sdk.cconfig.YFRemoteConfig;
import com.zenratra.sdk.cconfig.db.DBAdapter;
import com.zenratra.sdk.cconfig.utils.YLog;

/**
 * Activates the newest fetched configuration row, drops the rows it supersedes, then asks
 * YFRemoteConfig to reload the active configuration (message 3).
 */
public class RunnableActivityData implements Runnable {
    private final Context context;

    public RunnableActivityData(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            DBAdapter dbAdapter = DBAdapter.getInstance(context);
            // MAX(_id) picks the newest fetched row. When no row has __a = "0", the subquery is
            // NULL and nothing changes, without an error. Running this before deleteConfig makes
            // the promoted row the newest active one, which is the row deleteConfig keeps.
            dbAdapter.getWritableDatabase().execSQL("UPDATE __cc SET __a = ? WHERE _id = (SELECT MAX(_id) FROM __cc WHERE __a = ?)",
                    new Object[]{"1", "0"});
            dbAdapter.deleteConfig();
            ok = true;
        } catch (Exception e) {
            YLog.d("YFRemoteConfig[active] activation failed " + e.getMessage());
        }
        // Runs whether or not the update threw. ok is false only when the lookup or the update
        // failed, because deleteConfig catches and logs its own errors.
        YFRemoteConfig.getInstance().handlerMessageThree(3, ok);
    }
}
