package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.storage.m.GStorage;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.utils.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The storage kept on the device, per user id: the GameStorage in a file of its own (and the
 * GStorage map an older version kept, read when one exists), the times and states in the
 * preferences.
 */
public class ArchiveManager {
    private static final String PREFS_NAME = "yf_storage";
    private static final String KEY_ENABLED = "cloud_enabled";
    private static final String DIR = "yf_storage";
    private static Context appContext;
    private static SharedPreferences preferences;

    /**
     * Must run before any other call; a null context throws.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null!");
        }
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every file lives under files/yf_storage, and the directory is created on the first use of
     * any name.
     */
    private static File file(String name) {
        File dir = new File(appContext.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /**
     * A missing file, a read error and a class that cannot be deserialized all give null; errors
     * are logged and never thrown.
     */
    private static Object read(String name) {
        File file = file(name);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }

    /**
     * @return the user's storage, or null when none was saved or it cannot be read
     */
    public static synchronized GameStorage getGameStorage(String userId) {
        // A stored object of any class other than GameStorage also gives null.
        Object archive = read("game_" + userId);
        return archive instanceof GameStorage ? (GameStorage) archive : null;
    }

    /**
     * Writes the whole storage (a null one removes it) and notes whether it holds changes not yet
     * in the cloud.
     */
    public static synchronized boolean saveGameStorage(String userId, GameStorage archive) {
        File file = file("game_" + userId);
        // True when no file remains afterwards, including when there was none to delete.
        if (archive == null) {
            return !file.exists() || file.delete();
        }
        // The storage is written to a temporary file and then renamed over the old one, so a
        // failed write leaves the previous storage whole. On failure the changed flag is left as
        // it was.
        File temp = file("game_" + userId + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
            try {
                out.writeObject(archive);
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                return false;
            }
        } catch (Exception e) {
            DLog.e(e);
            temp.delete();
            return false;
        }
        // The flag is only ever set here. A save with no changes leaves an earlier true in place,
        // and only clearState removes it.
        HashMap<String, String> changed = archive.getChangedArchives();
        if (changed != null && !changed.isEmpty()) {
            preferences.edit().putBoolean("changed_" + userId, true).apply();
        }
        return true;
    }

    /**
     * @return the storages an older version kept for the user, by "type_index", or null
     */
    @SuppressWarnings("unchecked")
    public static synchronized HashMap<String, GStorage> getOldStorages(String userId) {
        Object storages = read("storages_" + userId);
        return storages instanceof HashMap ? (HashMap<String, GStorage>) storages : null;
    }

    /**
     * Called once the user's changes reached the cloud.
     */
    public static void clearState(String userId) {
        // Not synchronized: it touches only the preferences, not the files.
        preferences.edit().remove("changed_" + userId).apply();
    }

    public static void setArchiveTime(String userId, long time) {
        preferences.edit().putLong("archive_time_" + userId, time).apply();
    }

    public static void updateSaveTime(String userId, long time) {
        preferences.edit().putLong("save_time_" + userId, time).apply();
    }

    /**
     * Stays false until setEnabled is called.
     */
    public static boolean isEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
