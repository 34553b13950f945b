/*
 * Shows a list of radio streams loaded from a server and plays the selected one through a Vitamio
 * VideoView. onCreate checks the Vitamio libraries, sets up the ad banner and views, then
 * fetchRadios posts the package name in a background task. A response with error_code 1 is parsed
 * with Gson into radios, shown, and saved to SharedPreferences, while a reported connection
 * failure loads that saved JSON instead. Tapping a list item sets currentRadio and calls
 * playCurrent, and the MediaPlayer callbacks then start, pause and report buffering. The paused
 * flag is shared by the play button and those callbacks, so automatic restarts respect a user
 * pause.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.RadioAdapter;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.listeners.ActionListener;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.model.Radio;
import com.lanririo.dangtv.util.AppUtils;
import com.lanririo.dangtv.util.DialogFactory;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioActivity extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	/**
	 * Serves both as the status message and as a retry target: once setListeners has run, tapping
	 * it calls fetchRadios again.
	 */
	private TextView notConnectText;

	private ProgressBar progressBar;

	/**
	 * Shown while a stream is being prepared or rebuffered; hidden once buffering reaches 5%, on
	 * buffering end, or on a playback error.
	 */
	private ProgressBar playerProgressBar;

	private ListView listView;

	private RadioAdapter adapter;

	private TextView nameText, loadRateText, downloadRateText;

	private ImageButton playButton;

	/**
	 * Null until a list item is tapped; the play button does nothing while it is null or has a
	 * blank link.
	 */
	private Radio currentRadio;

	/**
	 * Replaced wholesale on each load, and list click positions index into it, so it must stay in
	 * step with the adapter; Gson may leave it null.
	 */
	private ArrayList<Radio> radios = new ArrayList<Radio>();

	private VideoView videoView;

	/**
	 * Set only by the play button and cleared on each new selection; every automatic start checks
	 * it first so buffering events never resume a stream the user paused.
	 */
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		// If the check returns false, onCreate stops before any view is set up; errors thrown by
		// the check are only logged and setup continues.
		try {
			if (!LibsChecker.checkVitamioLibs(this))
				return;
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AdView mAdView = (AdView) findViewById(R.id.adView);
		ProgramInfo info = AppController.getInstance().getSettings();
		// When settings exist and getChannelName() is true, the banner is hidden and no ad request
		// is made.
		if (info != null && info.getChannelName()) {
			mAdView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		// initViews must run first, because fetchRadios and setListeners use the views it looks
		// up.
		initViews();
		startLoading();
		setListeners();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		notConnectText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		playerProgressBar = (ProgressBar) findViewById(R.id.progressbar_player);
		listView = (ListView) findViewById(R.id.list_content);
		playButton = (ImageButton) findViewById(R.id.button_play);
		nameText = (TextView) findViewById(R.id.text_name);
		videoView = (VideoView) findViewById(R.id.surface_view);
		loadRateText = (TextView) findViewById(R.id.textview_load_rate);
		downloadRateText = (TextView) findViewById(R.id.textview_download_rate);

		int sdkVersion = AppController.getInstance().getSdkVersion();
		if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.HONEYCOMB
				&& sdkVersion != android.os.Build.VERSION_CODES.HONEYCOMB_MR1
				&& sdkVersion != android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
			listView.setFastScrollEnabled(true);
		else
			listView.setFastScrollEnabled(false);
	}

	private void startLoading() {
		fetchRadios();
	}

	@SuppressLint("NewApi")
	private void fetchRadios() {
		// Without a network no request is made; the message is shown and listeners are bound so
		// tapping it retries.
		if (!AppController.getInstance().isNetworkConnected()) {
			progressBar.setVisibility(View.GONE);
			notConnectText
					.setText(getString(R.string.txt_unavailable_network));
			notConnectText.setVisibility(View.VISIBLE);
			setListeners();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			notConnectText.setVisibility(View.GONE);
			ForegroundAsyncTask<Void, String[]> task = new ForegroundAsyncTask<Void, String[]>(
					false, this) {

				@Override
				protected String[] runInBackground(Void... params)
						throws Exception {
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("package_name",
							getPackageName()));
					String url = AppUtils.decodeBase64("");
					return new FormHttpClient(RadioActivity.this)
							.makeHttpRequest(url, "POST", pairs);
				}

				// result[0] carries a status and result[1] the response body.
				@Override
				protected void onResult(String[] result) {
					progressBar.setVisibility(View.GONE);
					if (result[0] == "connect_fail") {
						try {
							// On connection failure the list from the last successful load is
							// shown, if one was cached.
							loadCachedRadios();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A null body, a blank one, or the literal text "null" all count as no
						// data.
						if (result[1] == null
								|| result[1].trim().equalsIgnoreCase("null")
								|| result[1].trim().length() == 0) {
							showEmptyState();
							setListeners();
						} else {
							radios = new ArrayList<Radio>();
							try {
								JSONObject resObj = new JSONObject(result[1]);
								// A missing error_code throws JSONException, which is caught below
								// and shows the empty state; any code other than 1 also shows it.
								int errorCode = resObj.getInt("error_code");
								if (errorCode == 1) {
									String data = resObj.getString("radio");
									if (data == null
											|| data.trim().equalsIgnoreCase("")) {
										setListeners();
										showEmptyState();
										return;
									}
									Gson gson = new Gson();
									Type listType = new TypeToken<ArrayList<Radio>>() {
									}.getType();
									radios = gson.fromJson(data, listType);
									// Guarded because Gson's fromJson can yield null instead of a
									// list.
									if (radios == null) {
										setListeners();
										showEmptyState();
										return;
									}
									showRadios();
									// Only the raw "radio" string is saved, and only after it
									// parsed, so the cache holds the last list that parsed
									// successfully.
									cacheRadios(data);
								} else
									showEmptyState();
								// setListeners runs on every outcome so retry taps and list clicks
								// stay bound whatever the result.
								setListeners();
							} catch (JSONException e) {
								e.printStackTrace();
								showEmptyState();
								setListeners();
							} catch (Exception e) {
								e.printStackTrace();
								showEmptyState();
								setListeners();
							}
						}
					}
				}
			};
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
			// executor is chosen to let this run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
			else
				task.execute(new Void[0]);
		}
	}

	/**
	 * An empty or null list falls through to the empty state instead of an empty ListView.
	 */
	private void showRadios() {
		if (radios == null || radios.size() == 0)
			showEmptyState();
		else {
			notConnectText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A new adapter is built for each load; the animation wrapper gets the list view
			// before it becomes the list's adapter.
			adapter = new RadioAdapter(this, radios);
			AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
					adapter);
			animationAdapter.setAbsListView(listView);
			listView.setAdapter(animationAdapter);
		}
	}

	/**
	 * Reuses the not-connected text for the empty message, clearing any drawables it had, so it
	 * stays tappable for a refetch.
	 */
	private void showEmptyState() {
		notConnectText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		notConnectText.setText(getString(R.string.txt_empty_data));
		notConnectText.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void cacheRadios(final String json) {
		ForegroundAsyncTask<Void, Void> cacheTask = new ForegroundAsyncTask<Void, Void>(
				false, this) {

			@Override
			protected Void runInBackground(Void... args) throws Exception {
				SharedPreferences prefs = getSharedPreferences(
						"prefs_channel_cache", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("radio_cache", json);
				editor.commit();
				return null;
			}

			@Override
			protected void onResult(Void result) {

			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			cacheTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			cacheTask.execute(new Void[0]);
	}

	/**
	 * Reads the same "prefs_channel_cache" key that cacheRadios writes; a missing or blank cache
	 * returns without changing the list or the message.
	 */
	private void loadCachedRadios() {
		SharedPreferences prefs = getSharedPreferences(
				"prefs_channel_cache", MODE_PRIVATE);
		String json = prefs.getString("radio_cache", "");
		if (json == null || json.trim().length() == 0)
			return;
		radios = new ArrayList<Radio>();
		Gson gson = new Gson();
		try {
			Type listType = new TypeToken<ArrayList<Radio>>() {
			}.getType();
			radios = gson.fromJson(json, listType);
			if (radios == null) {
				setListeners();
				showEmptyState();
			} else {
				showRadios();
				setListeners();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from several paths; each call replaces the previous listeners, so repeated calls do
	 * not stack handlers.
	 */
	private void setListeners() {
		notConnectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchRadios();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (videoView != null && currentRadio != null && currentRadio.getLink() != null
						&& currentRadio.getLink().trim().length() != 0)
					try {
						// The button's selected state ends up equal to the new paused value:
						// selected while paused, unselected while playing.
						playButton.setSelected(!paused);
						if (!paused) {
							videoView.pause();
							paused = true;
							nameText.setVisibility(View.VISIBLE);
						} else {
							paused = false;
							videoView.start();
							nameText.setVisibility(View.GONE);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The bounds check ignores clicks on positions that no longer exist after radios
				// was replaced.
				if (radios != null && radios.size() > position) {
					// A new selection always clears a previous pause so the new stream starts once
					// it has buffered.
					paused = false;
					playButton.setSelected(paused);
					nameText.setVisibility(View.GONE);
					currentRadio = radios.get(position);
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
					playCurrent();
				}
			}
		});
	}

	private void playCurrent() {
		playerProgressBar.setVisibility(View.VISIBLE);
		videoView.clearFocus();
		if (currentRadio == null || currentRadio.getLink() == null
				|| currentRadio.getLink().trim().length() == 0) {
			Toast.makeText(RadioActivity.this,
					getString(R.string.txt_updating_data), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {
			String url = currentRadio.getLink();
			if (url == null || url.equalsIgnoreCase(""))
				showPlayError();
			else {
				// the stored link is reversed before decoding
				StringBuilder sb = new StringBuilder(url);
				sb = sb.reverse();
				url = sb.toString();
				// Nothing is started here; the buffering and info callbacks call start once enough
				// data has arrived.
				Uri video = Uri.parse(AppUtils.decodeBase64(url));
				videoView.setVideoURI(video);
				videoView.setMediaController(null);
				videoView.requestFocus();
				videoView.setOnInfoListener(this);
				videoView.setOnBufferingUpdateListener(this);
				videoView.setOnCompletionListener(this);
				videoView.setOnErrorListener(this);
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						// Once prepared, the player runs at normal speed and keeps the screen on
						// during playback.
						mediaPlayer.setPlaybackSpeed(1.0f);
						mediaPlayer.setScreenOnWhilePlaying(true);
					}
				});
			}
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
			showPlayError();
		} catch (Exception e) {
			e.printStackTrace();
			showPlayError();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showPlayError();
		// Returning true marks the error as handled after the dialog is shown.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			// Pauses at the end of the stream instead of stopping; any exception is only logged.
			if (videoView != null)
				videoView.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateText.setText(percent + "%");
		// Below 5% the rate texts stay visible. At 5% or more the indicators are hidden and
		// playback starts unless paused. Updates of 1% and 3% show "1%" and "3%"; the first update
		// of 5% or more starts the stream, and later ones call start again.
		if (percent < 5) {
			downloadRateText.setVisibility(View.VISIBLE);
			loadRateText.setVisibility(View.VISIBLE);
		} else {
			playerProgressBar.setVisibility(View.GONE);
			downloadRateText.setVisibility(View.GONE);
			loadRateText.setVisibility(View.GONE);
			try {
				if (!paused)
					videoView.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// Only a stream that is playing is paused, and the rate texts are cleared until new values
		// arrive.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (videoView.isPlaying()) {
				videoView.pause();
				playerProgressBar.setVisibility(View.VISIBLE);
				downloadRateText.setText("");
				loadRateText.setText("");
				downloadRateText.setVisibility(View.VISIBLE);
				loadRateText.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// At buffering end, playback resumes only if the user has not paused; the indicators
			// are hidden either way.
			if (!videoView.isPlaying()) {
				try {
					if (!paused)
						videoView.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			playerProgressBar.setVisibility(View.GONE);
			downloadRateText.setVisibility(View.GONE);
			loadRateText.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra is shown as the rate; for example 128 becomes "128kb/s  ".
			downloadRateText.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Every info event, including unhandled codes, is reported as handled.
		return true;
	}

	/**
	 * Hides the player spinner and shows a dismiss-only alert; both action callbacks are empty.
	 */
	private void showPlayError() {
		playerProgressBar.setVisibility(View.GONE);
		DialogFactory.createAlertDialog(RadioActivity.this,
				getString(R.string.app_name), getString(R.string.txt_ok), null,
				getString(R.string.txt_error_channel), true, true,
				new ActionListener() {

					@Override
					public void onPrimaryAction() {

					}

					@Override
					public void onSecondaryAction() {

					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			RadioActivity.this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		try {
			// Playback is stopped before the activity finishes, but only if the stream is playing.
			if (videoView != null && videoView.isPlaying())
				videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}
}
