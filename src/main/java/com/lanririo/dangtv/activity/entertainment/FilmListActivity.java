/*
 * Lists films fetched from the server and lets the user filter them by category, load more pages
 * by scrolling, pull to refresh, and search by keyword. On startup fetchHomeData asks for the
 * category list and the first page in one response. The categories feed a popup selector, with an
 * "all" entry of id -1 put first. Category changes and later pages go through fetchFilmPage, which
 * posts startIndex and the selected category id. A page at offset 0 replaces films, and any later
 * page is appended to it. The scroll listener and the task callbacks share the films, startIndex,
 * selectedCategory, loading and lastPage fields.
 */
package com.lanririo.dangtv.activity.entertainment;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.FilmAdapter;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.model.Film;
import com.lanririo.dangtv.model.ReplayDate;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.JsonModelParser;
import com.lanririo.dangtv.util.FilmSearchPopup;
import com.lanririo.dangtv.util.ReplayDatePopup;
import com.lanririo.dangtv.util.AppUtils;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FilmListActivity extends BaseActivity
{	
	private TextView emptyText;
	private ProgressBar progressBar;
	private PullToRefreshListView listView;
	private FilmAdapter filmAdapter;
	private SearchView searchView;
	
	private FilmSearchPopup searchResultPopup;
	
	private ArrayList<Film> films = new ArrayList<Film>();
	private ReplayDate selectedCategory = null;
	
	private int startIndex = 0;
	
	private boolean loading = false;
	private boolean lastPage = false;
	private boolean canSearch = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		
		ProgramInfo programInfo = AppController.getInstance().getSettings();
		// When the boolean returned by getChannelName is true, the banner is hidden and no ad
		// request is made.
		if(programInfo != null && programInfo.getChannelName())
			adView.setVisibility(View.GONE);
		else{
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		
		// initViews must run first because startLoading changes progressBar and emptyText. The
		// listeners are attached after the first request has already started.
		initViews();
		startLoading();
		setupListeners();
	}
	
	private void initViews(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		emptyText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (PullToRefreshListView) findViewById(R.id.list_content);
		
		// Fast scroll stays off on API levels 11 to 13
		int sdkVersion = AppController.getInstance().getSdkVersion();
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || 
				sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 ||sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(false);
		}
		else{
			listView.setFastScrollEnabled(true);
		}
		
		listView.setShowLastUpdatedText(true);
		listView.setTextLastUpdate(getString(R.string.txt_last_update));
		listView.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		listView.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		listView.setTextRefreshing(getString(R.string.txt_refreshing));
	}
	
	private void startLoading(){
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		
		fetchHomeData();
	}
	
	@SuppressLint("NewApi")
	private void fetchHomeData(){
		// No request is made without a network. This home load passes true to showErrorDialog,
		// while page and search failures pass false.
		if(!AppController.getInstance().isNetworkConnected()){
			showErrorDialog(getString(R.string.txt_check_error_network), true);
		}
		else{
			ForegroundAsyncTask<Void, String[]> getHomeAsyncTask = new ForegroundAsyncTask<Void, String[]>(false,
					this) {

				@Override
				protected String[] runInBackground(Void... params) throws Exception
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Only the package name is sent. The single response carries both
					// film_category and film_list_data.
					nameValuePairs.add(new BasicNameValuePair("package_name", FilmListActivity.this.getPackageName()));

					String url = AppUtils.decodeBase64("");
					return new FormHttpClient(FilmListActivity.this).makeHttpRequest(url, "POST",
							nameValuePairs);
				}

				@Override
				protected void onResult(String[] results)
				{
					// onRefreshComplete runs whether this load came from startup, a retry or a
					// pull to refresh, so the pull header always resets.
					listView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					
					// results[0] marks a connection failure and results[1] holds the body. A body
					// that is null, the text "null", "[]" or blank after trimming leads to the
					// empty state.
					if (results[0] == "connect_fail") {
						emptyText.setText(R.string.txt_not_connect_tryagain);
						emptyText.setVisibility(View.VISIBLE);
					} 
					else if (results[1] == null
							|| results[1].trim().equalsIgnoreCase("null")
							|| results[1].trim().equalsIgnoreCase("[]")
							|| results[1].trim().length() == 0) {
						showEmptyState();
					} else {
						parseHomeResponse(results[1]);
					}
				}
			};

			// From Honeycomb on, execute() runs tasks one after another. The thread pool executor
			// lets this request run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getHomeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				getHomeAsyncTask.execute();
		}
	}
	
	/**
	 * The response is a success only when error_code is exactly 1. Any other code shows the
	 * server's message. JSON errors fall back to the empty state, and any other exception is only
	 * logged.
	 */
	private void parseHomeResponse(String response){
		try {
			JSONObject mainObj = new JSONObject(response);
			int errorCode = mainObj.getInt("error_code");

			if (errorCode != 1) {
				String errorMessage = mainObj.getString("message");
				showErrorDialog(errorMessage, true);
			} 
			else{
				ArrayList<ReplayDate> categories = JsonModelParser.parseReplayDates(mainObj.getJSONArray("film_category"));
				if(categories == null || categories.size() == 0)
					showErrorDialog(getString(R.string.txt_updating_data), true);
				else{
					// Example: the server sends categories [A, B], the list becomes [All(-1), A,
					// B], and the selector starts on All. Paging with it selected posts
					// category_id -1.
					categories.add(0, new ReplayDate(-1, getString(R.string.txt_all)));
					setupCategorySpinner(categories);
					
					// Replacing films drops any pages appended earlier, so a refresh starts again
					// from the first page. startIndex is recomputed from films.size() on the next
					// scroll.
					films = JsonModelParser.parseFilms(mainObj.getJSONArray("film_list_data"));
					if(films != null && films.size() != 0){
						showFilmList();
					}
					else
						showErrorDialog(getString(R.string.txt_updating_data), true);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			showEmptyState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showFilmList(){
		if (films == null || films.size() == 0) {
			showEmptyState();
		}
		else{
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// lastPage is cleared whenever a fresh adapter is built, so paging can resume after a
			// refresh or a change of category.
			lastPage = false;
			
			filmAdapter = new FilmAdapter(this, films);
			AnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(filmAdapter);
			// The animation adapter wraps filmAdapter and is given the list view before it is set,
			// so it can animate rows as they appear.
			alphaAdapter.setAbsListView(listView);

			listView.setAdapter(alphaAdapter);
		}
	}
	
	private void showEmptyState() {
		// An already filled list is never replaced by the empty message. After a failed reload the
		// current films stay visible.
		if (films != null && films.size() > 0)
			return;

		emptyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
		emptyText.setText(getString(R.string.txt_empty_data));
		emptyText.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	private void setupListeners(){
		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty or error text retries the whole home load, categories
				// included.
				fetchHomeData();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks at positions beyond the current films are ignored.
				if(films == null || films.size() <= position)
					return;
				
				Film film = films.get(position);
				// A film with a null or blank link shows a toast instead of opening the detail
				// screen.
				if(film.getLink() == null || film.getLink().trim().equalsIgnoreCase("")){
					Toast.makeText(FilmListActivity.this, getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
				}
				else{
					Bundle extras = new Bundle();
					extras.putParcelable("film", film);
					openActivity(FilmListActivity.this, FilmDetailActivity.class, extras);
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With no network, a pull to refresh only stops the spinner and keeps the current
				// list.
				if(!AppController.getInstance().isNetworkConnected()){
					listView.onRefreshComplete();
				}
				else{
					fetchHomeData();
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A page is requested when the last visible row is the last item, the list does
				// not fit on one screen, no request is running and the end has not been reached.
				// Example: with 20 films and the last row visible, startIndex becomes 20 and the
				// next page is fetched.
				if (listView.getLastVisiblePosition() == totalItemCount - 1
						&& visibleItemCount != totalItemCount && !loading && !lastPage) {
					startIndex = films.size();
					fetchFilmPage();
				}
			}
		});
	}
	
	private void setupCategorySpinner(final ArrayList<ReplayDate> categories){
		if(categories == null || categories.size() == 0)
			return;
		
		final TextView typeView = (TextView) findViewById(R.id.spinner_select_type);
		
		// The first entry, which is the inserted "all" item, starts selected. Until this runs
		// selectedCategory is null.
		selectedCategory = categories.get(0);
		
		typeView.setText(String.valueOf(selectedCategory.getDate()));
		typeView.setVisibility(View.VISIBLE);
		
		// The popup lists the categories in the same order, so a clicked position maps straight
		// into categories.
		final ReplayDatePopup categoryPopup = new ReplayDatePopup(this, categories);
		typeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View anchor) {
				categoryPopup.showAt(anchor);
			}
		});
		
		categoryPopup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				categoryPopup.dismiss();
				
				ReplayDate category = categories.get(position);
				// Picking the current category again does nothing. A new category resets
				// startIndex to 0 so the page that comes back replaces the list.
				if(category.getId() != selectedCategory.getId()){
					selectedCategory = category;
					typeView.setText(String.valueOf(selectedCategory.getDate()));
					
					startIndex = 0;
					
					fetchFilmPage();
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void fetchFilmPage(){
		if(!AppController.getInstance().isNetworkConnected()){
			showErrorDialog(getString(R.string.txt_check_error_network), false);
		}
		else{
			ForegroundAsyncTask<Void, String[]> filmPageAsyncTask = new ForegroundAsyncTask<Void, String[]>(true,
					this) {

				@Override
				protected String[] runInBackground(Void... params) throws Exception
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("package_name", FilmListActivity.this.getPackageName()));
					nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(startIndex)));
					// selectedCategory supplies the id. Its "all" entry sends -1.
					nameValuePairs.add(new BasicNameValuePair("category_id", String.valueOf(selectedCategory.getId())));

					String url = AppUtils.decodeBase64("");
					return new FormHttpClient(FilmListActivity.this).makeHttpRequest(url, "POST",
							nameValuePairs);
				}

				@Override
				protected void onResult(String[] results)
				{
					// loading is cleared before any result is checked, so a failed or empty page
					// does not block later scroll loads.
					loading = false;
					
					listView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					
					if (results[0] == "connect_fail") {
						emptyText.setText(R.string.txt_not_connect_tryagain);
						emptyText.setVisibility(View.VISIBLE);
					} 
					else if (results[1] == null
							|| results[1].trim().equalsIgnoreCase("null")
							|| results[1].trim().equalsIgnoreCase("[]")
							|| results[1].trim().length() == 0) {
						showEmptyState();
					} else {
						try {
							JSONObject mainObj = new JSONObject(results[1]);
							int errorCode = mainObj.getInt("error_code");

							if (errorCode != 1) {
								String errorMessage = mainObj.getString("message");
								showErrorDialog(errorMessage, false);
							} 
							else{
								ArrayList<Film> newFilms = JsonModelParser.parseFilms(mainObj.getJSONArray("film_list_data"));
								// An empty page at offset 0 means the category has no films, so a
								// dialog is shown. At a later offset it marks lastPage, which
								// stops the scroll listener from asking again.
								if(newFilms == null || newFilms.size() == 0){
									if(startIndex == 0)
										showErrorDialog(getString(R.string.txt_updating_data), false);
									else
										lastPage = true;
								}
								else{
									// Offset 0 rebuilds the adapter through showFilmList. Later
									// pages are added to the same list, and the existing
									// filmAdapter is told to refresh its rows.
									if(startIndex == 0){
										films = newFilms;
										showFilmList();
									}
									else{
										films.addAll(newFilms);
										filmAdapter.notifyDataSetChanged();
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};

			// loading is set before the task starts, so scroll events during the request cannot
			// start a second page load.
			loading = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				filmPageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				filmPageAsyncTask.execute();
		}
	}
	
	/**
	 * Method to create Search View
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.film_activity_menu, menu);
		
		final MenuItem searchItem = menu.findItem(R.id.action_search_film);
		MenuItemCompat.collapseActionView(searchItem);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setBackgroundResource(R.color.transparent);
		searchView.setQueryHint(getString(R.string.txt_enter_film_search));
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		    @Override
		    public boolean onQueryTextChange(String query) {
		        // Returning true on every keystroke means no live filtering happens. Only a
		        // submitted query triggers a request.
		        return true;
		    }

		    @Override
		    public boolean onQueryTextSubmit(String query) {
		    	// canSearch drops repeated submits while a search is running. The search task's
		    	// onResult sets it back to true.
		    	if(canSearch){
		    		canSearch = false;
		    		search(searchView, query);
		    	}
		    	
		        return true;
		    }
		};
		
		searchView.setOnQueryTextListener(queryTextListener);
		
		return true;
	}
	
	private void search(View searchBoxView, String query){
		// A query that is empty after trimming shows a toast. Otherwise the trimmed text is sent
		// as the keyword.
		if(query.trim().length() == 0){
			Toast.makeText(this, getString(R.string.txt_empty_search), Toast.LENGTH_SHORT).show();
		}
		else{
			searchFilms(searchBoxView, query.trim());
		}
	}
	
	@SuppressLint("NewApi")
	private void searchFilms(final View searchBoxView, final String query){
		if(!AppController.getInstance().isNetworkConnected()){
			showErrorDialog(getString(R.string.txt_check_error_network), false);
		}
		else{
			ForegroundAsyncTask<Void, String[]> searchAsyncTask = new ForegroundAsyncTask<Void, String[]>(true,
					this) {

				@Override
				protected String[] runInBackground(Void... params) throws Exception
				{
					// Setting loading during the search keeps the scroll listener from starting a
					// page load at the same time.
					loading = true;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("package_name", FilmListActivity.this.getPackageName()));
					nameValuePairs.add(new BasicNameValuePair("keyword", query));

					String url = AppUtils.decodeBase64("");
					return new FormHttpClient(FilmListActivity.this).makeHttpRequest(url, "POST",
							nameValuePairs);
				}

				@Override
				protected void onResult(String[] results)
				{
					// Both flags are reset before the result is checked, so another search or page
					// load is allowed whatever the outcome.
					canSearch = true;
					loading = false;
					
					if (results[0] == "connect_fail") {
						emptyText.setText(R.string.txt_not_connect_tryagain);
						emptyText.setVisibility(View.VISIBLE);
					} 
					else if (results[1] == null
							|| results[1].trim().equalsIgnoreCase("null")
							|| results[1].trim().equalsIgnoreCase("[]")
							|| results[1].trim().length() == 0) {
						showEmptyState();
					} else {
						try {
							JSONObject mainObj = new JSONObject(results[1]);
							int errorCode = mainObj.getInt("error_code");

							if (errorCode != 1) {
								String errorMessage = mainObj.getString("message");
								showErrorDialog(errorMessage, false);
							} 
							else{
								ArrayList<Film> newFilms = JsonModelParser.parseFilms(mainObj.getJSONArray("film_list_data"));
								if(newFilms == null || newFilms.size() == 0)
									showErrorDialog(getString(R.string.txt_updating_data), false);
								else{
									// Search results go to a popup anchored to the search box.
									// films and the list behind it are left untouched.
									searchResultPopup = new FilmSearchPopup(FilmListActivity.this, newFilms);
									searchResultPopup.showAt(searchBoxView);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				searchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				searchAsyncTask.execute();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back with the search box expanded clears the query, hides the keyboard focus and
			// collapses the box. It consumes the event, since result stays true. Otherwise the
			// default back handling runs.
			if (searchView != null && !searchView.isIconified()) {
				searchView.setQuery("", false);
				searchView.clearFocus();
				searchView.setIconified(true);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} 
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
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
}
