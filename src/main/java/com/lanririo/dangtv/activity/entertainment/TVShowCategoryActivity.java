/*
 * Shows a pull-to-refresh list of replay categories fetched from a server, and opens a screen for
 * the tapped category. onCreate reads a category URL, a list URL, a football flag and a title from
 * the Intent extras. It finishes when the extras or either URL are missing; otherwise it sets up
 * the ad, binds the views, starts loading and attaches listeners. loadData posts the package name
 * to the decoded category URL on a background task. onResult routes the response to the retry
 * text, the empty state or parseResponse, which fills the categories field that the click handlers
 * index by position.
 */
package com.lanririo.dangtv.activity.entertainment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ReplayCategoryAdapter;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.model.ReplayCategory;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.JsonModelParser;
import com.lanririo.dangtv.util.AppUtils;

import eu.erikw.PullToRefreshListView;
import eu.erikw.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVShowCategoryActivity extends BaseActivity {
	
	private PullToRefreshListView contentList;
	private ProgressBar progressBar;
	private TextView notConnectText;
	
	private ReplayCategoryAdapter adapter;
	/**
	 * Replaced as a whole by parseResponse on each successful load, and handed to the adapter, so
	 * row positions and indexes into this list line up.
	 */
	private ArrayList<ReplayCategory> categories = new ArrayList<ReplayCategory>();
	
	private String categoryUrl;
	/**
	 * Never requested here; it is forwarded unchanged in the extras of every item click so the
	 * next screen can fetch its own list.
	 */
	private String listUrl = "";
	/**
	 * Picks the destination on item click: true opens FootballVideoListActivity, false opens
	 * TVShowListActivity.
	 */
	private boolean footballVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		// read data from Intent
		Bundle extras = getIntent().getExtras();
		
		if(extras == null) {
			finish();
		} else {
			categoryUrl = extras.getString("url_category");
			listUrl = extras.getString("url_list");
			footballVideo = extras.getBoolean("football_video_type");
			String screenTitle = extras.getString("screen_title");
			
			// Appending an empty string turns a missing title into the text "null" rather than
			// passing null to setTitle.
			getSupportActionBar().setTitle(screenTitle+"");
			
			// Both URLs are required: categoryUrl drives this screen's request and listUrl is
			// passed to the next screen.
			if(categoryUrl == null || listUrl == null) {
				finish();
			} else {
				// Admob
				AdView adView = (AdView) findViewById(R.id.adView);
				
				ProgramInfo settings = AppController.getInstance().getSettings();
				// The ad is hidden only when settings exist and getChannelName() returns true;
				// with no settings the ad is requested.
				if(settings != null && settings.getChannelName()) {
					adView.setVisibility(View.GONE);
				} else {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
				
				// Must run before startLoading and setListeners, because it binds
				// notConnectText, progressBar and contentList, which both of those use.
				this.initViews();				
				
				// Load page content
				this.startLoading();
				this.setListeners();
			}
		}
	}
	
	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		notConnectText = (TextView)findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		contentList = (PullToRefreshListView)findViewById(R.id.list_content);
		
		int sdkVersion = AppController.getInstance().getSdkVersion();
		
		// Fast scroll is disabled when the checked version equals one of the three Honeycomb
		// codes, and enabled otherwise.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB ||
				sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 ||
				sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			contentList.setFastScrollEnabled(false);
		} else {
			contentList.setFastScrollEnabled(true);
		}
		
		// Labels the pull-to-refresh header shows in its last-update, pull, release and refreshing
		// states.
		contentList.setShowLastUpdatedText(true);
		contentList.setTextLastUpdate(getString(R.string.txt_last_update));
		contentList.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		contentList.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		contentList.setTextRefreshing(getString(R.string.txt_refreshing));
	}
	
	private void startLoading() {
		// The progress bar appears only on this first load; the retry tap and pull-to-refresh call
		// loadData directly and rely on the list header instead.
		progressBar.setVisibility(View.VISIBLE);
		notConnectText.setVisibility(View.GONE);
		
		loadData();
	}
	
	@SuppressLint("NewApi")
	private void loadData() {
		// Offline, no task starts, so only the dialog is shown and the refresh header is left as
		// it is.
		if(!AppController.getInstance().isNetworkConnected()) {
			showErrorDialog(getString(R.string.txt_check_error_network), true);
		} else {
			ForegroundAsyncTask<Void, String[]> task = new ForegroundAsyncTask<Void, String[]>(false, this) {
				
				@Override
				protected String[] runInBackground(Void... params) throws Exception {
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("package_name", getPackageName()));
					
					// The extra holds the URL Base64-encoded; it is decoded just before the
					// request.
					String urlDecode = AppUtils.decodeBase64(categoryUrl);
					
					FormHttpClient client = new FormHttpClient(TVShowCategoryActivity.this);
					// onResult reads the returned array as a status at index 0, such as
					// "connect_fail", and the response body at index 1.
					return client.makeHttpRequest(urlDecode, "POST", postParameters);
				}
				
				@Override
				protected void onResult(String[] result) {
					// Stops the refresh header for every result, whether the load came from a pull
					// or from startLoading, before any branch runs.
					contentList.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					
					// On connection failure the retry text appears; setListeners makes tapping it
					// call loadData again.
					if(result[0] == "connect_fail") {
						notConnectText.setText(R.string.txt_not_connect_tryagain);
						notConnectText.setVisibility(View.VISIBLE);
					} else {
						// A body that is null, blank, the word null or an empty JSON array,
						// ignoring case and surrounding whitespace, counts as no data. Example: "
						// [] " trims to "[]" and shows the empty state.
						if (result[1] == null || result[1].trim().equalsIgnoreCase("null") ||
								result[1].trim().equalsIgnoreCase("[]") || result[1].trim().length() == 0) {
							showEmptyState();
						} else {
							parseResponse(result[1]);
						}
					}
				}
			};
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
			// executor is chosen to let this request run alongside other tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}
	
	/**
	 * Expects an object with "error_code", "message" and "data". Only error_code 1 counts as
	 * success; any other value shows "message" in a dialog. Malformed JSON, or a missing field,
	 * shows the empty state.
	 */
	private void parseResponse(String jsonStr) {
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			
			int errorCode = jObj.getInt("error_code");
			
			if (errorCode != 1) {
				showErrorDialog(jObj.getString("message"), true);
			} else {
				JSONArray data = jObj.getJSONArray("data");
				// Replaces the field instead of adding to it, so a refresh shows only the latest
				// categories; showList also handles a null or empty result.
				categories = JsonModelParser.parseReplayCategories(data);
				
				showList();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			showEmptyState();
		} catch (Exception ex) {
			// Any other exception is only logged and the views stay as they were.
			ex.printStackTrace();
		}
	}
	
	private void showList() {
		if (categories == null || categories.size() == 0) {
			showEmptyState();
		} else {
			notConnectText.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			
			// A new adapter is built on each load around the current list; the alpha wrapper is
			// given the list view so it can fade rows in.
			adapter = new ReplayCategoryAdapter(this, categories);
			
			AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
			animAdapter.setAbsListView(contentList);
			
			contentList.setAdapter(animAdapter);
		}
	}
	
	private void showEmptyState() {
		// Clears any drawables around the text so the empty message stands alone; this TextView
		// also carries the retry listener, so tapping the empty message reloads too.
		notConnectText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		notConnectText.setText(getString(R.string.txt_empty_data));
		notConnectText.setVisibility(View.VISIBLE);
		contentList.setVisibility(View.GONE);
	}
	
	private void setListeners() {
		notConnectText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
		contentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check keeps a position past the end of the list from being used as an
				// index.
				if (categories != null && categories.size() > position) {
					ReplayCategory category = categories.get(position);
					
					// move screen
					Bundle extras = new Bundle();
					extras.putString("url_list", listUrl);
					// Stored under tvshow_category_key, the key TVShowListActivity reads together
					// with url_list.
					extras.putParcelable("tvshow_category_key", category);

					if(footballVideo) {
						openActivity(TVShowCategoryActivity.this, FootballVideoListActivity.class, extras);
					} else {
						openActivity(TVShowCategoryActivity.this, TVShowListActivity.class, extras);
					}
				}
			}
		});
		
		contentList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (categories != null && categories.size() > position) {
					ReplayCategory category = categories.get(position);
					// The dialog opens only when a non-empty description exists; returning true
					// consumes the long press either way, so no item click follows.
					if (category.getDescription() != null && !category.getDescription().equals("")) {
						showInfoDialog(category.getName(), category.getDescription());
					}
				}
				return true;
			}
		});
		
		contentList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline, a pull only stops the header animation, with no dialog, whereas the
				// retry tap goes through loadData and shows one.
				if (!AppController.getInstance().isNetworkConnected()) {
					contentList.onRefreshComplete();
				} else {
					loadData();
				}
			}
		});    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The Up button closes this screen; the event is still passed to the superclass
			// afterwards.
			case android.R.id.home:
				// Home button in Action Bar is selected, finish the activity
				this.finish();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
