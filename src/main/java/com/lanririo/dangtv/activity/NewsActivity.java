/*
 * Shows a pull-to-refresh list of news items fetched by POSTing the app's package name to a web
 * service, and opens a detail screen when an item is tapped. onCreate hides or loads the banner
 * ad, sets up the views, starts the first fetch and then attaches listeners. fetchNews sends the
 * request through ForegroundAsyncTask and, in onResult, parses the JSON array into newsItems,
 * which both showNews and the item click handler read. Every failure path ends with a message on
 * errorText, and tapping that message or pulling the list starts another fetch.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ItemNewsAdapter;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.model.ItemNews;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.JsonModelParser;
import com.lanririo.dangtv.util.AppUtils;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class NewsActivity extends BaseActivity {

	/**
	 * Current news list, replaced as a whole on each response and indexed by tap position in the
	 * item click handler.
	 */
	private ArrayList<ItemNews> newsItems = new ArrayList<ItemNews>();

	private ItemNewsAdapter adapter;
	private PullToRefreshListView listView;
	private ProgressBar progressBar;
	private TextView errorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) findViewById(R.id.adView);
		ProgramInfo settings = AppController.getInstance().getSettings();
		// Ads are hidden only when settings exist and getChannelName returns true; when settings
		// are null, an ad is loaded.
		boolean closeAd = settings != null && settings.getChannelName();
		if (closeAd) {
			adView.setVisibility(View.GONE);
		} else {
			adView.loadAd(new AdRequest.Builder().build());
		}
		// initViews must run before startLoading, because the loading path uses progressBar,
		// errorText and listView, which initViews looks up.
		initViews();
		startLoading();
		setListeners();
	}

	/**
	 * Set up the action bar and look up the views
	 */
	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		errorText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (PullToRefreshListView) findViewById(R.id.list_content);
		// Fast scroll stays off on API levels 11 to 13
		int sdkVersion = AppController.getInstance().getSdkVersion();
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB
				&& sdkVersion != Build.VERSION_CODES.HONEYCOMB_MR1
				&& sdkVersion != Build.VERSION_CODES.HONEYCOMB_MR2)
			listView.setFastScrollEnabled(true);
		else
			listView.setFastScrollEnabled(false);
		listView.setShowLastUpdatedText(true);

		listView.setTextLastUpdate(getString(R.string.txt_last_update));
		listView.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		listView.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		listView.setTextRefreshing(getString(R.string.txt_refreshing));

	}

	/**
	 * Show the progress bar and load news from webservice
	 */
	private void startLoading() {
		// Only the first load shows the spinner; a retry from the error text or a pull refresh
		// calls fetchNews directly.
		progressBar.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
		fetchNews();
	}

	/**
	 * Load news from webservice
	 */
	@SuppressLint("NewApi")
	private void fetchNews() {
		// Offline: no task is started, and any pull-to-refresh indicator is closed so it doesn't
		// keep spinning.
		if (AppController.getInstance().isNetworkConnected() == false) {
			progressBar.setVisibility(View.GONE);
			errorText.setText(R.string.txt_unavailable_network);
			errorText.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
			return;
		}
		// The task's result is a String array: element 0 carries a status marker and element 1 the
		// response body.
		ForegroundAsyncTask<Void, String[]> task = new ForegroundAsyncTask<Void, String[]>(false, NewsActivity.this) {

			@Override
			protected String[] runInBackground(Void... params) throws Exception {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("package_name", getPackageName()));
				String url = AppUtils.decodeBase64("");
				return new FormHttpClient(NewsActivity.this).makeHttpRequest(url, "POST", postParams);
			}

			@Override
			protected void onResult(String[] result) {
				// The refresh indicator and spinner are cleared before branching, so they stop on
				// every outcome.
				listView.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				if (result[0] == "connect_fail") {
					errorText.setText(R.string.txt_not_connect_tryagain);
					errorText.setVisibility(View.VISIBLE);
				} else {
					// The body counts as empty when it is null, blank after trimming, or the text
					// null or [] in any case; e.g. " NULL " or "[]" goes straight to the empty
					// state without parsing.
					if (result[1] != null && !result[1].trim().equalsIgnoreCase("null")
							&& !result[1].trim().equalsIgnoreCase("[]") && result[1].trim().length() != 0) {
						// handle result
						newsItems = new ArrayList<ItemNews>();
						// A JSON error or any other exception during parsing or display ends in
						// the empty state.
						try {
							JSONArray jsonArray = new JSONArray(result[1]);
							// If parseNews throws, newsItems keeps the empty list created just
							// above, so taps on rows still on screen find nothing.
							newsItems = JsonModelParser.parseNews(jsonArray);
							showNews();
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
		// From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread pool
		// executor is used to let this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Show new list into listview with animation
	 */
	private void showNews() {
		// A null or empty parse result is shown as the empty message rather than as an empty list.
		if (newsItems == null || newsItems.size() == 0) {
			showEmptyState();
		} else {
			errorText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// Each successful load builds a new adapter and animation wrapper rather than updating
			// the existing adapter.
			adapter = new ItemNewsAdapter(NewsActivity.this, newsItems);
			// In order to show animations, wrap it in an
			// AnimationAdapter
			AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
			animAdapter.setAbsListView(listView);
			listView.setAdapter(animAdapter);
		}
	}

	/**
	 * Show content empty
	 */
	private void showEmptyState() {
		// Drawables are cleared so only the empty-data text shows; the list comes back into view
		// only through showNews.
		errorText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		errorText.setText(getString(R.string.txt_empty_data));
		errorText.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Listeners for elements
	 */
	private void setListeners() {
		// The message stays visible while the retry runs, because fetchNews doesn't hide it; only
		// showNews does.
		errorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchNews();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check ignores a position outside newsItems, e.g. after a failed refresh
				// has emptied the list.
				if (newsItems != null && newsItems.size() > position) {
					ItemNews item = newsItems.get(position);
					Bundle bundle = new Bundle();
					// The item is passed as a Parcelable under news_key, the key
					// NewsDetailActivity reads back.
					bundle.putParcelable("news_key", item);
					openActivity(NewsActivity.this, NewsDetailActivity.class, bundle);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline, a pull only closes the indicator and leaves the list and messages as
				// they are, unlike fetchNews' offline path, which also shows the network message.
				if (AppController.getInstance().isNetworkConnected() == false) {
					listView.onRefreshComplete();
				} else {
					fetchNews();
				}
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
			// Home closes this screen; the call still reaches the superclass handler.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
