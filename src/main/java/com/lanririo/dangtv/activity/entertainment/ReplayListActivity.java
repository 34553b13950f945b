/*
 * Lists the replays of one category passed in by ReplayCategoryActivity, with a date selector that
 * reloads the list for a chosen date. onCreate reads the category from the intent and finishes at
 * once if it is absent; otherwise it sets up ads and views and calls fetchReplayDates. That
 * request returns both the available dates and a first set of replays, and parseReplayDates builds
 * the date popup through showDatePicker and fills replays. Picking a date calls fetchReplays,
 * which posts the date id with the category id and replaces replays. The category and replays
 * fields are shared by the requests, showReplays and the item click listener, which opens
 * PlayerEntertainmentActivity.
 */
package com.lanririo.dangtv.activity.entertainment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.lanririo.dangtv.model.ReplayDate;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.JsonModelParser;
import com.lanririo.dangtv.util.ReplayDatePopup;
import com.lanririo.dangtv.util.AppUtils;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayListActivity extends BaseActivity
{
    private TextView notConnectView;
    
    private ProgressBar progressBar;
    
    private PullToRefreshListView contentList;
    
    private ReplayAdapter replayAdapter;
    
    /**
     * Set once in onCreate from the intent extra; every request reads its id, so it is non-null
     * before any fetch starts.
     */
    private ReplayCategory category;
    /**
     * Null until the first successful parse; each fetch replaces the whole list, and item click
     * positions index into it.
     */
    private ArrayList<Replay> replays;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_list);
        
        // replay_category_key is the key ReplayCategoryActivity uses when it opens this screen;
        // getExtras() is dereferenced directly, so the intent must carry extras.
        category = getIntent().getExtras().getParcelable("replay_category_key");
        
        if (category == null)
        {
            // Without a category there is nothing to query, so the activity closes before any view
            // setup or request.
            finish();
        }
        else
        {
            AdView adView = (AdView)findViewById(R.id.adView);
            
            ProgramInfo programInfo = AppController.getInstance().getSettings();
            
            // Ads are hidden only when settings exist and getChannelName() returns true; otherwise
            // a new AdRequest is loaded.
            if (programInfo != null && programInfo.getChannelName())
            {
                adView.setVisibility(View.GONE);
            }
            else
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            
            initViews();
            startLoading();
            setListeners();
        }
    }
    
    private void initViews()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // The title is the txt_replay_list_title format string filled with the category name,
        // formatted with Locale.ENGLISH.
        getSupportActionBar().setTitle(String.format(Locale.ENGLISH, getString(R.string.txt_replay_list_title), category.getName()));
        
        notConnectView = (TextView)findViewById(R.id.text_not_connect);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        
        contentList = (PullToRefreshListView)findViewById(R.id.list_content);
        
        int sdkVersion = AppController.getInstance().getSdkVersion();
        
        // Fast scroll is off for platform version HONEYCOMB, or when AppController reports
        // HONEYCOMB_MR1 or HONEYCOMB_MR2, and on for every other version.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB
                || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1
                || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            contentList.setFastScrollEnabled(false);
        }
        else
        {
            contentList.setFastScrollEnabled(true);
        }
        
        contentList.setShowLastUpdatedText(true);
        contentList.setTextLastUpdate(getString(R.string.txt_last_update));
        contentList.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
        contentList.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
        contentList.setTextRefreshing(getString(R.string.txt_refreshing));
    }
    
    /**
     * Only the first load shows the progress bar; retry and refresh call fetchReplayDates
     * directly.
     */
    private void startLoading()
    {
        progressBar.setVisibility(View.VISIBLE);
        notConnectView.setVisibility(View.GONE);
        
        fetchReplayDates();
    }
    
    @SuppressLint("NewApi")
    private void fetchReplayDates()
    {
        if (!AppController.getInstance().isNetworkConnected())
        {
            showErrorDialog(getString(R.string.txt_check_error_network), true);
        }
        else
        {
            // Posts package_name and replay_category_id with false as the first constructor
            // argument, as the category screen does; fetchReplays passes true instead.
            ForegroundAsyncTask task = new ForegroundAsyncTask<Void, String[]>(false, this)
            {
                @Override
                protected String[] runInBackground(Void... params) throws Exception
                {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("package_name", getPackageName()));
                    // Appending "" turns the id into its decimal string; for example 12 becomes
                    // "12".
                    nameValuePairs.add(new BasicNameValuePair("replay_category_id", category.getId() + ""));
                    
                    String url = AppUtils.decodeBase64("");
                    FormHttpClient client = new FormHttpClient(ReplayListActivity.this);
                    return client.makeHttpRequest(url, "POST", nameValuePairs);
                }
                
                @Override
                protected void onResult(String[] result)
                {
                    // Closes any refresh animation, since both the first load and pull-to-refresh
                    // end here.
                    contentList.onRefreshComplete();
                    
                    progressBar.setVisibility(View.GONE);
                    
                    // On connection failure the text view becomes a retry prompt whose click calls
                    // fetchReplayDates.
                    if (result[0] == "connect_fail")
                    {
                        notConnectView.setText(R.string.txt_not_connect_tryagain);
                        notConnectView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // A null, blank, "null" or "[]" body (trimmed, case-insensitive) counts as
                        // empty and shows the empty state without parsing.
                        if (result[1] == null || result[1].trim().equalsIgnoreCase("null")
                            || result[1].trim().equalsIgnoreCase("[]")
                            || result[1].trim().length() == 0)
                        {
                            showEmptyState();
                        }
                        else
                        {
                            parseReplayDates(result[1]);
                        }
                    }
                }
            };
            
            // Uses the thread pool executor from HONEYCOMB on so this fetch is not queued behind
            // other tasks; older versions use execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            else
            {
                task.execute(new Void[0]);
            }
        }
    }
    
    /**
     * Reads replay_date and shows the date selector before looking up replay_data, so if the dates
     * parse but replay_data is missing, the selector stays visible while the JSONException path
     * shows the empty state. An error_code other than 1 shows the server message, and an empty
     * date list stops with an updating-data dialog without ever reading replay_data.
     */
    private void parseReplayDates(String replayDatesJsonStr)
    {
        try
        {
            JSONObject resObj = new JSONObject(replayDatesJsonStr);
            
            int errorCode = resObj.getInt("error_code");
            
            if (errorCode != 1)
            {
                String message = resObj.getString("message");
                
                showErrorDialog(message, true);
            }
            else
            {
                JSONArray array = resObj.getJSONArray("replay_date");
                
                ArrayList<ReplayDate> dates = JsonModelParser.parseReplayDates(array);
                
                // With no dates there is nothing to pick from, so an updating-data dialog is shown
                // and no replays are read.
                if (dates == null || dates.size() == 0)
                {
                    showErrorDialog(getString(R.string.txt_updating_data), true);
                }
                else
                {
                    showDatePicker(dates);
                    
                    JSONArray replaysArray = resObj.getJSONArray("replay_data");
                    
                    replays = JsonModelParser.parseReplays(replaysArray);
                    
                    // An empty replay set also shows the dialog, but the date selector built above
                    // stays on screen.
                    if (replays == null || replays.size() == 0)
                    {
                        showErrorDialog(getString(R.string.txt_updating_data), true);
                    }
                    else
                    {
                        showReplays();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            showEmptyState();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Rebuilds the adapter on each call, so the replays for a newly chosen date replace the
     * previous rows instead of being appended.
     */
    private void showReplays()
    {
        if (replays == null || replays.size() == 0)
        {
            showEmptyState();
        }
        else
        {
            notConnectView.setVisibility(View.GONE);
            contentList.setVisibility(View.VISIBLE);
            
            replayAdapter = new ReplayAdapter(this, replays);
            AnimationAdapter itemAnimationAdapter = new AlphaInAnimationAdapter(replayAdapter);
            itemAnimationAdapter.setAbsListView(contentList);
            
            contentList.setAdapter(itemAnimationAdapter);
        }
    }
    
    private void showEmptyState()
    {
        notConnectView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        notConnectView.setText(getString(R.string.txt_empty_data));
        notConnectView.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.GONE);
    }
    
    private void setListeners()
    {
        // Retry always repeats the full dates request rather than fetchReplays for the selected
        // date, so showDatePicker runs again and the selector text goes back to the first date.
        notConnectView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fetchReplayDates();
            }
        });
        
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Taps at or past the end of replays are ignored.
                if (replays.size() > position)
                {
                    Replay replay = replays.get(position);
                    
                    // A null or blank link shows an updating-data toast instead of opening the
                    // player; otherwise the replay goes to PlayerEntertainmentActivity under
                    // "replay", with the int 1 under "type".
                    if (replay.getLink() == null || replay.getLink().trim().equalsIgnoreCase(""))
                    {
                        Toast.makeText(ReplayListActivity.this, getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        bundle.putParcelable("replay", replay);
                        
                        openActivity(ReplayListActivity.this, PlayerEntertainmentActivity.class, bundle);
                    }
                }
            }
        });
        
        contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Without a network the refresh header is closed immediately instead of starting a
                // request.
                if (!AppController.getInstance().isNetworkConnected())
                {
                    contentList.onRefreshComplete();
                }
                else
                {
                    // Pull-to-refresh reloads the dates and the first replay set, not the date
                    // currently chosen in the selector.
                    fetchReplayDates();
                }
            }
        });
    }
    
    /**
     * Loads the replays for one date of the current category. Unlike the dates request, it passes
     * true to ForegroundAsyncTask and false to showErrorDialog, and it parses the body inline.
     * error_code 1 means success and replay_data is the array read. On success only replays and
     * the adapter change; the date selector and its popup stay as they are.
     */
    @SuppressLint("NewApi")
    private void fetchReplays(final int dateId)
    {
        if (!AppController.getInstance().isNetworkConnected())
        {
            showErrorDialog(getString(R.string.txt_check_error_network), false);
        }
        else
        {
            ForegroundAsyncTask task = new ForegroundAsyncTask<Void, String[]>(true, this)
            {
                @Override
                protected String[] runInBackground(Void... params) throws Exception
                {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("package_name", getPackageName()));
                    // dateId comes from the ReplayDate chosen in the popup and is sent together
                    // with the category id, so the server gets both values.
                    nameValuePairs.add(new BasicNameValuePair("replay_date_id", dateId + ""));
                    nameValuePairs.add(new BasicNameValuePair("replay_category_id", category.getId() + ""));
                    
                    String url = AppUtils.decodeBase64("");
                    FormHttpClient client = new FormHttpClient(ReplayListActivity.this);
                    return client.makeHttpRequest(url, "POST", nameValuePairs);
                }
                
                @Override
                protected void onResult(String[] result)
                {
                    contentList.onRefreshComplete();
                    
                    progressBar.setVisibility(View.GONE);
                    
                    if (result[0] == "connect_fail")
                    {
                        notConnectView.setText(R.string.txt_not_connect_tryagain);
                        notConnectView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (result[1] == null || result[1].trim().equalsIgnoreCase("null")
                            || result[1].trim().equalsIgnoreCase("[]")
                            || result[1].trim().length() == 0)
                        {
                            showEmptyState();
                        }
                        else
                        {
                            try
                            {
                                JSONObject resObj = new JSONObject(result[1]);
                                
                                int errorCode = resObj.getInt("error_code");
                                
                                if (errorCode != 1)
                                {
                                    String message = resObj.getString("message");
                                    
                                    showErrorDialog(message, false);
                                }
                                else
                                {
                                    JSONArray array = resObj.getJSONArray("replay_data");
                                    
                                    replays = JsonModelParser.parseReplays(array);
                                    
                                    // On an empty result the dialog appears and showReplays is not
                                    // called, so the rows for the previous date stay on screen.
                                    if (replays == null || replays.size() == 0)
                                    {
                                        showErrorDialog(getString(R.string.txt_updating_data), false);
                                    }
                                    else
                                    {
                                        showReplays();
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                showEmptyState();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            else
            {
                task.execute(new Void[0]);
            }
        }
    }
    
    /**
     * Shows the first date in the selector text view and builds a ReplayDatePopup over the same
     * list, so popup row indexes map onto dates. Each call creates a new popup and sets new click
     * listeners, replacing the old ones. The dates list must not be empty, which parseReplayDates
     * checks before calling.
     */
    private void showDatePicker(final ArrayList<ReplayDate> dates)
    {
        final TextView dateView = (TextView)findViewById(R.id.spinner_select_type);
        // Appending "" converts whatever getDate returns into display text.
        dateView.setText(dates.get(0).getDate() + "");
        dateView.setVisibility(View.VISIBLE);
        
        final ReplayDatePopup popup = new ReplayDatePopup(ReplayListActivity.this, dates);
        
        dateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                popup.showAt(view);
            }
        });
        
        popup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id)
            {
                // Closes the popup before the request starts, and updates the selector text to the
                // chosen date before its replays arrive; the date's id drives fetchReplays.
                popup.dismiss();
                
                ReplayDate date = dates.get(index);
                
                dateView.setText(date.getDate() + "");
                
                fetchReplays(date.getId());
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up in the action bar finishes this screen and goes back to the category list; the
        // superclass result is still returned.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }
}
