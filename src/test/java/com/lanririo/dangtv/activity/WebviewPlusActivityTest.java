/*
 * Robolectric tests for WebviewPlusActivity. One builds it with no extras and expects it to be
 * finishing right after create. The other passes url and title extras and runs the full lifecycle.
 * It then checks the action-bar title, the URL loaded into the web_content WebView, the extra HTTP
 * headers sent with it, and that the installed WebViewClient loads a tapped link into the same
 * view.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanririo.dangtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebviewPlusActivityTest {

	@Test
	public void withoutExtrasItCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewPlusActivity.class);
		// Only create() is run, so the activity must already have called finish() by the end of
		// onCreate for this assertion to hold.
		assertTrue(Robolectric.buildActivity(WebviewPlusActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void loadsTheGivenUrlWithTheAppHeadersUnderItsTitle() {
		// the extras MainActivity.showPlusLink and AppUtils.showChannelSchedule put
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewPlusActivity.class)
				.putExtra("url", "http://plus.test/page").putExtra("title", "Plus page");
		// setup() runs create, start and resume and makes the window visible, so the WebView has
		// already been asked to load before its shadow is read.
		WebviewPlusActivity activity = Robolectric.buildActivity(WebviewPlusActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.web_content);
		assertEquals("Plus page", activity.getSupportActionBar().getTitle());
		assertEquals("http://plus.test/page", shadowOf(web).getLastLoadedUrl());
		// The load carries exactly four extra headers, one of them Package-Name holding the app's
		// own package name; adding or dropping a header breaks the count checked next.
		assertEquals(activity.getPackageName(), shadowOf(web).getLastAdditionalHttpHeaders().get("Package-Name"));
		assertEquals(4, shadowOf(web).getLastAdditionalHttpHeaders().size());

		// a tapped link in the page opens that link
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://plus.test/other");
		// The shadow records loadUrl calls, so the last loaded URL changing to the tapped link
		// shows that the client loaded it into this view.
		assertEquals("http://plus.test/other", shadowOf(web).getLastLoadedUrl());
	}
}
