package com.zenratra.sdk.cconfig.abtest.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One experiment the user takes part in: the parameter name, the value of the user's group, and
 * the experiment path that identifies experiment and group.
 */
public class Experiment {
    public String name;
    public Object value;
    public String path;

    public static Experiment fromJson(JSONObject json) throws JSONException {
        Experiment experiment = new Experiment();
        // The name is required, so a missing one throws JSONException.
        experiment.name = json.getString("name");
        experiment.value = json.opt("value");
        experiment.path = json.optString("path", null);
        return experiment;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        // org.json drops null values, so a field absent after saving is read back as null by
        // fromJson.
        json.put("value", value);
        json.put("path", path);
        return json;
    }

    @Override
    public String toString() {
        return "value=" + value + " path=" + path;
    }
}
