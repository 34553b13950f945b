/*
 * Robolectric tests for the live events tab on MainActivity. The first seeds prefs_channel_cache,
 * so the tab fills from stored events without any server call. It then follows a tap into
 * PlayerActivity and its channel menu. The second starts with nothing cached and loads events from
 * FakeServer by tapping the no-event text. It then checks pull-to-refresh against a broken answer
 * and an error answer.
 */
package com.lanririo.dangtv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.activity.MainActivity;
import com.lanririo.dangtv.activity.PlayerActivity;
import com.lanririo.dangtv.model.Channel;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

	@Test
	public void cachedEventsListedAndTapOpensPlayer() throws Exception {
		// The catalogue as MainChannelFragment caches it; an event's link is its server list reversed.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs_channel_cache", Context.MODE_PRIVATE).edit()
				.putString("category_cache", "[{\"id\":1,\"name\":\"News\"}]")
				.putString("channel_cache", "[{\"id\":11,\"name\":\"One\",\"link\":\"x\",\"category_id\":1}]")
				.putString("event_cache", "[{\"id\":51,\"name\":\"Final\",\"link\":\"evil/1vrs//:ptth\",\"category_id\":4},"
						+ "{\"id\":52,\"name\":\"Semi\",\"link\":\"\",\"category_id\":4}]")
				.commit();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View live = main.getHomeFragment().getLiveFragment().getView();
		final ListView list = (ListView) live.findViewById(R.id.listview_content);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The two events plus the list's header make more than two children.
				return list.getVisibility() == View.VISIBLE && list.getChildCount() > 2;
			}
		});
		main.findViewById(R.id.tab_live).performClick();
		assertEquals(Arrays.asList("Final", "Semi"), TestSupport.texts(list));
		assertEquals(View.GONE, live.findViewById(R.id.text_no_event).getVisibility());

		// Position 2 is Semi, whose link is empty, so it shows the updating toast and starts
		// nothing.
		list.performItemClick(null, 2, 2);
		assertEquals(main.getString(R.string.txt_updating_data_tab_live), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Position 1 is Final; its intent carries category_type 1, while channels from the tabs
		// carry 0.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("category_type", -1));
		Channel channel = intent.getParcelableExtra("channel");
		assertEquals(51, channel.getId());
		// The link is passed to the player exactly as stored in the cache.
		assertEquals("evil/1vrs//:ptth", channel.getLink());

		// the player's channel menu lists the events
		FakeServer.answer("GET http://srv1/", "\"http://cdn/one\"");
		final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		final ListView menu = (ListView) player.findViewById(R.id.listview_content);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An adapter on the menu list shows the player has built its channel list.
				return menu.getAdapter() != null;
			}
		});
		player.findViewById(R.id.textview_open_menu).performClick();
		// Idling the main looper lets the menu opening run before its rows are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Final", "Semi"), TestSupport.texts(menu));
		player.finish();
	}

	@Test
	public void tapOnNoEventTextAndPullReloadFromServer() throws Exception {
		// Keyed on the request body, so every events request, first load or refresh, gets this
		// answer.
		FakeServer.answer("package_name=", "{\"error_code\":1,\"event\":[{\"id\":61,\"name\":\"Derby\",\"link\":\"x\"}]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View live = main.getHomeFragment().getLiveFragment().getView();
		final ListView list = (ListView) live.findViewById(R.id.listview_content);
		final View noEvent = live.findViewById(R.id.text_no_event);
		main.findViewById(R.id.tab_live).performClick();
		// Tapping the no-event text starts a load from the server.
		noEvent.performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(live).contains("Derby") && noEvent.getVisibility() == View.GONE;
			}
		});

		// an answer that breaks off while it is read is a failed connection: the events stay
		FakeServer.reset();
		FakeServer.answer("package_name=", null);
		TestSupport.pull(list);
		final String refreshing = main.getString(R.string.txt_refreshing);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The refreshing text disappearing from the list means the pull has finished.
				return !TestSupport.texts(list).toString().contains(refreshing);
			}
		});
		// Exactly one request was made, and the earlier events are still listed.
		assertEquals(1, FakeServer.requests().size());
		assertEquals(Arrays.asList("Derby"), TestSupport.texts(live));

		// an answer other than error_code 1 empties the list
		FakeServer.reset();
		FakeServer.answer("package_name=", "{\"error_code\":0}");
		TestSupport.pull(list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return noEvent.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE;
			}
		});
		// Only the one pull request reached the server after reset.
		assertEquals(Arrays.asList("POST / package_name=" + main.getPackageName()), FakeServer.requests());
	}
}
