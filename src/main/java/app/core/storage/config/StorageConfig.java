package app.core.storage.config;

/**
 * 云存档配置
 */
public class StorageConfig {
    // Minutes that must pass after a sync before the next background push.
    public static int syncIntervalMinutes = 5;
}
