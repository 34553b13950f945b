/*
 * Runs the launch screen: it checks connectivity, then starts the config request, the channel-list
 * fetch, the repeating device-info post and GCM registration. If the device is offline, it shows a
 * dialog whose retry button runs the same startup again. Navigation depends only on the config
 * task's onResult, which opens MainActivity, shows an update dialog or ends the app. The channel
 * task stores parsed id/URL pairs in AppController and has no result handler. finish() cancels the
 * running tasks, closes their connections, stops the repeat, and then ends the whole process.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.gcm.GcmRegistrationHelper;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.http.HttpRequester;
import com.lanririo.dangtv.http.JsonHttpClient;
import com.lanririo.dangtv.listeners.ActionListener;
import com.lanririo.dangtv.model.AppUpdateInfo;
import com.lanririo.dangtv.model.network.KeyValuePair;
import com.lanririo.dangtv.util.AppUtils;
import com.lanririo.dangtv.util.DialogFactory;
import com.lanririo.dangtv.util.JsonModelParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	/** Channel list AsyncTask */
	private ForegroundAsyncTask<Void, Void> channelTask;
	/**
	 * Kept as a field so finish() can close its connection while the channel task is still
	 * running.
	 */
	private JsonHttpClient channelFetcher;
	/** Device stats AsyncTask */
	private ForegroundAsyncTask<Void, Void> statsTask;
	/**
	 * Held for the same reason as channelFetcher, but it is replaced on every device-info post.
	 */
	private HttpRequester statsPoster;
	/** Config task */
	private ForegroundAsyncTask<Void, String[]> configTask;
	/**
	 * A new client is created inside each config request's background work.
	 */
	private FormHttpClient configRequester;

	private Handler handler = new Handler();
	/**
	 * The first run happens synchronously from startup(). Each run then queues itself again
	 * 2,700,000 ms later, and the chain continues until finish() removes the pending callback.
	 */
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			sendDeviceInfo();
			handler.postDelayed(this, 2700000L); // every 45 mins
		}
	};
	private GcmRegistrationHelper gcmRegistrar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		startup();
	}

	private void startup() {
		// When offline, no task is started. The dialog's retry button calls startup() again, so
		// the check repeats until the device connects or the user exits.
		if (!AppController.getInstance().isNetworkConnected()) {
			showNetworkErrorDialog();
		} else {
			SharedPreferences pref = getSharedPreferences(
					"prefs_setting", Context.MODE_PRIVATE);
			// The preference falls back to false when it has never been written.
			boolean isShowAll = pref
					.getBoolean("is_showed_category_18", false);
			AppController.getInstance().setShowAll(isShowAll);
			// The config task and the channel task run at the same time, so the channel list may
			// still be loading when the config result opens the next screen.
			loadConfig();
			loadChannels();
			// Calling run() directly sends the first device report now and schedules the next one.
			refreshRunnable.run();
			// Exceptions thrown during GCM registration are only logged, so they cannot stop the
			// splash flow.
			try {
				initGcm();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * fetch channels from server
	 */
	@SuppressLint("NewApi")
	private void loadChannels() {
		if (AppController.getInstance().isNetworkConnected()) {
			channelTask = new ForegroundAsyncTask<Void, Void>(false, this) {

				@Override
				protected Void runInBackground(Void... params)
						throws Exception {
					String url = AppUtils
							.decodeBase64("");
					channelFetcher = new JsonHttpClient();
					// parseChannels reads this array as a status in index 0 and a response body in
					// index 1.
					String response[] = channelFetcher.makeHttpRequest(
							url, "POST", -1);
					ArrayList<KeyValuePair> channels = parseChannels(response);
					// The controller's list is replaced only by a non-empty parse, so a failed or
					// empty response keeps any earlier list.
					if (channels != null && channels.size() > 0) {
						AppController.getInstance()
								.setChannelLinks(channels);
					}

					return null;
				}

				@Override
				protected void onResult(Void result) {

				}
			};
			// On API 11 and later, the task runs on the thread-pool executor, so it can run
			// alongside the other tasks instead of waiting on the serial default executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				channelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				channelTask.execute();
			}
		}
	}

	/**
	 * Expects a JSON object whose "data" value holds channel objects, each with an "id" and a
	 * "link_play" array, and takes only the first link of each channel. Any exception discards the
	 * whole parse and returns null. For example, a "data" value with three channels gives three
	 * pairs in array order.
	 */
	private ArrayList<KeyValuePair> parseChannels(
			String response[]) {
		if (response[0] != "connect_fail" 
				&& response[1] != null 
				&& !response[1].equalsIgnoreCase("null")
				&& response[1].length() != 0) {
			
			ArrayList<KeyValuePair> listChannels = new ArrayList<KeyValuePair>();
			try {
				final String TAG_LINKS = "link_play";
				final String DATA = "data";
				JSONObject data = new JSONObject(response[1]);
				// getString returns the array's JSON text, so this works whether "data" is a real
				// array or a string that holds one.
				JSONArray channelArray = new JSONArray(data.getString(DATA));
				JSONObject channel;
				JSONArray links;
				JSONObject link;
				for (int i = 0; i < channelArray.length(); i++) {
					// get channel id
					channel = channelArray.getJSONObject(i);
					String channelId = channel
							.getString("id");
					// get links URL
					links = new JSONArray(channel.getString(TAG_LINKS));
					// An empty "link_play" array makes this throw, which turns the whole result
					// into null.
					link = links.getJSONObject(0);
					String channelUrl = link.getString("");
					listChannels.add(new KeyValuePair(
							channelId, channelUrl));
				}
				
				return listChannels;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Posts a single form field "info", built like "Brand:B+model:M-P+api:I". Each call overwrites
	 * statsTask, so finish() can cancel only the most recent post.
	 */
	@SuppressLint("NewApi")
	private void sendDeviceInfo() {
		/*Check internet*/
		if (AppController.getInstance().isNetworkConnected()) {
			/*build device info*/
			final String deviceInfo = "Brand:"  + Build.BRAND.toString()
					+ "+model:"   + Build.MODEL.toString()
					+ "-" + Build.PRODUCT.toString()
					+ "+api:" + Build.VERSION.INCREMENTAL
					;
			statsTask = new ForegroundAsyncTask<Void, Void>(false, this) {
				
				@Override
				protected Void runInBackground(Void... params) throws Exception {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("info", deviceInfo));
					
					statsPoster = new HttpRequester();
					statsPoster.sendRequestWithAgent(
							AppUtils.decodeBase64(""),
							"POST", 
							postParams, 
							AppUtils.decodeBase64(""));
										
					return null;
				}
				
				@Override
				protected void onResult(Void result) {
					
				}
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				statsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				statsTask.execute();
			}
		}
	}

	/**
	 * The retry button reruns startup(), and the exit button goes through finish(), which ends the
	 * process.
	 */
	private void showNetworkErrorDialog() {
		DialogFactory.createAlertDialog(this,
				getString(R.string.txt_notification),
				getString(R.string.txt_exit),
				getString(R.string.txt_tryagain),
				getString(R.string.txt_check_error_network), false, false,
				new ActionListener() {

					@Override
					public void onSecondaryAction() {
						finish();
					}

					@Override
					public void onPrimaryAction() {
						startup();
					}
				});
	}

	/**
	 * Sends only this app's package name. The reply decides whether the app continues, asks for an
	 * update, or closes.
	 */
	@SuppressLint("NewApi")
	private synchronized void loadConfig() {
		configTask = new ForegroundAsyncTask<Void, String[]>(false, this) {

			@Override
			protected String[] runInBackground(Void... params)
					throws Exception {
				String pkg = getPackageName();
				List<NameValuePair> params_post = new ArrayList<NameValuePair>();
				params_post
						.add(new BasicNameValuePair("package_name",
								pkg));
				String url = AppUtils.decodeBase64("");
				configRequester = new FormHttpClient(SplashActivity.this);
				String response[] = configRequester.makeHttpRequest(
						url, "POST", params_post);
				return response;
			}

			@Override
			protected void onResult(String[] response) {
				final String ERROR_CODE = "error_code";
				final String AUTHENTIC = "authentic";
				final String APP_VERSION = "app_version";

				if (response[0] == "connect_fail") { // can not connect
														// to server
					/*
					 * Use default value
					 */
					AppController.getInstance().setVersion(null);
					try {
						openMainActivity();
					} catch (Exception e) {
						e.printStackTrace();
						openMainActivity();
					}
				} else if (response[1] == null
						|| response[1].trim().equalsIgnoreCase("null")
						|| response[1].trim().length() == 0) { // can not get
																// data from
																// server
					AppController.getInstance().setVersion("");
					openMainActivity();
				} else {
					// The raw JSON text is stored as the version before it is parsed.
					AppController.getInstance().setVersion(response[1]);
					// Both values start at 0, so a reply that lacks either field falls through to
					// finish().
					int errorCode = 0, authentic = 0;
					try { // parse config
						JSONObject json = new JSONObject(response[1]);
						try {
							// error code only counts when both values are present
							int code = json.getInt(ERROR_CODE);
							authentic = json.getInt(AUTHENTIC);
							errorCode = code;
						} catch (Exception e) {
							e.printStackTrace();
						}

						// With error_code 1 and authentic 1 the app continues; with error_code 1
						// and any other authentic value it shows the update dialog; any other
						// error_code closes the app.
						if (errorCode == 1) {
							if (authentic == 1) { // update authentic
								// app can run normal
								openMainActivity();
							} else { // can not update auth
								// "app_version" must be a JSON array. If it is missing, a
								// JSONException is thrown and handled below.
								AppUpdateInfo updateInfor = JsonModelParser.parseAppUpdate(json.getJSONArray(APP_VERSION).toString());
								showUpdateDialog(updateInfor);
								AppController.getInstance().setUser(updateInfor);
							}
						} else {
							finish();
						}
					} catch (JSONException e) {
						// For example, a body that is not JSON fails with errorCode still 0 and
						// opens the main screen. A valid reply with a bad "app_version" fails with
						// errorCode 1 and stays on the splash screen.
						e.printStackTrace();
						AppController.getInstance().setVersion("");
						if (errorCode != 1) { // not a config: go on as with no data
							openMainActivity();
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppController.getInstance().setVersion("");
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			configTask.execute();
		}
	}

	/**
	 * A null info closes the app. Otherwise a title-less, full-width dialog offers only the Yes
	 * button. On Yes, a forced update closes the app, and an optional one opens
	 * BetaMainscreenActivity.
	 */
	public void showUpdateDialog(final AppUpdateInfo updateInfo) {
		if (updateInfo == null) {
			finish();
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The info object decides whether back can close the dialog, but a touch outside it
			// never does.
			dialog.setCancelable(updateInfo.isCancelable());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.layout_update_dialog);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dialog.getWindow().getAttributes());
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(params);

			Button buttonYes = (Button)dialog.findViewById(R.id.button_yes);
			Button buttonCancel = (Button)dialog.findViewById(R.id.button_cancel);
			// The cancel button is hidden, so Yes is the only choice on screen.
			buttonCancel.setVisibility(View.GONE);
			TextView textViewTitle = (TextView)dialog.findViewById(R.id.text_view_title);
			WebView webViewContent = (WebView)dialog.findViewById(R.id.webview_content);

			textViewTitle.setText(Html.fromHtml(updateInfo.getTitleHtml()));
			// The content HTML is loaded with no base URL.
			webViewContent.loadDataWithBaseURL(null, 
					updateInfo.getContentHtml(), 
					"text/html", 
					"utf-8", 
					null);

			buttonYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(updateInfo.isForced()){
						finish();
					} else {
						dialog.dismiss();
						startActivity(new Intent(SplashActivity.this,BetaMainscreenActivity.class));
					}
				}
			});

			// An exception from show() is only logged, so the dialog may simply not appear.
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish() {
		// The parent finish runs first, and cleanup follows. System.exit at the end stops the
		// whole process, including any other activity.
		super.finish();
		
		// The connection is closed as well as cancelling, and only while the task has not already
		// been cancelled.
		if (channelTask != null && !channelTask.isCancelled()) {
			channelTask.cancel(true);
			if (channelFetcher != null)
				channelFetcher.closeConnection();
		}
		if (statsTask != null && !statsTask.isCancelled()) {
			statsTask.cancel(true);
			if (statsPoster != null)
				statsPoster.closeConnection();
		}
		if (handler != null && refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
		}
		
		System.exit(0);
	}

	/**
	 * The splash activity is not finished here, so it stays on the back stack.
	 */
	private void openMainActivity() {
		Intent mainIntent = new Intent(SplashActivity.this,
				MainActivity.class);
		startActivity(mainIntent);
	}

	private void showExitDialog() {
		Dialog dialog = DialogFactory.createAlertDialog(this,
				getString(R.string.txt_exit_title_splash_screen),
				getString(R.string.txt_exit),
				getString(R.string.txt_cancel), 
				getString(R.string.txt_exit_msg_splash_screen),
				false,
				false,
				new ActionListener() {
					
					// Exit goes through finish(), which ends the process. The other button has no
					// action.
					@Override
					public void onSecondaryAction() {
						finish();
					}
					
					@Override
					public void onPrimaryAction() {
						
					}
				});
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	private void initGcm() {
		gcmRegistrar = new GcmRegistrationHelper(getApplicationContext(),
				this);
		gcmRegistrar.register();
	}
	/**
	 * Adds nothing beyond the parent's onResume.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by the exit confirmation, so it never closes the splash
		// screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
