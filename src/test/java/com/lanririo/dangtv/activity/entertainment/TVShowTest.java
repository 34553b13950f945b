/*
 * Robolectric tests for the entertainment category and list screens opened from the main screen's
 * Entertainment grid. TVShowCategoryActivity leads to FootballVideoListActivity or
 * TVShowListActivity, and from there to the player. openCup drives that path from MainActivity and
 * returns the opened list screen. The paging test instead swaps the AsyncTask executor for a
 * paused one, so it decides when each background load runs, and compares the exact requests
 * FakeServer recorded.
 */
package com.lanririo.dangtv.activity.entertainment;

import static com.lanririo.dangtv.activity.entertainment.ReplayTest.ROW;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.clickRow;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.next;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.played;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.rows;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.activity.MainActivity;
import com.lanririo.dangtv.fragment.EntertainmentFragment;
import com.lanririo.dangtv.model.ReplayCategory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TVShowTest {

	/** Taps Entertainment item `item` on the main screen, then its category "Cup": the list screen opened. */
	static Activity openCup(int item, Class<? extends Activity> listScreen, String rows) throws Exception {
		// The keyed answer for category 7's list is registered before the empty-key answer that
		// serves the category list.
		FakeServer.answer("category_id=7", "{\"error_code\":1,\"data\":[" + rows + "]}");
		FakeServer.answer("", "{\"error_code\":1,\"message\":\"\",\"data\":[{\"id\":7,\"title\":\"Cup\"," + ROW + "}]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Finds the Entertainment page among the main screen's fragments and taps grid item `item`
		// in it.
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof EntertainmentFragment) {
				((GridView) page.getView().findViewById(R.id.grid_content)).performItemClick(null, item, 0);
			}
		}
		Activity categories = Robolectric.buildActivity(TVShowCategoryActivity.class, next(main)).setup().get();
		waitForText(categories, "Cup");
		clickRow(categories, 0);
		Intent intent = next(categories);
		// Which list screen opens depends on the grid item: per the tests below, item 4 leads to
		// football videos and item 3 to TV shows.
		assertEquals(listScreen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(listScreen, intent).setup().get();
	}

	@Test
	public void footballCategoryListsItsVideosAndOnePlays() throws Exception {
		// film() from FilmTest serves as the row JSON, with the link the player must receive.
		Activity list = openCup(4, FootballVideoListActivity.class, FilmTest.film(1, "Final", "4pm.f/moc.x//:ptth", ""));
		waitForText(list, "Final");
		clickRow(list, 0);
		assertEquals("http://x.com/f.mp4", played(list));
	}

	@Test
	public void tvShowCategoryListsItsReplaysAndOnePlays() throws Exception {
		Activity list = openCup(3, TVShowListActivity.class, "{\"id\":1,\"title\":\"Quiz night\",\"link\":\"4pm.q/moc.x//:ptth\"," + ROW + "}");
		waitForText(list, "Quiz night");
		clickRow(list, 0);
		assertEquals("http://x.com/q.mp4", played(list));
	}

	@Test
	public void aLongPressShowsTheDescriptionAndAnErrorAnswerClosesTheScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVShowCategoryActivity.class)
				.putExtra("screen_title", "Cartoons").putExtra("url_category", "c").putExtra("url_list", "l");
		FakeServer.answer("", "{\"error_code\":1,\"data\":[{\"id\":7,\"title\":\"Cup\",\"thumbnail\":\"\",\"description\":\"Every match\"}]}");
		Activity categories = Robolectric.buildActivity(TVShowCategoryActivity.class, intent).setup().get();
		waitForText(categories, "Cup");
		ListView list = (ListView) categories.findViewById(R.id.list_content);
		// Calls the long-click listener directly, with position 1 for the first data row past the
		// header.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cup", shadowOf(dialog).getTitle().toString());
		assertEquals("Every match", shadowOf(dialog).getMessage().toString());

		// reset clears the answers and the recorded requests, so the freshly built screen below
		// gets only the error answer.
		FakeServer.reset();
		FakeServer.answer("", "{\"error_code\":0,\"message\":\"Closed\"}");
		ReplayTest.assertMessageCloses(Robolectric.buildActivity(TVShowCategoryActivity.class, intent).setup().get(), "Closed");
	}

	@Test
	public void footballListEndLoadsEachPageOnceAndAPullReloadsTheFirstPage() throws Exception {
		String page = FilmTest.page("Goal ");
		FakeServer.answer("start=0", "{\"error_code\":1,\"data\":[" + page + "]}");
		FakeServer.answer("start=15", "{\"error_code\":1,\"data\":[" + FilmTest.film(99, "Next page", "1", "") + "]}");
		// Any other start gets an empty page; the third list end asks for start=16 and receives
		// it.
		FakeServer.answer("start=", "{\"error_code\":1,\"data\":[]}");
		// With a paused executor, AsyncTasks queue up until runAll is called, so the test controls
		// when each page load runs.
		PausedExecutorService worker = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootballVideoListActivity.class)
				.putExtra("tvshow_category_key", new ReplayCategory(7, "", "Cup", ""));
		Activity videos = Robolectric.buildActivity(FootballVideoListActivity.class, intent).setup().get();
		// Runs the first page load queued during setup.
		worker.runAll();
		ListView list = (ListView) videos.findViewById(R.id.list_content);

		// the list end three times, each with two scroll events before the task runs: one next page, then
		// an empty one and no more, with no message
		for (int end = 0; end < 3; end++) {
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			// A new layout pass at the list end delivers a second scroll callback while the first
			// load is still queued, so the screen must not request the same page twice.
			list.requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
			worker.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Data rows 0 to 14 are the first page, so row 15 is the appended next page.
		assertEquals("Next page", rows(list).get(15));
		// The empty page must leave no alert showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// back to the top, then pulled down
		for (int i = 0; i < 5; i++) {
			// Scrolling up five list heights brings the list back to its top, where a pull can
			// start a refresh.
			list.scrollListBy(-list.getHeight());
		}
		TestSupport.pull(list);
		worker.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The pull reloads the first page and replaces the list, leaving its 15 rows.
		assertEquals(15, rows(list).size());
		// FakeServer records each request as method, path and body.
		String ask = "POST / package_name=" + videos.getPackageName() + "&start=";
		// Exactly four posts: starts 0, 15 and 16 once each, even with two scroll events per end,
		// then 0 again for the pull. 16 is the 15 + 1 rows loaded so far, and the end after the
		// empty page sends nothing.
		assertEquals(Arrays.asList(ask + "0&category_id=7", ask + "15&category_id=7", ask + "16&category_id=7", ask + "0&category_id=7"),
				FakeServer.requests());
	}
}
