/*
 * Plays one video stream full screen with the Vitamio VideoView, and overlays a banner ad,
 * buffering indicators and vertical seek bars for screen brightness and music volume. onCreate
 * checks the Vitamio libraries and the network. initViews then restores brightness and volume, and
 * loadContent reads a Film or Replay from the intent extras. setupControls and setupPlayer then
 * wire the controller and start the stream with this activity as its info, buffering, completion
 * and error listener. Until the user presses play or pause, the buffering callbacks hide the ad
 * and start playback themselves; after that, ad visibility follows the play state instead.
 * Brightness is held as a percentage and saved as a 0–255 value in finish().
 */
package com.lanririo.dangtv.activity.entertainment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.SettingNotFoundException;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.Film;
import com.lanririo.dangtv.model.Replay;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.AppStringHelper;
import com.lanririo.dangtv.util.ScreenSize;
import com.lanririo.dangtv.widget.VerticalSeekBar;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.utils.OnPlayPauseListener;
import io.vov.vitamio.utils.OnZoomStretchListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.MediaController.OnHiddenListener;
import io.vov.vitamio.widget.MediaController.OnShownListener;
import io.vov.vitamio.widget.VideoView;

import java.util.Locale;

/**
 * Activity chuyên phát video liên quan tới các kênh giải trí.
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlayerEntertainmentActivity extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, OnCompletionListener,
		MediaPlayer.OnErrorListener, OnInfoListener {

	private MediaController mediaController;
	private VideoView videoView;
	private TextView downloadRateText;
	private TextView loadRateText;
	private ProgressBar progressBar;
	/**
	 * Layout mode passed to setVideoLayout on the next zoom tap; starting at 2, taps apply 2, 1,
	 * 0, 2 and so on.
	 */
	private int zoomMode = 2;
	private String videoUrl;
	private Animation fadeOutAnimation;

	// Khoảng thời gian ẩn thanh chỉnh độ sáng (ms)
	private int hideDelay = 2700;
	private ScreenSize screenSize;
	private SurfaceHolder surfaceHolder;
	private TextView brightnessText;
	private TextView volumeText;
	private VerticalSeekBar brightnessSeekBar;
	private VerticalSeekBar volumeSeekBar;
	private LinearLayout brightnessLayout;
	private String channelTitle;
	private View decorView;

	/**
	 * Set on the first play/pause click and never reset, so from then on the buffering callbacks
	 * no longer hide the ad or start playback.
	 */
	private boolean userControlled = false;
	/**
	 * Window brightness as a percentage, 0–100, shared by the seek bar listener and finish().
	 */
	private int brightness = 60;
	private int volume = 10;
	private AudioManager audioManager = null;

	private int navigationBarHeight = 0;
	private int screenHeight = 0;

	/**
	 * Lowest percentage restored at start-up; the seek bar listener only applies progress above
	 * this value to the window.
	 */
	private int minBrightness = 12;

	private AdView adView;
	private ImageView closeButton;

	/**
	 * Buffering percentage above which onBufferingUpdate hides the ad and close button.
	 */
	private int bufferThreshold = 35;
	private boolean adsDisabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen is requested before setContentView so the window is created without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			// If the Vitamio libraries are not ready, onCreate returns without a content view; a
			// thrown exception is only logged and setup continues.
			if (!LibsChecker.checkVitamioLibs(this)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_player_replay);

		// Thực hiện load nội dung nếu có mạng
		if (!AppController.getInstance().isNetworkConnected()) {
			// Without a network only the error dialog is shown, so the views, the controller and
			// the player fields stay null.
			showErrorDialog(getString(R.string.text_unavailable_network_finish),
					true);
		} else {
			adView = (AdView) findViewById(R.id.adView);
			closeButton = (ImageView) findViewById(R.id.button_close);
			ProgramInfo settings = AppController.getInstance().getSettings();
			// With no settings, adsDisabled keeps its false default and the ad is loaded.
			if (settings != null) {
				// Kiểm tra xem có tắt chiến dịch quảng cáo không
				adsDisabled = settings.getChannelName();
			}
			// Hiển thị quảng cáo nếu có
			if (!adsDisabled) {
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} else {
				adView.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
			}
			// initViews must run before loadContent, because setupControls and setupPlayer use the
			// views and the controller it creates.
			initViews();
			loadContent();
		}
	}

	/**
	 * Runs each time the media controller hides, and only acts when the device lacks a hardware
	 * back, home or menu key. It hides the navigation and status bars. If the video view fills the
	 * screen height, it grows the view by the navigation bar height; for example, 1200 plus 96
	 * gives 1296.
	 */
	@SuppressLint("NewApi")
	private void updateNavigationBarLayout() {
		int sdkVersion = AppController.getInstance().getSdkVersion();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		// Below Ice Cream Sandwich the menu key is assumed present, so only the back and home keys
		// decide.
		boolean hasMenu = sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ViewConfiguration.get(this)
				.hasPermanentMenuKey() : true;
		if (!(hasBackKey && hasHome && hasMenu)) {
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				if (decorView == null)
					decorView = getWindow().getDecorView();
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
				if (videoView != null) {
					int height = videoView.getHeight();
					// The resource lookup result is cached; a result of 0 means not found, and the
					// lookup is tried again on the next call.
					if (navigationBarHeight == 0) {
						try {
							Resources res = getResources();
							int resourceId = res
									.getIdentifier(
											"navigation_bar_height",
											"dimen",
											"android");
							if (resourceId > 0)
								navigationBarHeight = res
										.getDimensionPixelSize(resourceId);
						} catch (NotFoundException e) {
							navigationBarHeight = 0;
							e.printStackTrace();
						} catch (Exception e) {
							navigationBarHeight = 0;
							e.printStackTrace();
						}
					}
					if (height == screenHeight) {
						height += navigationBarHeight;
					}
					ViewGroup.LayoutParams params = videoView.getLayoutParams();
					params.height = height;
					videoView.setLayoutParams(params);
				}
			}
		}
	}

	private void initViews() {
		videoView = (VideoView) findViewById(R.id.video_player);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_player);
		downloadRateText = (TextView) findViewById(R.id.textview_download_rate);
		loadRateText = (TextView) findViewById(R.id.textview_load_rate);
		brightnessLayout = (LinearLayout) findViewById(R.id.layout_brightness);
		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_volume);
		brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_brightness);
		brightnessText = (TextView) findViewById(R.id.textview_brightness);
		volumeText = (TextView) findViewById(R.id.text_volume);
		closeButton = (ImageView) findViewById(R.id.button_close);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeButton.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
		});

		// The controller must exist before setupControls attaches its listeners and setupPlayer
		// attaches it to the video view.
		mediaController = new MediaController(this, true);
		screenSize = new ScreenSize(this);
		screenHeight = screenSize.getHeight();
		SharedPreferences prefs = getSharedPreferences("prefs_volume_brightness",
				Context.MODE_PRIVATE);
		try {
			int defaultBrightness = android.provider.Settings.System
					.getInt(getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS);
			// The saved value is on the 0–255 scale and is converted to a percentage. For example,
			// 153*100/255 = 60, while a saved 10 gives 3 and is raised to the minimum of 12.
			brightness = prefs.getInt("brightness_value", defaultBrightness);
			brightness = brightness * 100 / 255;
			if (brightness < minBrightness)
				brightness = minBrightness;
			LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = brightness / 100.0f;
			getWindow().setAttributes(lp);
			brightnessText.setText(brightness + " %");
			brightnessSeekBar.setProgress(brightness);
		} catch (SettingNotFoundException e) {
			brightness = 60;
			e.printStackTrace();
		}

		// Chỉnh âm lượng
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The current music volume is written back unchanged. The seek bar max is set to the
		// stream maximum, so progress maps one to one onto volume steps.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar
				.setMax(audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		volumeText.setText(volume + "");
		volumeSeekBar.setProgress(volume);
	}

	/**
	 * Lấy nội dung cần phát.
	 * 
	 */
	private void loadContent() {
		// Lấy nội dung
		Bundle bundle = getIntent().getExtras();
		// Type 5 reads a Film. Any other value, including a missing extra (default 0), reads a
		// Replay.
		int type = bundle.getInt("type", 0);
		if (type == 5) {
			Film film = bundle.getParcelable("film");
			if (film == null) {
				showErrorDialog(getString(R.string.txt_updating_data), true);
				return;
			}
			videoUrl = film.getLink();
			channelTitle = film.getTitle();
		} else {
			Replay replay = bundle.getParcelable("replay");
			if (replay == null) {
				showErrorDialog(getString(R.string.txt_updating_data), true);
				return;
			}
			videoUrl = replay.getLink();
			channelTitle = replay.getTitle();
		}
		// Controls are wired before the link is decoded, so the fade-out timer starts even if the
		// player setup fails.
		setupControls();

		// Giải mã url
		videoUrl = AppStringHelper.decodeAppString(videoUrl);

		// Setup player
		setupPlayer();
	}

	/**
	 * Thiết lập máy phát video.
	 * 
	 */
	private void setupPlayer() {
		// A null or empty link is replaced with "http" so that Uri.parse and setVideoURI always
		// receive a non-empty string.
		if (videoUrl == null || videoUrl.equalsIgnoreCase(""))
			videoUrl = "http";
		try {
			Uri videoUri = Uri.parse(videoUrl);
			videoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			surfaceHolder = videoView.getHolder();
			surfaceHolder.setFormat(PixelFormat.RGBX_8888);
			videoView.setVideoURI(videoUri);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.setOnInfoListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
			videoView.setOnBufferingUpdateListener(this);
			// Sizing and the title wait for preparation, because the video dimensions and the
			// controller height are only known then.
			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.setPlaybackSpeed(1.0f);
							mp.setDisplay(surfaceHolder);
							adjustVideoLayout(mp);
							String html = String.format(Locale.ENGLISH,
									getString(R.string.txt_watching_channel),
									channelTitle);
							mediaController.setIsHtmlFileName(true);
							mediaController.setFileName(html);
							mp.setScreenOnWhilePlaying(true);

							ViewGroup.LayoutParams params = brightnessLayout
									.getLayoutParams();
							// The controller height is 0 if it has not been laid out, so 150 is
							// used instead. The brightness panel then takes the rest of the
							// height, for example 720-150-50 = 520.
							int controllerHeight = mediaController.getHeight();
							if (controllerHeight == 0)
								controllerHeight = 150;
							params.height = screenSize.getHeight()
									- controllerHeight - 50;
							brightnessLayout.setLayoutParams(params);
							brightnessSeekBar.refresh();
							volumeSeekBar.refresh();
						}
					});
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Landscape video uses layout mode 2. Otherwise the view is fitted inside the screen with the
	 * video ratio kept. For example, a 720x1280 video (ratio 0.5625) on a 1280x720 screen (ratio
	 * 1.78) gets width 0.5625*720 = 405 and height 720.
	 */
	private void adjustVideoLayout(MediaPlayer mp) {
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		if (videoHeight < videoWidth) {
			videoView.setVideoLayout(2, 0);
		} else {
			float videoRatio = (float) videoWidth / videoHeight;
			int screenWidth = screenSize.getWidth();
			int screenHeight = screenSize.getHeight();
			ViewGroup.LayoutParams params = videoView.getLayoutParams();
			if (videoRatio > ((float) screenWidth) / screenHeight) {
				params.width = screenWidth;
				params.height = (int) (screenWidth / videoRatio);
			} else {
				params.width = (int) (videoRatio * screenHeight);
				params.height = screenHeight;
			}
			videoView.setLayoutParams(params);
		}
	}

	private void setupControls() {
		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Do nothings
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Do nothings
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				brightnessLayout.setVisibility(View.GONE);
			}
		});

		// Starts the first auto-hide of the brightness panel, which is visible when the layout
		// opens.
		scheduleFadeOut();

		getWindow().getDecorView()
				.findViewById(android.R.id.content)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Since && binds tighter than ||, a tap toggles the panel in two cases:
						// the controller is hidden and the video is paused, or the controller is
						// showing but the panel is not. A tap that shows the panel also schedules
						// its fade-out again.
						if (mediaController != null
								&& (!mediaController.isShowing()
										&& !videoView.isPlaying() || (mediaController
										.isShowing() && !brightnessLayout
										.isShown()))) {
							if (!brightnessLayout.isShown()) {
								brightnessLayout.setVisibility(View.VISIBLE);
								brightnessSeekBar.refresh();
								volumeSeekBar.refresh();
								scheduleFadeOut();
							} else
								brightnessLayout.setVisibility(View.GONE);
						}

					}
				});
		// Each tap applies the current mode and stores the next one in the cycle 2, 1, 0. An
		// unknown value applies mode 2 and resets the cycle.
		mediaController.setOnZoomStretchListener(new OnZoomStretchListener() {

			@Override
			public void setOnClickZoomStretchListener() {
				switch (zoomMode) {
				case 0:
					videoView.setVideoLayout(0, 0);
					zoomMode = 2;
					break;
				case 1:
					videoView.setVideoLayout(1, 0);
					zoomMode = 0;
					break;
				case 2:
					videoView.setVideoLayout(2, 0);
					zoomMode = 1;
					break;
				default:
					videoView.setVideoLayout(2, 0);
					zoomMode = 2;
					break;
				}

			}
		});
		// When ads are enabled, pausing shows the ad and close button and playing hides them. The
		// flag set here also stops the automatic buffering behaviour.
		mediaController.setOnPlayPauseListener(new OnPlayPauseListener() {

			@Override
			public void setOnClickPlayPauseListener(boolean playing) {
				userControlled = true;
				if (!adsDisabled) {
					if (playing) {
						adView.setVisibility(View.GONE);
						closeButton.setVisibility(View.GONE);
					} else {
						adView.setVisibility(View.VISIBLE);
						closeButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// When the controller hides, the system bars are hidden again and the brightness panel
		// goes with it.
		mediaController.setOnHiddenListener(new OnHiddenListener() {

			@Override
			public void onHidden() {
				updateNavigationBarLayout();
				brightnessLayout.setVisibility(View.GONE);
			}
		});
		mediaController.setOnShownListener(new OnShownListener() {

			@Override
			public void onShown() {
				brightnessLayout.setVisibility(View.VISIBLE);
				brightnessSeekBar.refresh();
				volumeSeekBar.refresh();
			}
		});

		// Thiết lập chỉnh sáng màn hình
		brightnessSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Do nothings
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Do nothings
					}

					// The label and the field follow every value. The window is only changed above
					// minBrightness, so at 12 or less the previous window brightness stays, while
					// finish() saves the lower field value.
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Thay đổi độ sáng màn hình
						brightness = progress;
						brightnessText.setText(brightness + " %");
						if (progress > minBrightness) {
							LayoutParams lp = getWindow().getAttributes();
							lp.screenBrightness = brightness / 100.0f;
							getWindow().setAttributes(lp);
						}
					}
				});

		// Thiết lập chỉnh âm lượng
		volumeSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Do nothings
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Do nothings
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Thay đổi âm lượng
						volume = progress;
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, volume, 0);
						volumeText.setText(volume + "");
						volumeSeekBar.setProgress(volume);
					}
				});
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		switch (what) {
		// The spinner and rate labels appear only if playback was running, and the playback is
		// paused while the buffer refills.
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
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// After user control, buffering end changes nothing, so a user-paused video stays
			// paused.
			if (!userControlled) {
				adView.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				if (!videoView.isPlaying()) {
					try {
						videoView.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				progressBar.setVisibility(View.GONE);
				downloadRateText.setVisibility(View.GONE);
				loadRateText.setVisibility(View.GONE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// The extra value is shown as the download rate in kb/s.
			downloadRateText.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Every info event is reported as handled.
		return true;
	}

	/**
	 * Khi bufferring
	 * 
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Below 15% only the labels are shown. From 15% the spinner is hidden and, unless the user
		// has taken control, playback is started on each update. The ad is hidden only above 35%,
		// so at 20% playback starts with the ad still visible.
		loadRateText.setText(percent + "%");
		if (percent < 15) {
			downloadRateText.setVisibility(View.VISIBLE);
			loadRateText.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			if (!userControlled) {
				if (percent > bufferThreshold) {
					adView.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
				}
				try {
					videoView.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * On completion the player is paused rather than stopped, so the controller can still be used
	 * on the finished stream.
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
	 * Any player error shows the same dialog, and returning true marks the error as handled.
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		showErrorDialog(
				"Server này tạm thời ngừng hoạt động. Vui lòng thử lại hoặc quay lại sau.",
				true);
		return true;
	}

	/**
	 * super.finish() runs first, then playback is stopped and the brightness is saved on the 0–255
	 * scale. For example, 60*255/100 = 153, which initViews turns back into 60.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			if (videoView != null && videoView.isPlaying()) {
				videoView.stopPlayback();
				videoView.clearFocus();
			}
			// Lưu giá trị độ sáng
			SharedPreferences prefs = getSharedPreferences("prefs_volume_brightness",
					Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			int value = brightness * 255 / 100;
			editor.putInt("brightness_value", value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home button leaves through finish(), so the brightness is saved the
			// same way as for the back key.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A background thread sleeps for hideDelay and then starts the fade on the UI thread; the
	 * animation listener hides the panel when the fade ends. Each call starts its own thread and
	 * none is cancelled, so every earlier call still runs its fade when its delay runs out.
	 */
	private void scheduleFadeOut() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(hideDelay);
					runOnUiThread(new Runnable() {
						public void run() {
							brightnessLayout.startAnimation(fadeOutAnimation);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and routed through finish(), so playback stops and the brightness
		// is saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
