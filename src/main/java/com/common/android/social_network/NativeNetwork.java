/*
 * Handles account binding through the Facebook and Google logins in YFAuthAgent, keyed string
 * storage through YFStorageAgent, and the choice between local and cloud saves after a sync. A
 * successful bind, or login() with a real-name user, runs syncCompareStorage. Its callback keeps
 * the local and cloud GameStorage snapshots in fields, and setStorage later applies one of them
 * and drops both. Results go to Unity as Android2Unity messages such as HandleBindingSuccess,
 * HandleStorageUpdate and HandleDataComplete. Image sharing uses an ACTION_SEND chooser, and
 * activity results are passed on to YFAuthAgent.
 */
package com.common.android.social_network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.YFUser;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.SyncCallBack;
import com.zenratra.storage.YFStorageAgent;
import com.zenratra.storage.m.GameStorage;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.yifants.sdk.SDKAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NativeNetwork extends SocialNetwork {


    /**
     * Set by login() or by a successful bind, and cleared by logout; pullData does nothing while
     * it is null.
     */
    private YFUser mCurrentUser;
    /**
     * Both hold the snapshots from the last successful sync until setStorage clears them;
     * getRemoteData reads remoteStorage.
     */
    private GameStorage localStorage = null ; //local
    private GameStorage remoteStorage = null ; //id cloud

    public NativeNetwork(Context context) {
        super(context);
        // Replaces the process-wide StrictMode VM policy with one built from a builder with no
        // checks set, so the file Uri that shareWithImage hands to other apps is not flagged by
        // it.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if(Build.VERSION.SDK_INT >= 18)
            builder.detectFileUriExposure();
    }


    // 选择存档
    public void openCloudArchive() {
        YFStorageAgent.openCloudArchive(true);
    }


    /** data */
    public String getData(String key){
        String v = YFStorageAgent.getStringValue(key);
        // A missing key reads as an empty string, not null.
        return (v == null) ? "" : v;
    }

    public boolean setData(String key , String data){
        // Only sets the value; saving happens in commitData or pullData, which call
        // YFStorageAgent.save.
        return YFStorageAgent.set(key , data);
    }

    public void pullData(){

        if(mCurrentUser == null)
            return ;

        // Unity gets HandleDataComplete whether the save succeeds or fails, so the message marks
        // the end of the attempt, not success.
        YFStorageAgent.save(new SaveCallBack() {
            @Override
            public void onSavedSuccess() {
                Android2Unity.instance().callUnity3D("HandleDataComplete");
            }

            @Override
            public void onSavedFailed(String status) {
                Android2Unity.instance().callUnity3D("HandleDataComplete");
            }
        });
    }
    public void commitData(){
        // Saves with no callback and no mCurrentUser check, so no Unity message follows.
        YFStorageAgent.save(null);
    }

    /**
     *  Login && Registe
     */

    public void bindFacebookAccount() {


        // mContext must be an Activity here, or the cast throws ClassCastException.
        YFAuthAgent.doFBLogin((Activity) mContext, SDKAgent.getGeo(), new AuthCallBack() {
            @Override
            public void onSuccess(YFUser theUser) {


                YFDataAgent.setLoginAccount(theUser.getUserid(), "facebook");

                mCurrentUser = theUser;

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("result", "success");
                YFDataAgent.trackEvents("cloud", params);

                // The argument names the login channel to Unity: 2 here, 4 for Google.
                synCloudDataAndCallUnity("2");


            }

            @Override
            public void onFailed(int errorCode, String message) {

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("result", "failed");
                YFDataAgent.trackEvents("cloud", params);

                Map<String, Object> paramsFailed = new HashMap<String, Object>();
                paramsFailed.put("errorcode", errorCode);
                paramsFailed.put("errormsg", message);
                paramsFailed.put("login_channel", "android_facebook");
                YFDataAgent.trackEvents("userlogin_failed", paramsFailed);

                // On failure, two analytics events are recorded and Unity gets
                // HandleBindingFailed; mCurrentUser keeps its earlier value.
                Android2Unity.instance().callUnity3D("HandleBindingFailed");

            }
        });


    }
    public void bindGoogleAccount() {

        YFAuthAgent.doGoogleLogin((Activity) mContext, SDKAgent.getGeo(), new AuthCallBack() {
            @Override
            public void onSuccess(YFUser theUser) {
                YFDataAgent.setLoginAccount(theUser.getUserid(), "google");
                mCurrentUser = theUser;

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("result", "success");
                YFDataAgent.trackEvents("cloud", params);

                synCloudDataAndCallUnity("4");
            }

            @Override
            public void onFailed(int errorCode, String message) {

                Log.i("Google Login","Login Failed Code :"+ errorCode + " Msg : "+ message);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("result", "failed");
                YFDataAgent.trackEvents("cloud", params);

                Map<String, Object> paramsFailed = new HashMap<String, Object>();
                paramsFailed.put("errorcode", errorCode);
                paramsFailed.put("errormsg", message);
                paramsFailed.put("login_channel", "google");
                YFDataAgent.trackEvents("userlogin_failed", paramsFailed);

                Android2Unity.instance().callUnity3D("HandleBindingFailed");
            }
        });
    }

    //取云端数据
    public String getRemoteData(String key){
        // Returns empty when no snapshot is held, either before a sync or after setStorage, or
        // when the key is absent.
        String v = "";
        if(remoteStorage != null) {
            String tmp = remoteStorage.getStringValue(key);
            if(tmp != null)
                v = tmp ;
        }
        return v ;
    }


    /**
     * Sets need_chooseData in the private "default" preferences, the same file CDKeyHandler uses
     * for used-code flags. It then starts the sync and sends HandleBindingSuccess right away. The
     * sync answers later, so Unity sees the bind succeed before any HandleStorage message.
     */
    private void synCloudDataAndCallUnity(String loginType){

        // 当前用户选择需要拉取的存档, 先设置一个true表示等待

        SharedPreferences shared = mContext.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor share_editor = shared.edit();
        share_editor.putBoolean("need_chooseData", true);
        share_editor.apply();

        YFStorageAgent.syncCompareStorage(new SyncCallBack() {
            @Override
            public void onSyncSuccess(int code, GameStorage local, GameStorage cloud) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("result", "success");
                YFDataAgent.trackEvents("sync_storage", params);

                localStorage = local ;
                remoteStorage = cloud ;

                // Key b2 decides the branch. With no b2 value in the cloud snapshot, the local
                // snapshot is applied at once and Unity gets HandleStorageSuccess. With one, both
                // snapshots stay held, Unity gets HandleStorageUpdate, and the choice is left to a
                // later setStorage call.
                String value = getRemoteData("b2");
                if(value == null || value.isEmpty()) {
                    setStorage(0);
                    Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                }else{
                    Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                }
            }

            @Override
            public void onSyncFailed(String status) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("result", "failed");
                YFDataAgent.trackEvents("sync_storage", params);
                Android2Unity.instance().callUnity3D("HandleStorageFailed");
            }
        });



        // 回调用unity3D
        Android2Unity.instance().callUnity3D("HandleBindingSuccess",loginType);
    }


    /**
     * Used by login(), this sync sends no Unity messages and no analytics. When the cloud has a b2
     * value the snapshots are kept and nothing is applied. Otherwise, or when the sync fails,
     * setStorage(0) applies any held local snapshot and clears both.
     */
    private void syncStorage(){
        YFStorageAgent.syncCompareStorage(new SyncCallBack() {
            @Override
            public void onSyncSuccess(int code, GameStorage local, GameStorage cloud) {
                localStorage = local ;
                remoteStorage = cloud ;

                String value = getRemoteData("b2");
                // 云端已经有数据 直接跳出
                if(value != null && !value.isEmpty()) {
                    return ;
                }
                setStorage(0);
            }

            @Override
            public void onSyncFailed(String status) {
                setStorage(0);
            }

        });
    }


    @Override
    public void login() {
        mCurrentUser = YFAuthAgent.getCurrentUser();
        // The sync runs only when a user is signed in and isRealName is true; mCurrentUser is
        // updated either way, possibly to null.
        if (mCurrentUser != null && YFAuthAgent.isRealName()) {
            syncStorage();//user already login, sync data
        }
    }

    @Override
    public void logout() {
        // lost refrence gc will clean
        mCurrentUser = null;
        //Yifants SignOut
        YFAuthAgent.signOut();
    }

    public boolean isSocialAccount() {
        // Reflects the YFAuthAgent sign-in state and does not read mCurrentUser.
        return YFAuthAgent.isUserLogined();
    }

    @Override
    public void share(String title, String content, String uri, String pkg) {
    }

    @Override
    public void shareWithImage(String imagePath) {
        // Passes a file Uri (see the constructor) and starts the chooser with request code 100
        // from mContext, which must be an Activity.
        Intent intent= new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "Share"), 100);
    }

    @Override
    public void login(INetworkLogin listener) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YFAuthAgent.onActivityResult(requestCode,resultCode,data);
    }

    public void onPause() {

    }

    public void onResume() {

    }
    /**
     * setting storage 0 local 1 remote
     *
     */
    public void setStorage(int type){
        // Type 0 applies the local snapshot and 1 the remote one, each only if it is held; any
        // other value applies nothing. Both fields are cleared in every case. Example:
        // setStorage(1) after HandleStorageUpdate applies the cloud save, and repeating the call
        // without a new sync does nothing.
        if(type == 0 && localStorage != null)
            YFStorageAgent.setStorage(localStorage , null);
        else if(type == 1 && remoteStorage != null)
            YFStorageAgent.setStorage(remoteStorage , null);

        localStorage = null ;
        remoteStorage = null ;
    }
}
