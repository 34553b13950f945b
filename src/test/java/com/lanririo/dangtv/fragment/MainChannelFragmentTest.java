/*
 * Robolectric tests for the channel tabs on MainActivity. catalogue builds the JSON answer handed
 * to the app through AppController.setVersion, with category and channel arrays and a config
 * string. start builds MainActivity and waits until either the tabs or the single grid become
 * visible. The tests read each tab's channels through the ViewPager adapter, then check the stored
 * caches in prefs_channel_cache and prefs_setting and the link_fpt posts counted by fptPosts. They
 * also cover display type 2's single grid, and that category 9 appears only once AppController's
 * show-all flag is set.
 */
package com.lanririo.dangtv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.activity.MainActivity;
import com.lanririo.dangtv.activity.PlayerActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.Channel;
import com.lanririo.dangtv.viewpager.FragmentTitleAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainChannelFragmentTest {
	static final String CATEGORIES = "{\"id\":1,\"name\":\"News\"},{\"id\":2,\"name\":\"Sports\"}";
	/**
	 * Channels alternate between categories 1 and 2, so the tabs must group them by category_id:
	 * News One and World News under News, Sport Max and Goal TV under Sports.
	 */
	static final String CHANNELS = "{\"id\":11,\"name\":\"News One\",\"link\":\"a\",\"category_id\":1},"
			+ "{\"id\":21,\"name\":\"Sport Max\",\"link\":\"b\",\"category_id\":2},"
			+ "{\"id\":12,\"name\":\"World News\",\"link\":\"c\",\"category_id\":1},"
			+ "{\"id\":22,\"name\":\"Goal TV\",\"link\":\"d\",\"category_id\":2}";
	static final String FPT = "http://links.test/fpt";

	/** The catalogue answer as SplashActivity stores it (config: the JSON the app base64-decodes). */
	static String catalogue(String categories, String channels, String fpt) throws Exception {
		JSONObject config = new JSONObject();
		// Each config key gets its own name plus "-value", so an assertion can tell which config
		// entry a screen used.
		for (String key : new String[] { "uname", "pw", "tvschedule", "footballschedule", "livescore",
				"get_link_tv24_url", "get_link_1_url", "get_link_2_url", "get_link_3_url", "my_key",
				"viet_play_domain_list", "get_channel_schedule" }) {
			config.put(key, key + "-value");
		}
		config.put("isClearCache", false);
		config.put("link_fpt", fpt);
		// The catalogue's event and app_version arrays are left empty.
		return new JSONObject().put("error_code", 1).put("authentic", 1)
				.put("category", new JSONArray("[" + categories + "]"))
				.put("channel", new JSONArray("[" + channels + "]"))
				.put("event", new JSONArray())
				.put("app_version", new JSONArray())
				.put("config", config.toString()).toString();
	}

	/**
	 * Waits for either layout, since tabs appear in the default display type and the single grid
	 * in display type 2.
	 */
	static MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View tabs = activity.findViewById(R.id.channels_tabs);
		final View grid = activity.findViewById(R.id.grid_content);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getVisibility() == View.VISIBLE || grid.getVisibility() == View.VISIBLE;
			}
		});
		return activity;
	}

	static View page(MainActivity activity, int i) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.channel_pager);
		// Reads page i's view from the adapter's fragment, so pages not currently on screen can be
		// checked too.
		return ((FragmentTitleAdapter) pager.getAdapter()).getItem(i).getView();
	}

	static List<String> tabs(MainActivity activity) {
		return TestSupport.texts(activity.findViewById(R.id.channels_tabs));
	}

	static int fptPosts() {
		int n = 0;
		for (String request : FakeServer.requests()) {
			// Counts only POSTs to the FPT link whose body starts with the app's package name.
			if (request.startsWith("POST " + FPT + " package_name=com.lanririo.dangtv")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void catalogueAnswerFillsTabsAndCacheThenCacheAloneShowsThem() throws Exception {
		// An empty data list is enough for the link_fpt request to be answered.
		FakeServer.answer(FPT, "{\"data\":[]}");
		AppController.getInstance().setVersion(catalogue(CATEGORIES, CHANNELS, FPT));
		MainActivity activity = start();
		assertEquals(Arrays.asList("News", "Sports"), tabs(activity));
		assertEquals(Arrays.asList("News One", "World News"), TestSupport.texts(page(activity, 0)));
		assertEquals(Arrays.asList("Sport Max", "Goal TV"), TestSupport.texts(page(activity, 1)));
		SharedPreferences cache = activity.getSharedPreferences("prefs_channel_cache", Context.MODE_PRIVATE);
		assertEquals(new JSONArray("[" + CATEGORIES + "]").toString(), cache.getString("category_cache", null));
		assertEquals(new JSONArray("[" + CHANNELS + "]").toString(), cache.getString("channel_cache", null));
		// the config part is kept in prefs_setting and the links are loaded from link_fpt
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The link_fpt post happens asynchronously, so the test waits until exactly one
				// has been recorded.
				return fptPosts() == 1;
			}
		});
		SharedPreferences setting = activity.getSharedPreferences("prefs_setting", Context.MODE_PRIVATE);
		assertEquals(FPT, setting.getString("link_fpt", null));
		assertEquals("tvschedule-value", setting.getString("tvschedule", null));

		// a channel of a tab opens the player; its menu's schedule item opens the schedule link from the config
		ListView list = (ListView) page(activity, 1).findViewById(R.id.listview_content);
		// On the Sports page, position 1 is Goal TV with id 22; this list has no header in front
		// of its rows.
		list.performItemClick(null, 1, 1);
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(22, ((Channel) player.getParcelableExtra("channel")).getId());
		assertEquals(0, player.getIntExtra("category_type", -1));
		// Child 1 is Goal TV's row, and its menu button opens the popup whose position 1 is the
		// schedule item.
		list.getChildAt(1).findViewById(R.id.button_menu).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_menu);
		menu.performItemClick(null, 1, 1);
		// The schedule URL is the get_channel_schedule config value followed by the channel id:
		// "get_channel_schedule-value" plus 22.
		assertEquals("get_channel_schedule-value22", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		// With no catalogue answer, the second start must rebuild the tabs from the cache alone,
		// and it posts to link_fpt once more, bringing the count to 2.
		AppController.getInstance().setVersion(null);
		MainActivity again = start();
		assertEquals(Arrays.asList("News", "Sports"), tabs(again));
		assertEquals(Arrays.asList("News One", "World News"), TestSupport.texts(page(again, 0)));
		assertEquals(Arrays.asList("Sport Max", "Goal TV"), TestSupport.texts(page(again, 1)));
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fptPosts() == 2;
			}
		});
	}

	static Rect box(View view) {
		// A child's bounds in the grid's coordinates, used to test for overlap.
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	@Test
	public void displayType2ShowsOneGridWithAHeaderBeforeEachCategory() throws Exception {
		// display_type 2 is stored before start so the channel screen picks the single grid.
		AppController.getInstance().getSharedPreferences("prefs_setting", Context.MODE_PRIVATE).edit()
				.putInt("display_type", 2).commit();
		AppController.getInstance().setVersion(catalogue(CATEGORIES, CHANNELS, ""));
		MainActivity activity = start();
		GridView grid = (GridView) activity.findViewById(R.id.grid_content);
		assertEquals(Arrays.asList("News", "News One", "World News", "Sports", "Sport Max", "Goal TV"),
				TestSupport.texts(grid));
		// every shown cell has a place of its own, and a header starts below all cells before it
		int bottom = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (cell.getVisibility() != View.VISIBLE)
				continue;
			assertTrue(cell.findViewById(R.id.header) == null || cell.getTop() >= bottom);
			for (int j = 0; j < i; j++) {
				View other = grid.getChildAt(j);
				// Checks every visible pair, so two cells that share a spot fail the test.
				assertFalse(other.getVisibility() == View.VISIBLE && Rect.intersects(box(cell), box(other)));
			}
			bottom = Math.max(bottom, cell.getBottom());
		}
		// a long press plays the channel
		grid.getChildAt(grid.getChildCount() - 1).performLongClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(22, ((Channel) player.getParcelableExtra("channel")).getId());

		// the same fragment builds its view and loads again: one header per category still
		Fragment fragment = activity.getHomeFragment().getChannelFragment();
		// Detaching and attaching with commitNow rebuilds the fragment's view at once, which makes
		// the same fragment load a second time.
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		final GridView again = (GridView) fragment.getView().findViewById(R.id.grid_content);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.getVisibility() == View.VISIBLE && again.getChildCount() > 0;
			}
		});
		// Loading again must not add a second header for a category already shown.
		assertEquals(Arrays.asList("News", "News One", "World News", "Sports", "Sport Max", "Goal TV"),
				TestSupport.texts(again));
	}

	@Test
	public void category9ShowsOnlyWhenShowCategoryIsSet() throws Exception {
		// Adds category 9 and a channel in it to the usual catalogue.
		String categories = CATEGORIES + ",{\"id\":9,\"name\":\"Late\"}";
		String channels = CHANNELS + ",{\"id\":91,\"name\":\"Late Show\",\"link\":\"e\",\"category_id\":9}";
		AppController.getInstance().setVersion(catalogue(categories, channels, ""));
		MainActivity activity = start();
		// By default the category 9 tab and its channel are left out.
		assertEquals(Arrays.asList("News", "Sports"), tabs(activity));
		assertFalse(TestSupport.texts(activity.findViewById(R.id.channel_pager)).contains("Late Show"));

		AppController.getInstance().setShowAll(true);
		// After setShowAll(true), a freshly started screen lists Late as the third tab.
		assertEquals(Arrays.asList("News", "Sports", "Late"), tabs(start()));
	}
}
