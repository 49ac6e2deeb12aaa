// Stand-in for the game SDK's ad record (com.yifants.ads): not the real library.
package com.yifants.ads.model;

import java.util.HashMap;
import java.util.Map;

public class AdBase {
    public String type;
    public String page;
    public String name;
    public String adId;
    private final Map<String, String> ext = new HashMap<>();

    public boolean existExt(String key) {
        return ext.containsKey(key);
    }

    public String getExt(String key) {
        return ext.get(key);
    }
}
