/*
 * Robolectric tests of PlayerActivity, which turns a channel's server list into a video URI
 * through FakeServer answers. Each test builds a Channel from JSON whose link is the
 * comma-separated server list reversed. It starts the player and waits until the VideoView's URI
 * matches the expected one. The tests cover a direct GET, moving to the next server on error and
 * back to the first after the last, and the server popup. They also cover the channel menu with an
 * empty link, a vm link resolved from JSON, and the brightness kept between players.
 * FakeServer.requests records the calls in the order they were made.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.Channel;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	private PlayerActivity player;

	/** A channel as the catalogue gives it: its link is the server list encoded the app's way (reversed). */
	static String channelJson(int id, String name, String servers) {
		return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"category_id\":1,\"link\":\""
				+ new StringBuilder(servers).reverse() + "\"}";
	}

	private void start(String servers) {
		Intent intent = new Intent();
		// The channel is parsed from the same JSON the catalogue would give, then passed as an
		// extra as a catalogue tap would pass it.
		intent.putExtra("channel", new Gson().fromJson(channelJson(7, "Seven", servers), Channel.class));
		intent.putExtra("category_type", 0);
		player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	private void waitForUri(final String uri) throws Exception {
		final VideoView video = (VideoView) player.findViewById(R.id.video_player);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the VideoView holds exactly this URI; a null URI means nothing is
				// set yet.
				return video.getVideoURI() != null && uri.equals(video.getVideoURI().toString());
			}
		});
	}

	@After
	public void tearDown() {
		// Finishes the last player built in the test, if any.
		if (player != null)
			player.finish();
	}

	@Test
	public void firstServerResolvedByDirectGet() throws Exception {
		FakeServer.answer("GET http://srv1/", "\"http://cdn/one.m3u8?t=1&e=1234567890123\"");
		start("http://srv1/live,http://srv2/live");
		// The answer's e value has 13 digits, and the URI played is expected to keep only its
		// first 10.
		waitForUri("http://cdn/one.m3u8?t=1&e=1234567890");
		// Only the first server is asked; srv2 is never requested while srv1 answers.
		assertEquals(Arrays.asList("GET http://srv1/live"), FakeServer.requests());
	}

	@Test
	public void errorMovesToNextServerAndRestartsAfterLast() throws Exception {
		FakeServer.answer("GET http://srv1/", "\"http://cdn/one\"");
		FakeServer.answer("GET http://srv2/", "\"http://cdn/two\"");
		start("http://srv1/live,http://srv2/live");
		waitForUri("http://cdn/one");
		// the player (the VideoView's error listener) reports an error
		player.onError(null, 1, 0);
		waitForUri("http://cdn/two");
		// An error on the last of the two servers goes back to srv1, which is asked a second time.
		player.onError(null, 1, 0);
		waitForUri("http://cdn/one");
		assertEquals(Arrays.asList("GET http://srv1/live", "GET http://srv2/live", "GET http://srv1/live"),
				FakeServer.requests());
	}

	@Test
	public void serverPopupListsAllServersAndPlaysTheChosenOne() throws Exception {
		FakeServer.answer("GET http://srv1/", "\"http://cdn/one\"");
		FakeServer.answer("GET http://srv2/", "\"http://cdn/two\"");
		start("http://srv1/live,http://srv2/live");
		waitForUri("http://cdn/one");
		player.findViewById(R.id.textview_server).performClick();
		// Lets the popup show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listview_menu);
		// Servers are listed by number from 1, not by their urls.
		assertEquals(Arrays.asList("Server 1", "Server 2"), TestSupport.texts(list));
		// Position 1 is the second server, so cdn/two must play.
		list.performItemClick(null, 1, 1);
		waitForUri("http://cdn/two");
	}

	@Test
	public void channelMenuSwitchesChannelAndAnEmptyLinkShowsTheError() throws Exception {
		ArrayList<Channel> channels = new Gson().fromJson("[" + channelJson(7, "Seven", "http://srv1/live") + ","
				+ channelJson(8, "Eight", "http://srv2/live") + "," + channelJson(9, "Nine", "") + "]",
				new TypeToken<ArrayList<Channel>>() {
				}.getType());
		// The menu's channels are set before start; channel Nine's link is empty.
		AppController.getInstance().setChannelsForTotalView(channels);
		FakeServer.answer("GET http://srv1/", "\"http://cdn/one\"");
		FakeServer.answer("GET http://srv2/", "\"http://cdn/two\"");
		start("http://srv1/live");
		waitForUri("http://cdn/one");
		final ListView menu = (ListView) player.findViewById(R.id.listview_content);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The menu is filled only after its adapter is set, so the taps below wait for it.
				return menu.getAdapter() != null;
			}
		});
		player.findViewById(R.id.textview_open_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Seven", "Eight", "Nine"), TestSupport.texts(menu));
		// a row's menu (ChannelMenu type 3) offers the channel's TV schedule
		menu.getChildAt(1).findViewById(R.id.button_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rowMenu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_menu);
		assertEquals(Arrays.asList("TV schedule"), TestSupport.texts(rowMenu));
		// The only item opens the schedule web screen, titled with the row's channel name.
		rowMenu.performItemClick(null, 0, 0);
		Intent schedule = shadowOf(player).getNextStartedActivity();
		assertEquals(WebviewPlusActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals("Eight", schedule.getStringExtra("title"));
		// Row 1, Eight, plays through srv2.
		menu.performItemClick(null, 1, 1);
		waitForUri("http://cdn/two");
		// Row 2, Nine, has an empty link and must bring up the error dialog and end the player.
		menu.performItemClick(null, 2, 2);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(player.getString(R.string.txt_error_channel),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(player.isFinishing());
	}

	@Test
	public void vmLinkResolvedFromJson() throws Exception {
		// The key matches any GET whose URI begins with a slash, as the request made for the vm
		// link does; the first LinkContent in the answer is expected to play.
		FakeServer.answer("GET /", "[{\"listContentDetail\":[{\"LinkContent\":\"http://cdn/vm\"}]}]");
		start("vm=42");
		waitForUri("http://cdn/vm");
	}

	@Test
	public void brightnessBarKeptForTheNextPlayer() throws Exception {
		// a device has a system brightness (the player reads it as the default of its own)
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		FakeServer.answer("GET http://srv1/", "\"http://cdn/one\"");
		start("http://srv1/live");
		SeekBar brightness = (SeekBar) player.findViewById(R.id.seekbar_brightness);
		brightness.setProgress(40);
		// The progress is read as a percentage: 40 gives a window brightness of 0.4.
		assertEquals(0.4f, player.getWindow().getAttributes().screenBrightness, 0.001f);
		player.finish();
		// A new player after finish must start with the 40 set before, not with the system value
		// of 255.
		start("http://srv1/live");
		assertEquals(40, ((SeekBar) player.findViewById(R.id.seekbar_brightness)).getProgress());
		assertEquals("40 %", ((TextView) player.findViewById(R.id.textview_brightness)).getText().toString());
	}
}
