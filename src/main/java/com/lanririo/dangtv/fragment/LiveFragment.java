/*
 * Shows a pull-to-refresh list of live channels, fetched by POSTing the app's package name from a
 * background task and parsing the JSON reply with Gson. onCreateView inflates the layout, then
 * runs initViews before setListeners, because the listeners use the views that initViews looks up.
 * A pull or a tap on the empty view starts loadChannels, whose result goes through handleEvent to
 * rebuild the adapter, toggle visibility and store the list in AppController. The channels field
 * is shared: the item click handler reads it by position, and the loading code replaces or clears
 * it.
 */
package com.lanririo.dangtv.fragment;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ChannelListAdapter;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.activity.PlayerActivity;
import com.lanririo.dangtv.activity.SplashActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.application.DebugLog;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.util.AppUtils;

import eu.erikw.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LiveFragment extends Fragment {

	private View rootView;
	private ArrayList<Channel> channels;
	private ChannelListAdapter adapter;
	private PullToRefreshListView listView;
	private TextView emptyView;
	private ProgressBar progressBar;
	private Toast toast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no views are built and setListeners never runs.
		if (container == null) {
			return null;
		}
		rootView = inflater
				.inflate(R.layout.fragment_live, container, false);

		initViews();
		setListeners();
		return rootView;
	}

	private void initViews() {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_content);
		emptyView = (TextView) rootView.findViewById(R.id.text_no_event);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		int sdkVersion = AppController.getInstance().getSdkVersion();
		// Fast scroll is turned off only on the three Honeycomb API levels and turned on for every
		// other level.
		if (sdkVersion == Build.VERSION_CODES.HONEYCOMB
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(false);
		} else {
			listView.setFastScrollEnabled(true);
		}

		listView.setShowLastUpdatedText(true);
		listView.setTextLastUpdate(getString(R.string.txt_last_update));
		listView.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		listView.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		listView.setTextRefreshing(getString(R.string.txt_refreshing));

		// Built once and reused, so each tap on a channel without a link shows this same toast.
		toast = Toast.makeText(getActivity(),
				R.string.txt_updating_data_tab_live, Toast.LENGTH_LONG);
	}

	/**
	 * When attached, the list replaces the field, visibility is updated and a new adapter is built
	 * on the possibly replaced non-null list, which is also stored globally.
	 */
	public void handleEvent(ArrayList<Channel> listChannel) {
		if(!(LiveFragment.this.isAdded())){
			// Fragment is detached: schedule a restart through the splash screen and kill the process
			DebugLog.log("MAIN_finish", "------ handEvent LIVE crash ---- ");
			Intent intentSplash = new Intent(AppController.getAppContext(), SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(AppController.getAppContext() ,123456, intentSplash,  PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager)AppController.getAppContext().getSystemService(android.content.Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
            System.exit(0);
		}else{
			this.channels = listChannel;
			updateEmptyState();
			adapter = new ChannelListAdapter(getActivity(), channels);
			listView.setAdapter(adapter);
			AppController.getInstance().setLiveChannels(channels);
		}
	}

	private void updateEmptyState() {
		// Null is swapped for a new empty list, so the adapter created next in handleEvent never
		// receives null.
		if (channels == null || channels.size() == 0) {
			channels = new ArrayList<Channel>();
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				((BaseActivity) getActivity()).hideKeyboard(getActivity());
				// Guards the lookup: with 3 channels, position 3 or -1 returns without doing
				// anything.
				if (channels == null || position >= channels.size()
						|| position < 0) {
					return;
				}
				Channel channel = channels.get(position);
				

				// A null channel, null link or whitespace-only link such as "  " (trimmed length
				// 0) shows the toast instead of opening the player.
				if (channel == null || channel.getLink() == null
						|| channel.getLink().trim().length() == 0) {
					toast.show();
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putParcelable("channel", channel);
				// The opened activity receives the parcelable channel plus a fixed category_type
				// of 1.
				bundle.putInt("category_type", 1);

				((BaseActivity) getActivity()).openActivity(getActivity(),
						PlayerActivity.class, bundle);
			}
		});

		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline taps do nothing and give no feedback; online taps swap the empty text
				// for the spinner before loading.
				if (AppController.getInstance().isNetworkConnected()) {
					progressBar.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					loadChannels();
				}

			}
		});

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ends the refresh header at once so it does not stay in its refreshing state
				// while offline.
				if (!AppController.getInstance().isNetworkConnected() ) {
					listView.onRefreshComplete();
					return;
				}
				loadChannels();
			}

		});
	}

	private void loadChannels() {
		// Checked again because either caller may have shown the spinner or the refresh header,
		// and both must be reset before returning.
		if (!AppController.getInstance().isNetworkConnected()) {
			Toast.makeText(getActivity(), getString(R.string.txt_check_error_network),Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.GONE);
			listView.onRefreshComplete();
			return ;
		}
		ForegroundAsyncTask<Void, String[]> task = new ForegroundAsyncTask<Void, String[]>(
				false, getActivity()) {

			@Override
			protected String[] runInBackground(Void... params) throws Exception {
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();

				listParams.add(new BasicNameValuePair("package_name",
						getActivity().getPackageName()));

				FormHttpClient httpClient = new FormHttpClient(getActivity());

				final String url = AppUtils
						.decodeBase64("");
				// onResult reads index 0 as a status marker and index 1 as the response body.
				return httpClient
						.makeHttpRequest(url, "POST", listParams);
			}

			@Override
			protected void onResult(String[] response) {
				// Both loading indicators stop first, whatever the outcome.
				progressBar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				if (response[0] == "connect_fail") {
					updateEmptyState();
					return;
				}
				// A null, empty or literal "null" body counts as no channels: the list is cleared
				// and handleEvent shows the empty view.
				if (response[1] == null
						|| response[1]
								.equalsIgnoreCase("null")
						|| response[1].length() == 0) {
					if (channels != null) {
						channels.clear();
					}
					handleEvent(channels);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(
							response[1]);
					int errorCode = jsonObject
							.getInt("error_code");
					// Only error_code 1 carries channels, a JSON array under "event" decoded into
					// ArrayList<Channel>; any other code clears the list.
					if (errorCode == 1) {
						String channelsJson = jsonObject
								.getString("event");

						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Channel>>() {
						}.getType();
						channels = gson.fromJson(channelsJson, type);
						handleEvent(channels);
					} else {
						if (channels != null) {
							channels.clear();
						}
						handleEvent(channels);
					}
				} catch (JSONException e) {
					// On a parse failure the previous channels are kept and only the visibility is
					// refreshed.
					e.printStackTrace();
					updateEmptyState();
				} catch (Exception e) {
					e.printStackTrace();
					updateEmptyState();
				}

			}
		};

		// From Honeycomb on, the thread pool executor lets this task run alongside other
		// AsyncTasks instead of queuing behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

}
