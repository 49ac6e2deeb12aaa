/*
 * Verifies a game code entered by the player and reports the outcome to Unity through
 * Android2Unity. VerifyCDKey stores the key and starts a query: the signed-in user's codes if
 * there is a user, otherwise the default list for that key. defaultQueryListener finds the key in
 * the results, falls back once from the user query to the default query, and picks how to activate
 * by code type. activateListener then reports success or failure. The key, the query stage and the
 * matched code sit in fields shared by these callbacks, so a second VerifyCDKey before the first
 * finishes replaces the key they compare against.
 */
package com.common.android.cdkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.YFUser;
import com.zenratra.gamecode.GCActivateListener;
import com.zenratra.gamecode.GCQueryListener;
import com.zenratra.gamecode.YFGameCode;
import com.zenratra.gamecode.proto.GC;
import com.garlavel.libmediation.bridge.Android2Unity;

import java.util.List;

import org.json.JSONObject;

public class CDKeyHandler {

    private Context context ;
    /**
     * Read by both listeners to pick the matching code out of query results; cleared to empty once
     * an activation answers.
     */
    private String verifyingKey = "" ;
    private int queryFlag ; // 1 是用户拉取激活码 , 2 渠道拉取类型

    private GC.GameCode verifyingCode = null ; //激活时的 code


    public CDKeyHandler(Context context){
        this.context = context ;
    }

    /**
     * Sends HandleCDKeyFailed with a JSON object holding cdkey and errorCode. The codes used are
     * the query's ecode, 9010 for a user code with no signed-in user, 6003 for a channel code
     * already used on this device, and 9000 for every other failure. Any exception, such as a
     * JSONException from put, is printed and swallowed.
     */
    public void onVerifyFailed(String key , int err){
        try {
            JSONObject data = new JSONObject();
            data.put("cdkey", key);
            data.put("errorCode", err);
            Android2Unity.instance().callUnity3D("HandleCDKeyFailed" , data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends HandleCDKEYSuccess, spelled differently from the failure message, with cdkey and type;
     * activateListener passes the matched code's content as type.
     */
    public void onVerifySuccess(String key , String type){
        try {
            JSONObject data = new JSONObject();
            data.put("cdkey", key);
            data.put("type", type);
            Log.i("--->" , "json "+data.toString());


            Android2Unity.instance().callUnity3D("HandleCDKEYSuccess" , data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //检查渠道cdkey 是否已经激活过
    private boolean isUsedCDKey(String key){
        // Reads a boolean stored under the code string itself in the private "default"
        // preferences; a code that was never tagged reads false.
        SharedPreferences sharedPreferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    //给渠道打上已经激活标记
    private void tagCDKey() {
        // Only channel codes (type 3) are marked, which lets isUsedCDKey reject the same code on
        // this device with 6003. apply writes asynchronously, so the flag is visible in memory at
        // once but may reach disk later.
        if (verifyingCode != null && verifyingCode.getType() == 3) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(verifyingCode.getCdkey(), true);
            editor.apply();
        }
    }


    GCQueryListener defaultQueryListener = new GCQueryListener() {

        @Override
        public void onCompleted(List<GC.GameCode> cdkeyGroup) {
            Boolean isFind = false ;
            // Only the first code whose cdkey equals verifyingKey is used; the break after the
            // switch ends the scan.
            for(GC.GameCode code : cdkeyGroup){

                if (code.getCdkey().equals(verifyingKey)) {
                    isFind = true ;
                    verifyingCode = code ; //保存查询这个cdkey
                    // A positive ecode is reported as the error, and no activation is attempted.
                    if(code.getEcode() > 0){
                        onVerifyFailed(verifyingKey , code.getEcode()) ;
                        return ;
                    }

                    // Types 1 and 3 activate with an empty user id, and type 2 activates with the
                    // current user's id. Any other type matches the key but neither activates nor
                    // reports.
                    switch (code.getType()) {
                        case 1: // 1 cdkey - 激活
                            YFGameCode.activate("" , verifyingKey, activateListener);
                            break;

                        case 2: // 2 用户 - 激活
                            YFUser curUser = YFAuthAgent.getCurrentUser();
                            if (curUser == null)
                                onVerifyFailed(verifyingKey , 9010 ) ;
                            else
                                YFGameCode.activate(curUser.getUserid(), verifyingKey,activateListener);
                            break;

                        case 3: // 3 渠道 - 激活

                            // Checked locally before any network call. Example: a channel code
                            // that was activated once is tagged in preferences, so entering it
                            // again gives 6003.
                            if(isUsedCDKey(verifyingKey))
                                onVerifyFailed(verifyingKey , 6003 ) ;
                            else
                                YFGameCode.activate("" , verifyingKey, activateListener);
                            break;
                    }
                    break ;
                }

            }

            //检测渠道 cdkey
            if (!isFind) {
                // Example: a signed-in user whose own codes lack the key moves to stage 2 and
                // queries the default list, reusing this listener; a miss there reports 9000. With
                // no user, VerifyCDKey starts at stage 2, so a miss reports 9000 at once.
                if (queryFlag == 1) {
                    queryFlag = 2 ;
                    YFGameCode.queryDefault(new String[]{verifyingKey}, defaultQueryListener);
                } else { //渠道都激活失败了
                    onVerifyFailed(verifyingKey , 9000) ;
                }
            }

        }

        @Override
        public void onFailed(int errorCode, String message) {
            // A failure at either stage reports 9000, and the SDK's error code and message are
            // dropped.
            onVerifyFailed(verifyingKey , 9000) ;
        }
    };

    GCActivateListener activateListener = new GCActivateListener() {

        @Override
        public void onCompleted(String cdkey) {
            // verifyingCode is not reset here; it stays set until a later query matches.
            verifyingKey = "";

            if(verifyingCode != null){
                if(verifyingCode.getType() == 3){
                    tagCDKey();
                }

                // The reported key and type come from the matched code, not from the cdkey
                // argument.
                onVerifySuccess( verifyingCode.getCdkey() , verifyingCode.getContent());
            }

        }

        @Override
        public void onError(String cdkey, int errCode, String errorMsg) {
            verifyingKey = "";
            // verifyingKey is cleared on the line above; the failure reports the key the
            // activation was for.
            onVerifyFailed(cdkey , 9000) ;
        }
    };

    /**
     * The result arrives later through onVerifySuccess or onVerifyFailed, never as a return value.
     */
    public void VerifyCDKey(String key){
        verifyingKey = key ;

        YFUser curUser = YFAuthAgent.getCurrentUser();
        if (curUser != null) { // 首先查找用户
            queryFlag = 1 ;
            YFGameCode.queryByUserid(curUser.getUserid(),defaultQueryListener);
        }else{ // 渠道拉取
            queryFlag =  2 ;
            YFGameCode.queryDefault(new String[]{verifyingKey}, defaultQueryListener);
        }

    }




}
