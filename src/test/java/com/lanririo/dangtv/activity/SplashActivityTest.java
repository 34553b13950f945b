/*
 * Follows SplashActivity from start-up to the next screen for each kind of config answer: none,
 * not authentic, authentic, not JSON, and a channel-links answer, plus the no-network dialog.
 * nextStarted polls until the splash has started an activity, since that happens only after its
 * requests end; requested scans the FakeServer log for a fragment. Several tests then build the
 * started MainActivity or BetaMainscreenActivity from that intent to check what the user sees, and
 * read AppController to see which answer was kept.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.application.AppController;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * A one-slot array lets the lambda keep the intent it polls for. getNextStartedActivity
	 * removes the intent it returns, so the value seen by the check must be kept rather than
	 * fetched again.
	 */
	private static Intent nextStarted(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * True when any logged request contains the fragment, e.g. "package_name=" for the config
	 * post.
	 */
	private static boolean requested(String key) {
		for (String request : FakeServer.requests()) {
			if (request.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** The start as a user meets it, with no server answering. */
	@Test
	public void startWithoutServerOpensMainWhoseHomeTabsSwitchByTap() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// With no answer, no catalogue is kept, so the channel JSON stays null.
		assertNull(AppController.getInstance().getChannelCategoryJSON());
		// The config post and the brand-info request are both expected to go out even though
		// nothing answers them.
		TestSupport.waitUntil(() -> requested("package_name=") && requested("info=Brand"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Idling the main looper lets the tab views and the pager settle before their texts are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<String> texts = TestSupport.texts(main.getWindow().getDecorView());
		assertTrue(texts.contains(main.getString(R.string.txt_tab_channel)));
		assertTrue(texts.contains(main.getString(R.string.txt_tab_live)));
		assertTrue(texts.contains(main.getString(R.string.txt_tab_entertainment)));

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager_home);
		int[] tabs = { R.id.tab_live, R.id.tab_entertainment, R.id.tab_channel };
		int[] underlines = { R.id.underline_live, R.id.underline_entertainment, R.id.underline_channel };
		// Page index each tab should select: live 1, entertainment 2, channel 0. Channel is tapped
		// last, so a move back from another page is also checked.
		int[] pages = { 1, 2, 0 };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(pages[i], pager.getCurrentItem());
			assertTrue(main.findViewById(tabs[i]).isSelected());
			assertEquals(View.VISIBLE, main.findViewById(underlines[i]).getVisibility());
		}
	}

	@Test
	public void notAuthenticAnswerShowsUpdateDialogWhoseYesOpensBetaScreen() throws Exception {
		// authentic 0 with one app_version entry is the case that shows the update dialog instead
		// of opening main; the title carries HTML markup.
		FakeServer.answer("package_name=", "{\"error_code\":1,\"authentic\":0,\"app_version\":[{"
				+ "\"version_code\":2,\"title\":\"<b>New build</b>\",\"content\":\"Get it now\","
				+ "\"package_name\":\"a.b\",\"publisher\":\"P\",\"url\":\"http://example.com/app\","
				+ "\"cancelable\":false,\"is_finish\":false}]}");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The title is shown as styled text, so the bold tags are absent from the displayed
		// string.
		assertEquals("New build", ((TextView) dialog.findViewById(R.id.text_view_title)).getText().toString());
		// Nothing is started while the dialog waits for the user.
		assertNull(shadowOf(splash).getNextStartedActivity());

		dialog.findViewById(R.id.button_yes).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BetaMainscreenActivity.class.getName(), next.getComponent().getClassName());

		BetaMainscreenActivity beta = Robolectric.buildActivity(BetaMainscreenActivity.class, next).setup().get();
		List<String> texts = TestSupport.texts(beta.getWindow().getDecorView());
		assertTrue(texts.contains("New build"));
		assertTrue(texts.contains("Get it now"));
		// The beta screen shows the update title and content but not the home tabs.
		assertFalse(texts.contains(beta.getString(R.string.txt_tab_channel)));
		beta.findViewById(R.id.button_beta_open).performClick();
		Intent open = shadowOf(beta).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://example.com/app", open.getDataString());
	}

	@Test
	public void authenticAnswerOpensMainAndIsKeptAsItsCatalogue() throws Exception {
		// authentic 1 with a category and a channel in it is the answer main should later display.
		String answer = "{\"error_code\":1,\"authentic\":1,\"category\":[{\"id\":4,\"name\":\"Sports\"}],"
				+ "\"channel\":[{\"id\":7,\"name\":\"Sport One\",\"link\":\"x\",\"category_id\":4}],"
				+ "\"event\":[],\"app_version\":[]}";
		FakeServer.answer("package_name=", answer);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The answer is kept as the exact string received.
		assertEquals(answer, AppController.getInstance().getChannelCategoryJSON());

		// the channel tab shows that answer without asking the server again
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestSupport.waitUntil(() -> TestSupport.texts(main.getWindow().getDecorView()).contains("Sport One"));
		assertTrue(TestSupport.texts(main.getWindow().getDecorView()).contains("Sports"));
		// A single config post proves main reused the kept answer instead of sending another.
		int configPosts = 0;
		for (String request : FakeServer.requests()) {
			configPosts += request.contains("package_name=") ? 1 : 0;
		}
		assertEquals(1, configPosts);
	}

	@Test
	public void anAnswerThatIsNotJsonOpensMainAsAnEmptyOne() throws Exception {
		FakeServer.answer("package_name=", "<html>busy</html>");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// A body that is not JSON is kept as an empty string, unlike the null left when no answer
		// comes at all.
		assertEquals("", AppController.getInstance().getChannelCategoryJSON());
	}

	@Test
	public void channelLinksAnswerIsKeptForThePlayer() throws Exception {
		FakeServer.answer("package_name=", "");
		// The empty fragment gives the other requests this links body, while the config post has
		// its own empty answer.
		FakeServer.answer("", "{\"data\":[{\"id\":\"12\",\"link_play\":[{\"\":\"rtmp://host/12\"}]}]}");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		nextStarted(splash);
		// The links are polled for because they may arrive after main has been started; each
		// becomes a pair of channel id and play link.
		TestSupport.waitUntil(() -> AppController.getInstance().getChannelLinks() != null);
		assertEquals(1, AppController.getInstance().getChannelLinks().size());
		assertEquals("12", AppController.getInstance().getChannelLinks().get(0).getKey());
		assertEquals("rtmp://host/12", AppController.getInstance().getChannelLinks().get(0).getValue());
	}

	@Test
	public void noNetworkShowsDialogWhoseTryAgainRestarts() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is saved so it can be restored before the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is the offline case that shows the dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(splash.getString(R.string.txt_notification), shadowOf(dialog).getTitle().toString());
		assertEquals(splash.getString(R.string.txt_exit), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(splash.getString(R.string.txt_tryagain), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// While offline, no request goes out and no activity starts.
		assertTrue(FakeServer.requests().isEmpty());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Restoring the network before tapping try again lets the restart reach main.
		shadowOf(cm).setActiveNetworkInfo(network);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
