package com.garlavel.libmediation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PrivacyActivy extends Activity 
{
	private static final String TAG = "PrivacyActivy";
	private WebView mWebView;
	private Dialog mProgressDialog;
	

	private ProgressBar title_progress;
	/**
	 * Builds, but does not show, a title-less dialog whose load_text view carries the message;
	 * onPageStarted shows it and onPageFinished dismisses it.
	 */
	private Dialog createProgressDialog(Context context, String message) {

		Dialog customProgressDialog = new Dialog(context, R.style.CustomDialogStyle);

		customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = View.inflate(context, R.layout.privacy_progressbar, null);
		TextView tv_loading_text = layout.findViewById(R.id.load_text);
		tv_loading_text.setText(message);
		customProgressDialog.setContentView(layout);

		return customProgressDialog;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_website);

		mWebView = findViewById(R.id.id_webview);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		title_progress = findViewById(R.id.load);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		String url = getIntent().getStringExtra("url");		

		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new VedioWebViewClient());

		// Created here because onPageStarted and onKeyDown call mProgressDialog without a null
		// check.
		mProgressDialog = createProgressDialog(PrivacyActivy.this, "waiting");	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is always consumed; the dialog is dismissed before finish so it is not left showing
		// over a closing activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) 
		{
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				mProgressDialog.dismiss();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}


	private class VedioWebViewClient extends WebViewClient 
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{

			// Returning true means the client took the URL itself, either by reloading it in this
			// view or by passing it on; a null URL returns false and falls back to the WebView's
			// own handling.
			if(url != null) 
			{
				if (url.startsWith("market://")) 
				{
					Context context = view.getContext();
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No store app on this device: the page stays as it is.
					}
				}
				else
				{
					view.loadUrl(url);
				}

				return true;
			}	

			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			if(!isFinishing()){
				mProgressDialog.show();
				if (title_progress != null) title_progress.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (title_progress != null) title_progress.setVisibility(View.GONE);

		}
	}


}
