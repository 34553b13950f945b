/*
 * Loads the channel catalogue for the main screen and shows it either as one tab per category or
 * as a single grid with category headers. The data comes from a JSON string fetched in
 * runInBackground, or from the copy cached in SharedPreferences when that string is null.
 * onCreateView runs initViews, then setupData, which calls fetchChannels; after parsing,
 * applyDisplayType picks setupViewPager or setupGridLayout from the saved display_type, and
 * setListeners attaches click handling afterwards. A second task caches the raw JSON and, when a
 * config token is present, stores Base64-encoded link settings that loadLinkConfig later decodes,
 * pushes to AppController and posts through RemoteLoader.
 */
package com.lanririo.dangtv.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ChannelAdapter;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.activity.BetaMainscreenActivity;
import com.lanririo.dangtv.activity.MainActivity;
import com.lanririo.dangtv.activity.PlayerActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.database.FavouriteChannel;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.listeners.ChannelActionListener;
import com.lanririo.dangtv.model.Category;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.model.AppUpdateInfo;
import com.lanririo.dangtv.model.network.RemoteLoader;
import com.lanririo.dangtv.util.AppUtils;
import com.lanririo.dangtv.util.ChannelMenu;
import com.lanririo.dangtv.util.JsonModelParser;
import com.lanririo.dangtv.viewpager.FragmentTitleAdapter;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories, channels, showAllCategories and fptLink fields are shared by the network path,
 * the cache path and both layout builders, which reorder or empty the channels list as they run.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainChannelFragment extends Fragment {

    private View rootView;
    private ProgressBar progressBar;
    private TextView networkTextView;
    private GridView contentGrid;
    private ChannelAdapter channelAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager channelPager;
    private FragmentTitleAdapter pagerAdapter;
    /**
     * Parsed category list; applyDisplayType may remove an entry with id 9 from it in place, and
     * findCategory searches it.
     */
    private ArrayList<Category> categories;
    /**
     * Parsed channel list. setupViewPager reverses it and removes every channel it assigns to a
     * tab, and setupGridLayout refills it with only the filtered channels in category order.
     */
    private ArrayList<Channel> channels;
    private ArrayList<String> categoryNames;
    /**
     * Read from AppController in setupData. When false, category id 9 is dropped from tabs, grid
     * sections and grid favourites.
     */
    private boolean showAllCategories = false;
    /**
     * Grid header positions rebuilt by setupGridLayout; cleared on each rebuild so headers from an
     * earlier load don't pile up.
     */
    private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<SimpleSectionedGridAdapter.Section>();
    /**
     * Replaced with a new ArrayList each time setupViewPager runs, so the Vector created here is
     * only the starting value.
     */
    private List<Fragment> fragments = new Vector<Fragment>();
    /**
     * The running catalogue request, kept so cancelTasks can cancel it.
     */
    private ForegroundAsyncTask<Void, String> loadTask;
    /**
     * An empty value makes loadLinkConfig read the saved link from prefs_setting; a non-empty
     * value is posted directly.
     */
    private String fptLink = "";
    private RemoteLoader linkResolver;
    /**
     * Shown when a channel is tapped, from the listener installed in setListeners.
     */
    private ChannelMenu channelMenuHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nowhere to attach the layout, so no view is created at
        // all.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_main_channel, container, false);
        // Any failure during setup is only logged, and the inflated root view is still returned in
        // whatever state setup reached.
        try {
            initViews();
            linkResolver = new RemoteLoader(getActivity());
            setupData();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        networkTextView = (TextView) rootView.findViewById(R.id.textview_network);
        contentGrid = (GridView) rootView.findViewById(R.id.grid_content);
        // Fast scroll is turned off for API levels 11 to 13 and on for every other level.
        if (AppController.getInstance().getSdkVersion() == Build.VERSION_CODES.HONEYCOMB
                || AppController.getInstance().getSdkVersion() == Build.VERSION_CODES.HONEYCOMB_MR1
                || AppController.getInstance().getSdkVersion() == Build.VERSION_CODES.HONEYCOMB_MR2)
            contentGrid.setFastScrollEnabled(false);
        else
            contentGrid.setFastScrollEnabled(true);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.channels_tabs);
        channelPager = (ViewPager) rootView.findViewById(R.id.channel_pager);
        tabStrip.setIndicatorColorResource(R.color.color_header_grid);
        tabStrip.setIndicatorHeight(6);
        tabStrip.setTextColorResource(R.color.color_tabs_item);
        tabStrip.setAllCaps(false);
        // Built once per view; onChannelSelected in setListeners reuses it for every tap.
        channelMenuHelper = new ChannelMenu(getActivity(), 1);

    }

    private void setupData() {
        // Read before fetching because applyDisplayType and both layout builders branch on this
        // flag.
        showAllCategories = AppController.getInstance().isShowFullChannels();
        // An adapter with a null list exists up front so setListeners always has an adapter to
        // attach to, even on the no-network, empty or error paths that never build the grid.
        this.channelAdapter = new ChannelAdapter(getActivity(), null);
        fetchChannels();
    }

    /**
     * Hides the grid and message and shows the progress bar, then either reports no network or
     * starts loadTask. Every finishing branch calls setListeners so the message view can retry.
     */
    private synchronized void fetchChannels() {
        // Runs on the UI thread, so the views are reset before any result can arrive.
        progressBar.setVisibility(View.VISIBLE);
        networkTextView.setVisibility(View.GONE);
        contentGrid.setVisibility(View.GONE);
        // Without a network connection, neither the request nor the cache is tried; the message
        // view becomes the retry target.
        if (!AppController.getInstance().isNetworkConnected()) {
            progressBar.setVisibility(View.GONE);
            networkTextView.setText(getString(R.string.txt_unavailable_network));
            networkTextView.setVisibility(View.VISIBLE);
            setListeners();
        } else {
            loadTask = new ForegroundAsyncTask<Void, String>(false, getActivity()) {
                @Override
                protected String runInBackground(Void... params) throws Exception {
                    return AppController.getInstance().getChannelCategoryJSON();
                }

                @Override
                protected void onResult(String result) {
                    progressBar.setVisibility(View.GONE);

                    if (result == null) {
                        //Load from cache
                        try {
                            loadCachedChannels();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (result.equals("")) {
                        showEmptyState();
                        setListeners();
                    } else {
                        categories = new ArrayList<Category>();
                        final String categoryJson;
                        final String channelJson;
                        final String eventJson;
                        final String appVersion;
                        try {
                            final JSONObject response = new JSONObject(result);
                            // Both flags default to 0, so a response missing either key is treated
                            // as not authentic or as failed.
                            int errorCode = 0;
                            int authentic = 0;
                            try {
                                errorCode = response.getInt("error_code");
                                authentic = response.getInt("authentic");
                            }catch(Exception ex) {
                                ex.printStackTrace();
                            }

                            // Any value other than 1, including a missing key, closes this
                            // activity and opens BetaMainscreenActivity instead of showing
                            // channels.
                            if(authentic != 1) {
                                getActivity().finish();
                                startActivity(new Intent(getActivity(), BetaMainscreenActivity.class));
                            } else {
                                // Only error_code 1 is parsed further; any other value shows the
                                // empty-data message and then reaches setListeners below.
                                if (errorCode == 1) {
                                    // JSONObject.getString throws when the key is absent, so a
                                    // missing category ends in the JSONException handler below
                                    // with the empty state.
                                    categoryJson = response.getString("category");
                                    if (categoryJson == null || categoryJson.trim().equalsIgnoreCase("")) {
                                        setListeners();
                                        showEmptyState();
                                        return;
                                    }
                                    final Gson categoryGson = new Gson();
                                    final Type categoryType = new TypeToken<ArrayList<Category>>() {
                                    }.getType();
                                    // Gson yields null when the text is a JSON null, which is why
                                    // the result is checked before use.
                                    categories = categoryGson.fromJson(categoryJson, categoryType);

                                    if (categories == null) {
                                        setListeners();
                                        showEmptyState();
                                        return;
                                    }
                                    // The early returns here skip the setListeners call at the end
                                    // of this branch, so each one calls setListeners itself first.
                                    channelJson = response.getString("channel");
                                    if (channelJson == null || channelJson.trim().equalsIgnoreCase("")) {
                                        setListeners();
                                        showEmptyState();
                                        return;
                                    }

                                    final Gson channelGson = new Gson();
                                    final Type channelType = new TypeToken<ArrayList<Channel>>() {
                                    }.getType();
                                    channels = new ArrayList<Channel>();
                                    channels.clear();
                                    channels = channelGson.fromJson(channelJson, channelType);

                                    //Parse event
                                    eventJson = response.getString("event");
                                    final Gson eventGson = new Gson();
                                    final Type eventType = new TypeToken<ArrayList<Channel>>() {
                                    }.getType();
                                    ArrayList<Channel> events = new ArrayList<Channel>();
                                    // Events are parsed only when the text is non-blank; otherwise
                                    // the empty list is kept, and a null parse is also turned back
                                    // into an empty list.
                                    if (eventJson != null && eventJson.trim().length() != 0)
                                        events = eventGson.fromJson(eventJson, eventType);

                                    if (events == null) {
                                        events = new ArrayList<Channel>();
                                    }

                                    ((MainActivity) getActivity()).getHomeFragment().handleChannels(events);

                                    //Load app version
                                    appVersion = response.getJSONArray("app_version").toString();
                                    // The app_version value was read with getJSONArray, so a
                                    // missing or non-array value throws and ends in the empty
                                    // state; its string form is also what gets cached.
                                    final AppUpdateInfo appUpdateInfo = JsonModelParser.parseAppUpdate(appVersion);
                                    ((MainActivity) getActivity()).showUpdateDialog(appUpdateInfo);
                                    // The same parsed update info is shown in the update dialog
                                    // and stored in AppController.
                                    AppController.getInstance().setUser(appUpdateInfo);

                                    //Check if there are any channels
                                    if (channels == null) {
                                        setListeners();
                                        showEmptyState();
                                        return;
                                    } else {
                                        // The channel UI is built before the config is parsed or
                                        // the cache is written, so the user sees channels without
                                        // waiting for the second task.
                                        applyDisplayType();
                                        //Parsing config
                                        String configToken = null;
                                        // Any failure reading or decoding the config token leaves
                                        // it null, which skips config processing in the background
                                        // task but still lets caching run.
                                        try {
                                            configToken = response.getString("config");
                                            if (configToken != null && configToken.trim().length() != 0) {
                                                configToken = AppUtils.decodeBase64(configToken);
                                            }
                                        } catch (Exception ex) {
                                            configToken = null;
                                        }

                                        // Copied into a final local so the anonymous task below
                                        // can read it.
                                        final String token = configToken;
                                        //Process caching
                                        ForegroundAsyncTask<Void, Void> cacheTask = new ForegroundAsyncTask<Void, Void>(false, getActivity()) {
                                            @Override
                                            protected Void runInBackground(Void... params) throws Exception {
                                                //Caching
                                                SharedPreferences.Editor cacheEditor = getActivity().getSharedPreferences("prefs_channel_cache", Context.MODE_PRIVATE).edit();
                                                // Stores the raw strings exactly as received so
                                                // loadCachedChannels can rebuild the same screen on
                                                // a later load whose request returns null.
                                                cacheEditor.putString("category_cache", categoryJson);
                                                cacheEditor.putString("channel_cache", channelJson);
                                                cacheEditor.putString("event_cache", eventJson);
                                                cacheEditor.putString("app_version", appVersion);
                                                // The cache commit happens before the config is
                                                // parsed, so a config that fails to parse still
                                                // leaves the cache written.
                                                cacheEditor.commit();

                                                //Process link config
                                                if (token != null && token.trim().length() != 0) {
                                                    // Every key is read with getString or getBoolean,
                                                    // which throw when a key is missing, so a config
                                                    // lacking any key stops here before any setting is
                                                    // written.
                                                    final JSONObject config = new JSONObject(token);
                                                    final String username = config.getString("uname");
                                                    final String password = config.getString("pw");
                                                    final boolean shouldClearCache = config.getBoolean("isClearCache");
                                                    final String link_tv_schedule = config.getString("tvschedule");
                                                    final String link_football_schedule = config.getString("footballschedule");
                                                    final String link_livescore = config.getString("livescore");
                                                    final String link_tv24 = config.getString("get_link_tv24_url");
                                                    final String link_1 = config.getString("get_link_1_url");
                                                    final String link_2 = config.getString("get_link_2_url");
                                                    final String link_3 = config.getString("get_link_3_url");

                                                    final String my_key = config.getString("my_key");
                                                    final String link_viet_play = config.getString("viet_play_domain_list");
                                                    // AppController receives the plain values now, while
                                                    // prefs_setting below receives Base64-encoded copies
                                                    // that loadLinkConfig decodes on later loads.
                                                    AppController.getInstance().setDomainNameList(link_viet_play);
                                                    AppController.getInstance().setMyKey(my_key);

                                                    // fptLink is set on the background thread and read
                                                    // by loadLinkConfig in onResult, which runs after
                                                    // this method returns.
                                                    fptLink = "";
                                                    fptLink = config.getString("link_fpt");
                                                    final String channelScheduleLink = config.getString("get_channel_schedule");
                                                    AppController.getInstance().setChannelScheduleLink(channelScheduleLink);

                                                    // When the config asks for it, the image loader's
                                                    // disk and memory caches are both emptied.
                                                    if (shouldClearCache) {
                                                        ImageLoader.getInstance().clearDiskCache();
                                                        ImageLoader.getInstance().clearMemoryCache();
                                                    }

                                                    // Each value is Base64-encoded with
                                                    // AppUtils.encodeBase64 before saving, and
                                                    // loadLinkConfig reverses that with decodeBase64.
                                                    final SharedPreferences.Editor configPreferences = getActivity().getSharedPreferences("prefs_setting", Context.MODE_PRIVATE).edit();
                                                    configPreferences.putString("uname", AppUtils.encodeBase64(username));
                                                    configPreferences.putString("pw", AppUtils.encodeBase64(password));
                                                    configPreferences.putString("tvschedule", AppUtils.encodeBase64(link_tv_schedule));
                                                    configPreferences.putString("footballschedule", AppUtils.encodeBase64(link_football_schedule));
                                                    configPreferences.putString("get_link_tv24_url", AppUtils.encodeBase64(link_tv24));
                                                    configPreferences.putString("get_link_1_url", AppUtils.encodeBase64(link_1));
                                                    configPreferences.putString("get_link_2_url", AppUtils.encodeBase64(link_2));
                                                    configPreferences.putString("get_link_3_url", AppUtils.encodeBase64(link_3));
                                                    configPreferences.putString("livescore", AppUtils.encodeBase64(link_livescore));
                                                    configPreferences.putString("link_fpt", AppUtils.encodeBase64(fptLink));

                                                    configPreferences.putString("my_key", AppUtils.encodeBase64(my_key));
                                                    configPreferences.putString("get_channel_schedule", AppUtils.encodeBase64(channelScheduleLink));
                                                    configPreferences.putString("viet_play_domain_list", AppUtils.encodeBase64(link_viet_play));
                                                    configPreferences.commit();
                                                }
                                                return null;
                                            }

                                            // Runs after caching and config storage.
                                            // loadLinkConfig posts fptLink directly when the
                                            // config set it, or otherwise falls back to the saved
                                            // settings.
                                            @Override
                                            protected void onResult(Void result) {
                                                //Load link config
                                                loadLinkConfig();
                                                try {
                                                    // The plus link is optional; if either key is
                                                    // missing, getString throws and the error is only
                                                    // logged, so nothing is shown.
                                                    String plusTitle = response.getString("webviewPlusTitle");
                                                    String plusLink = response.getString("webviewPlusUrl");
                                                    ((MainActivity) getActivity()).showPlusLink(plusTitle, plusLink);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            }
                                        };

                                        // On API 11 and above the task runs on the thread pool
                                        // executor rather than AsyncTask's default serial
                                        // executor, so it does not wait behind other queued tasks.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                                        } else
                                            cacheTask.execute(new Void[]{});
                                    }
                                } else {
                                    showEmptyState();
                                }
                                // Reached after a successful build or after a non-1 error code; at
                                // this point in the success path, applyDisplayType has already
                                // swapped in the grid adapter when one is used.
                                setListeners();
                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                            showEmptyState();
                            setListeners();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showEmptyState();
                            setListeners();
                        }
                    }
                }
            };
            // Same executor choice as the cache task, so the catalogue request runs in parallel
            // with other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } else
                loadTask.execute(new Void[]{});
        }
    }

    /**
     * Rebuilds the screen from the strings cached by the network path. It runs only when
     * runInBackground returned null, and it needs both the category and channel caches to be
     * non-blank; otherwise it changes no views.
     */
    private void loadCachedChannels() {
        final SharedPreferences cachePreferences = getActivity().getSharedPreferences("prefs_channel_cache", Context.MODE_PRIVATE);
        String categoryJson = cachePreferences.getString("category_cache", "");
        String channelJson = cachePreferences.getString("channel_cache", "");
        String eventJson = cachePreferences.getString("event_cache", "");
        String appVersionJson = cachePreferences.getString("app_version", "");
        // getString is given an empty default, so a missing key behaves like a blank cache and the
        // whole block is skipped.
        if (categoryJson != null && channelJson != null && categoryJson.trim().length() != 0 && channelJson.trim().length() != 0) {
            categories = new ArrayList<Category>();
            final Gson categoryGson = new Gson();
            try {
                categories = categoryGson.fromJson(categoryJson, new TypeToken<ArrayList<Category>>() {
                }.getType());

                // The null checks mirror the network path: each one installs the retry listener
                // before showing the empty state and returning.
                if (categories == null) {
                    setListeners();
                    showEmptyState();
                    return;
                }

                final Gson channelGson = new Gson();
                final Type channelType = new TypeToken<ArrayList<Channel>>() {
                }.getType();
                channels = new ArrayList<Channel>();
                channels.clear();
                channels = channelGson.fromJson(channelJson, channelType);

                if (channels == null) {
                    setListeners();
                    showEmptyState();
                    return;
                }

                // The display is built before setListeners so that, in grid mode, the listener
                // attaches to the adapter setupGridLayout creates rather than the placeholder from
                // setupData.
                applyDisplayType();

                // Clearing fptLink makes loadLinkConfig read the link and other settings from
                // prefs_setting.
                fptLink = "";
                loadLinkConfig();
                setListeners();

                //Process event
                LiveFragment liveFrag = ((MainActivity) getActivity()).getHomeFragment().getLiveFragment();
                // Unlike the network path, which passes events through the home fragment's
                // handleChannels, cached events go straight to the live fragment and are skipped
                // when that fragment is null.
                ArrayList<Channel> events = new ArrayList<Channel>();
                if (eventJson != null && eventJson.trim().length() > 0) {
                    final Gson eventGson = new Gson();
                    final Type eventType = new TypeToken<ArrayList<Channel>>() {
                    }.getType();
                    events = eventGson.fromJson(eventJson, eventType);
                }

                if (liveFrag != null)
                    liveFrag.handleEvent(events);

                //Load app version
                final AppUpdateInfo appUpdateInfo = JsonModelParser.parseAppUpdate(appVersionJson);
                ((MainActivity) getActivity()).showUpdateDialog(appUpdateInfo);
                // The cached app_version string goes through the same parser, dialog and
                // AppController call as fresh data.
                AppController.getInstance().setUser(appUpdateInfo);
            } catch (JsonSyntaxException pEx) {
                pEx.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Linear search returning the first category with the given id, or null when the list is null
     * or has no match; setupGridLayout uses it to name grid headers.
     */
    public Category findCategory(int categoryId) {
        if (this.categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == categoryId)
                    return categories.get(i);
            }
        } else
            return null;

        return null;
    }

    /**
     * With both lists present, the method removes category id 9 when showAllCategories is false,
     * then builds tabs when display_type is 1 (the default when unset) or the grid for any other
     * value.
     */
    private void applyDisplayType() {
        //Get display type in setting
        if (categories == null || channels == null) {
            contentGrid.setVisibility(View.GONE);
            networkTextView.setVisibility(View.VISIBLE);
        } else {
            if (!showAllCategories) {
                for (int i = 0; i < categories.size(); i++) {
                    // Only the first category with id 9 is removed; the loop stops right after the
                    // removal, so the shifted index is never read.
                    if (categories.get(i).getId() == 9) {
                        categories.remove(i);
                        break;
                    }
                }
            }
            SharedPreferences displayPreferences = getActivity().getSharedPreferences("prefs_setting", Context.MODE_PRIVATE);
            int displayType = displayPreferences.getInt("display_type", 1);
            if (displayType == 1) {
                tabStrip.setVisibility(View.VISIBLE);
                channelPager.setVisibility(View.VISIBLE);
                setupViewPager();
            } else {
                contentGrid.setVisibility(View.VISIBLE);
                setupGridLayout();
            }
        }
    }

    /**
     * Builds one ChannelFragment per category, each getting that category's channels under
     * "channel_list", plus one favourites list for MainActivity. This consumes the channels list
     * as it goes.
     */
    private void setupViewPager() {
        AppController.getInstance().setChannelsForTotalView(channels);
        tabStrip.setVisibility(View.VISIBLE);
        channelPager.setVisibility(View.VISIBLE);
        categoryNames = new ArrayList<String>();
        fragments = new ArrayList<Fragment>();
        // Reversing first and then walking from the end back to index 0 visits channels in their
        // original order. For example, [A, B, C] becomes [C, B, A]; j = 2, 1, 0 yields A, B, C, so
        // each tab keeps the server order.
        Collections.reverse(channels);
        ArrayList<Channel> favourites = new ArrayList<Channel>();
        List<FavouriteChannel> favouritesObject = new ArrayList<FavouriteChannel>();
        // Copied into a local list because matched entries are removed from it below.
        favouritesObject.addAll(((MainActivity) getActivity()).getFavourites());
        Category category;
        for (int i = 0; i < categories.size(); i++) {
            category = categories.get(i);
            if (showAllCategories) {
                categoryNames.add(category.getName());
                //Filter by category
                List<Channel> channelsInCategory = new ArrayList<Channel>();
                // Walking downward means channels.remove(j) only shifts indices that have already
                // been visited.
                for (int j = channels.size() - 1; j >= 0; j--) {
                    Channel channelItem = channels.get(j);
                    if (favouritesObject != null) {
                        for (int l = 0; l < favouritesObject.size(); l++) {
                            if (favouritesObject.get(l).getChannelId() == channelItem.getId()) {
                                favourites.add(channelItem);
                                // Removing the matched record stops it from matching again. A
                                // channel that stays in the list is revisited for later
                                // categories, but it is still added to favourites only once per
                                // record.
                                favouritesObject.remove(l);
                                break;
                            }
                        }

                    }

                    if (channelItem.getCategoryId() == category.getId()) {
                        channelsInCategory.add(channelItem);
                        // A channel is claimed by the first category that matches its id, so later
                        // categories never see it.
                        channels.remove(j);
                    }
                }

                ChannelFragment channelFragment = new ChannelFragment();
                Bundle b = new Bundle();
                b.putParcelableArrayList("channel_list", (ArrayList<Channel>) channelsInCategory);
                channelFragment.setArguments(b);
                fragments.add(channelFragment);
            } else {
                // This branch repeats the one above but skips category id 9, which
                // applyDisplayType may already have removed.
                if (category.getId() != 9) {
                    categoryNames.add(category.getName());
                    //Filter by category
                    List<Channel> channelsInCategory = new ArrayList<Channel>();
                    for (int j = channels.size() - 1; j >= 0; j--) {
                        Channel channelItem = channels.get(j);
                        if (favouritesObject != null) {
                            for (int l = 0; l < favouritesObject.size(); l++) {
                                if (favouritesObject.get(l).getChannelId() == channelItem.getId()) {
                                    favourites.add(channelItem);
                                    favouritesObject.remove(l);
                                    break;
                                }
                            }
                        }

                        if (channelItem.getCategoryId() == category.getId()) {
                            channelsInCategory.add(channelItem);
                            channels.remove(j);
                        }
                    }

                    ChannelFragment channelFragment = new ChannelFragment();
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("channel_list", (ArrayList<Channel>) channelsInCategory);
                    channelFragment.setArguments(b);
                    fragments.add(channelFragment);
                }
            }
        }
        // The adapter pairs fragments with categoryNames by position; both lists are filled in the
        // same loop so their indexes line up.
        pagerAdapter = new FragmentTitleAdapter(getActivity().getSupportFragmentManager(), fragments, categoryNames);
        channelPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the current screen; for example, at density 2.0 the margin
        // is 8 pixels.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        channelPager.setPageMargin(pageMargin);
        // The tab strip is bound after the pager has its adapter, so it can read the page titles.
        tabStrip.setViewPager(channelPager);
        pagerAdapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).setChannels(favourites);
    }

    /**
     * Builds a single grid ordered by category with a header at each category change. It also
     * collects favourites and passes them to MainActivity.
     */
    private void setupGridLayout() {
        ArrayList<Channel> favourites = new ArrayList<Channel>();
        List<FavouriteChannel> favouritesObject = new ArrayList<FavouriteChannel>();
        favouritesObject.addAll(((MainActivity) getActivity()).getFavourites());
        Category category;
        final List<Channel> filterChannels = new ArrayList<Channel>();
        if (!showAllCategories) {
            for (int i = 0; i < categories.size(); i++) {
                category = categories.get(i);
                for (int j = 0; j < channels.size(); j++) {
                    Channel channelItem = channels.get(j);
                    // When showAllCategories is false, channels in category id 9 are excluded from
                    // both the grid and favourites.
                    if (category.getId() == channelItem.getCategoryId()
                            && channelItem.getCategoryId() != 9) {
                        filterChannels.add(channelItem);
                    }

                    // Favourites are checked once per category pass, but a matched record is
                    // removed, so each record adds its channel at most once.
                    for (int l = 0; l < favouritesObject.size(); l++) {
                        FavouriteChannel item = favouritesObject.get(l);
                        if (channelItem.getCategoryId() != 9 && item.getChannelId() == channelItem.getId()) {
                            favourites.add(channelItem);
                            favouritesObject.remove(item);
                            break;
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < categories.size(); i++) {
                category = categories.get(i);
                for (int j = 0; j < channels.size(); j++) {
                    Channel channelItem = channels.get(j);
                    if (category.getId() == channelItem.getCategoryId()) {
                        filterChannels.add(channelItem);
                    }

                    for (int l = 0; l < favouritesObject.size(); l++) {
                        FavouriteChannel item = favouritesObject.get(l);
                        if (item.getChannelId() == channelItem.getId()) {
                            favourites.add(channelItem);
                            favouritesObject.remove(item);
                            break;
                        }
                    }
                }
            }
        }
        // The channels field is refilled in place with the filtered, category-ordered list that
        // the sections below index into.
        if (channels != null)
            channels.clear();
        else
            channels = new ArrayList<Channel>();

        channels.addAll(filterChannels);
        AppController.getInstance().setChannelsForTotalView(channels);

        this.sections.clear();
        // Section positions are indexes into channels. For example, category ids [1, 1, 2, 2, 2]
        // give headers at 0 and 2; a category not found by findCategory gets no header, but its
        // channels still appear.
        if (channels != null && channels.size() > 0 && categories != null && categories.size() > 0) {
            int currentCatId = channels.get(0).getCategoryId();
            Category currentCat = findCategory(currentCatId);
            if (currentCat != null)
                this.sections.add(new SimpleSectionedGridAdapter.Section(0, currentCat.getName()));
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (channel.getCategoryId() != currentCatId) {
                    currentCatId = channel.getCategoryId();
                    currentCat = findCategory(currentCatId);
                    if (currentCat != null)
                        this.sections.add(new SimpleSectionedGridAdapter.Section(i, currentCat.getName()));
                }
            }
        } else {
            channels = new ArrayList<Channel>();
        }

        // Replaces the placeholder adapter from setupData; setListeners must run after this so the
        // click listener lands on the adapter the grid actually uses.
        this.channelAdapter = new ChannelAdapter(getActivity(), channels);

        SimpleSectionedGridAdapter simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(getActivity(), channelAdapter, R.layout.grid_item_header, R.id.header_layout, R.id.header);
        simpleSectionedGridAdapter.setGridView(contentGrid);
        // The array is sized exactly, so toArray fills it rather than allocating a new one.
        SimpleSectionedGridAdapter.Section[] dummy = new SimpleSectionedGridAdapter.Section[sections.size()];
        simpleSectionedGridAdapter.setSections(sections.toArray(dummy));

        this.contentGrid.setAdapter(simpleSectionedGridAdapter);

        this.contentGrid.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setChannels(favourites);
    }

    /**
     * Clears any drawables around the message and shows the empty-data text. It doesn't touch the
     * progress bar or the grid.
     */
    private void showEmptyState() {
        networkTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        networkTextView.setText(getString(R.string.txt_empty_data));
        networkTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Installs the retry click on the message view and tap and long-press handling on
     * channelAdapter. Callers run it after the adapter they want is in place.
     */
    private synchronized void setListeners() {
        networkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs only while connected. fetchChannels starts a new request, and
                // loadLinkConfig runs right away with fptLink cleared, so it uses the saved
                // settings rather than waiting for the new response.
                if (AppController.getInstance().isNetworkConnected()) {
                    fetchChannels();
                    fptLink = "";
                    loadLinkConfig();
                }
            }
        });

        this.channelAdapter.setChannelActionListener(new ChannelActionListener() {
            @Override
            public void onChannelSelected(View channelItemView, Channel channel) {
                // A tap opens the channel menu anchored on the tapped item view.
                channelMenuHelper.show(channel, channelItemView);
            }

            @Override
            public void onChannelLongClick(View channelItemView, Channel channel) {
                // A long press opens the player only when the channel has a non-blank link,
                // passing is_event false; otherwise it shows a short error toast.
                if (channel != null && channel.getLink() != null && channel.getLink().trim().length() != 0) {
                    Bundle b = new Bundle();
                    b.putParcelable("channel", channel);
                    b.putBoolean("is_event", false);
                    ((BaseActivity) (getActivity())).openActivity(getActivity(), PlayerActivity.class, b);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_error_channel), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * When fptLink is already known, only the link is posted. Otherwise the saved Base64 values
     * are decoded, pushed to AppController, and the decoded link is posted if non-empty.
     */
    private void loadLinkConfig() {
        if (fptLink != null && fptLink.trim().length() > 0) {
            linkResolver.sendPostRequest(fptLink);
        } else {
            try {
                final SharedPreferences settingPrefs = getActivity().getSharedPreferences("prefs_setting", Context.MODE_PRIVATE);

                fptLink = settingPrefs.getString("link_fpt", "");

                String myKey = settingPrefs.getString("my_key", "");
                // The schedule link falls back to a built-in encoded value, decoded the same way
                // as the stored one.
                String channelScheduleLink = settingPrefs.getString("get_channel_schedule",
                        "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92My9nZXRfY2hhbm5lbF9zY2hlZHVsZS5waHA=");
                String encodedDomainList = settingPrefs.getString("viet_play_domain_list", "");
                String decodedMyKey = AppUtils.decodeBase64(myKey);
                String decodedDomainList = AppUtils.decodeBase64(encodedDomainList);
                String decodedScheduleLink = AppUtils.decodeBase64(channelScheduleLink);
                AppController.getInstance().setMyKey(decodedMyKey);
                AppController.getInstance().setChannelScheduleLink(decodedScheduleLink);
                AppController.getInstance().setDomainNameList(decodedDomainList);

                // The stored link is encoded, so it is decoded here before the emptiness check and
                // the post; an empty saved value posts nothing.
                fptLink = AppUtils.decodeBase64(fptLink);

                if (fptLink != null && fptLink.trim().length() > 0) {
                    linkResolver.sendPostRequest(fptLink);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Lets the host stop the catalogue request and any pending RemoteLoader requests. cancel(true)
     * also interrupts the background thread if it is running.
     */
    public void cancelTasks() {
        if (loadTask != null && !loadTask.isCancelled())
            loadTask.cancel(true);

        if (linkResolver != null)
            linkResolver.cancelRequests();
    }
}
