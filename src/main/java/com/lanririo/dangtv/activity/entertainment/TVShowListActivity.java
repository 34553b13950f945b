/*
 * Lists the replays of one category, which arrives from the previous screen, in a pull-to-refresh
 * list and opens a player for the tapped replay. onCreate reads the category Parcelable and the
 * Base64-encoded list URL from the Intent extras, and finishes if either is missing. Otherwise it
 * sets up the ad, binds the views and title, loads, and attaches listeners. loadData posts the
 * package name and category id to the decoded URL in a background task. onResult hands a non-empty
 * body to parseResponse, which replaces the replays field that the item click handler indexes by
 * position.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ReplayAdapter;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.model.Replay;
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

public class TVShowListActivity extends BaseActivity{
	
	private PullToRefreshListView contentList;
	private ProgressBar progressBar;
	private TextView notConnectText;
	
	/**
	 * Set from the tvshow_category_key extra; it supplies the screen title and the category_id
	 * sent with each request.
	 */
	private ReplayCategory category;
	private String listUrl = "";
	
	private ReplayAdapter adapter;
	private ArrayList<Replay> replays = new ArrayList<Replay>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		// read data from Intent
		Bundle extras = getIntent().getExtras();
		// These keys match the ones written by TVShowCategoryActivity's item click.
		category = extras.getParcelable("tvshow_category_key");
		listUrl = extras.getString("url_list");
		
		if(category == null || listUrl == null) {
			finish();
		} else {
			// Admob
			AdView adView = (AdView) findViewById(R.id.adView);
			
			ProgramInfo settings = AppController.getInstance().getSettings();
			// Ads are suppressed only when settings exist and getChannelName() returns true.
			if(settings != null && settings.getChannelName()) {
				adView.setVisibility(View.GONE);
			} else {
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
			
			// Must run before startLoading and setListeners, which use the views it binds. It
			// also reads category for the title, which is non-null past the check above.
			this.initViews();
			
			// Load page content
			this.startLoading();
			this.setListeners();
		}
	}
	
	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(category.getName());
		
		notConnectText = (TextView)findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		contentList = (PullToRefreshListView)findViewById(R.id.list_content);
		
		int sdkVersion = AppController.getInstance().getSdkVersion();
		
		// Fast scroll is off when the checked version matches a Honeycomb code, and on otherwise.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB ||
				sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 ||
				sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			contentList.setFastScrollEnabled(false);
		} else {
			contentList.setFastScrollEnabled(true);
		}
		
		contentList.setShowLastUpdatedText(true);
		contentList.setTextLastUpdate(getString(R.string.txt_last_update));
		contentList.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		contentList.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		contentList.setTextRefreshing(getString(R.string.txt_refreshing));
	}
	
	private void startLoading() {
		// Only the first load shows the progress bar; refresh and retry go straight to loadData.
		progressBar.setVisibility(View.VISIBLE);
		notConnectText.setVisibility(View.GONE);
		
		loadData();
	}
	
	@SuppressLint("NewApi")
	private void loadData() {
		if(!AppController.getInstance().isNetworkConnected()) {
			showErrorDialog(getString(R.string.txt_check_error_network), true);
		} else {
			ForegroundAsyncTask<Void, String[]> task = new ForegroundAsyncTask<Void, String[]>(false, this) {
				
				@Override
				protected String[] runInBackground(Void... params) throws Exception {
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("package_name", getPackageName()));
					// The id is turned into text by concatenation; it is the only parameter beyond
					// those sent for the category request.
					postParameters.add(new BasicNameValuePair("category_id", category.getId()+""));

					// The URL comes Base64-encoded in the extras and is decoded here, on the
					// background thread.
					String urlDecode = AppUtils.decodeBase64(listUrl);
					
					FormHttpClient client = new FormHttpClient(TVShowListActivity.this);
					return client.makeHttpRequest(urlDecode, "POST", postParameters);
				}
				
				@Override
				protected void onResult(String[] result) {
					// Ends the header animation for every result, so a pull-to-refresh never stays
					// spinning after a response.
					contentList.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					
					// A connection failure shows the retry text, which reloads when tapped.
					if(result[0] == "connect_fail") {
						notConnectText.setText(R.string.txt_not_connect_tryagain);
						notConnectText.setVisibility(View.VISIBLE);
					} else {
						// Null, empty, whitespace-only, "null" and "[]" bodies all count as no
						// replays. Example: "  NULL " trims to "NULL", which matches "null"
						// ignoring case.
						if (result[1] == null || result[1].trim().equalsIgnoreCase("null") ||
								result[1].trim().equalsIgnoreCase("[]") || result[1].trim().length() == 0) {
							showEmptyState();
						} else {
							parseResponse(result[1]);
						}
					}
				}
			};
			// The thread pool executor lets this request run in parallel from Honeycomb on, where
			// plain execute is serial.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}
	
	/**
	 * The response has the same shape as the category request: error_code 1 means success and
	 * "data" holds the array, while other codes show "message". Here a JSONException is only
	 * logged, so malformed JSON leaves the progress bar hidden and the list unchanged.
	 */
	private void parseResponse(String jsonStr) {
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			
			int errorCode = jObj.getInt("error_code");
			
			if (errorCode != 1) {
				showErrorDialog(jObj.getString("message"), true);
			} else {
				JSONArray data = jObj.getJSONArray("data");
				// Replaces the list on each successful load, so a refresh never duplicates rows.
				replays = JsonModelParser.parseReplays(data);
				
				showList();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void showList() {
		if (replays == null || replays.size() == 0) {
			showEmptyState();
		} else {
			notConnectText.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			
			// A new adapter wraps the freshly parsed list, with the alpha wrapper bound to the
			// list view to fade rows in.
			adapter = new ReplayAdapter(this, replays);
			
			AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
			animAdapter.setAbsListView(contentList);
			
			contentList.setAdapter(animAdapter);
		}
	}
	
	private void showEmptyState() {
		// Drops any drawables so only the empty message shows; tapping it reloads through the
		// retry listener.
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
				if (replays != null && replays.size() > position) {
					Replay replay = replays.get(position);
					
					// A replay whose link is null or blank is not opened, and a short toast
					// appears instead. Example: a link of "  " trims to "" and gives the toast.
					if (replay.getLink() == null || replay.getLink().trim().equalsIgnoreCase("")) {
						Toast.makeText(TVShowListActivity.this, getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
					} else {
						Bundle extras = new Bundle();
						// Replays opened from this list are sent with type 1 together with the
						// replay Parcelable.
						extras.putInt("type", 1);
						extras.putParcelable("replay", replay);
						
						openActivity(TVShowListActivity.this, PlayerEntertainmentActivity.class, extras);
					}
				}
			}
		});
		
		contentList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline, a pull just stops the header animation, without the error dialog that
				// loadData would show.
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
			// The Up button finishes the activity, and the event still reaches the superclass.
			case android.R.id.home:
				// Home button in Action Bar is selected, finish the activity
				this.finish();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
