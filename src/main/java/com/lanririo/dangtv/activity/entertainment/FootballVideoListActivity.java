/*
 * Shows a paged, pull-to-refresh list of videos for one category. The category comes from the
 * launching intent, the pages come from a form POST, and tapping a row opens it in a player.
 * onCreate checks the network, sets up the banner ad and reads the category, then calls initViews,
 * startLoading and setupListeners in that order, because the loader and the listeners use the
 * views that initViews looks up. Each request sends the current offset as the start index. A
 * result at offset 0 replaces the list and its adapter, and later results are appended. The
 * loading and lastPage flags are shared between the scroll listener and the task callback, so
 * scrolling starts no page while one is in flight and stops paging after an empty page.
 */
package com.lanririo.dangtv.activity.entertainment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.lanririo.dangtv.model.ReplayCategory;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.JsonModelParser;
import com.lanririo.dangtv.util.AppUtils;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FootballVideoListActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView emptyText;
    private PullToRefreshListView listView;
    private FilmAdapter adapter;
    private ReplayCategory category;
    /**
     * Rows behind the adapter, indexed directly by the click handlers' position argument. A
     * first-page result replaces the whole list and each later page is appended to it.
     */
    private ArrayList<Film> films = new ArrayList<Film>();
    /**
     * Start index sent with each request. It is reset to 0 on pull-to-refresh and set to
     * films.size() before scrolling asks for the next page.
     */
    private int offset = 0;
    /**
     * True from the moment a request starts until its onResult runs, so the scroll listener cannot
     * fire a second page request meanwhile.
     */
    private boolean loading = false;
    /**
     * Set when a page after the first comes back empty, and cleared again by showFilms when a
     * fresh first page is shown.
     */
    private boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // With no network the activity stops here: no views are wired and no request is made.
        if (!AppController.getInstance().isNetworkConnected()) {
            showErrorDialog(getString(R.string.txt_check_error_network), true);
        } else {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            ProgramInfo settings = AppController.getInstance().getSettings();
            // The banner is hidden when settings exist and getChannelName() returns true; in every
            // other case an ad is requested.
            if (settings != null && (settings.getChannelName())) {
                mAdView.setVisibility(View.GONE);
            } else {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            }

            Bundle extras = getIntent().getExtras();
            // loadFilms sends this category's id with every request, so the activity closes at
            // once when the category is missing.
            category = extras.getParcelable("tvshow_category_key");
            if (category == null) {
                this.finish();
            } else {
                initViews();
                startLoading();
                setupListeners();
            }
        }
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        emptyText = (TextView) findViewById(R.id.text_not_connect);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (PullToRefreshListView) findViewById(R.id.list_content);
        int sdkVersion = AppController.getInstance().getSdkVersion();
        // Fast scroll is turned off on the Honeycomb releases
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 ||
                sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
            listView.setFastScrollEnabled(false);
        } else {
            listView.setFastScrollEnabled(true);
        }
        // Labels and a last-updated line for the pull-to-refresh header, all taken from string
        // resources.
        listView.setShowLastUpdatedText(true);
        listView.setTextLastUpdate(getString(R.string.txt_last_update));
        listView.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
        listView.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
        listView.setTextRefreshing(getString(R.string.txt_refreshing));
    }

    private void startLoading( ) {
        // The spinner is shown and any earlier empty message hidden before the first request.
        // onResult hides the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        loadFilms();
    }

    private void showFilms() {
        // A null or empty list goes to the empty state. Otherwise a new adapter wrapped in a
        // fade-in animation is built around the current films list.
        if (films == null || films.size() == 0) {
            showEmptyState();
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // lastPage is cleared here so that a list replaced by refresh can page forward again.
            lastPage = false;
            adapter = new FilmAdapter(this, films);
            AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
            animAdapter.setAbsListView(listView);
            listView.setAdapter(animAdapter);
        }
    }

    private void showEmptyState() {
        // Any icon is removed from the message, and the list is hidden so only the text shows. The
        // click listener set in setupListeners makes this text a retry button.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        emptyText.setText(getString(R.string.txt_empty_data));
        emptyText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void setupListeners( ) {
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying keeps the current offset, so after a failed first load it asks for the
                // first page again.
                loadFilms();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of films is ignored.
                if (films == null || films.size() <= position) {
                    return;
                }
                Film film = films.get(position);
                // A film with a blank or missing link only shows a toast. Otherwise the player is
                // opened with type 5 and the film.
                if (film.getLink() != null && !film.getLink().trim().equalsIgnoreCase("")) {
                    Bundle args = new Bundle();
                    args.putInt("type", 5);
                    args.putParcelable("film", film);
                    openActivity(FootballVideoListActivity.this, PlayerEntertainmentActivity.class, args);
                } else {
                    Toast.makeText(FootballVideoListActivity.this, getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (films == null || films.size() <= position) {
                    // Long press is consumed on every path. The info dialog appears only when the
                    // film has a non-empty description.
                    return true;
                }
                Film film = films.get(position);
                if (film.getDescription() != null && !film.getDescription().equals("")) {
                    showInfoDialog(film.getTitle(), film.getDescription());
                }
                return true;
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh header is simply closed. Online, offset goes back to 0 so
                // the result replaces the list instead of being appended.
                if (!AppController.getInstance().isNetworkConnected()) {
                    listView.onRefreshComplete();
                } else {
                    offset = 0;
                    loadFilms();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last row becomes visible
                if (listView.getLastVisiblePosition() == totalItemCount - 1 && visibleItemCount != totalItemCount && !loading && !lastPage) {
                    offset = films.size();
                    loadFilms();
                }

            }
        });
    }

    @SuppressLint("NewApi")
    private void loadFilms( ) {
        // Offline, an error dialog is shown and nothing is sent, so loading stays false.
        if (!AppController.getInstance().isNetworkConnected()) {
            showErrorDialog(getString(R.string.txt_check_error_network), false);
        } else {
            ForegroundAsyncTask<Void, String[]> asyncTask = new ForegroundAsyncTask<Void, String[]>(true, this) {
                @Override
                protected String[] runInBackground(Void... params) throws Exception {
                    // The POST form carries the app's package name, the start offset and the
                    // category id.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("package_name", getPackageName()));
                    nameValuePairs.add(new BasicNameValuePair("start", offset + ""));
                    nameValuePairs.add(new BasicNameValuePair("category_id", category.getId() + ""));
                    String url = AppUtils.decodeBase64("");
                    FormHttpClient httpClient = new FormHttpClient(FootballVideoListActivity.this);
                    return httpClient.makeHttpRequest(url, "POST", nameValuePairs);
                }

                @Override
                protected void onResult(String[] result) {
                    // Both flags and spinners are reset first, so every branch below leaves the
                    // refresh header and the progress bar closed.
                    loading = false;
                    listView.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    if (result[0] == "connect_fail") {
                        emptyText.setText(R.string.txt_not_connect_tryagain);
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        // A body that is null, blank, the literal null or an empty JSON array
                        // counts as no data and shows the empty state.
                        if (result[1] == null || result[1].trim().equalsIgnoreCase("null") || result[1].trim().equalsIgnoreCase("[]") || result[1].trim().length() == 0) {
                            showEmptyState();
                        } else {
                            try {
                                JSONObject jObj = new JSONObject(result[1]);
                                int errorCode = jObj.getInt("error_code");
                                // Any error_code other than 1 shows the message sent by the
                                // server, and the current list is left unchanged.
                                if (errorCode != 1) {
                                    String message = jObj.getString("message");
                                    showErrorDialog(message, false);
                                } else {
                                    ArrayList<Film> page = JsonModelParser.parseFilms(jObj.getJSONArray("data"));
                                    if (page == null || page.size() == 0) {
                                        // An empty first page shows an updating notice. An empty
                                        // later page marks the end of the list.
                                        if (offset == 0) {
                                            showErrorDialog(getString(R.string.txt_updating_data), false);
                                        } else {
                                            lastPage = true;
                                        }
                                    } else {
                                        // The first page replaces the list and rebuilds the
                                        // adapter. Later pages extend the same list, and the
                                        // existing adapter is told to redraw.
                                        if (offset == 0) {
                                            films = page;
                                            showFilms();
                                        } else {
                                            films.addAll(page);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Parse failures are only logged, and the list keeps what it
                                // showed before.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            };
            // loading is set before the task starts, so scroll events during the request see it
            // already true.
            loading = true;
            // From Honeycomb on, the task is run on the shared thread pool; on older releases the
            // plain execute is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                asyncTask.execute();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes the activity, and the item is still passed on to
            // the superclass afterwards.
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
