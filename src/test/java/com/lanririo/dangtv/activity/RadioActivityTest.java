/*
 * Drives RadioActivity under Robolectric against FakeServer answers keyed by a request fragment.
 * It checks four cases: a station answer is listed, written to the radio_cache preference and
 * played on tap; cached stations show when no answer is registered; a station without a link gives
 * the updating toast; an empty answer shows a text whose tap retries. Each test builds the
 * activity with setup(), then polls through TestSupport.waitUntil, because the list is bound some
 * time after setup returns. waitForList and names are the shared helpers that wait for the adapter
 * and read back the row texts.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {
	// links as the server sends them: reversed (decodeBase64 leaves the rest as is)
	private static final String STATIONS = "[{\"name\":\"Radio One\",\"link\":\"" + reversed("http://radio/one")
			+ "\"},{\"name\":\"Radio Two\",\"link\":\"" + reversed("http://radio/two") + "\"}]";

	private static String reversed(String s) {
		return new StringBuilder(s).reverse().toString();
	}

	/**
	 * Reads the station cache the activity writes; null means nothing has been stored yet, which
	 * the first test polls on.
	 */
	private static String cache() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs_channel_cache", Context.MODE_PRIVATE)
				.getString("radio_cache", null);
	}

	/**
	 * An adapter on the list is the sign that stations, from the server or the cache, have been
	 * bound; the list is returned for the caller's assertions.
	 */
	private static ListView waitForList(RadioActivity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.list_content);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	@Test
	public void stationsAnswerIsListedCachedAndATapPlaysTheDecodedLink() throws Exception {
		// The answer is matched on requests containing "package_name=", and error_code 1 is the
		// form these tests use for a successful answer.
		FakeServer.answer("package_name=", "{\"error_code\":1,\"radio\":" + STATIONS + "}");
		RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
		ListView list = waitForList(activity);
		assertEquals(Arrays.asList("Radio One", "Radio Two"), names(list));
		// The cache write can land after the list is bound, so it is polled for separately.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cache() != null;
			}
		});
		// Both sides are re-serialised through JSONArray, so the comparison is between equal JSON
		// rather than between raw strings.
		assertEquals(new JSONArray(STATIONS).toString(), new JSONArray(cache()).toString());

		// Position 1 is the second station, so the expected URI is the restored second link.
		list.performItemClick(null, 1, 1);
		VideoView video = (VideoView) activity.findViewById(R.id.surface_view);
		assertEquals("http://radio/two", video.getVideoURI().toString());

		// the play button pauses, then resumes
		ImageButton play = (ImageButton) activity.findViewById(R.id.button_play);
		play.performClick();
		// Selection marks the paused state, so on each click the selected flag and isPlaying must
		// flip together.
		assertTrue(play.isSelected());
		assertFalse(video.isPlaying());
		play.performClick();
		assertTrue(video.isPlaying());
		assertFalse(play.isSelected());
	}

	@Test
	public void aStationWithoutLinkShowsTheUpdatingText() throws Exception {
		FakeServer.answer("package_name=", "{\"error_code\":1,\"radio\":[{\"name\":\"Radio Three\"}]}");
		RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
		// The only station has no link, so tapping it and then play yields the updating toast
		// instead of playback.
		waitForList(activity).performItemClick(null, 0, 0);
		activity.findViewById(R.id.button_play).performClick();
		assertEquals(activity.getString(R.string.txt_updating_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutServerAnswerTheCachedStationsShow() throws Exception {
		// Seeding the key the activity writes, with no server answer registered, leaves the cache
		// as the only source of stations.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs_channel_cache", Context.MODE_PRIVATE).edit()
				.putString("radio_cache", STATIONS).commit();
		RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
		assertEquals(Arrays.asList("Radio One", "Radio Two"), names(waitForList(activity)));
	}

	@Test
	public void anEmptyAnswerShowsTheEmptyTextWhoseTapRetries() throws Exception {
		// An empty body counts as no data: the not-connect text turns visible and carries the
		// empty-data string.
		FakeServer.answer("package_name=", "");
		RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
		final TextView empty = (TextView) activity.findViewById(R.id.text_not_connect);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(activity.getString(R.string.txt_empty_data), empty.getText().toString());

		// FakeServer is reset before the station answer is registered, so the retry sent by the
		// tap meets the full list instead of the empty body.
		FakeServer.reset();
		FakeServer.answer("package_name=", "{\"error_code\":1,\"radio\":" + STATIONS + "}");
		empty.performClick();
		ListView list = waitForList(activity);
		assertEquals(Arrays.asList("Radio One", "Radio Two"), names(list));
		// After a successful retry the list itself is shown again.
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	/**
	 * Inflates each adapter row with no recycled view and gathers its texts in row order, so the
	 * result compares directly with the expected station names.
	 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(TestSupport.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}
}
