/*
 * Robolectric tests of the news list and its detail screen against answers from FakeServer.
 * FakeServer gives the first registered answer whose key is contained in the request line and
 * body, and fails any other request. The first test lists two news items and opens the second. It
 * then checks that an empty answer shows the empty-data text and that a retry after new answers
 * shows the story. The second test starts with no answers, so the list shows the retry text until
 * an answer is added and the text is tapped.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
	/**
	 * Two news items with empty thumbnails; the tests look only at their titles.
	 */
	private static final String NEWS = "[{\"id\":7,\"thumbnail\":\"\",\"title\":\"First news\",\"description\":\"d\"},"
			+ "{\"id\":8,\"thumbnail\":\"\",\"title\":\"Second news\",\"description\":\"d\"}]";

	private static void waitForList(final ListView list) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list counts as loaded only once it has an adapter and is shown.
				return list.getAdapter() != null && list.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void newsAnswerIsListedAndATapOpensTheDetailWhoseRetryShowsItsAnswer() throws Exception {
		// Registered first because the first matching answer wins: the detail request for id 8
		// gets this empty body before the broader key below can match.
		FakeServer.answer("id=8", "");
		FakeServer.answer("package_name=", NEWS);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.list_content);
		waitForList(list);
		// Positions 1 and 2 are the news items, because position 0 is the header.
		assertTrue(TestSupport.texts(list.getAdapter().getView(1, null, list)).contains("First news"));
		assertTrue(TestSupport.texts(list.getAdapter().getView(2, null, list)).contains("Second news"));

		list.performItemClick(null, 2, 0); // header = 0: the second news item
		Intent next = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
		final TextView error = (TextView) detail.findViewById(R.id.text_not_connect);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return error.getVisibility() == View.VISIBLE;
			}
		});
		// The empty body is expected to give the empty-data message rather than the connection
		// message.
		assertEquals(detail.getString(R.string.txt_empty_data), error.getText().toString());

		// Without the reset, the earlier empty answer for id=8 would still match first.
		FakeServer.reset();
		FakeServer.answer("id=8", "{\"content\":\"<p>Full story</p>\",\"date_time\":\"01/02/2024 10:00\"}");
		// Tapping the error text retries the detail request.
		error.performClick();
		final TextView date = (TextView) detail.findViewById(R.id.text_date);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return date.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("01/02/2024 10:00", date.getText().toString());
		// The title is the one of the tapped list item, Second news.
		assertEquals("Second news", detail.getSupportActionBar().getTitle());
		WebView web = (WebView) detail.findViewById(R.id.web_content);
		// Only the end is checked, since the data handed to the web view may have more before the
		// story.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>Full story</p>"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void noAnswerShowsTheRetryTextWhoseTapLoadsTheNews() throws Exception {
		// No answers are given, so every request fails as if no server answered.
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final TextView error = (TextView) news.findViewById(R.id.text_not_connect);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return error.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(news.getString(R.string.txt_not_connect_tryagain), error.getText().toString());

		FakeServer.answer("package_name=", NEWS);
		error.performClick();
		ListView list = (ListView) news.findViewById(R.id.list_content);
		waitForList(list);
		assertEquals(View.GONE, error.getVisibility());
		// Header rows are subtracted, leaving the two news items.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}
}
