/*
 * Runs the main screen. It loads the saved favourites, keeps the favourite channels in a list that
 * the menu shows or hides, and adds HomeFragment to the container. Other code reaches the screen
 * through the static instance and changes the favourite list through getters and setters, and each
 * change rebuilds the list adapter. The action bar holds a channel search over the catalogue
 * AppController holds, links to the other screens, and an optional extra link set by showPlusLink.
 * showUpdateDialog offers a newer app version from the server's update info.
 */
package com.lanririo.dangtv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.ChannelListAdapter;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.database.FavouriteChannel;
import com.lanririo.dangtv.fragment.HomeFragment;
import com.lanririo.dangtv.listeners.ChannelClickListener;
import com.lanririo.dangtv.model.AppUpdateInfo;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.ChannelMenu;
import com.lanririo.dangtv.util.ChannelSearchPopup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Main screen: hosts HomeFragment, the favourites list and the action bar menu.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Set in onCreate to the most recently created instance; null until the first onCreate runs.
	 */
	private static MainActivity instance;

	private HomeFragment homeFragment;
	private ListView favouriteListView;
	private ChannelMenu favouriteMenu;
	private SearchView searchView;

	/** Favourite rows, loaded from the database on start (this activity's own copy) */
	private ArrayList<FavouriteChannel> favourites = new ArrayList<FavouriteChannel>();
	/** Favourite channels shown in the favourites list */
	private ArrayList<Channel> channels = new ArrayList<Channel>();

	/**
	 * Title and URL of the extra menu entry. The entry exists only while plusTitle is not blank.
	 */
	private String plusTitle;
	private String plusLink;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);

		// Loaded before HomeFragment starts, since its channel tab reads them.
		favourites.addAll(AppController.getInstance().getDatabase().loadFavourites());

		favouriteListView = (ListView) findViewById(R.id.listview_favourite);
		favouriteMenu = new ChannelMenu(this, 2);
		favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position past the current list is ignored instead of throwing.
				if (position >= channels.size()) {
					return;
				}
				Channel channel = channels.get(position);
				// A channel without a usable link shows the "updating data" toast instead of
				// opening the player.
				if (channel == null || channel.getLink() == null
						|| channel.getLink().trim().length() == 0) {
					Toast.makeText(MainActivity.this, getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
					return;
				}
				// PlayerActivity gets the channel as a Parcelable under "channel", with category
				// type 3.
				Bundle bundle = new Bundle();
				bundle.putParcelable("channel", channel);
				bundle.putInt("category_type", 3);
				openActivity(MainActivity.this, PlayerActivity.class, bundle);
			}
		});
		// Runs after the click listener is set. It shows whatever the channel list holds so far,
		// which stays empty until setChannels or addChannel fill it.
		refreshFavouriteList();

		homeFragment = new HomeFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_home_container, homeFragment).commit();
	}

	/**
	 * A VIP account logged in from the account screen hides the home ad on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ProgramInfo user = AppController.getInstance().getSettings();
		// hideAd is called only once the fragment has a view; otherwise the ad stays until a later
		// resume.
		if (user != null && user.getChannelName() && homeFragment.getView() != null) {
			homeFragment.hideAd();
		}
	}

	public HomeFragment getHomeFragment() {
		return homeFragment;
	}

	/**
	 * Returns the live list, not a copy, so callers see and change this activity's rows.
	 */
	public ArrayList<FavouriteChannel> getFavourites() {
		return favourites;
	}

	public void addFavourite(FavouriteChannel favourite) {
		favourites.add(favourite);
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	/**
	 * Keeps the caller's list itself, so later addChannel and removeChannel calls change that list
	 * too.
	 */
	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
		refreshFavouriteList();
	}

	public void addChannel(Channel channel) {
		channels.add(channel);
		refreshFavouriteList();
	}

	public void removeChannel(Channel channel) {
		channels.remove(channel);
		refreshFavouriteList();

		// ChannelMenu looks the favourite up in getFavourites() after this call to delete it
		// from the database, so the row leaves this copy afterwards.
		final int channelId = channel.getId();
		// Posting defers the removal until the view's message queue runs, which is after the
		// current call and ChannelMenu's lookup return. Only the first favourite with this channel
		// id is removed.
		favouriteListView.post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < favourites.size(); i++) {
					if (favourites.get(i).getChannelId() == channelId) {
						favourites.remove(i);
						break;
					}
				}
			}
		});
	}

	private void refreshFavouriteList() {
		// A new adapter on every change makes the list redraw from the current channels. Each
		// row's menu button opens favouriteMenu for that row's channel.
		ChannelListAdapter adapter = new ChannelListAdapter(this, channels);
		adapter.setOnChannelClickListener(new ChannelClickListener() {

			@Override
			public void onChannelClick(View view, Channel channel) {
				favouriteMenu.show(channel, view);
			}
		});
		favouriteListView.setAdapter(adapter);
	}

	/**
	 * Shows the update dialog only for a version code above the app's own.
	 */
	public void showUpdateDialog(final AppUpdateInfo updateInfo) {
		// Example: with an installed version code of 12, an update of 12 returns here and 13 shows
		// the dialog. If the app's own code cannot be read it counts as 0, so any positive update
		// code shows.
		if (updateInfo == null || updateInfo.getVersionCode() <= getAppVersionCode()) {
			return;
		}

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back closes the dialog only when the update is cancelable; a touch outside never does.
		dialog.setCancelable(updateInfo.isCancelable());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.layout_update_dialog);

		// Copies the window's current attributes, then widens the dialog to the full width with a
		// height that fits its content.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);

		Button buttonYes = (Button) dialog.findViewById(R.id.button_yes);
		Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
		TextView textViewTitle = (TextView) dialog.findViewById(R.id.text_view_title);
		WebView webViewContent = (WebView) dialog.findViewById(R.id.webview_content);

		textViewTitle.setText(Html.fromHtml(updateInfo.getTitleHtml()));
		webViewContent.loadDataWithBaseURL(null,
				updateInfo.getContentHtml(),
				"text/html",
				"utf-8",
				null);

		buttonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the link opens. A forced update also finishes this
				// screen, whether or not the link could be opened.
				dialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getUrl())));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (updateInfo.isForced()) {
					finish();
				}
			}
		});

		// A non-cancelable update hides the cancel button, which leaves the yes button as the only
		// way out.
		if (updateInfo.isCancelable()) {
			buttonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			buttonCancel.setVisibility(View.GONE);
		}

		// A failure to show, for instance when the screen is already gone, is only printed.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getAppVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Adds a menu entry titled title that opens link in WebviewPlusActivity.
	 */
	public void showPlusLink(String title, String link) {
		plusTitle = title;
		plusLink = link;
		// Makes the framework call onCreateOptionsMenu again, so the new entry appears.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search_channel);
		// Kept so that the results popup can be anchored to it.
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.txt_search_channel_hint));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchChannels(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView's default handling; the search
				// runs only on submit.
				return false;
			}
		});

		if (plusTitle != null && plusTitle.trim().length() != 0) {
			menu.add(Menu.NONE, R.id.action_plus_link, Menu.NONE, plusTitle);
		}
		return true;
	}

	/**
	 * Channels whose names contain the query, ignoring case, among the channels the catalogue
	 * loaded (category 9 only when "show category" is on).
	 */
	private void searchChannels(String query) {
		if (query == null || query.trim().length() == 0) {
			Toast.makeText(this, getString(R.string.txt_empty_search), Toast.LENGTH_SHORT).show();
			return;
		}

		// Example: the query " news " becomes "news" and matches a channel named "News 24", whose
		// lower-cased name contains it.
		String keyword = query.trim().toLowerCase(Locale.getDefault());
		ArrayList<Channel> results = new ArrayList<Channel>();
		ArrayList<Channel> allChannels = AppController.getInstance().getChannelsForTotalView();
		if (allChannels != null) {
			for (int i = 0; i < allChannels.size(); i++) {
				Channel channel = allChannels.get(i);
				// The tab layout keeps the hidden category 9 among them.
				if (!AppController.getInstance().isShowFullChannels() && channel.getCategoryId() == 9) {
					continue;
				}
				if (channel.getName() != null
						&& channel.getName().toLowerCase(Locale.getDefault()).contains(keyword)) {
					results.add(channel);
				}
			}
		}

		// The popup opens even when nothing matched.
		ChannelSearchPopup popup = new ChannelSearchPopup(this, results);
		popup.showAt(searchView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_favourite:
			if (favouriteListView.getVisibility() == View.VISIBLE) {
				favouriteListView.setVisibility(View.GONE);
			} else {
				favouriteListView.setVisibility(View.VISIBLE);
			}
			return true;
		case R.id.action_radio:
			openActivity(this, RadioActivity.class);
			return true;
		case R.id.action_news:
			openActivity(this, NewsActivity.class);
			return true;
		case R.id.action_tv_schedule:
			openActivity(this, TvScheduleActivity.class);
			return true;
		case R.id.action_setting:
			openActivity(this, SettingActivity.class);
			return true;
		case R.id.action_account:
			// With an account stored in AppController the account screen opens, otherwise the
			// login screen.
			if (AppController.getInstance().getSettings() != null) {
				openActivity(this, UserInfoActivity.class);
			} else {
				openActivity(this, UserLoginActivity.class);
			}
			return true;
		case R.id.action_plus_link:
			Bundle bundle = new Bundle();
			bundle.putString("url", plusLink);
			bundle.putString("title", plusTitle);
			openActivity(this, WebviewPlusActivity.class, bundle);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first hides an open favourites list, and leaves the screen only when the list is
		// already hidden.
		if (favouriteListView.getVisibility() == View.VISIBLE) {
			favouriteListView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
