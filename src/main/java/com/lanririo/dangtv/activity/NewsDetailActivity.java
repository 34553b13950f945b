/*
 * Shows one news article: it takes the ItemNews passed under news_key, POSTs its id with the app's
 * package name to a web service, and renders the returned HTML content and date. onCreate sets up
 * the ad, views, WebView and listeners only when the item is present, and the WebView setup also
 * starts the first fetch. The response's content and date_time are written back into newsItem, and
 * showContent reads them from there. Failures show a message on errorText, and tapping it repeats
 * the request.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.model.ItemNews;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {

	/**
	 * Item from the list screen; its id goes into the request, and its content and date are filled
	 * from the response.
	 */
	private ItemNews newsItem;

	private WebView webView;
	private ProgressBar progressBar;
	private TextView dateText, errorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		newsItem = getIntent().getExtras().getParcelable("news_key");

		// When news_key yields null, only a toast is shown, and no views, ad or listeners are set
		// up.
		if (newsItem == null) {
			Toast.makeText(this, R.string.txt_msg_error_occurred, Toast.LENGTH_SHORT).show();
		} else {
			// Look up the AdView as a resource and load a request.
			AdView adView = (AdView) findViewById(R.id.adView);
			ProgramInfo settings = AppController.getInstance().getSettings();
			boolean closeAd = settings != null && settings.getChannelName();
			if (closeAd) {
				adView.setVisibility(View.GONE);
			} else {
				adView.loadAd(new AdRequest.Builder().build());
			}
			initViews();
			setupWebWidget();
			setListeners();
		}
	}

	/**
	 * Set up the action bar and look up the views
	 */
	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The article title fills the action bar before the body has loaded.
		getSupportActionBar().setTitle(newsItem.getTitle());
		errorText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = ((WebView) findViewById(R.id.web_content));
		dateText = ((TextView) findViewById(R.id.text_date));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebWidget() {
		webView.setWebViewClient(new ContentWebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		// JavaScript is on so scripts inside the article HTML can run.
		settings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		// Load content
		fetchDetail();
	}

	@SuppressLint("NewApi")
	private void fetchDetail() {
		// showEmptyState sets its own empty-data text, so the network message must be set after it
		// to be the one shown.
		if (AppController.getInstance().isNetworkConnected() == false) {
			showEmptyState();
			errorText.setText(getString(R.string.txt_unavailable_network));
			return;
		}
		ForegroundAsyncTask<Void, String[]> task = new ForegroundAsyncTask<Void, String[]>(false, NewsDetailActivity.this) {

			@Override
			protected String[] runInBackground(Void... params) throws Exception {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("package_name", getPackageName()));
				// The id is turned into text by string concatenation.
				postParams.add(new BasicNameValuePair("id", newsItem.getId() + ""));
				String url = AppUtils.decodeBase64("");
				return new FormHttpClient(NewsDetailActivity.this).makeHttpRequest(url, "POST", postParams);
			}

			@Override
			protected void onResult(String[] result) {
				// Only the spinner needs clearing here, since this screen has no pull-to-refresh.
				progressBar.setVisibility(View.GONE);
				if (result[0] == "connect_fail") {
					errorText.setText(R.string.txt_not_connect_tryagain);
					errorText.setVisibility(View.VISIBLE);
				} else {
					// Unlike the list screen, [] isn't rejected here; it reaches the JSONObject
					// constructor, which throws, and ends in the empty state.
					if (result[1] != null && !result[1].trim().equalsIgnoreCase("null")
							&& result[1].trim().length() != 0) {
						try {
							JSONObject jsonObject = new JSONObject(result[1]);
							// getString throws if content or date_time is missing; both are read
							// before either is written, so newsItem is never half updated.
							String content = jsonObject.getString("content");
							String datetime = jsonObject.getString("date_time");
							newsItem.setContent(content);
							newsItem.setDateTime(datetime);
							showContent();
						} catch (JSONException e) {
							e.printStackTrace();
							showEmptyState();
						} catch (Exception e) {
							e.printStackTrace();
							showEmptyState();
						}
					} else {
						showEmptyState();
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Show detail content
	 */
	private void showContent() {
		dateText.setText(newsItem.getDateTime());
		dateText.setVisibility(View.VISIBLE);
		// The style block justifies the text and scales images to at most the page width while
		// keeping their aspect ratio.
		String htmlData = "<style>*{text-align: justify; text-justify: inter-word;} img{display: inline;height: auto;max-width: 100%;}</style>"
				+ newsItem.getContent();
		// With no base URL, the HTML string is loaded directly as UTF-8 text/html.
		webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
		errorText.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Show content empty
	 */
	private void showEmptyState() {
		// Also used by the offline path, which overwrites the text afterwards with the network
		// message.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorText.setText(getString(R.string.txt_empty_data));
		errorText.setVisibility(View.VISIBLE);
	}

	/**
	 * Listeners for elements
	 */
	private void setListeners() {
		// Tapping the message retries, but the spinner stays hidden, since showEmptyState hid it
		// and fetchDetail doesn't show it again.
		errorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchDetail();
			}
		});
	}

	/**
	 * Handle the action bar home button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Content webview client
	 */
	private class ContentWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	}
}
