/*
 * Robolectric tests for ReplayCategoryActivity and ReplayListActivity, plus static helpers that
 * FilmTest and TVShowTest import. Each test registers FakeServer answers and builds a screen with
 * setup(). It then uses polling helpers to wait for text or for the next started intent, because
 * loads finish asynchronously. The intent a tap starts is fed back to Robolectric to build the
 * next screen, chaining category, list and player. rows and clickRow both account for the list's
 * header views, so callers count data rows from 0.
 */
package com.lanririo.dangtv.activity.entertainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.model.ReplayCategory;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Replays; its static helpers serve the other entertainment tests too. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

	/**
	 * Empty thumbnail and description fields, shared by the category and replay row JSON in these
	 * tests.
	 */
	static final String ROW = "\"thumbnail\":\"\",\"description\":\"\"";
	/**
	 * Answer for one category's replays: two dates, plus the replays of the first date, which the
	 * screen shows by default.
	 */
	static final String DATES = "{\"error_code\":1,\"replay_date\":[{\"id\":1,\"title\":\"Monday\"},{\"id\":2,\"title\":\"Tuesday\"}],"
			+ "\"replay_data\":[{\"id\":3,\"title\":\"Evening news\",\"link\":\"4pm.1/moc.x//:ptth\"," + ROW + "}]}";

	@Test
	public void categoryOpensItsReplaysAndAReplayPlays() throws Exception {
		// The keyed answer for category 7 is registered before the empty-key answer that serves
		// the category list.
		FakeServer.answer("replay_category_id=7", DATES);
		FakeServer.answer("", "{\"error_code\":1,\"message\":\"\",\"data\":[{\"id\":5,\"title\":\"Sport\"," + ROW + "},{\"id\":7,\"title\":\"News\"," + ROW + "}]}");
		Activity categories = Robolectric.buildActivity(ReplayCategoryActivity.class).setup().get();
		waitForText(categories, "News");
		assertEquals(Arrays.asList("Sport", "News"), rows((ListView) categories.findViewById(R.id.list_content)));

		clickRow(categories, 1);
		// Row 1 is News with id 7, so the list screen built from the started intent asks for
		// replay_category_id=7 and gets DATES.
		Activity list = Robolectric.buildActivity(ReplayListActivity.class, next(categories)).setup().get();
		waitForText(list, "Evening news");
		// The date selector starts on the first date in the answer.
		assertEquals("Monday", ((TextView) list.findViewById(R.id.spinner_select_type)).getText().toString());
		clickRow(list, 0);
		assertEquals("http://x.com/1.mp4", played(list));
	}

	@Test
	public void pickingADateLoadsItsReplaysAndABlankLinkIsNotPlayed() throws Exception {
		// The link here is a single space, which the test expects to be treated as blank.
		FakeServer.answer("replay_date_id=2", "{\"error_code\":1,\"replay_data\":[{\"id\":4,\"title\":\"Late news\",\"link\":\" \"," + ROW + "}]}");
		FakeServer.answer("replay_category_id=7", DATES);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplayListActivity.class)
				.putExtra("replay_category_key", new ReplayCategory(7, "", "News", ""));
		Activity list = Robolectric.buildActivity(ReplayListActivity.class, intent).setup().get();
		waitForText(list, "Evening news");
		TextView date = (TextView) list.findViewById(R.id.spinner_select_type);
		date.performClick();
		assertEquals(Arrays.asList("Monday", "Tuesday"), rows(popupList()));
		popupList().performItemClick(null, 1, 0);
		waitForText(list, "Late news");
		assertEquals("Tuesday", date.getText().toString());

		clickRow(list, 0);
		// A blank link shows the updating toast and starts no activity.
		assertEquals(list.getString(R.string.txt_updating_data), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void noServerShowsTheRetryTextAndAnErrorAnswerItsMessage() throws Exception {
		// Nothing has been registered with FakeServer yet, and the screen is expected to show the
		// not-connected retry text.
		Activity categories = Robolectric.buildActivity(ReplayCategoryActivity.class).setup().get();
		waitForText(categories, categories.getString(R.string.txt_not_connect_tryagain));
		FakeServer.answer("", "{\"error_code\":0,\"message\":\"Closed for today\"}");
		// Tapping the retry text loads again; an error_code of 0 must put the server's message in
		// an alert.
		categories.findViewById(R.id.text_not_connect).performClick();
		assertMessageCloses(categories, "Closed for today");
	}

	/** The latest alert shows the message, and its button closes the screen. */
	static void assertMessageCloses(Activity activity, final String message) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && message.equals(shadowOf(dialog).getMessage().toString());
			}
		});
		// Idling the main looper after the click lets the dialog's handler run before isFinishing
		// is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/** Taps data row `row` (after the pull-to-refresh header). */
	static void clickRow(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.list_content);
		// Adds the header count to the data row, so with one header, data row 1 is list position
		// 2.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
	}

	static Intent next(final Activity activity) throws Exception {
		// A one-element array, because the anonymous Callable cannot assign to a captured local
		// but can write into an array it refers to.
		final Intent[] next = new Intent[1];
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the intent off the shadow's queue, so the one found is kept in
				// the array and not read again.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The URI the video view of the player the activity opened got. */
	static String played(Activity activity) throws Exception {
		// Takes the activity's next started intent, builds the player from it, and returns the URI
		// its VideoView was given.
		Activity player = Robolectric.buildActivity(PlayerEntertainmentActivity.class, next(activity)).setup().get();
		return ((VideoView) player.findViewById(R.id.video_player)).getVideoURI().toString();
	}

	static void waitForText(final Activity activity, final String text) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	static ListView popupList() {
		// Reads the list inside the most recently shown popup window; call it only after a popup
		// has been shown.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_menu);
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Each row view is built fresh from the adapter rather than read from on-screen children,
		// so rows not laid out yet are included. Starting at the header count skips the
		// pull-to-refresh header.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.addAll(TestSupport.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}
}
