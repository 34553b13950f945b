/*
 * Shows a schedule web page whose Base64 URL comes from the "tvschedule" preference. Each load
 * sends extra device and app headers. Links tapped inside the page are routed back through the
 * same load method, so every navigation carries those headers. A progress dialog covers each page
 * load. Either the web view or an error text is visible: the error text appears when the device is
 * offline or a load error occurs, and tapping it retries the last URL.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public class TvScheduleActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Replaced with each tapped link, so a retry reloads the page the user last opened.
	 */
	private String scheduleUrl = "";
	private TextView errorText;
	/**
	 * onReceivedError sets this, each new load clears it, and onPageFinished reads it to choose
	 * which view to show.
	 */
	private boolean hasError = false;
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_football_schedule);

		AdView adView = (AdView) findViewById(R.id.adView);
		ProgramInfo settingsInfor = AppController.getInstance()
				.getSettings();
		// Ads are hidden only when settings exist and their flag is true; otherwise an ad request
		// is made.
		if (settingsInfor != null && settingsInfor.getChannelName()) {
			adView.setVisibility(View.GONE);
		} else {
			adView.loadAd(new AdRequest.Builder().build());
		}

		initViews();
		
		setupWebWidget();
		
		setupRetry();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		errorText = (TextView)findViewById(R.id.text_not_connect);
		webView = (WebView)findViewById(R.id.web_content);

		// Shown before the first load. Back can dismiss it, but a touch outside it cannot.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.txt_loading));
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebWidget() {
		webView.setWebViewClient(new ScheduleWebViewClient());
		
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		
		SharedPreferences preferences = getSharedPreferences(
				"prefs_setting", Context.MODE_PRIVATE);
		// An empty default is used when the preference was never saved.
		scheduleUrl = preferences.getString(
				"tvschedule", "");
		scheduleUrl = AppUtils.decodeBase64(scheduleUrl);
		
		loadSchedule(webView);
	}

	private void loadSchedule(WebView view) {
		// When offline, no request is made: the error text replaces the page and the progress
		// dialog is closed.
		if (!AppController.getInstance().isNetworkConnected()) {
			webView.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} else {
			hasError = false;
			
			int versionCode;
			try {
				versionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the package lookup fails, the version header falls back to 2.
				versionCode = 2;
			}
			String deviceName = AppController.getInstance().getDeviceModel();
			// The user agent is set again before every load, including loads started from tapped
			// links.
			view.getSettings()
			.setUserAgentString(
					AppUtils.decodeBase64(""));
			// For example, versionCode 12 is sent as the header "Version-Code: 12".
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Package-Name", getPackageName());
			extraHeaders.put("Version-Code",
					new StringBuilder().append(versionCode).toString());
			extraHeaders.put("Device-Name", new StringBuilder()
					.append(deviceName).toString());
			extraHeaders.put("Device-Id", new StringBuilder()
					.append(AppController.getInstance().getAndroidId())
					.toString());
			view.loadUrl(scheduleUrl, extraHeaders);
			view.requestFocus(View.FOCUS_DOWN);
		}
	}

	private void setupRetry() {
		errorText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadSchedule(webView);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void finish() {
		// The progress dialog is closed before the activity finishes.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		super.finish();
	}
	
	private class ScheduleWebViewClient extends WebViewClient {
		/**
		 * Returning true stops the WebView's own navigation. The page is reloaded through
		 * loadSchedule instead, which adds the headers and records the URL for retries.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			scheduleUrl = url;
			loadSchedule(view);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The error flag set during this load decides whether the page or the error text ends
			// up visible.
			loadingDialog.dismiss();

			if (hasError) {
				webView.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
			} else {
				webView.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown again for every page start, including reloads triggered by tapped links.
			loadingDialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Setting the flag keeps the error text visible after onPageFinished runs for the
			// failed page.
			hasError = true;
			webView.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		}
	}
}
