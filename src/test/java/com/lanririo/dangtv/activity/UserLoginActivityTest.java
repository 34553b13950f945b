/*
 * Tests login, registration and the info screen reached from MainActivity's account menu item,
 * against FakeServer answers matched on "email=" or "full_name=". Answers arrive some time after a
 * submit, so the tests poll with waitUntilFinishing or waitForDialogMessage. type and
 * waitUntilFinishing are package-visible so the profile-edit test can reuse them. A successful
 * answer is expected to store the account in AppController and the password through AppUtils, and
 * a VIP account is expected to hide MainActivity's home ad once main resumes.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.AppUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

	/**
	 * Replaces the field's text on the screen passed in; it does not submit anything.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Finishing is the sign a submit succeeded, since these screens close on a good answer.
	 */
	static void waitUntilFinishing(final Activity activity) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/**
	 * Compares through String.valueOf, so a null message reads as "null" and never matches a real
	 * text.
	 */
	private static void waitForDialogMessage(final String message) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing()
						&& message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
	}

	@Test
	public void aLoginAnswerStoresTheAccountAndTheInfoScreenShowsIt() throws Exception {
		// The controller is kept so main can be paused, stopped and later restarted around the
		// login screen, as when the user leaves and comes back.
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		View homeAd = main.getHomeFragment().getView().findViewById(R.id.adView);
		// Before login the home ad is shown.
		assertEquals(View.VISIBLE, homeAd.getVisibility());
		shadowOf(main).clickMenuItem(R.id.action_account);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());

		FakeServer.answer("email=", "{\"error_code\":1,\"id\":7,\"device_name\":\"Pixel\",\"phone\":\"0912345678\","
				+ "\"full_name\":\"Nguyen Van An\",\"is_vip_user\":true,\"end_vip_date\":\"2030-01-31\"}");
		// Stopping main first means its later restart and resume run the path that re-reads the
		// account.
		mainController.pause().stop();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
		// Mixed-case input checks the lower-casing seen in the request below.
		type(login, R.id.edit_email, "An@Mail.com");
		type(login, R.id.edit_password, "Secret1");
		login.findViewById(R.id.button_register).performClick();
		waitUntilFinishing(login);
		// Email and password are lower-cased before sending, and "@" is form-encoded as "%40".
		assertTrue(FakeServer.requests().toString().contains("email=an%40mail.com&password=secret1"));
		assertEquals(7, AppController.getInstance().getSettings().getId());
		// The saved password is the lower-cased one that was sent.
		assertEquals("secret1", AppUtils.getSavedPassword(login));

		// back on the main screen: a VIP account hides the ad; the account item opens the info screen
		mainController.restart().resume();
		// The VIP flag from the answer hides the ad on resume.
		assertEquals(View.GONE, homeAd.getVisibility());
		shadowOf(main).clickMenuItem(R.id.action_account);
		intent = shadowOf(main).getNextStartedActivity();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		List<String> texts = TestSupport.texts(info.findViewById(R.id.edit_fullName).getRootView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Nguyen Van An", "0912345678",
				"an@mail.com", "Account type: VIP", "VIP until: 2030-01-31")));
		// An empty promotion code is refused with a toast.
		info.findViewById(R.id.button_promotion_code).performClick();
		assertEquals(info.getString(R.string.txt_empty_promotion_code), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRegisterAnswerStoresTheAccountAndClosesTheLogin() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.text_go_register_page).performClick();
		// Registration is started for a result so login can react when it ends.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(UserRegisterActivity.class.getName(), started.intent.getComponent().getClassName());

		// The register answer has id 9 and no VIP; the name and phone typed into the form are
		// expected in the stored account.
		FakeServer.answer("full_name=", "{\"error_code\":1,\"id\":9,\"device_name\":\"Pixel\","
				+ "\"is_vip_user\":false,\"end_vip_date\":\"\"}");
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, started.intent)
				.setup().get();
		type(register, R.id.edit_fullName, "Tran Thi Binh");
		type(register, R.id.edit_email, "binh@mail.com");
		type(register, R.id.edit_phone, "0987654321");
		type(register, R.id.edit_password, "secret1");
		type(register, R.id.edit_retype_password, "secret1");
		register.findViewById(R.id.button_register).performClick();
		waitUntilFinishing(register);
		ProgramInfo user = AppController.getInstance().getSettings();
		assertEquals("Tran Thi Binh", user.getFullName());
		assertEquals("0987654321", user.getPhone());
		assertEquals("secret1", AppUtils.getSavedPassword(register));

		// Feeding register's result back makes login finish with RESULT_OK as well, so the whole
		// flow closes after registering.
		shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), new Intent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void aTooShortEmailIsRefusedBeforeAnyRequest() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// "a@bc" is refused as a bad email on both screens before any dialog appears or any
		// request is sent.
		type(login, R.id.edit_email, "a@bc");
		type(login, R.id.edit_password, "secret1");
		login.findViewById(R.id.button_register).performClick();
		assertEquals(login.getString(R.string.txt_error_input_email), ShadowToast.getTextOfLatestToast());

		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(register, R.id.edit_fullName, "Tran Thi Binh");
		type(register, R.id.edit_email, "a@bc");
		type(register, R.id.edit_password, "secret1");
		type(register, R.id.edit_retype_password, "secret1");
		register.findViewById(R.id.button_register).performClick();
		assertEquals(register.getString(R.string.txt_error_input_email), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(FakeServer.requests().toString(), FakeServer.requests().isEmpty());
	}

	@Test
	public void aRefusedOrFailedLoginShowsWhyAndStoresNothing() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.edit_email, "an@mail.com");
		type(login, R.id.edit_password, "secret1");
		// With no answer registered the request fails, giving the not-connect-server message.
		login.findViewById(R.id.button_register).performClick();
		waitForDialogMessage(login.getString(R.string.txt_not_connect_server));

		// An error_code other than 1 shows the server's message text in the dialog.
		FakeServer.answer("email=", "{\"error_code\":2,\"message\":\"Wrong password\"}");
		login.findViewById(R.id.button_register).performClick();
		waitForDialogMessage("Wrong password");
		// A refused login stores no account and leaves the login screen open.
		assertNull(AppController.getInstance().getSettings());
		assertFalse(login.isFinishing());
	}
}
