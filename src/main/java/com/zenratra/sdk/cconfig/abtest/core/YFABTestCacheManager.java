package com.zenratra.sdk.cconfig.abtest.core;

import android.content.SharedPreferences;

import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.store.IStoreManagerFactory;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * The user's experiments, by parameter name, in memory and in the disk store.
 */
public class YFABTestCacheManager {
    private static final String KEY_EXPERIMENTS = "abtest_experiments";
    private static final YFABTestCacheManager instance = new YFABTestCacheManager();

    /**
     * ConcurrentHashMap rejects null keys, but fromJson requires a name, so the keys are never
     * null.
     */
    private final Map<String, Experiment> experiments = new ConcurrentHashMap<>();

    private YFABTestCacheManager() {
    }

    public static YFABTestCacheManager getInstance() {
        return instance;
    }

    /**
     * Replaces the experiments in memory with the ones last stored on disk.
     */
    public void loadExperimentsFromDiskCache() {
        SharedPreferences store = IStoreManagerFactory.getStoreManager();
        // Before initStoreManager nothing is loaded, and memory stays as it was.
        if (store == null) {
            return;
        }
        try {
            // With no stored entry the store reads as an empty array, which clears memory.
            JSONArray array = new JSONArray(store.getString(KEY_EXPERIMENTS, "[]"));
            // Everything is parsed first, so a corrupt store leaves memory untouched.
            Map<String, Experiment> loaded = new ConcurrentHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                Experiment experiment = Experiment.fromJson(array.getJSONObject(i));
                loaded.put(experiment.name, experiment);
            }
            experiments.clear();
            experiments.putAll(loaded);
            ABLog.d("YFABTestCacheManager loaded " + loaded.size() + " experiments from disk");
        } catch (Exception e) {
            ABLog.e("YFABTestCacheManager load failed " + e.getMessage());
        }
    }

    /**
     * Replaces the experiments in memory and on disk with the ones the server answered.
     */
    public void updateExperiments(Map<String, Experiment> newExperiments) {
        experiments.clear();
        experiments.putAll(newExperiments);
        // Memory is replaced even when there is no store to save to.
        SharedPreferences store = IStoreManagerFactory.getStoreManager();
        if (store == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (Experiment experiment : newExperiments.values()) {
                array.put(experiment.toJson());
            }
            // commit() writes on the calling thread before returning.
            store.edit().putString(KEY_EXPERIMENTS, array.toString()).commit();
        } catch (Exception e) {
            // After a failed save, memory holds the new experiments while disk keeps the previous
            // list.
            ABLog.e("YFABTestCacheManager save failed " + e.getMessage());
        }
    }

    /**
     * The value of the user's group for the parameter, or defaultValue when the user is in no
     * experiment on it.
     */
    public Object getExperimentValue(String name, Object defaultValue) {
        Experiment experiment = experiments.get(name);
        // Only an absent value gives the default; a JSON null is read back as JSONObject.NULL and
        // returned.
        if (experiment == null || experiment.value == null) {
            return defaultValue;
        }
        return experiment.value;
    }

    /**
     * The experiment path of the parameter, or null when the user is in no experiment on it.
     */
    public String getExperimentPath(String name) {
        Experiment experiment = experiments.get(name);
        // The path may itself be null when the server sent none.
        return experiment == null ? null : experiment.path;
    }
}
