/*
 * Sends a player's changed game archives to a cloud storage service, and fetches or deletes them
 * there, by posting protobuf request bodies over HTTP with an X-AppKey header. init must run
 * first: it stores the application context that every network check uses and resolves the app key
 * sent with each request. A save walks a GameStorage's changed entries, gzips each value and marks
 * it "2", then posts them. When the request finishes, it marks the entries "0" or "1" and either
 * keeps or rolls back the storage time. The enabled flag is shared static state mirrored in
 * ArchiveManager; saves and deletes require it, while queries do not check it.
 */
package app.storage;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.storage.r.Storage;
import com.zenratra.t.GZIP;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.DLog;
import com.zenratra.utils.NetworkUtils;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;
import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import storage.query.DeleteCallback;
import storage.query.QueryCallback;

public class CloudArchiveSync {
    /**
     * Set by init to the application context, so the static reference does not hold on to an
     * Activity; until init runs it is null and is passed as is to NetworkUtils.isConnected.
     */
    public static Context appContext = null;
    /**
     * Sent in the X-AppKey header of every request; init replaces the empty default with the
     * APP_KEY value from AppUtils.getMetaDataInApp or, when that is empty, with the package name.
     */
    public static String appKey = "";
    /**
     * Read by saveArchive, saveArchiveForUser and deleteArchives through isCloudArchiveEnabled;
     * init loads it from ArchiveManager and setCloudArchiveEnabled writes both copies.
     */
    public static boolean cloudArchiveEnabled;

    /**
     * Builds a new map on each call, so no two requests share a header map.
     */
    public static Map<String, String> createAppKeyHeader(String appKey) {
        Map<String, String> header = new HashMap<>();
        header.put("X-AppKey", appKey);
        return header;
    }

    public static boolean isCloudArchiveEnabled() {
        return cloudArchiveEnabled;
    }

    /**
     * Throws on a null context before touching any state. If reading the app key throws, the error
     * is only logged and appKey keeps its previous value, which is empty on the first call.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null!");
        }
        cloudArchiveEnabled = ArchiveManager.isEnabled();
        appContext = context.getApplicationContext();
        try {
            appKey = AppUtils.getMetaDataInApp(context, "APP_KEY");
            if (TextUtils.isEmpty(appKey)) {
                appKey = context.getPackageName();
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Uploads only the entries that GameStorage reports as changed, for the signed-in user. The
     * checks run in this order: network, empty storage, login, enabled flag, nothing changed. An
     * empty storage or no changes counts as success, and every other check that fails reports
     * failure. When isUpdateLastSynTime is true, updateLastSynTime is called once the post has
     * been issued.
     */
    public static void saveArchive(final GameStorage gameStorage, final SaveCallBack callBack, final boolean isUpdateLastSynTime) {

        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) callBack.onSavedFailed("Network is unable!");
            return;
        }

        // Checked after connectivity but before login, so an empty storage reports success without
        // a signed-in user but still fails when offline.
        if (gameStorage == null || gameStorage.isEmpty()) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Storage] http save, Game Archive has no data!");
            }
            if (callBack != null)
                callBack.onSavedSuccess();
            return;
        }
        if (TextUtils.isEmpty(YFAuthAgent.getUserid())) {
            if (callBack != null)
                callBack.onSavedFailed("Failed, user has't login!");
            return;
        }
        if (!isCloudArchiveEnabled()) {
            if (DLog.isDebug())
                DLog.e("[YiFans_Storage] http save Failed, CloudArchive is closed");
            if (callBack != null)
                callBack.onSavedFailed("Failed, CloudArchive is closed");
            return;
        }
        // Captured as final so that both HTTP callbacks update the same set of keys read here,
        // whatever changes in the storage while the request is in flight.
        final HashMap<String, String> changed = gameStorage.getChangedArchives();
        if (changed == null || changed.isEmpty()) {
            if (DLog.isDebug()) DLog.d("[YiFans_Storage] http save success, no changed archives");
            if (callBack != null) callBack.onSavedSuccess();
            return;
        }
        // Sized for every changed entry plus the extra "m" entry added below. A value that fails
        // to compress is logged and left out of the request, and its state is not set to "2". As a
        // result, a successful reply never resets it to "0", while a failure still marks it "1".
        Map<String, ByteString> realSaveArchive = new HashMap<>(changed.size() + 1);
        for (Map.Entry<String, String> item : changed.entrySet()) {
            try {
                ByteString byteString = ByteString.copyFrom(GZIP.compress(item.getValue()));
                realSaveArchive.put(item.getKey(), byteString);
                gameStorage.updateArchiveState(item.getKey(), "2");
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        // lastStorageTime is kept so onFailure can put the storage time back; saveTime becomes the
        // new storage time and is also sent, gzipped as a decimal string, under the key "m".
        final long lastStorageTime = gameStorage.getTime();
        final long saveTime = System.currentTimeMillis();
        try {
            // A compression failure here is only logged, so the request can go out without the "m"
            // entry.
            realSaveArchive.put("m", ByteString.copyFrom(GZIP.compress(String.valueOf(saveTime))));
        } catch (Exception e) {
            DLog.e(e);
        }

        // Captured for the callback so that ArchiveManager is cleared and stamped for the same
        // user id that went into the request, even if the signed-in user changes before the reply.
        final String userId = YFAuthAgent.getUserid();
        // The request carries the user id, the platform from ApiEndpoints, the bundle id from
        // StorageManager and the archive map of gzipped values.
        byte[] requestContet = Storage.StorageSaveRequest.newBuilder()
                .setUserId(userId)
                .setPlatform(ApiEndpoints.getPlatform())
                .setBundleId(StorageManager.getDefault().getBundleId())
                .putAllArchive(realSaveArchive).
                        build().toByteArray();

        if (DLog.isDebug()) {
            try {
                DLog.d("[YiFans_Storage] http save requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }
        String url = ApiEndpoints.getUrl(ApiEndpoints.ApiOperation.SAVE);

        try {
            // The outcome arrives through this XCallback, either onResponse or onFailure, while an
            // exception thrown by post itself goes to the outer catch.
            HttpUtils.post(url, ApiEndpoints.getContentType(), null, true, createAppKeyHeader(appKey), requestContet, new XCallback() {
                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http save response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }


                    try {
                        // ArchiveManager is cleared for the user and stamped with saveTime before
                        // the entries are touched. Then only entries still marked "2" become "0",
                        // so an entry whose state changed after sending keeps its new state. A
                        // per-entry error is ignored. An error from ArchiveManager skips the loop
                        // and reports failure instead of success.
                        ArchiveManager.clearState(userId);
                        ArchiveManager.setArchiveTime(userId, saveTime);
                        for (Map.Entry<String, String> item : changed.entrySet()) {
                            try {
                                String state = gameStorage.getStringValue(item.getKey() + "_state");
                                if ("2".equals(state)) {
                                    gameStorage.updateArchiveState(item.getKey(), "0");
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (callBack != null)
                            callBack.onSavedSuccess();
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null)
                            callBack.onSavedFailed(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String error_msg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_Storage] http save onFailure errorCode=> " + errorCode + "; errorMsg: " + error_msg);
                    }

                    // Every captured key is marked "1", including any that failed to compress and
                    // were never sent. The storage time then goes back to its value before this
                    // save, undoing the update made after post.
                    for (Map.Entry<String, String> item : changed.entrySet()) {
                        try {
                            gameStorage.updateArchiveState(item.getKey(), "1");
                        } catch (Exception e) {

                        }
                    }
                    gameStorage.updateStorageTime(lastStorageTime);
                    if (callBack != null) callBack.onSavedFailed("errorCode: " + errorCode + "; errorMsg: " + error_msg);
                }

            });
            // This runs right after post returns, before either callback; onFailure later restores
            // lastStorageTime. If post throws, the time is not advanced and the catch sets the
            // entries to "1" and reports the failure, as onFailure does.
            gameStorage.updateStorageTime(saveTime);
            if (isUpdateLastSynTime) gameStorage.updateLastSynTime();
        } catch (Exception e) {
            DLog.e(e);
            for (String key : changed.keySet()) gameStorage.updateArchiveState(key, "1");
            if (callBack != null) callBack.onSavedFailed(e.getLocalizedMessage());
        }
    }


    /**
     * Follows the same flow as saveArchive, but for a caller-supplied userId instead of the
     * signed-in one. The login check becomes an empty-id check, and that id is what goes into the
     * request and into ArchiveManager on success. The app key, platform and bundle id are shared
     * with saveArchive.
     */
    public static void saveArchiveForUser(final String userId, final GameStorage gameStorage, final SaveCallBack callBack, final boolean isUpdateLastSynTime) {

        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) callBack.onSavedFailed("Network is unable!");
            return;
        }

        if (gameStorage == null || gameStorage.isEmpty()) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Storage] http save, Game Archive has no data!");
            }
            if (callBack != null)
                callBack.onSavedSuccess();
            return;
        }
        // Checked after the empty-storage case, so an empty storage reports success even when
        // userId is null or empty.
        if (TextUtils.isEmpty(userId)) {
            if (callBack != null)
                callBack.onSavedFailed("Failed, userId has't login,is null!");
            return;
        }
        if (!isCloudArchiveEnabled()) {
            if (DLog.isDebug())
                DLog.e("[YiFans_Storage] http save Failed, CloudArchive is closed");
            if (callBack != null)
                callBack.onSavedFailed("Failed, CloudArchive is closed");
            return;
        }
        final HashMap<String, String> changed = gameStorage.getChangedArchives();
        if (changed == null || changed.isEmpty()) {
            if (DLog.isDebug()) DLog.d("[YiFans_Storage] http save success, no changed archives");
            if (callBack != null) callBack.onSavedSuccess();
            return;
        }
        // As in saveArchive, values that fail to gzip are left out of the request and not marked
        // "2".
        Map<String, ByteString> realSaveArchive = new HashMap<>(changed.size() + 1);
        for (Map.Entry<String, String> item : changed.entrySet()) {
            try {
                ByteString byteString = ByteString.copyFrom(GZIP.compress(item.getValue()));
                realSaveArchive.put(item.getKey(), byteString);
                gameStorage.updateArchiveState(item.getKey(), "2");
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        // lastStorageTime lets onFailure roll the storage time back; saveTime is written under "m"
        // and into ArchiveManager for userId on success.
        final long lastStorageTime = gameStorage.getTime();
        final long saveTime = System.currentTimeMillis();
        try {
            realSaveArchive.put("m", ByteString.copyFrom(GZIP.compress(String.valueOf(saveTime))));
        } catch (Exception e) {
            DLog.e(e);
        }

        byte[] requestContet = Storage.StorageSaveRequest.newBuilder()
                .setUserId(userId)
                .setPlatform(ApiEndpoints.getPlatform())
                .setBundleId(StorageManager.getDefault().getBundleId())
                .putAllArchive(realSaveArchive).
                        build().toByteArray();

        if (DLog.isDebug()) {
            try {
                DLog.d("[YiFans_Storage] http save requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }
        String url = ApiEndpoints.getUrl(ApiEndpoints.ApiOperation.SAVE);

        try {
            // The callbacks match saveArchive: a reply resets entries still marked "2" to "0" and
            // records saveTime for userId, while a failure marks all captured keys "1" and
            // restores lastStorageTime.
            HttpUtils.post(url, ApiEndpoints.getContentType(), null, true, createAppKeyHeader(appKey), requestContet, new XCallback() {
                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http save response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }


                    try {
                        ArchiveManager.clearState(userId);
                        ArchiveManager.setArchiveTime(userId, saveTime);
                        for (Map.Entry<String, String> item : changed.entrySet()) {
                            try {
                                String state = gameStorage.getStringValue(item.getKey() + "_state");
                                if ("2".equals(state)) {
                                    gameStorage.updateArchiveState(item.getKey(), "0");
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (callBack != null)
                            callBack.onSavedSuccess();
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null)
                            callBack.onSavedFailed(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String error_msg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_Storage] http save onFailure errorCode=> " + errorCode + "; errorMsg: " + error_msg);
                    }

                    for (Map.Entry<String, String> item : changed.entrySet()) {
                        try {
                            gameStorage.updateArchiveState(item.getKey(), "1");
                        } catch (Exception e) {

                        }
                    }
                    gameStorage.updateStorageTime(lastStorageTime);
                    if (callBack != null) callBack.onSavedFailed("errorCode: " + errorCode + "; errorMsg: " + error_msg);
                }

            });
            // Runs as soon as post returns, as in saveArchive, so onFailure can later revert it to
            // lastStorageTime.
            gameStorage.updateStorageTime(saveTime);
            if (isUpdateLastSynTime) gameStorage.updateLastSynTime();
        } catch (Exception e) {
            DLog.e(e);
            for (String key : changed.keySet()) gameStorage.updateArchiveState(key, "1");
            if (callBack != null) callBack.onSavedFailed(e.getLocalizedMessage());
        }
    }

    /**
     * 设置是否允许同步到云端
     */
    public static void setCloudArchiveEnabled(boolean enabled) {
        // The static flag takes effect at once in this process, and ArchiveManager.setEnabled
        // stores it where init reads it back on the next start.
        cloudArchiveEnabled = enabled;
        ArchiveManager.setEnabled(enabled);
    }

    /**
     * Asks the server to remove the named archives for the signed-in user after checking network,
     * login and the enabled flag, in that order. No local GameStorage state is touched, unlike a
     * save. A null keys array sends the request with no archive keys.
     */
    public static void deleteArchives(final String[] keys, final DeleteCallback callback) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback != null) callback.onDelFailed("Network is unable!");
            return;
        }

        final String userId = YFAuthAgent.getUserid();
        if (TextUtils.isEmpty(userId)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Storage] http del currentUser is null");
            }
            if (callback != null)
                callback.onDelFailed("Failed, currentUser is null!");
            return;
        }
        if (!isCloudArchiveEnabled()) {
            if (DLog.isDebug())
                DLog.e("[YiFans_Storage] http del Failed, CloudArchive is closed");

            if (callback != null)
                callback.onDelFailed("Failed, CloudArchive is closed");
            return;
        }
        Storage.StorageDeleteRequest.Builder builder = Storage.StorageDeleteRequest.newBuilder();
        builder.setUserId(userId);
        builder.setPlatform(ApiEndpoints.getPlatform());
        builder.setBundleId(StorageManager.getDefault().getBundleId());
        if (keys != null) {
            // Keys are added in array order, with duplicates passed through unchanged.
            for (String key : keys) builder.addArchiveKeys(key);
        }
        byte[] requestContet = builder.build().toByteArray();

        if (DLog.isDebug()) {
            try {
                DLog.d("[YiFans_Storage] http del requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        String url = ApiEndpoints.getUrl(ApiEndpoints.ApiOperation.DELETE);

        try {
            HttpUtils.post(url, ApiEndpoints.getContentType(), null, true, createAppKeyHeader(appKey), requestContet, new XCallback() {
                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http del response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    // Any reply counts as success and its body is not parsed. This try only
                    // catches an exception thrown by onDelSuccess itself, which then leads to
                    // onDelFailed.
                    try {
                        if (callback != null)
                            callback.onDelSuccess();
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callback != null)
                            callback.onDelFailed(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String error_msg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_Storage] http del onFailure errorCode=> " + errorCode + "; errorMsg: " + error_msg);
                    }
                    if (callback != null)
                        callback.onDelFailed("errorCode: " + errorCode + "; errorMsg: " + error_msg);
                }
            });
        } catch (Exception e) {
            DLog.e(e);
            if (callback != null) callback.onDelFailed(e.getLocalizedMessage());
        }
    }

    /**
     * Fetches the named archives for the signed-in user and hands them back as a new GameStorage;
     * a null keys array sends no keys. Unlike save and delete, it checks only network and login,
     * not the enabled flag.
     */
    public static void queryArchives(final String[] keys, final QueryCallback callback) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callback != null) callback.onQueryFailed("Network is unable!");
            return;
        }
        final String userId = YFAuthAgent.getUserid();
        if (TextUtils.isEmpty(userId)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Storage] http query currentUser is null");
            }
            if (callback != null)
                callback.onQueryFailed("Failed, currentUser is null!");
            return;
        }
        Storage.StorageFetchRequest.Builder builder = Storage.StorageFetchRequest.newBuilder();
        builder.setUserId(userId);
        builder.setPlatform(ApiEndpoints.getPlatform());
        builder.setBundleId(StorageManager.getDefault().getBundleId());
        if (keys != null) {
            for (String key : keys) builder.addArchiveKeys(key);
        }

        byte[] requestContet = builder.build().toByteArray();

        if (DLog.isDebug()) {
            try {
                DLog.d(requestContet.length + "[YiFans_Storage] http query requestContet=> " + new String(requestContet, "utf-8"));
            } catch (Exception e) {
            }
        }

        String url = ApiEndpoints.getUrl(ApiEndpoints.ApiOperation.FETCH);

        try {
            HttpUtils.post(url, ApiEndpoints.getContentType(), null, true, createAppKeyHeader(appKey), requestContet, new XCallback() {
                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_Storage] http query response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    try {
                        // A body that does not parse as a StorageFetchResponse throws here and is
                        // reported through onQueryFailed.
                        Storage.StorageFetchResponse fetchResponse = Storage.StorageFetchResponse.parseFrom(response.responseContent);
                        GameStorage returnGameStorage;
                        Map<String, String> archives = new HashMap<>();
                        Map<String, ByteString> responseArchiveMap = fetchResponse.getArchiveMap();
                        if (responseArchiveMap != null) {
                            Set<Map.Entry<String, ByteString>> responseItems = responseArchiveMap.entrySet();
                            for (Map.Entry<String, ByteString> item : responseItems) {
                                String key = item.getKey();
                                ByteString valueByteString = item.getValue();
                                // Entries with an empty key or an empty value are skipped, and a
                                // value that fails to gunzip is logged and dropped. The returned
                                // storage can therefore hold fewer keys than the server sent.
                                if (TextUtils.isEmpty(key) || valueByteString == null || valueByteString.isEmpty())
                                    continue;
                                try {
                                    String value = GZIP.unCompress(valueByteString.toByteArray());
                                    archives.put(key, value);
                                } catch (Exception e) {
                                    DLog.e(e);
                                }
                            }
                            // ArchiveManager's archive time for the user is updated only when the
                            // rebuilt storage reports a positive time, so a zero or negative time
                            // leaves the stored value as it was.
                            returnGameStorage = new GameStorage(archives);
                            long archiveTime = returnGameStorage.getTime();
                            if (archiveTime > 0) {
                                ArchiveManager.setArchiveTime(userId, archiveTime);
                            }

                            if (callback != null)
                                callback.onQueryFinished(returnGameStorage);
                        } else {
                            if (callback != null) {
                                callback.onQueryFailed("Failed, response has no archives! ");
                            }
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callback != null)
                            callback.onQueryFailed(e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String error_msg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_Storage] http query onFailure errorCode=> " + errorCode + "; errorMsg: " + error_msg);
                    }
                    if (callback != null)
                        callback.onQueryFailed("errorCode: " + errorCode + "; errorMsg: " + error_msg);
                }
            });
        } catch (Exception e) {
            DLog.e(e);
            if (callback != null) callback.onQueryFailed(e.getLocalizedMessage());
        }
    }

}
