/*
 * Checks that TvScheduleActivity loads the schedule link stored Base64-encoded under "tvschedule"
 * in prefs_setting, sending four app headers. It also checks that no network, or a page error,
 * swaps the web view for a text whose tap reloads. start seeds the preference before building the
 * activity because setup reads the link. The second test calls the WebViewClient callbacks by hand
 * to reproduce a failed load followed by a good one.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class TvScheduleActivityTest {
	private static final String LINK = "http://schedule.test/tv";

	private static TvScheduleActivity start() {
		Context app = RuntimeEnvironment.getApplication();
		// stored as MainChannelFragment stores the config's schedule link
		app.getSharedPreferences("prefs_setting", Context.MODE_PRIVATE).edit()
				.putString("tvschedule", AppUtils.encodeBase64(LINK)).commit();
		return Robolectric.buildActivity(TvScheduleActivity.class).setup().get();
	}

	@Test
	public void loadsTheStoredScheduleLinkWithTheAppHeaders() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID makes the Device-Id header predictable.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		WebView web = (WebView) start().findViewById(R.id.web_content);

		// The decoded link, not the stored encoded form, is what gets loaded.
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Package-Name", app.getPackageName());
		// The version code is read from the package manager, so the expectation follows whatever
		// build the test runs against.
		headers.put("Version-Code", "" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		headers.put("Device-Name", Build.MODEL);
		headers.put("Device-Id", "device-42");
		// Map equality means exactly these four headers are sent, with no others.
		assertEquals(headers, shadowOf(web).getLastAdditionalHttpHeaders());
	}

	@Test
	public void noNetworkOrAPageErrorShowsTheTextWhoseTapReloads() throws Exception {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		connectivity.setActiveNetworkInfo(null);
		TvScheduleActivity activity = start();
		WebView web = (WebView) activity.findViewById(R.id.web_content);
		TextView error = (TextView) activity.findViewById(R.id.text_not_connect);
		// Offline, no load is attempted at all.
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());

		connectivity.setActiveNetworkInfo(network);
		error.performClick();
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());

		// the page fails: the text stays after the page ends; a tap reloads and a good load shows the page
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error followed by onPageFinished must keep the error text, so a finished page alone
		// does not count as success.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", LINK);
		client.onPageFinished(web, LINK);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());
		// Loading about:blank first means the next URL check can only pass if the tap issued a
		// fresh load of the link.
		web.loadUrl("about:blank");
		error.performClick();
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		// A finish with no error before it shows the page and hides the text.
		client.onPageFinished(web, LINK);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, error.getVisibility());
	}
}
