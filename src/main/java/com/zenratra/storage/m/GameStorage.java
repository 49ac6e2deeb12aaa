package com.zenratra.storage.m;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's one storage (type "1", index 1); all archive logic is GStorage's.
 */
public class GameStorage extends GStorage {

    /**
     * Kept fixed so serialized copies still read back after the class changes.
     */
    private static final long serialVersionUID = 4169470613218398147L;

    public GameStorage() {
        super("1", 1);
    }

    public GameStorage(Map<String, String> archives) {
        super("1", 1, archives);
    }

    /**
     * Marks every archive changed ("1"), so the next cloud save sends them all. The storage time
     * "m" and the state markers themselves are not archives.
     */
    public void resetStorageState2Chanded() {
        HashMap<String, String> archives = getAllArchives();
        // Nothing to mark when there are no archives.
        if (archives == null) {
            return;
        }
        // Walks a copy of the keys, so the loop holds even if updateArchiveState writes into the
        // same map.
        for (String key : new HashMap<>(archives).keySet()) {
            if (!"m".equals(key) && !key.endsWith("_state")) {
                updateArchiveState(key, "1");
            }
        }
    }
}
