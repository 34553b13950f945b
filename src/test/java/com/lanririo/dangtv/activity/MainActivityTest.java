/*
 * Robolectric tests of MainActivity. Each test first calls start, which stores a catalogue JSON in
 * AppController, builds the activity and waits until its channel tabs show. The tests then tap
 * rows, popup menus, the search view, menu items and the entertainment grid. They check toasts,
 * the intents the activity starts, the popup lists and the favourites table. The activity field
 * and the latest-popup and latest-toast lookups hold state that each step reads, so every check
 * must follow the tap it belongs to.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.activity.entertainment.FilmListActivity;
import com.lanririo.dangtv.activity.entertainment.ReplayCategoryActivity;
import com.lanririo.dangtv.activity.entertainment.TVShowCategoryActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.database.FavouriteChannel;
import com.lanririo.dangtv.database.FavouriteChannelManager;
import com.lanririo.dangtv.fragment.EntertainmentFragment;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.model.ProgramInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** A catalogue answer as SplashActivity stores it: a category of two channels, and the hidden category 9. */
	static final String CATALOGUE = "{\"error_code\":1,\"authentic\":1,\"category\":[{\"id\":1,\"name\":\"News\"},"
			+ "{\"id\":9,\"name\":\"Late\"}],\"channel\":[{\"id\":11,\"name\":\"News One\",\"link\":\"a\",\"category_id\":1},"
			+ "{\"id\":12,\"name\":\"World News\",\"link\":\"b\",\"category_id\":1},"
			+ "{\"id\":91,\"name\":\"Late World\",\"link\":\"c\",\"category_id\":9}],\"event\":[],\"app_version\":[]}";

	/**
	 * Set by start; a second start in the same test replaces it with a new activity.
	 */
	MainActivity activity;

	void start(String answer) throws Exception {
		// The catalogue is stored before the build, so the activity gets it without any server
		// request.
		AppController.getInstance().setVersion(answer);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Visible channel tabs are the sign that the catalogue has been read and its lists
				// filled; waitUntil fails after its timeout otherwise.
				return activity.findViewById(R.id.channels_tabs).getVisibility() == View.VISIBLE;
			}
		});
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps item i of the popup menu or search results last shown. */
	static void tapPopup(int i) {
		// Reads whichever popup the application showed last, so call it right after the tap that
		// opened the menu or the search results.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_menu);
		// performItemClick needs a row view, so one is built from the adapter, with i as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	static void waitForToast(final String text) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls, since the toast may not be shown yet when the tap returns.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The channel ids in the database, read by a manager of its own (the app's keeps its cache). */
	static List<Integer> storedFavourites() {
		List<Integer> ids = new ArrayList<Integer>();
		for (FavouriteChannel favourite : new FavouriteChannelManager().loadFavourites()) {
			ids.add(favourite.getChannelId());
		}
		return ids;
	}

	@Test
	public void channelMenuAddsAFavouriteOnceAndTheFavouritesListRemovesIt() throws Exception {
		start(CATALOGUE);
		ListView channels = (ListView) activity.findViewById(R.id.listview_content);
		// Row 1 is World News, the second channel of category 1, and item 0 of its menu adds it.
		channels.getChildAt(1).findViewById(R.id.button_menu).performClick();
		tapPopup(0);
		waitForToast("World News was added to your favourites.");
		shadowOf(activity).clickMenuItem(R.id.action_favourite);
		// Idling lets the favourites list draw its rows before they are read.
		idle();
		ListView favourites = (ListView) activity.findViewById(R.id.listview_favourite);
		assertEquals(Arrays.asList("World News"), TestSupport.texts(favourites));
		// The database holds exactly channel 12, World News.
		assertEquals(Arrays.asList(12), storedFavourites());

		// Adding the same channel again must give the duplicate toast and leave one stored row.
		channels.getChildAt(1).findViewById(R.id.button_menu).performClick();
		tapPopup(0);
		waitForToast("This channel is already in your favourites.");
		assertEquals(Arrays.asList(12), storedFavourites());

		// a favourite plays with its category type 3
		favourites.performItemClick(favourites.getChildAt(0), 0, 0);
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(12, ((Channel) player.getParcelableExtra("channel")).getId());
		assertEquals(3, player.getIntExtra("category_type", -1));

		// its row menu removes it from the list, the database and the activity's own copy
		favourites.getChildAt(0).findViewById(R.id.button_menu).performClick();
		tapPopup(0);
		// Lets the list redraw after the removal before its texts are read.
		idle();
		assertEquals(Collections.emptyList(), TestSupport.texts(favourites));
		assertEquals(Collections.emptyList(), storedFavourites());
		assertTrue(activity.getFavourites().isEmpty());
	}

	@Test
	public void searchFindsAChannelByPartOfItsNameInAnotherCase() throws Exception {
		start(CATALOGUE);
		activity.findViewById(R.id.action_search_channel).performClick();
		idle();
		SearchView search = searchView(activity.getWindow().getDecorView());
		// category 9's "Late World" stays hidden
		search.setQuery("ORLD", true);
		idle();
		// The results come in a popup window, read the same way as a menu popup.
		assertEquals(Arrays.asList("World News"), TestSupport.texts(
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
		tapPopup(0);
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(12, ((Channel) player.getParcelableExtra("channel")).getId());
	}

	/** The expanded action bar SearchView (it shares its id with the collapsed menu item). */
	static SearchView searchView(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		// The instanceof check in the condition stops the loop at once for a view that has no
		// children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = searchView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		// Depth-first: the first SearchView met is returned, and null if the tree has none.
		return null;
	}

	String opened(int item) {
		shadowOf(activity).clickMenuItem(item);
		// getNextStartedActivity removes the intent it returns, so each call sees only the screen
		// its own click opened.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuOpensItsScreens() throws Exception {
		start(CATALOGUE);
		assertEquals(RadioActivity.class.getName(), opened(R.id.action_radio));
		assertEquals(NewsActivity.class.getName(), opened(R.id.action_news));
		assertEquals(TvScheduleActivity.class.getName(), opened(R.id.action_tv_schedule));
		assertEquals(SettingActivity.class.getName(), opened(R.id.action_setting));
		// With no settings set, the account item is expected to open the login screen.
		assertEquals(UserLoginActivity.class.getName(), opened(R.id.action_account));
		AppController.getInstance().setSettings(new ProgramInfo(1, "A", "1", "a@b.c", "d", false, ""));
		// Once settings are present, the same item opens the user info screen.
		assertEquals(UserInfoActivity.class.getName(), opened(R.id.action_account));
	}

	@Test
	public void entertainmentItemsOpenTheirScreens() throws Exception {
		start(CATALOGUE);
		GridView grid = null;
		// The grid comes from the attached EntertainmentFragment; if none is attached, grid stays
		// null and the loop below fails.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof EntertainmentFragment) {
				grid = (GridView) fragment.getView().findViewById(R.id.grid_content);
			}
		}
		// Expected screen for grid positions 0 to 4, in order.
		Class<?>[] screens = { ReplayCategoryActivity.class, FilmListActivity.class, TVShowCategoryActivity.class,
				TVShowCategoryActivity.class, TVShowCategoryActivity.class };
		String[] titles = { null, null, "Cartoons", "TV shows", "Football videos" };
		for (int i = 0; i < 5; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(titles[i], intent.getStringExtra("screen_title"));
			// Only items 2 to 4 carry both url extras; for example, i = 1 expects false.
			assertEquals(i > 1, intent.hasExtra("url_category") && intent.hasExtra("url_list"));
			// Only item 4, the football videos, sets the football flag.
			assertEquals(i == 4, intent.getBooleanExtra("football_video_type", false));
		}
	}

	/**
	 * Puts one update entry with the given version code in place of the empty app_version array.
	 */
	static String withUpdate(int versionCode) {
		return CATALOGUE.replace("\"app_version\":[]", "\"app_version\":[{\"version_code\":" + versionCode
				+ ",\"title\":\"Version 2\",\"content\":\"New\",\"package_name\":\"p\",\"publisher\":\"q\","
				+ "\"url\":\"http://update.test/\",\"cancelable\":true,\"is_finish\":false}]");
	}

	@Test
	public void updateDialogShowsOnlyForANewerVersionCode() throws Exception {
		start(withUpdate(1));
		// Version code 1 is expected not to count as newer, so no dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
		// A second activity in the same test; version code 2 must bring up the dialog.
		start(withUpdate(2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Version 2", ((TextView) dialog.findViewById(R.id.text_view_title)).getText().toString());
		dialog.findViewById(R.id.button_yes).performClick();
		// The yes button starts an intent whose data is the update url.
		assertEquals("http://update.test/", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
