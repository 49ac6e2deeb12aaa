/*
 * Keeps one in-memory game save per process and writes it back to a local cache after every
 * change. It also mirrors that save to a cloud archive through CloudArchiveSync. init wires up the
 * backend, reloads the save whenever the signed-in user changes, and pushes pending changes when
 * the app goes to the background. An upload only starts once storageSynced is true, and only
 * syncCompareStorage or setStorage set it, so after each load the game must sync before it saves.
 * Local writes are queued on a single task service. Cloud writes are blocked by saveInProgress
 * while one is running and, through save, spaced at least 15 seconds apart.
 */
package app.storage;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.auth.AuthStateChangedListener;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.YFUser;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.SyncCallBack;
import com.zenratra.storage.m.GStorage;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.t.ForeBackManager;
import com.zenratra.t.task.SingelTaskService;
import com.zenratra.utils.DLog;

import java.util.HashMap;

import storage.query.DeleteCallback;
import storage.query.QueryCallback;

/**
 * 无论是否同步都会有一份用于游戏调用存储的本地缓存数据.
 */

public class StorageManager {
    // 标示是否和服务器同步, 默认为false
    public boolean storageSynced = false;

    /**
     * The instance is created when this holder class is first initialized, which the JVM does once
     * under its class-init lock, so getDefault needs no synchronization of its own.
     */
    public static class SingletonHolder {
        public static final StorageManager instance = new StorageManager();

        public static StorageManager getInstance() {
            return instance;
        }
    }

    /**
     * Key for every local cache read and write in this class. Nothing here reassigns it, so
     * loadStorage, saveCachedStorages and saveWithUserId all use this value unless an outside
     * caller changes the public field.
     */
    public String userId = "userid_default";
    /**
     * The live save that set writes into and that pushAll, save and saveToCloud upload. It is null
     * until loadStorage or set fills it.
     */
    public GameStorage storage;

    /**
     * elapsedRealtime in milliseconds of the last save call that started an upload. Because it
     * starts at 0, the first save passes once the device has been up for more than 15 seconds.
     */
    public long lastSaveTime = 0L;
    /**
     * True from the moment saveToCloud hands the save to CloudArchiveSync until one of its two
     * callbacks runs. Any second upload started in that window is refused.
     */
    public boolean saveInProgress = false;


    /**
     * 使用静态内部类 保证线程安全
     */
    public static StorageManager getDefault() {
        return StorageManager.SingletonHolder.getInstance();
    }

    /**
     * Call once with a non-null Application before any other method. The auth agent,
     * ArchiveManager and CloudArchiveSync are set up before the listeners are registered and
     * before loadStorage reads the cache.
     */
    public void init(Application application, int appId) {
        if(application == null) {
            throw new RuntimeException("Application is null!");
        }
        YFAuthAgent.onApploctionCreated(application);
        ArchiveManager.init(application);
        CloudArchiveSync.init(application);

        // On each move to the background, pushAll runs. It uploads only if the time check passes,
        // there are changed entries, and a sync has completed.
        ForeBackManager.getInstance().registerBackgroundObserver(new ForeBackManager.ToBackgroundObserver() {
            @Override
            public void foreToBackground() {
                if (DLog.isDebug()) {
                    DLog.d("YiFans_Storage_[foreToBackground] ");
                }
                pushAll();
            }
        });
        // Any auth change first reloads the save from cache, which also clears storageSynced. Only
        // a logout or a switch to another account then runs resetStorageState.
        YFAuthAgent.addAuthStateChangedListener(new AuthStateChangedListener() {
            @Override
            public void onStateChanged(YFUser oldUser, YFUser newUser) {
                loadStorage();
                boolean logout = newUser == null;
                if(logout && DLog.isDebug()) {
                    DLog.d("YiFans_Storage_[AuthStateChangedListener] user logout");
                }
                // Needs both users non-null and a non-empty new id that differs from the old one.
                // With old "a" and new "b" it is true. With old null and new "b" it is false, so a
                // first login only reloads.
                boolean loginOther =
                        oldUser != null && newUser != null
                                && !TextUtils.isEmpty(newUser.getUserid())
                                && !newUser.getUserid().equals(oldUser.getUserid());
                if(loginOther && DLog.isDebug()) {
                    DLog.d("YiFans_Storage_[AuthStateChangedListener] user login other account");
                }
                if(logout || loginOther) {
                    resetStorageState();
                }
            }
        });

        loadStorage();
    }

    public final void loadStorage() {
        // Any newly loaded storage is unsynced. saveToCloud refuses until syncCompareStorage or
        // setStorage sets this flag again.
        storageSynced = false;
        storage = getCachedStorage(userId);
    }

    /**
     * 判断存储空间是否可用.
     *
     * @return true为可用, false为不可用
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns the current-format save for the given id. If that save is missing or empty, it falls
     * back to the old map format and migrates its "1_1" entry. It never returns null: when neither
     * source has data, it returns a new empty GameStorage.
     */
    public final GameStorage getCachedStorage(String userId) {
        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[getAllCachedStorages]");
        }
        GameStorage archive = ArchiveManager.getGameStorage(userId);
        if (archive == null || archive.isEmpty()) {
            HashMap<String, GStorage> archiveMap = ArchiveManager.getOldStorages(userId);
            if (archiveMap != null && archiveMap.containsKey("1_1")) {
                GStorage oldArchive = archiveMap.get("1_1");
                if (oldArchive != null && !oldArchive.isEmpty()) {
                    // The migrated copy takes the old entries and lastSynTime. It is queued for a
                    // local write so later reads find it in the new format. That write goes under
                    // the userId field, which is the same value loadStorage passes in.
                    archive = new GameStorage(oldArchive.getAllArchives());
                    archive.lastSynTime = oldArchive.lastSynTime;
                    saveCachedStorages(archive, null);
                    if (DLog.isDebug()) {
                        DLog.d("YiFans_Storage_[getAllCachedStorages] copy GStorage to GameStorage");
                    }
                }
            }
        }
        if (archive == null) {
            archive = new GameStorage();
        }
        return archive;
    }

    /**
     * [推荐]进入退出时调用
     */
    public void exitApp() {
        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[exitApp]");
        }
        pushAll();
    }

    /**
     * 将所有状态更改后的存档内容推送到服务器<br>
     * 在游戏退到后台和退出时调用
     */
    public final void pushAll() {
        if(storage == null) {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[pushAll] storage is null!");
            }
            return;
        }
        if (!storage.timeSpaceIsAble()) {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[pushAll] time is unable!");
            }
            return;
        }
        HashMap<String, String> changedArchives = storage.getChangedArchives();
        if (changedArchives == null || changedArchives.isEmpty()) {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[pushAll] no changed archives!");
            }
            return;
        }
        saveToCloud(null, true);
        // The cache write runs whether or not saveToCloud started an upload. Changes are still
        // saved locally when the upload is refused for being unsynced or for another upload
        // already in flight.
        saveCachedStorages(storage, null);
    }

    /**
     *  同步服务器数据,需要在初始化和登录后首次操作数据前执行.<br>
     *  <p>根据存储空间的最新时间,策略如下:<br>
     *     本地无存档或存档为空,服务器有存档,由用户选择<br>
     *     服务器无存档或存档为空,使用本地存档<br>
     *     均无存档或都为空,不处理使用本地空存档<br>
     *     本地时间等于服务器时间,使用本地存档<br>
     *     本地时间领先服务器时间,使用本地存档<br>
     *     本地时间落后于服务器时间,由用户选择<br>
     *  <p>回调code,游戏可根据需要进行相应逻辑处理<br>
     *      0→本地和服务器均无存档;<br>
     *      1→使用本地存档;<br>
     *      2→可选择使用云存档或本地存档;<br>
     *      3→使用缓存存档.<br>
     *
     * @param callBack 同步成功和失败的回调接口
     */
    public void syncCompareStorage(final SyncCallBack callBack) {
        // Only key "m" is queried for the comparison. When the user must choose,
        // queryRemoteStorage runs a second query with null keys.
        queryArchives(new String[]{"m"}, new QueryCallback() {
            @Override
            public void onQueryFailed(String status) {
                if (callBack != null) {
                    callBack.onSyncFailed(status);
                }
            }

            @Override
            public void onQueryFinished(final GameStorage remoteArchive) {
                int code = -1;
                boolean cacheArchiveIsEmpty = (storage == null || storage.isEmpty());
                boolean remoteArchiveIsEmpty = (remoteArchive == null || remoteArchive.isEmpty());

                // Traced cases. Both sides empty gives code 0. Remote empty with local data gives
                // code 3 plus a state reset. Remote data with local empty or older goes to code 2;
                // for example local time 100 against remote 200. Otherwise the code is 1; for
                // example local 200 against remote 200.
                if (remoteArchiveIsEmpty) {
                    // 服务器无数据，或为空
                    if (cacheArchiveIsEmpty) {
                        // 本地无数据，或为空
                        // 不处理,游戏逻辑使用本地数据
                        code = 0;
                        if (DLog.isDebug()) {
                            DLog.d("YiFans_Storage_[syncCompareStorage] code=" + code +"; no cacheStorage and no remoteStorage");
                        }
                    } else {
                        // 本地有数据，且不为空
                        // 不处理,游戏逻辑使用本地数据
                        code = 3;
                        if (DLog.isDebug()) {
                            DLog.d("YiFans_Storage_[syncCompareStorage] code=" + code +"; has cacheStorage but no remoteStorage, switch to cacheStorage");
                        }
                        resetStorageState();
                    }
                } else {
                    // 服务器有数据，且不为空
                    if (cacheArchiveIsEmpty || storage.getTime() < remoteArchive.getTime()) {
                        // 服务器数据更新,弹框提示选择使用哪种存档
                        queryRemoteStorage(2, null, callBack);
                        return;
                    } else {
                        // 本地数据更新
                        // 不处理,游戏逻辑使用本地数据
                        code = 1;
                        if (DLog.isDebug()) {
                            DLog.d("YiFans_Storage_[syncCompareStorage] code="+code +"; cacheStorage is new, switch to cacheStorage");
                        }

                    }
                }
                // Set before the callback for codes 0, 1 and 3, so a callback that saves at once
                // can start an upload.
                storageSynced = true;
                // 回调给开发者
                if (callBack != null) {
                    // Exceptions thrown by the game's success handler are logged and swallowed
                    // here. The failure handler above has no such guard.
                    try {
                        callBack.onSyncSuccess(code, storage, remoteArchive);
                    } catch (Exception e) {
                        DLog.e(e);
                    }
                }
            }
        });

    }

    /**
     * 保存存档到云端和本地,两次保存间隔不少于15秒.<br>
     */
    public void save(final SaveCallBack callBack) {
        // elapsedRealtime counts from boot and is unaffected by wall-clock changes. With a last
        // save at 100000 and now at 110000, the gap is 10000, below 15000, so the call is refused
        // through the callback.
        final long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastSaveTime < 15000) {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[save] Failed, Less than 15 seconds since last save!");
            }
            if (callBack != null) {
                callBack.onSavedFailed("Failed, Less than 15 seconds since last save");
            }
            return;
        }
        // A null save or an empty change set returns quietly, without calling the callback and
        // without touching lastSaveTime.
        if (storage == null) {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[save] storage is null!");
            }
            return;
        } else {
            HashMap<String, String> changedArchives = storage.getChangedArchives();
            if (changedArchives == null || changedArchives.isEmpty()) {
                if (DLog.isDebug()) {
                    DLog.d("YiFans_Storage_[save] no changed archives!");
                }
                return;
            }
        }
        // save to cloud
        if (saveToCloud(callBack,false)) {
            lastSaveTime = currentTime;
        }
        //save to local
        saveCachedStorages(storage, null);
    }

    /**
     * 查询云存档的方法。
     */
    public void queryArchives(String[] keys, QueryCallback callBack) {
        CloudArchiveSync.queryArchives(keys, callBack);
    }

    /**
     * Forwards the given code unchanged to onSyncSuccess, along with the current local save and
     * the remote result. Unlike syncCompareStorage, it neither sets storageSynced nor catches
     * exceptions thrown by the callback.
     */
    public final void queryRemoteStorage(final int code, String[] keys, final SyncCallBack callBack) {
        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[getRemoteNews] code=" + code);
        }
        queryArchives(keys, new QueryCallback() {
            @Override
            public void onQueryFinished(final GameStorage remoteArchive) {
                if (DLog.isDebug()) {
                    DLog.d("YiFans_Storage_[syncCompareStorage] code=" + code + ";  remoteStorage is new, let user to choose ");
                }
                // 回调给开发者
                if (callBack != null) {
                    callBack.onSyncSuccess(code, storage, remoteArchive);
                }
            }

            @Override
            public void onQueryFailed(String status) {
                if (callBack != null) {
                    callBack.onSyncFailed(status);
                }
            }
        });
    }

    /**
     * Uploads the save that ArchiveManager holds locally under the userId field, not the in-memory
     * storage, to the given user's cloud slot with isExitApp false. Neither the sync check nor the
     * in-progress check applies here, and both outcomes are forwarded to the callback.
     */
    public void saveWithUserId(String userId, final SaveCallBack callBack) {
        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[saveWithUserId]: " + userId);
        }
        if (TextUtils.isEmpty(userId)) {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[saveWithUserId]: userId is null.");
            }
            return;
        }
        CloudArchiveSync.saveArchiveForUser(userId, ArchiveManager.getGameStorage(this.userId), new SaveCallBack() {
            @Override
            public void onSavedSuccess() {
                if (callBack != null) {
                    callBack.onSavedSuccess();
                }
            }
            @Override
            public void onSavedFailed(String status) {
                if (callBack != null) {
                    callBack.onSavedFailed(status);
                }
            }
        },false);
    }

    public void setCloudEnabled(boolean isEnabled) {
        CloudArchiveSync.setCloudArchiveEnabled(isEnabled);
    }

    /**
     * Three gates in order: an upload already in progress, no completed sync, and a null storage.
     * Each refusal returns false and reports through the callback. A return of true only means the
     * upload was started; its result arrives later through the callback.
     */
    public boolean saveToCloud(final SaveCallBack callBack,boolean isExitApp) {
        if (saveInProgress) {
            DLog.e("YiFans_Storage_[save] Can't save to cloud. Processing, please submit again later");
            if (callBack != null) {
                callBack.onSavedFailed("Processing, please submit again later.");
            }
            return false;
        }
        if (!storageSynced) {
            DLog.e("YiFans_Storage_[save] Can't save to cloud, please complete syncCompareStorage() first.");
            if (callBack != null) {
                callBack.onSavedFailed("Please complete syncCompareStorage() first.");
            }
            return false;
        }
        if (storage != null) {
            saveInProgress = true;
            CloudArchiveSync.saveArchive(storage, new SaveCallBack() {
                @Override
                public void onSavedSuccess() {
                    // saveInProgress is cleared only in these two callbacks. Until one of them
                    // runs, every later upload is refused.
                    saveInProgress = false;
                    if (callBack != null) {
                        callBack.onSavedSuccess();
                    }
                }

                @Override
                public void onSavedFailed(String status) {
                    saveInProgress = false;
                    if (callBack != null) {
                        callBack.onSavedFailed(status);
                    }
                }
            },isExitApp);
            return true;
        } else {
            saveInProgress = false;
            if (DLog.isDebug()) {
                DLog.e("YiFans_Storage_[save] Failed, has no data to save, please set the data!");
            }
            if (callBack != null) {
                callBack.onSavedFailed("Failed, has no data to save, please set the data!");
            }
            return false;
        }
    }

    /**
     * 添加key-value存档数据.
     *
     * @param key 两位字符,第一位为字母,第二位为数字
     * @param value 存档内容
     */
    public boolean set(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (DLog.isDebug()) {
                DLog.e("YiFans_Storage_[set] Failed, key or value is null");
            }
            return false;
        }
        if (!key.matches("[a-zA-Z][0-9]")) {
            if (DLog.isDebug()) {
                DLog.e("YiFans_Storage_[set] Failed, the key must be two words, the first is a letter, the second is a number ");
            }
            return false;
        }
        if (this.storage == null) {
            this.storage = new GameStorage();
        }
        storage.putArchive(key, value);
        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[set] key: " + key + " - value: " + value);
        }
        //自动保存到本地
        saveCachedStorages(storage,null);
        return true;
    }

    /**
     * Returns true once the write is queued, not once it finishes. The callback later reports
     * ArchiveManager's result on the task service's thread. If queuing throws, the exception
     * message goes to the callback and the method returns false.
     */
    public final boolean saveCachedStorages(final GameStorage archive, final SaveCallBack callBack) {
        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[saveAllCachedStorages]");
        }
        try {
            SingelTaskService.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    // The userId field is read when the task runs, not when it was queued.
                    boolean success = ArchiveManager.saveGameStorage(userId, archive);

                    if (success) {
                        if (callBack != null) {
                            callBack.onSavedSuccess();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onSavedFailed("Failed");
                        }
                    }
                }
            });
            return true;
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                callBack.onSavedFailed(e.getMessage());
            }
        }
        return false;
    }

    public String getBundleId() {
        return YFAuthAgent.getBundleid();
    }

    /**
     * Settles the code-2 choice. A non-null archive that is not equal to the current save replaces
     * it and is cached locally, and any write failure reaches the caller as "504, set failed". A
     * null or equal archive keeps the local save: its state is reset and the cloud copy is
     * deleted. After a successful delete, the local save time is zeroed and the save is uploaded.
     */
    public void setStorage(final GameStorage archive, final SaveCallBack callBack) {
        setCloudEnabled(true);
        storageSynced = true;
        if (archive != null && !archive.equals(this.storage)) {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[setStorage] the user choose cloud storage");
            }
            // 使用云端存档，覆盖本地存档
            this.storage = archive;
            saveCachedStorages(archive, new SaveCallBack() {
                @Override
                public void onSavedSuccess() {
                    if (callBack != null) {
                        callBack.onSavedSuccess();
                    }
                }

                @Override
                public void onSavedFailed(String status) {
                    if (callBack != null) {
                        callBack.onSavedFailed("504, set failed");
                    }
                }
            });
        } else {
            if (DLog.isDebug()) {
                DLog.d("YiFans_Storage_[setStorage] the user choose cached storage");
                DLog.d("YiFans_Storage_[setStorage] start delet cloud storage");
            }
            resetStorageState();
            CloudArchiveSync.deleteArchives(null, new DeleteCallback() {
                @Override
                public void onDelSuccess() {
                    // This zeroes the save time under the auth agent's userid, not under the
                    // userId field used for other cache writes.
                    ArchiveManager.updateSaveTime(YFAuthAgent.getUserid(), 0L);
                    if (DLog.isDebug()) {
                        DLog.d("YiFans_Storage_[setStorage] start save the cached storage to cloud");
                    }
                    // storageSynced is already true at this point, so this upload is refused only
                    // if another is running or storage is null.
                    saveToCloud(callBack,false);
                }

                @Override
                public void onDelFailed(String status) {
                    if (callBack != null) {
                        callBack.onSavedFailed("Storage sync failure. " + status);
                    }
                }
            });
        }
    }

    public GameStorage getStorage() {
        return storage;
    }

    public String getVersion() {
        return "1.3.2";
    }

    public boolean isCloudReady() {
        return CloudArchiveSync.isCloudArchiveEnabled();
    }

    /**
     * On the live save, calls resetStorageState2Chanded and sets its storage time to 0, then
     * queues a local write. The write is queued even when storage is null.
     */
    public final void resetStorageState() {
        if (DLog.isDebug()) {
            DLog.d("YiFans_Storage_[resetStorageState2Chanded]");
        }
        if (storage != null) {
            storage.resetStorageState2Chanded();
            storage.updateStorageTime(0);
        }
        saveCachedStorages(storage, null);
    }
}
