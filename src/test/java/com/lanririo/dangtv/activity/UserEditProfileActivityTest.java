/*
 * Covers editing the logged-in profile: name and phone edits sent to the server and passed back to
 * UserInfoActivity, and a password change that needs the saved old password. setUp puts a non-VIP
 * account with id 7 into AppController and answers any request containing "full_name=" with
 * success. The typing and waiting helpers come from UserLoginActivityTest.
 */
package com.lanririo.dangtv.activity;

import static com.lanririo.dangtv.activity.UserLoginActivityTest.type;
import static com.lanririo.dangtv.activity.UserLoginActivityTest.waitUntilFinishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanririo.dangtv.FakeServer;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.TestSupport;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.AppUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserEditProfileActivityTest {

	@Before
	public void setUp() {
		// Id 7 is what the edit request must carry, and the false flag leaves the account shown as
		// free.
		AppController.getInstance().setSettings(
				new ProgramInfo(7, "Nguyen Van An", "0912345678", "an@mail.com", "Pixel", false, ""));
		FakeServer.answer("full_name=", "{\"error_code\":1}");
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void anEditAnswerUpdatesNameAndPhoneOnTheInfoScreen() throws Exception {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		List<String> texts = TestSupport.texts(info.findViewById(R.id.edit_fullName).getRootView());
		// The message argument prints the screen texts if the check fails.
		assertTrue(texts.toString(), texts.contains("Account type: Free"));
		assertFalse(texts.toString(), texts.toString().contains("VIP until"));

		info.findViewById(R.id.button_edit).performClick();
		// The edit screen is started for a result, so its result code can be fed back into the
		// info screen below.
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		UserEditProfileActivity edit = Robolectric.buildActivity(UserEditProfileActivity.class, started.intent)
				.setup().get();
		assertEquals("Nguyen Van An", text(edit, R.id.edit_fullName));
		assertEquals("0912345678", text(edit, R.id.edit_phone));
		type(edit, R.id.edit_fullName, "Tran Thi Binh");
		type(edit, R.id.edit_phone, "0987654321");
		edit.findViewById(R.id.button_register).performClick();
		waitUntilFinishing(edit);
		String request = FakeServer.requests().get(0);
		// Form encoding turns spaces into "+", and the id comes from the account held in
		// AppController.
		assertTrue(request, request.contains("id=7&full_name=Tran+Thi+Binh&phone=0987654321&device"));

		// Replaying the edit screen's result makes the info screen show the new name and phone.
		shadowOf(info).receiveResult(started.intent, shadowOf(edit).getResultCode(), new Intent());
		assertEquals("Tran Thi Binh", text(info, R.id.edit_fullName));
		assertEquals("0987654321", text(info, R.id.edit_phone));
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldPassword() throws Exception {
		// The saved login supplies the old password that the form is checked against.
		AppUtils.saveLogin(AppController.getInstance(), "an@mail.com", "oldpass");
		UserEditProfileActivity edit = Robolectric.buildActivity(UserEditProfileActivity.class).setup().get();
		edit.findViewById(R.id.text_change_password).performClick();
		type(edit, R.id.edit_old_password, "wrongpass");
		type(edit, R.id.edit_password, "newpass");
		type(edit, R.id.edit_retype_password, "newpass");
		edit.findViewById(R.id.button_register).performClick();
		// A wrong old password is refused with a toast, and the screen stays open.
		assertEquals(edit.getString(R.string.txt_error_retype_old_password), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		type(edit, R.id.edit_old_password, "oldpass");
		edit.findViewById(R.id.button_register).performClick();
		waitUntilFinishing(edit);
		// Only the second attempt reached the server, so the refusal sent no request.
		assertEquals(1, FakeServer.requests().size());
		assertTrue(FakeServer.requests().get(0).contains("&password=newpass&"));
		// After success, the new password replaces the saved one.
		assertEquals("newpass", AppUtils.getSavedPassword(edit));
	}
}
