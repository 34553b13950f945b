/*
 * Shows a web page in a WebView, taking the url and action-bar title from the launching intent's
 * extras and finishing when there are none. Ads load only when there is no stored user or
 * getChannelName() is false. loadPage handles every load: the first one, taps on the not-connected
 * text, and each link tapped inside the page, each sending custom headers and a user-agent string.
 * The loadFailed flag is reset at each load and set by onReceivedError, and onPageFinished uses it
 * to choose between showing the page and the not-connected text.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class WebviewPlusActivity extends BaseActivity  {

	private WebView webView;
	private TextView notConnectText;
	
	/**
	 * Holds the current address; it is replaced by each link the page navigates to, so a retry
	 * reloads the latest page.
	 */
	private String url = "";
	
	/*** The sign define if main url load failed */
	private boolean loadFailed = false;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_football_schedule);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras there is no url to load, so the activity closes, and return stops the
		// rest of onCreate.
		if (extras == null) {
			finish();
			return;
		}
		
		url = extras.getString("url");
		String title = extras.getString("title");
		getSupportActionBar().setTitle(title);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		
		// vip user
		ProgramInfo user = AppController.getInstance().getSettings();
		if (user != null && user.getChannelName()) {
			mAdView.setVisibility(View.GONE);
		} else {
			// Admob
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			mAdView.loadAd(adRequest);
		}
		
		initViews();
		setupWebWidget();
		bindRetry();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		notConnectText = (TextView)findViewById(R.id.text_not_connect);
		webView = (WebView)findViewById(R.id.web_content);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.txt_loading));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Shown before the first load starts; onPageStarted shows it again, and onPageFinished or
		// an offline load dismisses it.
		progressDialog.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebWidget() {
		webView.setWebViewClient(new WebviewPlusClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		
		loadPage(webView);
	}
	
	private void loadPage(WebView webView) {
		// While offline, the WebView is hidden and the not-connected text is shown instead;
		// bindRetry makes a tap on that text call loadPage again.
		if (!AppController.getInstance().isNetworkConnected()) {
			this.webView.setVisibility(View.GONE);
			notConnectText.setVisibility(View.VISIBLE);
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} else {
			// Cleared before each load so an error from an earlier page does not hide the new one.
			loadFailed = false;
			
			// load Version
			int versionCode = 2;
			try {
				PackageManager pManager = getPackageManager();
				PackageInfo info = pManager.getPackageInfo(getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// load device model
			String deviceName = AppController.getInstance().getDeviceModel();
			
			String useragent = AppUtils.decodeBase64("");
			
			webView.getSettings().setUserAgentString(useragent);
			
			Map<String, String> headers = new HashMap<String, String>();
			// Appending "" makes each header value a String; a null lookup result becomes the text
			// "null".
			headers.put("Package-Name", getPackageName());
			headers.put("Version-Code", versionCode + "");
			headers.put("Device-Name", deviceName + "");
			headers.put("Device-Id", AppController.getInstance().getAndroidId() + "");
			
			webView.loadUrl(url, headers);
			webView.requestFocus(View.FOCUS_DOWN);
		}
	}
	
	private void bindRetry() {
		notConnectText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadPage(webView);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// The dialog is dismissed before finishing so it does not outlive the activity's window.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		super.finish();
	}
	
	private class WebviewPlusClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Every in-page navigation is taken over: the new url is stored and reloaded through
			// loadPage with the same headers, and returning true stops the WebView from loading it
			// by itself.
			WebviewPlusActivity.this.url = url;
			loadPage(webview);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			progressDialog.dismiss();
			// onReceivedError sets loadFailed during the load, so when the page finishes the flag
			// decides which view stays visible.
			if (loadFailed) {
				WebviewPlusActivity.this.webView.setVisibility(View.GONE);
				WebviewPlusActivity.this.notConnectText.setVisibility(View.VISIBLE);
			} else {
				WebviewPlusActivity.this.webView.setVisibility(View.VISIBLE);
				WebviewPlusActivity.this.notConnectText.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			progressDialog.show();
		};
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadFailed = true;
			WebviewPlusActivity.this.webView.setVisibility(View.GONE);
			WebviewPlusActivity.this.notConnectText.setVisibility(View.VISIBLE);
		}
	}
}
