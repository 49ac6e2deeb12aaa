/*
 * Wraps Facebook login for the SocialNetwork base class. login() and login(callback) register a
 * result callback on a shared CallbackManager. Each then either reports the user id of the current
 * unexpired access token at once, or starts the SDK's read-permission login on mContext, which the
 * casts require to be an Activity. The SDK's result reaches that callback only when the host
 * passes its activity result to onActivityResult, which needs a callback manager made by an
 * earlier login call. Outcomes go to a listener and are shown as a toast on the UI thread.
 * isLoggedIn, logout and getFBUserNickName read or clear the SDK's current token and profile.
 */
package com.common.android.social_network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FaceBookNetwork extends SocialNetwork {

	public String TAG = "FaceBookNetwork";
	
	// 登陆触发回调
	private CallbackManager callbackManager = null;
	
	public FaceBookNetwork(Context context) {
		super(context);
		// The initializer value is replaced by the runtime class name, so a subclass logs under
		// its own name.
		TAG = getClass().getName();
		
		// Initializes the SDK before any login or token query this object makes.
		FacebookSdk.fullyInitialize();
	}
	
	// 主动触发登陆
	@Override
	public void login()
	{	
		// The callback manager is made once per instance; each login call registers its own
		// callback on it, replacing the one an earlier call registered.
		if (callbackManager == null)
		{
			callbackManager = CallbackManager.Factory.create();
		}
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				loginResult.getAccessToken().getApplicationId();
				if(null != networkLoginListener)
				{
					// Reports the user id of the new token; networkLoginListener is optional and
					// is skipped when null.
					networkLoginListener.loginSucess(loginResult.getAccessToken().getUserId());
				}
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContext, "FB Login Successful!", Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onCancel() {
				Log.e(TAG, "登录取消");
				if(null != networkLoginListener)
				{
					networkLoginListener.loginFailed();
				}
				((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, "FB Login Failed!", Toast.LENGTH_LONG).show());
			}

			@Override
			public void onError(FacebookException e) {
				Log.e(TAG, "登录错误" + e.toString());
				if(null != networkLoginListener)
				{
					networkLoginListener.loginFailed();
				}
				((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, "FB Login Failed!", Toast.LENGTH_LONG).show());
			}
		});
		
		// A token that exists and has not expired counts as logged in, so the listener gets its
		// user id at once and no login screen opens; the callback registered above stays in place
		// for a later SDK result.
		AccessToken tmpAccess = AccessToken.getCurrentAccessToken();
		boolean isLogin = tmpAccess != null && !tmpAccess.isExpired();
		
		if (isLogin)
		{
			if(null != networkLoginListener)
				networkLoginListener.loginSucess(tmpAccess.getUserId());
		}
		else
		{
			// Asks for email and public_profile read permissions; the outcome arrives only through
			// onActivityResult and the callback registered above.
			LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("email", "public_profile"));
		}
		
		
	}
	
	// 主动触发登陆
	@Override
	public void login(final INetworkLogin loginCallBack)
	{	
		// A null callback falls back to login(), which reports to networkLoginListener instead.
		if(loginCallBack == null)
		{
			login();
		}
		else
		{
			// Registered on every call, so results reach this loginCallBack even after login().
			if (callbackManager == null)
			{
				callbackManager = CallbackManager.Factory.create();
			}
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					loginCallBack.loginSucess(loginResult.getAccessToken().getUserId());
					((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, "FB Login Successful!", Toast.LENGTH_LONG).show());
				}

				@Override
				public void onCancel() {
					loginCallBack.loginFailed();
					((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, "FB Login Failed!", Toast.LENGTH_LONG).show());
				}

				@Override
				public void onError(FacebookException e) {
					Log.e(TAG, "登录错误");
					loginCallBack.loginFailed();
					((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, "FB Login Failed!", Toast.LENGTH_LONG).show());
				}
			});
			
			AccessToken tmpAccess = AccessToken.getCurrentAccessToken();
			boolean isLogin = tmpAccess != null && !tmpAccess.isExpired();
			
			if (isLogin)
			{
				loginCallBack.loginSucess(tmpAccess.getUserId());
			}
			else
			{
				// Unlike login(), this asks only for public_profile.
				LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("public_profile"));
			}
		}

	}
	
	// 是否登陆
	public boolean isLoggedIn()
	{
		AccessToken tmpAccess = AccessToken.getCurrentAccessToken();
		return tmpAccess != null && !tmpAccess.isExpired();
	}
	
	public void logout()
	{
		LoginManager.getInstance().logOut();
	}
	
	// 分享图片
	@Override
	public void shareWithImage(String imagePath)
	{
		
	}
	
	// 分享URL	- 内容链接
	@Override
	public void share(String title, String content, String urlAddr, String imgUrl)
	{
		
	}
	
	// 活动回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// An activity result that arrives before any login call has no callback manager and is
		// dropped.
		if (callbackManager != null)
		{
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public String getFBUserNickName()
	{
		Profile fProfile = Profile.getCurrentProfile();
		 if(fProfile != null)
		 {
			 return fProfile.getName();
		 }
		 else{
			 // Returns an empty string, not null, when the SDK holds no current profile.
			 return "";
		 }
	}
}
