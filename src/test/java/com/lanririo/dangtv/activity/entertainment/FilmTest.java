/*
 * Robolectric tests for FilmListActivity and FilmDetailActivity, run against FakeServer answers
 * built from hand-written JSON. Each test registers its answers before building an activity with
 * setup(). It then waits on visible text, because loading finishes later. A tap is followed by
 * taking the next started intent and building that screen from it, using the static helpers
 * imported from ReplayTest. The cases cover the category popup, picking a series episode, search
 * results in a popup, list-end paging after a search or a category change, and the detail screen's
 * play button.
 */
package com.lanririo.dangtv.activity.entertainment;

import static com.lanririo.dangtv.activity.entertainment.ReplayTest.clickRow;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.next;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.played;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.popupList;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.rows;
import static com.lanririo.dangtv.activity.entertainment.ReplayTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.model.Film;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FilmTest {

	/**
	 * Builds one film JSON object with an empty thumbnail and content and a description of "About
	 * " plus the title. is_film_bo is true exactly when episodes is non-empty, so passing episode
	 * objects makes the film a series whose link_filmbo array holds them. Title and link are
	 * pasted in unescaped, so they must not contain quotes.
	 */
	static String film(int id, String title, String link, String episodes) {
		return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"link\":\"" + link + "\",\"thumbnail\":\"\",\"description\":\"About " + title
				+ "\",\"content\":\"\",\"link_filmbo\":[" + episodes + "],\"is_film_bo\":" + (episodes.length() > 0) + "}";
	}

	/** A full page of 15 films, titled with the prefix and their number. */
	static String page(String prefix) {
		StringBuilder page = new StringBuilder();
		// Fifteen rows make a full first page; the paging tests then expect the next request to
		// ask for start=15.
		for (int i = 0; i < 15; i++) {
			// A comma goes before every entry but the first, and each film gets link "1" and no
			// episodes, so page("Film ") yields ids 0 to 14 titled "Film 0" to "Film 14".
			page.append(i == 0 ? "" : ",").append(film(i, prefix + i, "1", ""));
		}
		return page.toString();
	}

	/**
	 * One category, Action with id 4, and two films: Heat as a single film, and Saga as a series
	 * of two parts whose second part is the one the episode test plays.
	 */
	static final String HOME = "{\"error_code\":1,\"film_category\":[{\"id\":4,\"title\":\"Action\"}],\"film_list_data\":["
			+ film(1, "Heat", "1", "") + "," + film(2, "Saga", "2",
					"{\"title\":\"Part 1\",\"link\":\"1p\"},{\"title\":\"Part 2\",\"link\":\"2p/moc.x//:ptth\"}") + "]}";

	/**
	 * Registers HOME under the empty key and builds the list screen. It waits until Saga, the last
	 * row, is shown, so callers get a fully loaded list.
	 */
	Activity home() throws Exception {
		FakeServer.answer("", HOME);
		Activity films = Robolectric.buildActivity(FilmListActivity.class).setup().get();
		waitForText(films, "Saga");
		return films;
	}

	@Test
	public void homeListsCategoriesAndFilmsAndASeriesPlaysAnEpisode() throws Exception {
		Activity films = home();
		// rows skips the pull-to-refresh header, so only film titles are compared.
		assertEquals(Arrays.asList("Heat", "Saga"), rows((ListView) films.findViewById(R.id.list_content)));
		TextView category = (TextView) films.findViewById(R.id.spinner_select_type);
		// The category selector starts on All, which comes before the server's categories in the
		// popup.
		assertEquals("All", category.getText().toString());
		category.performClick();
		assertEquals(Arrays.asList("All", "Action"), rows(popupList()));

		// Row 1 is Saga, the series; its detail screen is built from the intent that the tap
		// started.
		clickRow(films, 1);
		Activity detail = Robolectric.buildActivity(FilmDetailActivity.class, next(films)).setup().get();
		detail.findViewById(R.id.buttonPlay).performClick();
		// For a series, the play button opens a dialog listing the episodes instead of starting
		// the player.
		ListView episodes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_content);
		assertEquals(Arrays.asList("Part 1", "Part 2"), rows(episodes));
		// Position 1 is Part 2, whose link must reach the player's video view as the URI checked
		// next.
		episodes.performItemClick(null, 1, 0);
		assertEquals("http://x.com/p2", played(detail));
	}

	@Test
	public void searchShowsTheFoundFilmsInThePopup() throws Exception {
		// The search answer is keyed on the query text and registered before home() adds the
		// empty-key answer.
		FakeServer.answer("keyword=heat", "{\"error_code\":1,\"film_list_data\":[" + film(9, "Heat 2", "9", "") + "]}");
		Activity films = home();
		films.findViewById(R.id.action_search_film).performClick();
		// The text field of the appcompat SearchView is looked up by its library id once the
		// search action has been clicked open.
		EditText box = (EditText) films.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		box.setText("heat");
		// Sending IME_ACTION_SEARCH submits the query as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The results come back asynchronously, so the test polls until a popup window exists
		// before reading its list.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		assertEquals(Arrays.asList("Heat 2"), rows(popupList()));
	}

	@Test
	public void afterASearchTheListEndStillLoadsTheNextPage() throws Exception {
		// Checks that showing search results in the popup leaves paging of the main list working.
		// With a full first page of 15, scrolling to the end must still request start=15 with
		// category_id=-1.
		String page = page("Film ");
		FakeServer.answer("keyword=heat", "{\"error_code\":1,\"film_list_data\":[" + film(9, "Heat 2", "9", "") + "]}");
		FakeServer.answer("start=15&category_id=-1", "{\"error_code\":1,\"film_list_data\":[" + film(99, "Next page", "1", "") + "]}");
		FakeServer.answer("", "{\"error_code\":1,\"film_category\":[{\"id\":4,\"title\":\"Action\"}],\"film_list_data\":[" + page + "]}");
		Activity films = Robolectric.buildActivity(FilmListActivity.class).setup().get();
		waitForText(films, "Film 0");
		films.findViewById(R.id.action_search_film).performClick();
		EditText box = (EditText) films.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		box.setText("heat");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});

		final ListView list = (ListView) films.findViewById(R.id.list_content);
		// Selecting the last row brings the list end into view, which is what makes the screen ask
		// for the next page.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("Next page");
			}
		});
	}

	@Test
	public void aCategoryReloadsFromTheStartAndTheListEndLoadsTheNextPage() throws Exception {
		String page = page("Action ");
		FakeServer.answer("start=15&category_id=4", "{\"error_code\":1,\"film_list_data\":[" + film(99, "Next page", "1", "") + "]}");
		// Picking a category must restart at start=0 for category 4, and the list end must then
		// ask for start=15 in the same category.
		FakeServer.answer("start=0&category_id=4", "{\"error_code\":1,\"film_list_data\":[" + page + "]}");
		Activity films = home();
		films.findViewById(R.id.spinner_select_type).performClick();
		// Popup position 1 is Action, since All takes position 0.
		popupList().performItemClick(null, 1, 0);
		waitForText(films, "Action 0");

		final ListView list = (ListView) films.findViewById(R.id.list_content);
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("Next page");
			}
		});
		// The next page is appended rather than replacing the list: data row 14 still holds the
		// last film of the first page.
		assertEquals("Action 14", rows(list).get(14));
	}

	@Test
	public void aFilmShowsItsDetailAndPlaysItsLink() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmDetailActivity.class)
				.putExtra("film", new Film(1, "", "Heat", "A heist", "4pm.h/moc.x//:ptth", "<p>Story</p>", null, false));
		Activity detail = Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
		assertEquals("Heat", ((TextView) detail.findViewById(R.id.textFilmTitle)).getText().toString());
		assertEquals("A heist", ((TextView) detail.findViewById(R.id.textDescription)).getText().toString());
		// The content is loaded as HTML with a base URL, and only its end is checked because other
		// markup may come before the given HTML.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL().data.endsWith("<p>Story</p>"));
		detail.findViewById(R.id.buttonPlay).performClick();
		// For a film without episodes, the play button starts the player directly with the film's
		// link.
		assertEquals("http://x.com/h.mp4", played(detail));
	}
}
