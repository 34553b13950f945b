/*
 * Plays a live TV channel full screen with the Vitamio video player, first turning each of the
 * channel's server entries into a playable stream URL. onCreate sets up the views, overlay, intent
 * data, player listeners and a 28-second watchdog timer, and then the sliding channel menu.
 * readIntentExtras parses the channel's comma-separated server list and calls playCurrentUrl,
 * which picks a resolver by the entry's prefix or marker. On success a resolver stores currentUrl
 * and calls startPlayback the first time or reloadStream after that; on failure it calls
 * playNextServer, which moves serverIndex to the next entry and wraps back to the first.
 * currentUrl, serverIndex, serverUrls, reloading, playerResponded and userTouching are shared by
 * all these paths, and finish stops the timer and pending tasks and saves the brightness.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ChannelListAdapter;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.listeners.ChannelClickListener;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.http.BasicHttpRequester;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.model.AppUpdateInfo;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.model.ServerMenuItem;
import com.lanririo.dangtv.model.network.KeyValuePair;
import com.lanririo.dangtv.util.AppStringHelper;
import com.lanririo.dangtv.util.ChannelMenu;
import com.lanririo.dangtv.util.ItemPopupMenu;
import com.lanririo.dangtv.util.AppUtils;
import com.lanririo.dangtv.util.XmlParser;
import com.lanririo.dangtv.util.ScreenSize;
import com.lanririo.dangtv.widget.VerticalSeekBar;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.OnPlayPauseListener;
import io.vov.vitamio.utils.OnZoomStretchListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements the player's buffering, completion, error and info callbacks itself so startPlayback
 * can register this activity on the VideoView; onClick serves the server and menu labels.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlayerActivity extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	/**
	 * Label that toggles the sliding channel menu; its text switches between open and close
	 * wording as the menu opens and closes, and it hides with the overlay unless the menu is
	 * showing.
	 */
	private TextView openMenuText;
	/**
	 * Decoded from base64 in readIntentExtras from the get_link_1_url preference and used as the
	 * POST endpoint of loadLinkPost1; linkUrl2 and linkUrl3 follow the same scheme for
	 * loadLinkPost2 and loadLinkByPattern.
	 */
	private String linkUrl1;
	/**
	 * Pending lookup started by loadLinkFromStore, kept so cancelTasks can cancel it when the
	 * activity finishes.
	 */
	private AsyncTask<Void, Void, String> fetchStreamTask;
	/**
	 * tv24Url is the endpoint loadLinkTv24 posts page URLs to, read from get_link_tv24_url.
	 */
	private String linkUrl2, tv24Url;
	private String linkUrl3;
	/**
	 * Each client is created inside its task's doInBackground and closed by cancelTasks when that
	 * task is cancelled.
	 */
	private BasicHttpRequester connectClient, vmClient, scrapeClient;
	private ScreenSize screenSize;
	/**
	 * Popup listing the current channel's servers; parseServerList rebuilds it on every call, and
	 * its selected row is kept at serverIndex - 1.
	 */
	private ItemPopupMenu serverPopup = null;
	/**
	 * reloading is false until the first startPlayback; after that, resolvers call reloadStream,
	 * which only swaps the URI on the VideoView that is already set up. userTouching becomes true
	 * once the user presses play or pause, which stops the buffering callbacks from restarting
	 * playback or hiding the ad; picking a channel or a server clears it.
	 */
	private boolean reloading = false, userTouching = false;
	/**
	 * Milliseconds scheduleOverlayHide waits before it fades out the server and menu labels.
	 */
	private int hideDelayMs = 2700;
	private FormHttpClient postClient;
	private ArrayList<Channel> channelList;
	private ChannelMenu channelMenu;
	private boolean showVolumeControl;
	private ListView channelListView;
	/**
	 * From the category_type extra: 1 selects live channels, 3 the list held by MainActivity, and
	 * any other value the current channel's category; only type 1 shows the list without per-item
	 * channel menus.
	 */
	private int categoryType = 0;
	// Server urls of the current channel
	private ArrayList<String> serverUrls;
	private AudioManager audioManager = null;
	private VerticalSeekBar volumeSeekBar;
	private TextView volumeText;
	/**
	 * volumeLevel is a STREAM_MUSIC index from 0 to maxVolume; brightnessLevel is a percentage
	 * that becomes window brightness as brightnessLevel / 100.
	 */
	private int volumeLevel = 10, brightnessLevel = 60;
	private int maxVolume;
	private TextView brightnessText;
	private Channel currentChannel;
	private String userName, password = "";
	private View decorView;
	/**
	 * Filled from ScreenSize in bindViews and used for video sizing, the navigation-bar height
	 * correction and the sliding menu width.
	 */
	private int screenHeight, screenWidth = 0;
	// Set once the player reports info; until then the timer tries the next server
	private boolean playerResponded = false;
	/**
	 * Looked up once from the system navigation_bar_height dimension and then cached; it stays 0
	 * if the resource is missing.
	 */
	private int navBarHeight = 0;
	/**
	 * Brightness floor in percent: the start-up level is raised to it, and slider values at or
	 * below it leave the window brightness unchanged.
	 */
	private int minBrightness = 12;
	/**
	 * Buffer percentage above which onBufferingUpdate hides the ad and its close button.
	 */
	private int loadPercentThreshold = 25;
	private String packageName;
	private AsyncTask<Void, Void, String> sessionLinkTask;
	/**
	 * One-based position of the playing entry in serverUrls, so entry serverIndex - 1 is the one
	 * played; playNextServer sets it to 0 only briefly while it wraps around.
	 */
	private int serverIndex = 1;
	private TextView loadRateText;
	private MediaController mediaController;
	private String linkMarker = "";
	/**
	 * Prefixes and markers that playCurrentUrl checks to pick a resolver; for the wp prefixes, the
	 * text after the prefix is sent as the channel keyword.
	 */
	private String tv24Domain = "tv24.vn", wp1Prefix = "wp1=", wp2Prefix = "wp2=", wp3Prefix = "wp3=";
	private String currentUrl;
	private SurfaceHolder surfaceHolder;
	/**
	 * Fires every 28 s, starting 28 s after onCreate. The first onInfo, a manual server choice, an
	 * error, a full wrap of the server list or finish cancels it for good, since a cancelled Timer
	 * cannot be scheduled again.
	 */
	private Timer serverTimeoutTimer = null;
	private TextView serverText, downloadRateText;
	private VideoView videoView;
	private ProgressBar progressBar;
	/**
	 * Running resolver tasks, kept so cancelTasks can stop them; postLinkTask is shared by
	 * loadLinkTv24, loadLinkPost1, loadLinkPost2 and loadLinkByPattern, so it refers only to the
	 * latest of them.
	 */
	private AsyncTask<Void, Void, String[]> vmLinkTask, connectLinkTask, scrapeLinkTask, postLinkTask;
	private LinearLayout brightnessLayout;
	private VerticalSeekBar brightnessSeekBar;
	/**
	 * Read from the settings object in onCreate; when true, the ad and close button stay hidden
	 * and playback never toggles them.
	 */
	private boolean adFree = false;
	private AdView adView;
	private ImageView closeButton;
	private String appsvnDomain = "appsvn.com";
	private String vietplaytvMarker = "vietplaytv";
	/**
	 * Next layout mode the zoom button applies; starting at 2, presses apply layouts 2, 1 and 0,
	 * then repeat.
	 */
	private int aspectMode = 2;
	private SlidingMenu slidingMenu;
	private Animation fadeAnimation;
	/**
	 * POST fields id and idn sent by fetchLinkAsync; readIntentExtras decodes them from base64 in
	 * place.
	 */
	private String linkId = "", linkIdn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a full-screen window before any content view is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Vitamio Initialization
		/* Check Vitamio Library for this device */
		try {
			// If the Vitamio libraries are not ready, onCreate returns before any view or listener
			// is set up; errors thrown by the check itself are only logged, and setup continues.
			if (!LibsChecker.checkVitamioLibs(this)) {
				return;
			}
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_player);
		// Without a network only the error is shown, with its finish flag set, and none of the
		// player setup below runs.
		if (!AppController.getInstance().isNetworkConnected()) {
			try {
				showError(getString(R.string.text_unavailable_network_finish), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				try {
					// Lifts all StrictMode thread checks, so blocking work done on the UI thread
					// is neither reported nor penalised.
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			adView = (AdView) findViewById(R.id.adView);
			closeButton = (ImageView) findViewById(R.id.button_close);
			// The settings object's boolean marks the user as ad-free; when there are no settings,
			// the ad is loaded and shown.
			ProgramInfo user = AppController.getInstance().getSettings();
			if (user != null)
				adFree = user.getChannelName();

			/* Show ad */
			if (!adFree) {
				AdRequest adRequest = new AdRequest.Builder()
						.build();
				adView.loadAd(adRequest);
			} else {
				adView.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
			}
			// Order matters. bindViews creates the views and mediaController that the next steps
			// use; setupOverlay needs serverText; readIntentExtras builds serverPopup and starts
			// the first stream; setupSlidingMenu runs last because its channel list depends on
			// categoryType and currentChannel.
			bindViews();
			setupOverlay();
			readIntentExtras();
			setupPlayerListeners();
			// Watchdog: on each 28 s tick, if no onInfo has arrived, the next server is tried;
			// once playNextServer reports a wrap to the first server, the watchdog stops. The work
			// is posted to the UI thread because a Timer runs on its own thread.
			serverTimeoutTimer = new Timer();
			serverTimeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!playerResponded) {
								if (!playNextServer(""))
									try {
										serverTimeoutTimer.cancel();
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
						}
					});
				}
			}, 28000L, 28000L);
			setupSlidingMenu();
		}
	}

	/**
	 * Here we hide the navigation buttons of device if we don't need them which
	 * allows playing video with FULLSCREEN
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideNavigationBar() {
		// check if device has hardware back, home and menu keys
		int apiLevel = AppController.getInstance().getSdkVersion();
		// hasSoftKey is true only when the back, home and menu keys all exist; below Ice Cream
		// Sandwich a menu key is assumed to be present.
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		boolean hasMenuKey = true;
		if (apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		boolean hasSoftKey = hasBackKey && hasHomeKey && hasMenuKey;

		// The bar is hidden when any of these keys is missing, for example on a device with
		// hardware back and home keys but no permanent menu key.
		if (!hasSoftKey && apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
			/* Hide the navigation buttons */
			if (decorView == null)
				decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
			if (videoView != null) {
				int viewHeight = videoView.getHeight();
				if (navBarHeight == 0) {
					try {
						Resources resources = getResources();
						int id = resources.getIdentifier("navigation_bar_height", "dimen",
								"android");
						if (id > 0) {
							navBarHeight = resources.getDimensionPixelSize(id);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						navBarHeight = 0;
					} catch (Exception e) {
						e.printStackTrace();
						navBarHeight = 0;
					}
				}
				// A video view exactly as tall as the screen is stretched by the bar height so it
				// fills the space the hidden bar frees, for example 1080 + 48 = 1128 px.
				if (viewHeight == screenHeight) {
					viewHeight += navBarHeight;
				}
				ViewGroup.LayoutParams params = videoView.getLayoutParams();
				params.height = viewHeight;
				videoView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Starts the channel chosen in the sliding menu. It parses that channel's servers again, which
	 * rebuilds serverUrls and serverPopup, and plays the first entry. reloading is set first so
	 * resolvers swap the URI on the existing player instead of repeating startPlayback; an empty
	 * server list shows an error and finishes.
	 */
	private void playSelectedChannel() {
		reloading = true;
		this.serverUrls = parseServerList(currentChannel.getLink());
		if (this.serverUrls == null || this.serverUrls.size() == 0) {
			try {
				showError(getString(R.string.txt_error_channel), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else {
			currentUrl = serverUrls.get(0);
			playCurrentUrl();
		}
	}

	/**
	 * Attaches a left-side SlidingMenu that holds the channel list, keeps openMenuText in step
	 * with whether the menu is open, loads the channels and plays the one tapped.
	 */
	private void setupSlidingMenu() {
		this.slidingMenu = new SlidingMenu(this);
		this.slidingMenu.setMode(SlidingMenu.LEFT);
		this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		this.slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		this.slidingMenu.setShadowDrawable(R.drawable.shadow_left);
		this.slidingMenu.setBehindOffsetRes(R.dimen.sliding_offset);
		// The menu takes two thirds of the screen width, for example 1080 * 2 / 3 = 720 px, so
		// screenWidth must already be set by bindViews.
		this.slidingMenu.setBehindWidth(screenWidth * 2 / 3);
		this.slidingMenu.setFadeDegree(0.35f);
		this.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		this.slidingMenu.setMenu(R.layout.layout_media_player_sliding_menu);
		channelListView = (ListView) slidingMenu.findViewById(R.id.listview_content);
		int apiLevel = AppController.getInstance().getSdkVersion();
		// Fast scroll stays off on the three Honeycomb API levels and is enabled on every other
		// level.
		if (apiLevel == Build.VERSION_CODES.HONEYCOMB
				|| apiLevel == Build.VERSION_CODES.HONEYCOMB_MR1
				|| apiLevel == Build.VERSION_CODES.HONEYCOMB_MR2) {
			channelListView.setFastScrollEnabled(false);
		} else {
			channelListView.setFastScrollEnabled(true);
		}

		this.slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				openMenuText.setText(getString(R.string.txt_close_menu));
				openMenuText.setVisibility(View.VISIBLE);
			}
		});
		this.slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				openMenuText.setText(getString(R.string.txt_open_menu));
				// After the menu closes, the label stays visible only while the media controller
				// is showing.
				if (!mediaController.isShowing()) {
					openMenuText.setVisibility(View.GONE);
				}
			}
		});
		loadChannels();
		channelMenu = new ChannelMenu(this, 3);
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				if (slidingMenu != null && slidingMenu.isMenuShowing())
					slidingMenu.toggle();
				progressBar.setVisibility(View.VISIBLE);
				// Starts the new channel from its first server and clears userTouching so
				// buffering can start playback automatically again.
				serverIndex = 1;
				currentChannel = channelList.get(position);
				userTouching = false;
				playSelectedChannel();
			}
		});
	}

	/**
	 * Load channel list to show in menu
	 */
	private void loadChannels() {
		// Fetches the list in the background and binds it to the menu's list view; a null list is
		// replaced by an empty one so the adapter always receives a list.
		ForegroundAsyncTask<Void, Void> fetchTask = new ForegroundAsyncTask<Void, Void>(false,
				this) {
			@Override
			protected Void runInBackground(Void... dummy) throws Exception {
				fetchChannelList();
				return null;
			}

			@Override
			protected void onResult(Void result) {
				if (channelList == null)
					channelList = new ArrayList<Channel>();
				PlayerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Live channels (type 1) get a plain adapter; other types also open a
						// ChannelMenu for the tapped channel.
						if (categoryType == 1) {
							ChannelListAdapter adapter = new ChannelListAdapter(PlayerActivity.this,
									channelList);
							channelListView.setAdapter(adapter);
						} else {
							ChannelListAdapter adapter = new ChannelListAdapter(
									PlayerActivity.this, channelList);
							channelListView.setAdapter(adapter);
							adapter.setOnChannelClickListener(new ChannelClickListener() {
								@Override
								public void onChannelClick(View view, Channel channel) {
									channelMenu.show(channel, view);
								}
							});
						}
					}
				});
			}
		};
		// THREAD_POOL_EXECUTOR lets this task run alongside the resolver tasks; from Honeycomb on,
		// plain execute would queue them one after another on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			fetchTask.execute();
		}
	}

	/**
	 * Fetch the channel list for the current category type
	 */
	private ArrayList<Channel> fetchChannelList() {
		// Returns null and leaves channelList as it was when the category depends on a channel and
		// none is set.
		if (categoryType == 1) {
			channelList = AppController.getInstance().getLiveChannels();
		} else if (categoryType == 3) {
			channelList = MainActivity.getInstance().getChannels();
		} else {
			if (this.currentChannel == null)
				return null;
			channelList = AppController.getInstance().getChannelsByType(
					currentChannel.getCategoryId());
		}
		return channelList;
	}

	/*
	 * Play next server. If there is no next server, start again from the first
	 * one and return false.
	 */
	private boolean playNextServer(String message) {
		progressBar.setVisibility(View.VISIBLE);
		// The index is advanced before the bounds check, so with three servers, serverIndex 2
		// becomes 3 and the third entry (index 2) is played.
		serverIndex++;
		if (videoView != null)
			videoView.stopPlayback();
		videoView.clearFocus();
		// Cleared so the watchdog treats the new server as unanswered until its first onInfo.
		playerResponded = false;
		// Past the end, for example serverIndex 4 with three servers, the index resets to 0 and
		// the method calls itself once: the inner call moves to 1 and plays the first entry, while
		// this call returns false so callers such as the watchdog can stop.
		if (serverUrls == null || serverUrls.size() < serverIndex || serverIndex <= 0) {
			serverIndex = 0;
			playNextServer("");
			return false;
		} else {
			currentUrl = serverUrls.get(serverIndex - 1);
			serverPopup.setSelectedPosition(serverIndex - 1);
			playCurrentUrl();
			return true;
		}
	}

	private ArrayList<String> parseServerList(String encodedServers) {
		if (encodedServers == null || encodedServers.trim().length() == 0)
			return null;
		encodedServers = AppStringHelper.decodeAppString(encodedServers);
		if (encodedServers == null || encodedServers.trim().length() == 0)
			return null;
		String[] serverArray = encodedServers.split(",");

		if (serverArray == null || serverArray.length == 0)
			return null;
		serverUrls = new ArrayList<String>();
		ArrayList<ServerMenuItem> serverList = new ArrayList<ServerMenuItem>();
		for (int i = 0; i < serverArray.length; i++) {
			String serverItem = serverArray[i].trim();
			if (serverItem == null || serverItem.length() < 2)
				continue;
			serverUrls.add(serverItem);
			String serverName = String.format(Locale.ENGLISH, getString(R.string.txt_server_name),
					serverUrls.size());
			serverList.add(new ServerMenuItem(serverName, serverItem));
		}
		this.serverPopup = new ItemPopupMenu(this, serverList);
		// The selected row follows the current serverIndex, which callers set to 1 before parsing
		// a new channel.
		this.serverPopup.setSelectedPosition(serverIndex - 1);
		setupServerMenu();
		return serverUrls;
	}

	private void setupPlayerListeners() {
		mediaController
				.setOnZoomStretchListener(new OnZoomStretchListener() {
					@Override
					public void setOnClickZoomStretchListener() {
						switch (aspectMode) {
						case 0:
							videoView.setVideoLayout(0, 0);
							aspectMode = 2;
							break;
						case 1:
							videoView.setVideoLayout(1, 0);
							aspectMode = 0;
							break;
						case 2:
							videoView.setVideoLayout(2, 0);
							aspectMode = 1;
							break;
						default:
							videoView.setVideoLayout(2, 0);
							aspectMode = 2;
							break;
						}
					}
				});
		mediaController.setOnPlayPauseListener(new OnPlayPauseListener() {
			@Override
			public void setOnClickPlayPauseListener(boolean isPlaying) {
				// Any play or pause press marks user control; unless adFree is set, the ad is
				// hidden when isPlaying is true and shown otherwise.
				userTouching = true;
				if (!adFree) {
					if (isPlaying) {
						adView.setVisibility(View.GONE);
						closeButton.setVisibility(View.GONE);
					} else {
						adView.setVisibility(View.VISIBLE);
						closeButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
			@Override
			public void onHidden() {
				// When the controller hides, the navigation bar and the side overlays hide too;
				// the server label stays while its popup is open, and the menu label while the
				// menu is open.
				hideNavigationBar();
				if (showVolumeControl) {
					brightnessLayout.setVisibility(View.GONE);
					brightnessSeekBar.refresh();
					volumeSeekBar.refresh();
				}
				if (serverPopup != null && !serverPopup.getPopupWindow().isShowing()) {
					serverText.setVisibility(View.GONE);
				}
				if (!slidingMenu.isMenuShowing()) {
					openMenuText.setVisibility(View.GONE);
				}
			}
		});
		mediaController.setOnShownListener(new MediaController.OnShownListener() {
			@Override
			public void onShown() {
				if (showVolumeControl) {
					brightnessLayout.setVisibility(View.VISIBLE);
					brightnessSeekBar.refresh();
					volumeSeekBar.refresh();
				}
				serverText.setVisibility(View.VISIBLE);
				openMenuText.setVisibility(View.VISIBLE);
			}
		});

		if (showVolumeControl) {
			brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					brightnessLevel = progress;
					brightnessText.setText(brightnessLevel + " %");
					// Values at or below minBrightness only update the label, so the window keeps
					// the last brightness above the floor; for example, 40 sets 0.4f, while 10
					// changes nothing.
					if (progress > minBrightness) {
						WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
						layoutParams.screenBrightness = (float) brightnessLevel / 100;
						getWindow().setAttributes(layoutParams);
					}
				}
			});
			volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					volumeLevel = progress;
					// Flag 0 changes the music stream volume without showing the system volume UI.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
					volumeText.setText(volumeLevel + "");
					volumeSeekBar.setProgress(volumeLevel);
				}
			});
		}

	}

	/**
	 * Finds the views, builds the media controller and screen metrics, and restores volume and
	 * brightness; it must run before setupOverlay and setupPlayerListeners, which use these
	 * fields.
	 */
	private void bindViews() {
		this.videoView = (VideoView) findViewById(R.id.video_player);
		this.progressBar = (ProgressBar) findViewById(R.id.progress_bar_player);
		this.downloadRateText = (TextView) findViewById(R.id.textview_download_rate);
		this.loadRateText = (TextView) findViewById(R.id.textview_load_rate);
		this.serverText = (TextView) findViewById(R.id.textview_server);
		this.openMenuText = (TextView) findViewById(R.id.textview_open_menu);
		this.brightnessLayout = (LinearLayout) findViewById(R.id.layout_brightness);
		this.volumeSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_volume);
		this.brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_brightness);
		this.brightnessText = (TextView) findViewById(R.id.textview_brightness);
		this.volumeText = (TextView) findViewById(R.id.text_volume);

		// closeButton is looked up in onCreate before this runs; tapping it hides the ad until
		// playback state shows it again.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButton.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
		});

		mediaController = new MediaController(this, false);
		screenSize = new ScreenSize(this);
		screenHeight = screenSize.getHeight();
		screenWidth = screenSize.getWidth();
		SharedPreferences prefs = getSharedPreferences("prefs_setting",
				Context.MODE_PRIVATE);
		// enable_show_volume defaults to true; when it is false, the brightness and volume sliders
		// are never set up or shown.
		showVolumeControl = prefs.getBoolean("enable_show_volume",
				true);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		prefs = getSharedPreferences("prefs_volume_brightness",
				Context.MODE_PRIVATE);
		try {
			// The saved value and the system setting are both on a 0-255 scale and are turned into
			// a percentage, for example 153 * 100 / 255 = 60.
			brightnessLevel = prefs.getInt(
					"brightness_value",
					Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS));
			brightnessLevel = brightnessLevel * 100 / 255;
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			// raise to the minimum if too small
			if (brightnessLevel < this.minBrightness)
				brightnessLevel = this.minBrightness;
			layoutParams.screenBrightness = (float) brightnessLevel / 100;
			getWindow().setAttributes(layoutParams);
		} catch (Settings.SettingNotFoundException e) {
			// If the system setting is missing, the window brightness is left untouched and only
			// the stored level becomes 60.
			brightnessLevel = 60;
			e.printStackTrace();
		}
		if (showVolumeControl) {
			brightnessText.setText(brightnessLevel + " %");
			brightnessSeekBar.setProgress(brightnessLevel);
			volumeSeekBar.setMax(maxVolume);
			volumeText.setText(volumeLevel + "");
			volumeSeekBar.setProgress(volumeLevel);
		}
		// Writes back the level just read, so opening the player leaves the volume as it was.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
	}

	/**
	 * Makes the server and menu labels clickable, prepares the fade-out that hides the overlays
	 * and schedules the first hide; tapping the content area toggles the overlays.
	 */
	private void setupOverlay() {
		serverText.setOnClickListener(this);
		openMenuText.setOnClickListener(this);
		fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the fade ends, each label stays if its popup or menu is open, while the
				// brightness panel is always hidden.
				if (!serverPopup.getPopupWindow().isShowing()) {
					serverText.setVisibility(View.GONE);
				}
				if (slidingMenu != null && !slidingMenu.isMenuShowing()) {
					openMenuText.setVisibility(View.GONE);
				}
				brightnessLayout.setVisibility(View.GONE);
			}
		});
		scheduleOverlayHide();

		View content = getWindow().getDecorView().findViewById(
				android.R.id.content);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the controller is hidden and the video is not playing, or when
				// the controller is shown but the server label is not. The tap then shows the
				// labels and schedules their fade, or hides them if they are already visible.
				if (mediaController != null)
					if (!mediaController.isShowing() && !videoView.isPlaying()
							|| mediaController.isShowing() && !serverText.isShown()) {
						if (showVolumeControl) {
							brightnessLayout.setVisibility(View.VISIBLE);
							brightnessSeekBar.refresh();
							volumeSeekBar.refresh();
						}
						if (!serverText.isShown()) {
							serverText.setVisibility(View.VISIBLE);
							openMenuText.setVisibility(View.VISIBLE);
							scheduleOverlayHide();
						} else {
							serverText.setVisibility(View.GONE);
							openMenuText.setVisibility(View.GONE);
						}
					}
			}
		});

	}

	/**
	 * Reads the channel and category from the intent, builds the server list, loads the decoded
	 * account and endpoint preferences, and starts the first entry; bindViews must have run first,
	 * since playCurrentUrl can start playback at once.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		categoryType = extras.getInt("category_type", 0);
		this.currentChannel = (Channel) extras.getParcelable("channel");
		if (currentChannel == null) {
			try {
				showError(getString(R.string.txt_msg_error_occurred), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			parseServerList(currentChannel.getLink());
			if (this.serverUrls == null || this.serverUrls.size() == 0) {
				try {
					showError(getString(R.string.txt_error_channel), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} else {
				SharedPreferences prefs = getSharedPreferences(
						"prefs_setting", Context.MODE_PRIVATE);
				userName = prefs.getString("uname", "");
				password = prefs.getString("pw",
						"bmhpbmNhaWdp");
				tv24Url = prefs.getString("get_link_tv24_url",
						"");
				linkUrl1 = prefs.getString("get_link_1_url",
						"");
				linkUrl2 = prefs.getString("get_link_2_url",
						"");
				linkUrl3 = prefs.getString("get_link_3_url",
						"");
				// These preferences are stored in base64 and decoded here once, before any
				// resolver reads them.
				userName = AppUtils.decodeBase64(userName);
				password = AppUtils.decodeBase64(password);
				linkUrl1 = AppUtils.decodeBase64(linkUrl1);
				linkUrl2 = AppUtils.decodeBase64(linkUrl2);
				linkUrl3 = AppUtils.decodeBase64(linkUrl3);
				tv24Url = AppUtils.decodeBase64(tv24Url);
				linkId = AppUtils.decodeBase64(linkId);
				linkIdn = AppUtils.decodeBase64(linkIdn);
				currentUrl = serverUrls.get(0);
				// The tv24 and wp resolvers send packageName with their requests; the package name
				// from the app update info takes priority over this app's own.
				AppUpdateInfo _user = AppController.getInstance().getAppUpdateInfo();
				if (_user != null) {
					packageName = _user.getPackageName();
				} else
					packageName = getPackageName();
				playCurrentUrl();
			}
		}
	}

	/**
	 * First-time player setup for currentUrl: sets quality, pixel format, URI, controller and all
	 * listeners on videoView, then sets reloading so later URLs go through reloadStream. An empty
	 * URL is replaced by the literal 'http', and any setup exception moves on to the next server.
	 */
	private void startPlayback() {
		if (currentUrl == null || currentUrl.equalsIgnoreCase(""))
			currentUrl = "http";
		reloading = true;
		try {
			Uri uri = Uri.parse(currentUrl);
			videoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			surfaceHolder = videoView.getHolder();
			surfaceHolder.setFormat(PixelFormat.RGBX_8888);
			videoView.setVideoURI(uri);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.setOnInfoListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
			videoView.setOnBufferingUpdateListener(this);
			// Once prepared, the player runs at normal speed on the surface, the video is sized
			// and the controller is titled with the channel name.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setPlaybackSpeed(1.0f);
					mp.setDisplay(surfaceHolder);
					adjustVideoSize(mp);
					String fileName = String.format(Locale.ENGLISH,
							getString(R.string.txt_watching_channel),
							currentChannel.getName());
					mediaController.setIsHtmlFileName(true);
					mediaController.setFileName(fileName);
					mp.setScreenOnWhilePlaying(true);
					if (showVolumeControl) {
						ViewGroup.LayoutParams layoutParams = brightnessLayout
								.getLayoutParams();
						// Heights read 0 before layout, so 80 and 150 are used instead; for
						// example, on a 1080 px screen with both defaults the panel gets 1080 - 80
						// - 150 - 50 = 800 px.
						int controllerHeight = mediaController.getHeight();
						int textHeight = serverText.getHeight();
						if (textHeight == 0)
							textHeight = 80;
						if (controllerHeight == 0)
							controllerHeight = 150;
						layoutParams.height = screenSize.getHeight() - textHeight
								- controllerHeight - 50;
						brightnessLayout.setLayoutParams(layoutParams);
						brightnessSeekBar.refresh();
						volumeSeekBar.refresh();
					}
				}
			});
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			playNextServer("");
		} catch (Exception e) {
			e.printStackTrace();
			playNextServer("");
		}
	}

	/**
	 * Play the current url on the already prepared player
	 */
	private void reloadStream() {
		// Relies on the listeners and controller attached by the earlier startPlayback; only the
		// URI, focus and popup selection change.
		if (videoView != null)
			videoView.stopPlayback();
		videoView.clearFocus();
		playerResponded = false;
		if (currentUrl == null || currentUrl.equalsIgnoreCase(""))
			currentUrl = "http";
		Uri uri = Uri.parse(currentUrl);
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		serverPopup.setSelectedPosition(serverIndex - 1);
	}

	/**
	 * Landscape video (height < width) uses built-in layout mode 2; otherwise the view is sized to
	 * the screen at the video's aspect ratio. For example, a 720x1280 video (scale 0.5625) on a
	 * 1080x1920 screen (0.5625) is not wider, so it gets width 0.5625 * 1920 = 1080 and height
	 * 1920; a square video on that screen gets 1080 x 1080.
	 */
	@SuppressWarnings("deprecation")
	private void adjustVideoSize(MediaPlayer mp) {
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		if (videoHeight < videoWidth) {
			videoView.setVideoLayout(2, 0);
			return;
		}
		float scale = (float) videoWidth / videoHeight;
		int screenW = screenWidth;
		int screenH = screenHeight;
		float screenScale = (float) screenW / screenH;
		ViewGroup.LayoutParams lp = videoView.getLayoutParams();
		if (scale > screenScale) {
			lp.width = screenW;
			lp.height = (int) (screenW / scale);
		} else {
			lp.width = (int) (scale * screenH);
			lp.height = screenH;
		}
		videoView.setLayoutParams(lp);
	}

	/**
	 * Any info event proves the server answered, so the watchdog is cancelled and playerResponded
	 * is set.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (serverTimeoutTimer != null)
			try {
				serverTimeoutTimer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		playerResponded = true;
		switch (what) {
		// Buffering start pauses a playing video and shows the spinner with empty rate labels.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (videoView.isPlaying()) {
				videoView.pause();
				progressBar.setVisibility(View.VISIBLE);
				downloadRateText.setText("");
				loadRateText.setText("");
				downloadRateText.setVisibility(View.VISIBLE);
				loadRateText.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			downloadRateText.setText(extra + "kb/s" + "  ");
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Buffering end restarts playback and hides the ad unless the user has pressed play or
			// pause; if start fails, the next server is tried.
			if (!userTouching) {
				adView.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				if (!videoView.isPlaying()) {
					try {
						videoView.start();
					} catch (Exception e) {
						e.printStackTrace();
						playNextServer("");
					}
				}
			}
			progressBar.setVisibility(View.GONE);
			downloadRateText.setVisibility(View.GONE);
			loadRateText.setVisibility(View.GONE);
			break;
		}
		// Returning true marks every info event as handled.
		return true;
	}

	/**
	 * Below 15% the rate labels are shown. From 15% on, the spinner hides and, unless the user
	 * took control, playback is started on every update, with the ad hidden once the percentage
	 * exceeds loadPercentThreshold; for example, 20% starts playback but keeps the ad, and 30%
	 * also hides it.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateText.setText(percent + "%");
		if (percent < 15) {
			downloadRateText.setVisibility(View.VISIBLE);
			loadRateText.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			if (!userTouching) {
				if (percent > loadPercentThreshold) {
					adView.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
				}
				try {
					videoView.start();
				} catch (Exception e) {
					e.printStackTrace();
					playNextServer("");
				}
			}
		}
	}

	/**
	 * Pauses at the end of the stream; no next server is tried here.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			if (videoView != null)
				videoView.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Hops to the UI thread by way of a short-lived thread, cancels the watchdog, and passes the
	 * message and finish flag to showErrorDialog.
	 */
	private synchronized void showError(final String message, final boolean finishOnError) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PlayerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (serverTimeoutTimer != null)
							serverTimeoutTimer.cancel();
						showErrorDialog(message, finishOnError);
					}
				});
			}
		}).start();
	}

	/**
	 * Every player error moves to the next server; returning true marks the error handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			playNextServer("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Anchors the server popup on the server label.
	 */
	private void showServerMenu() {
		serverPopup.showAt(serverText);
	}

	/**
	 * Wires the server popup: a picked row becomes the current server and is resolved, and
	 * dismissing the popup hides both labels.
	 */
	private void setupServerMenu() {
		serverPopup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				serverPopup.dismiss();
				userTouching = false;
				// Picking a server stops the watchdog for good, so no automatic switching follows
				// a manual choice.
				if (serverTimeoutTimer != null)
					try {
						serverTimeoutTimer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				// Row positions are zero-based and serverIndex is one-based, so row 2 gives
				// serverIndex 3.
				serverIndex = position + 1;
				serverPopup.setSelectedPosition(position);
				ServerMenuItem selectedItem = null;
				try {
					selectedItem = (ServerMenuItem) parent.getAdapter().getItem(position);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (selectedItem == null) {
					Toast.makeText(PlayerActivity.this,
							getString(R.string.txt_error_channel), Toast.LENGTH_LONG).show();
				} else {
					progressBar.setVisibility(View.VISIBLE);
					currentUrl = selectedItem.getUrl();
					playCurrentUrl();
				}
			}
		});
		serverPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				serverText.setVisibility(View.GONE);
				openMenuText.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sleeps for hideDelayMs on a new thread, then runs the fade on the UI thread; each call
	 * starts its own thread, so repeated taps each end in a fade.
	 */
	private void scheduleOverlayHide() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(hideDelayMs);
					PlayerActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							serverText.startAnimation(fadeAnimation);
							openMenuText.startAnimation(fadeAnimation);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Request the stream url from the given link
	 */
	private void loadLinkDirect(final String directLink) {
		// GETs the link and expects the stream URL to come back wrapped in one character on each
		// side, such as quotes, which are cut off.
		connectLinkTask = new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... args) {
				ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
				connectClient = new BasicHttpRequester();
				return connectClient.sendRequest(directLink, "GET", pairList);
			}

			protected void onPostExecute(String[] jsonStringArr) {
				// A connection failure, an empty or 'null' body, or a body under four characters
				// all move to the next server.
				if (jsonStringArr[0] == "connect_fail") {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1] == null || jsonStringArr[1].equalsIgnoreCase("null")
						|| jsonStringArr[1].length() == 0) {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1].length() < 4) {
					if (!playNextServer("")) {
					}
				} else {
					// get link, start playing
					currentUrl = jsonStringArr[1].substring(1, jsonStringArr[1].length() - 1);
					// When at least ten characters follow the first '&e=', they are cut to ten and
					// anything after a later '&e=' is dropped; for example,
					// 'u?a=1&e=1234567890123' becomes 'u?a=1&e=1234567890'.
					String[] urlParts = currentUrl.split("&e=");
					if (urlParts != null) {
						if (urlParts.length >= 2) {
							if (urlParts[1].length() >= 10) {
								urlParts[1] = urlParts[1].substring(0, 10);
								currentUrl = urlParts[0] + "&e=" + urlParts[1];
							}
						}
					}
					if (reloading) {
						reloadStream();
					} else {
						startPlayback();
					}
				}
			};
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			connectLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			connectLinkTask.execute();
		}
	}

	/**
	 * Request the stream url from the tv24 link service for the given URL
	 */
	private void loadLinkTv24(final String pageUrl) {
		postLinkTask = new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("package_name",
						packageName));
				params.add(new BasicNameValuePair("url", pageUrl));
				postClient = new FormHttpClient(PlayerActivity.this);
				return postClient.makeHttpRequest(tv24Url, "POST", params);
			}

			protected void onPostExecute(String[] jsonStringArr) {
				// POSTs the package name and page URL to tv24Url; a reply body of five or more
				// characters is played as it is, while a shorter, empty or failed reply moves on.
				if (jsonStringArr[0] == "connect_fail") {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1] == null || jsonStringArr[1].equalsIgnoreCase("null")
						|| jsonStringArr[1].length() == 0) {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1].length() < 5) {
					if (!playNextServer("")) {
					}
				} else {
					// get link, start playing
					currentUrl = jsonStringArr[1];
					if (reloading) {
						reloadStream();
					} else {
						startPlayback();
					}
				}
			};
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			postLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			postLinkTask.execute();
		}
	}

	/**
	 * Request the stream url from the first link service for the given channel
	 */
	private void loadLinkPost1(final String keyword) {
		// Same flow as loadLinkTv24, but it posts the keyword as 'channel' to linkUrl1.
		postLinkTask = new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("package_name",
						packageName));
				params.add(new BasicNameValuePair("channel", keyword));
				postClient = new FormHttpClient(PlayerActivity.this);
				return postClient.makeHttpRequest(linkUrl1, "POST", params);
			}

			protected void onPostExecute(String[] jsonStringArr) {
				if (jsonStringArr[0] == "connect_fail") {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1] == null || jsonStringArr[1].equalsIgnoreCase("null")
						|| jsonStringArr[1].length() == 0) {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1].length() < 5) {
					if (!playNextServer("")) {
					}
				} else {
					// get link, start playing
					currentUrl = jsonStringArr[1];
					if (reloading) {
						reloadStream();
					} else {
						startPlayback();
					}
				}
			};
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			postLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			postLinkTask.execute();
		}
	}

	/**
	 * Request the stream url from the second link service for the given channel
	 */
	private void loadLinkPost2(final String keyword) {
		// Same flow as loadLinkPost1, but the endpoint is linkUrl2.
		postLinkTask = new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("package_name",
						packageName));
				params.add(new BasicNameValuePair("channel", keyword));
				postClient = new FormHttpClient(PlayerActivity.this);
				return postClient.makeHttpRequest(linkUrl2, "POST", params);
			}

			protected void onPostExecute(String[] jsonStringArr) {
				if (jsonStringArr[0] == "connect_fail") {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1] == null || jsonStringArr[1].equalsIgnoreCase("null")
						|| jsonStringArr[1].length() == 0) {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1].length() < 5) {
					if (!playNextServer("")) {
					}
				} else {
					// get link, start playing
					currentUrl = jsonStringArr[1];
					if (reloading) {
						reloadStream();
					} else {
						startPlayback();
					}
				}
			};
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			postLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			postLinkTask.execute();
		}
	}

	/**
	 * Request a page url and pattern for the given channel, then extract the
	 * stream url from that page
	 */
	private void loadLinkByPattern(final String keyword) {
		postLinkTask = new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("package_name",
						packageName));
				params.add(new BasicNameValuePair("channel", keyword));
				postClient = new FormHttpClient(PlayerActivity.this);
				// The answer is expected to be JSON carrying url, user_agent and pattern fields.
				String[] jsonStringArr = postClient.makeHttpRequest(linkUrl3, "POST", params);
				// the page the answer names is read here, off the UI thread
				String[] content = { "connect_fail", null };
				try {
					JSONObject linkObj = new JSONObject(jsonStringArr[1]);
					content = new BasicHttpRequester().sendRequestWithAgent(linkObj.getString("url"), "GET",
							new ArrayList<NameValuePair>(), linkObj.getString("user_agent"));
				} catch (Exception e) {
					// onPostExecute reads the same answer and moves on
				}
				// Slots 0-1 carry the link answer and slots 2-3 the page fetch result; if the
				// answer was not valid JSON or the fetch threw, slots 2-3 stay 'connect_fail' and
				// null.
				return new String[] { jsonStringArr[0], jsonStringArr[1], content[0], content[1] };
			}

			protected void onPostExecute(String[] jsonStringArr) {
				if (jsonStringArr[0] == "connect_fail") {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1] == null || jsonStringArr[1].equalsIgnoreCase("null")
						|| jsonStringArr[1].length() == 0) {
					if (!playNextServer("")) {
					}
				} else {
					try {
						JSONObject linkObj = new JSONObject(jsonStringArr[1]);
						String pattern = linkObj.getString("pattern");
						String[] content = { jsonStringArr[2], jsonStringArr[3] };
						if (content[0] != "connect_success") {
							if (!playNextServer("")) {
							}
							return;
						}
						// The pattern's first capturing group is taken as the stream URL; no
						// match, or a pattern without a group, ends in the next server.
						Pattern p = Pattern.compile(pattern);
						Matcher m = p.matcher(content[1]);
						if (m.find()) {
							// get link, start playing
							currentUrl = m.group(1);
						} else {
							playNextServer("");
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						playNextServer("");
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						playNextServer("");
						return;
					}
					if (reloading) {
						reloadStream();
					} else {
						startPlayback();
					}
				}
			};
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			postLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			postLinkTask.execute();
		}
	}

	/**
	 * POSTs id and idn to the entry URL and strips all whitespace from the reply. A reply that
	 * passes AppController's keyword check goes through the user-agent chain, any other non-empty
	 * reply is played directly, and a failure or empty reply moves on.
	 */
	private void fetchLinkAsync(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", linkId);
		params.put("idn", linkIdn);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (!playNextServer(""))
					;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null && new String(responseBody) != null) {
					String link = new String(responseBody);
					// remove white spaces from link
					link = link.replaceAll("\\s+", "");
					if (link == null || link.trim().length() == 0) {
						playNextServer("");
					} else {
						if (AppController.getInstance().matchesKeyword(link)) {
							fetchUserAgentAndLoad(link);
						} else {
							currentUrl = link;
							if (reloading) {
								reloadStream();
							} else {
								startPlayback();
							}
						}
					}
				} else {
					playNextServer("");
				}
			}
		});
	}

	/**
	 * Fetches a user-agent string and hands it to loadWithUserAgent; on failure or an empty reply
	 * the fixed agent string below is used, so the chain always continues.
	 */
	private void fetchUserAgentAndLoad(final String url) {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		client.post(AppUtils.decodeBase64(""), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						loadWithUserAgent(url,
								"Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/5.0");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						if (responseBody != null && new String(responseBody) != null) {

							String agent = new String(responseBody);
							if (agent == null || agent.trim().length() == 0) {
								loadWithUserAgent(
										url,
										"Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/5.0");
							} else {
								loadWithUserAgent(url, agent);
							}

						} else {
							loadWithUserAgent(url,
									"Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/5.0");
						}

					}

				});
	}

	private void loadWithUserAgent(final String url, final String agent) {
		StringTokenizer tokenizer = new StringTokenizer(url, "|");
		String firstPart = tokenizer.nextToken();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent(agent);
		client.setTimeout(30000);
		client.get(firstPart, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				playNextServer("");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null && new String(responseBody) != null) {
					String id = new String(responseBody);
					// remove white spaces from id
					id = id.replaceAll("\\s+", "");
					if (id == null || id.trim().length() == 0) {
						playNextServer("");
					} else {
						requestLinkById(id);
					}
				} else {
					playNextServer("");
				}
			}
		});
	}

	/**
	 * POSTs the id and plays the reply, stripped of whitespace, as the stream URL; a failure or
	 * empty reply moves to the next server.
	 */
	private void requestLinkById(final String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String host = new String(AppUtils.decodeBase64(""));
		RequestParams params = new RequestParams("id", id);
		client.post(host, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				playNextServer("");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null && new String(responseBody) != null) {
					// get link, start playing
					String link = new String(responseBody);
					// remove white spaces from link
					link = link.replaceAll("\\s+", "");
					if (link == null || link.trim().length() == 0) {
						playNextServer("");
					} else {
						currentUrl = link;
						if (reloading) {
							reloadStream();
						} else {
							startPlayback();
						}
					}
				} else {
					playNextServer("");
				}
			}
		});
	}

	/**
	 * Makes two blocking reads on a background thread. First, a login request formatted with
	 * userName and password, whose first response element gives a session. Second, a stream
	 * request formatted with the channel id, that session and userName. The url of the last stream
	 * element is returned, or null on any missing step or I/O error.
	 */
	private void loadLinkFromSession(final String cid) {
		sessionLinkTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				String loginLink = AppUtils.decodeBase64("");
				loginLink = String.format(Locale.ENGLISH, loginLink, userName, password);
				try {
					URL loginUrl = new URL(loginLink);
					String loginData = "";
					BufferedReader loginReader = new BufferedReader(new InputStreamReader(
							loginUrl.openStream()));

					String loginText;
					while ((loginText = loginReader.readLine()) != null) {
						loginData += loginText;
					}
					loginReader.close();
					XmlParser parser = new XmlParser();
					NodeList nodeList = parser.parseDocument(loginData).getElementsByTagName("response");
					String sessionId = null;
					if (0 < nodeList.getLength()) {
						Element e = (Element) nodeList.item(0);
						sessionId = parser.getTagText(e, "session");
					}
					if (sessionId == null)
						return null;
					String streamLink = AppUtils.decodeBase64("");
					streamLink = String.format(Locale.ENGLISH, streamLink, cid, sessionId, userName);

					URL streamUrl = new URL(streamLink);
					String linkData = "";
					BufferedReader urlReader = new BufferedReader(new InputStreamReader(
							streamUrl.openStream()));
					String urlText;
					while ((urlText = urlReader.readLine()) != null) {
						linkData += urlText;
					}
					urlReader.close();
					nodeList = parser.parseDocument(linkData).getElementsByTagName("stream");
					String url = null;
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element e = (Element) nodeList.item(i);
						url = parser.getTagText(e, "url");
					}
					return url;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String url) {
				// No URL, or a URL containing 'mp4', moves to the next server.
				if (url == null || url.contains("mp4")) {
					if (!playNextServer(""))
						;
				} else {
					currentUrl = url;
					if (reloading) {
						reloadStream();
					} else {
						startPlayback();
					}
				}
			};
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sessionLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			sessionLinkTask.execute();
		}
	}

	/**
	 * Reads a JSON array and plays the LinkContent of the first listContentDetail entry of its
	 * first object; any missing element throws and moves to the next server.
	 */
	private void loadLinkFromJson(final String cid) {
		vmLinkTask = new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... args) {
				String url = String.format(Locale.ENGLISH,
						AppUtils.decodeBase64(""), cid);
				ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
				vmClient = new BasicHttpRequester();
				return vmClient.sendRequest(url, "GET", pairList);
			}

			protected void onPostExecute(String[] jsonStringArr) {
				if (jsonStringArr == null) {
					if (!playNextServer(""))
						;
				} else {
					try {
						JSONArray jsonArr = new JSONArray(jsonStringArr[1]);
						JSONObject jsonObj = jsonArr.getJSONObject(0);
						JSONArray jsonArrLink = jsonObj.getJSONArray("listContentDetail");
						JSONObject contentDetail = jsonArrLink.getJSONObject(0);
						currentUrl = contentDetail.getString("LinkContent");
						if (reloading) {
							reloadStream();
						} else {
							startPlayback();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						playNextServer("");
					} catch (Exception ex) {
						ex.printStackTrace();
						playNextServer("");
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			vmLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			vmLinkTask.execute();
		}
	}

	private void loadLinkFromScript(final String cid) {
		scrapeLinkTask = new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... args) {
				ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
				String url = AppUtils.decodeBase64("") + cid;
				scrapeClient = new BasicHttpRequester();
				return scrapeClient.sendRequest(url, "GET", pairList);
			}

			protected void onPostExecute(String[] jsonStringArr) {
				if (jsonStringArr[0] == "connect_fail") {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1] == null || jsonStringArr[1].equalsIgnoreCase("null")
						|| jsonStringArr[1].length() == 0) {
					if (!playNextServer("")) {
					}
				} else if (jsonStringArr[1].length() < 4) {
					if (!playNextServer("")) {
					}
				} else {
					try {
						currentUrl = jsonStringArr[1];
						// Only the first occurrence of each marker is used; later ones are
						// ignored.
						String[] splits = currentUrl.split("file: \"");
						splits = splits[1].split("\",");
						currentUrl = splits[0];
					} catch (Exception e) {
						e.printStackTrace();
						playNextServer("");
						return;
					}
					if (reloading) {
						reloadStream();
					} else {
						startPlayback();
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			scrapeLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			scrapeLinkTask.execute();
		}
	}

	/**
	 * Looks up the keyword case-insensitively in AppController's channel links and takes the first
	 * match; a missing value, or one under five characters after trimming, becomes 'http'. This
	 * resolver never calls playNextServer itself.
	 */
	private void loadLinkFromStore(final String keyword) {
		fetchStreamTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String result = null;
				ArrayList<KeyValuePair> links = AppController.getInstance().getChannelLinks();
				if (links != null) {
					for (int i = 0; i < links.size(); i++) {
						KeyValuePair kv = links.get(i);
						if (kv.getKey().equalsIgnoreCase(keyword)) {
							result = kv.getValue();
							break;
						}
					}
				}
				if (result == null || result.trim().length() < 5)
					return "http";
				return result;
			}

			@Override
			protected void onPostExecute(String link) {
				currentUrl = link;
				if (reloading) {
					reloadStream();
				} else {
					startPlayback();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			fetchStreamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			fetchStreamTask.execute();
		}
	}

	/**
	 * Play link or link pattern if present
	 */
	private void playCurrentUrl() {
		try {
			// The checks run in order and the first hit wins: vp=, vm=, linkMarker, tv24Domain,
			// the three wp prefixes, appsvnDomain or vietplaytvMarker, then vhtv1= and vhtv2=
			// anywhere in the entry; with none of them, currentUrl is played as a plain stream
			// URL. The part passed on is the text after the first occurrence, so 'vm=123' gives
			// '123', while a prefix with nothing after it throws and moves on.
			if (currentUrl.indexOf("vp=") == 0)
				loadLinkFromSession(currentUrl.split("vp=")[1]);
			else if (currentUrl.indexOf("vm=") == 0) {
				loadLinkFromJson(currentUrl.split("vm=")[1]);
			} else if (currentUrl.contains(linkMarker)) {
				loadLinkDirect(currentUrl);
			} else if (currentUrl.indexOf(tv24Domain) == 0) {
				loadLinkTv24(currentUrl);
			} else if (currentUrl.indexOf(wp1Prefix) == 0) {
				loadLinkPost1(currentUrl.split(wp1Prefix)[1]);
			} else if (currentUrl.indexOf(wp2Prefix) == 0) {
				loadLinkPost2(currentUrl.split(wp2Prefix)[1]);
			} else if (currentUrl.indexOf(wp3Prefix) == 0) {
				loadLinkByPattern(currentUrl.split(wp3Prefix)[1]);
			} else if (currentUrl.contains(appsvnDomain) || currentUrl.contains(vietplaytvMarker)) {
				fetchLinkAsync(currentUrl);
			} else if (currentUrl.contains("vhtv1=")) {
				loadLinkFromScript(currentUrl.split("vhtv1=")[1]);
			} else if (currentUrl.contains("vhtv2=")) {
				loadLinkFromStore(currentUrl.split("vhtv2=")[1]
						.trim());
			} else {
				if (reloading) {
					reloadStream();
				} else {
					startPlayback();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!playNextServer(""))
				;
		}
	}

	/**
	 * The server label opens the server popup, and the menu label toggles the sliding menu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_server:
			showServerMenu();
			break;
		case R.id.textview_open_menu:
			if (slidingMenu != null)
				slidingMenu.toggle();
			break;
		}
	}

	/**
	 * Menu toggles the sliding menu; back closes the menu if it is open and otherwise finishes;
	 * both keys are consumed, while other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingMenu != null && slidingMenu.isMenuShowing())
				slidingMenu.toggle();
			else
				finish();
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	/**
	 * Cancels each pending resolver task that is not already cancelled and closes its HTTP client;
	 * the session and store tasks have no client to close.
	 */
	private void cancelTasks() {
		if (fetchStreamTask != null && !fetchStreamTask.isCancelled()) {
			fetchStreamTask.cancel(true);
		}
		if (vmLinkTask != null && !vmLinkTask.isCancelled()) {
			vmLinkTask.cancel(true);
			vmClient.closeConnection();
		}
		if (connectLinkTask != null && !connectLinkTask.isCancelled()) {
			connectLinkTask.cancel(true);
			connectClient.closeConnection();
		}
		if (postLinkTask != null && !postLinkTask.isCancelled()) {
			postLinkTask.cancel(true);
			postClient.closeConnection();
		}
		if (scrapeLinkTask != null && !scrapeLinkTask.isCancelled()) {
			scrapeLinkTask.cancel(true);
			scrapeClient.closeConnection();
		}
		if (sessionLinkTask != null && !sessionLinkTask.isCancelled()) {
			sessionLinkTask.cancel(true);
		}
	}

	// stop playing and release
	@Override
	public void finish() {
		// After super.finish, stops playback, the watchdog and pending tasks, then saves
		// brightness on the 0-255 scale, so 60% becomes 60 * 255 / 100 = 153; cleanup failures are
		// only logged.
		super.finish();
		try {
			if (videoView != null) {
				videoView.stopPlayback();
				videoView.clearFocus();
			}
			if (serverTimeoutTimer != null)
				try {
					serverTimeoutTimer.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			cancelTasks();
			// Save brightness level
			SharedPreferences.Editor editor = getSharedPreferences(
					"prefs_volume_brightness", MODE_PRIVATE).edit();
			editor.putInt("brightness_value",
					brightnessLevel * 255 / 100);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the player, just like back.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
