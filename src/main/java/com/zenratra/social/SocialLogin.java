/*
 * Picks a social login provider for the requested SType, runs its login, and keeps every provider
 * it has handed out so activity results and auto-login can be forwarded to them. getLoginInstance
 * reuses the current provider when its class already matches the type; otherwise it takes that
 * provider's singleton only if the matching SDK class is found. currentLogin and loginHandlers are
 * static and shared by all calls.
 */
package com.zenratra.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.zenratra.social.login.LoginProvider;
import com.zenratra.social.login.facebook.FacebookLoginProvider;
import com.zenratra.social.login.google.GoogleLoginProvider;
import com.zenratra.social.login.qq.QQLoginProvider;
import com.zenratra.social.login.wechat.WeChatLoginProvider;
import com.zenratra.t.ClassExistence;
import com.zenratra.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class SocialLogin {
   /**
    * Provider for the most recent lookup; null when that type was unsupported or its SDK class was
    * not found.
    */
   private static LoginProvider currentLogin;
   /**
    * Created lazily; each provider appears once, in the order first obtained, and nothing here
    * ever removes one.
    */
   private static List<LoginProvider> loginHandlers;
   private static String tag = "Lumen_[SocialLogin] ";

    /**
     * Returns null, and clears currentLogin, for types outside the four cases or when the SDK
     * class check fails. For example, asking for QQ while a WeChat provider is current replaces it
     * with the QQ singleton, provided the Tencent class exists.
     */
    private static LoginProvider getLoginInstance(SType loginType) {
        String message = "";
        switch (loginType) {
            case QQ:
                if (currentLogin == null || !(currentLogin instanceof QQLoginProvider)) {
                    // The SDK class check decides whether this provider can be used; each case
                    // below follows the same pattern with its own class name.
                    if (ClassExistence.checkClass("com.tencent.tauth.Tencent")) {
                        currentLogin = QQLoginProvider.getInstance();
                    } else {
                        DLog.e(tag+"App has not integrated QQ 'open_sdk_xxx_lite.jar' SDK");
                        currentLogin = null;
                    }
                }
                message = "getLoginInstance QQ ";
                break;
            case WECHAT:
                if (currentLogin == null || !(currentLogin instanceof WeChatLoginProvider)) {
                    if (ClassExistence.checkClass("com.tencent.mm.opensdk.openapi.IWXAPI")) {
                        currentLogin = WeChatLoginProvider.getInstance();
                    } else {
                        DLog.e(tag+"App has not integrated WeChat 'wechat-sdk-android-with-mta' SDK");
                        currentLogin = null;
                    }
                }
                message = "getLoginInstance WECHAT ";
                break;
            case FACEBOOK:
                if (currentLogin == null || !(currentLogin instanceof FacebookLoginProvider)) {
                    if (ClassExistence.checkClass("com.facebook.login.LoginManager")) {
                        currentLogin = FacebookLoginProvider.getInstance();
                    } else {
                        DLog.e(tag+"App has not integrated 'facebook-login' SDK");
                        currentLogin = null;
                    }
                }
                message = "getLoginInstance FACEBOOK ";
                break;
            case GOOGLE:
                if (currentLogin == null || !(currentLogin instanceof GoogleLoginProvider)) {
                    if (ClassExistence.checkClass("com.google.android.gms.auth.api.signin.GoogleSignIn")) {
                        currentLogin = GoogleLoginProvider.getInstance();
                    } else {
                        DLog.e(tag+"App has not integrated google 'play-services-auth' SDK");
                        currentLogin = null;
                    }
                }
                message = "getLoginInstance GOOGLE ";
                break;
            default:
                currentLogin = null;
                break;
        }
        if (currentLogin != null && DLog.isDebug()) {
            DLog.d(tag+""+message+currentLogin.hashCode());
        }
        // Once registered, a provider keeps receiving onActivityResult and the autoLogin sweep for
        // users with no stored type.
        if (currentLogin != null){
            if (loginHandlers == null){
                loginHandlers = new ArrayList<>();
            }
            // The contains check stops a provider obtained again from being added twice and
            // receiving each result twice.
            if (!loginHandlers.contains(currentLogin)){
                loginHandlers.add(currentLogin);
            }
        }
        return currentLogin;
    }

    /**
     * 将 onActivityResult 转发给所有已创建的登录实例
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Nothing to forward before the first successful provider lookup.
        if(loginHandlers == null){
            return;
        }
        for (LoginProvider provider: loginHandlers){
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 指定登录方式登录
     */
    public static void login(Activity activity, SType type, LoginListener listener) {
        currentLogin = getLoginInstance(type);
        if (currentLogin != null){
            DLog.d(tag+"login Instace " + currentLogin.hashCode());
        }
        // Error code 3 covers both unknown types and types whose SDK class was not found.
        if (currentLogin == null){
            if(listener != null){
                listener.onError(type, 3, "The SType is not supported");
            }
        }else{
            currentLogin.login(activity, listener);
        }
    }

    /**
     * 自动登录
     */
    public static boolean autoLogin(Context context){
        YFUser currentUser = YFAuthAgent.getCurrentUser();
        // With no stored user or login type, every registered provider gets autoLogin; true means
        // none threw, not that a login happened, and an absent registry also yields true.
        if (currentUser == null || currentUser.getStype() == null){
            if(loginHandlers == null){
                return true;
            }
            try {
                for (LoginProvider loginProvider: loginHandlers){
                    loginProvider.autoLogin(context);
                }
                return  true;
            }catch (Exception e){
                DLog.e(e);
                return false;
            }
        }
        // Otherwise only the provider for the stored type is asked and its own result returned;
        // this lookup also replaces currentLogin and registers the provider, and a provider that
        // cannot be obtained yields true.
        LoginProvider loginProvider = getLoginInstance(currentUser.getStype());
        if(loginProvider != null){
            return loginProvider.autoLogin(context);
        }
        return true;
    }
}
