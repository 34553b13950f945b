/*
 * Drives SettingActivity's category checkbox, which is guarded by password dialogs, along with the
 * volume and notification boxes and the other-apps link, and reads the outcome from the
 * prefs_setting preferences. Each test starts from a fresh activity built in setUp. The helpers
 * fill fields of the latest dialog and press its buttons, idling the main looper after each press
 * so the dialog's handlers and any follow-up dialog or toast have run before the next assertion. A
 * tap on the box with no stored password opens a set-and-confirm dialog; with one stored it opens
 * an entry dialog whose negative button leads to a change-password dialog.
 */
package com.lanririo.dangtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.AppUpdateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private SettingActivity activity;
	private CheckBox categoryBox;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		categoryBox = (CheckBox) activity.findViewById(R.id.checkbox_show_category);
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("prefs_setting", Context.MODE_PRIVATE);
	}

	/**
	 * Writes into a field of whichever dialog was shown last, so it must follow the tap or press
	 * that opened the intended dialog.
	 */
	private void type(int id, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	/**
	 * Idling the main looper runs the work the click posted, such as a toast or the next dialog,
	 * before the caller asserts.
	 */
	private void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the box to open the entry dialog and submits one password; this only reaches the entry
	 * dialog once a password is stored.
	 */
	private void enterPassword(String password) {
		categoryBox.performClick();
		type(R.id.edit_dialog_password, password);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void settingAPasswordTurnsTheCategoryBoxOn() {
		// The tap only opens the dialog; the box stays unchecked until a password is accepted.
		categoryBox.performClick();
		assertFalse(categoryBox.isChecked());
		type(R.id.edit_dialog_password, "abc");
		type(R.id.edit_dialog_confirm_password, "abd");
		// The confirmation "abd" differs from "abc", so the confirm error is shown and the box
		// stays off.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.txt_confirm_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(categoryBox.isChecked());

		// an outer space is not kept: the password checks compare trimmed input
		type(R.id.edit_dialog_password, "abc ");
		type(R.id.edit_dialog_confirm_password, "abc");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(categoryBox.isChecked());
		// Acceptance checks the box and stores both the flag and the password without its trailing
		// space.
		assertTrue(prefs().getBoolean("is_showed_category_18", false));
		assertEquals("abc", prefs().getString("password18", null));
	}

	@Test
	public void aWrongPasswordLeavesTheBoxOff() {
		prefs().edit().putString("password18", "abc").commit();
		enterPassword("abx");
		assertEquals(activity.getString(R.string.txt_confirm_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(categoryBox.isChecked());
		assertFalse(prefs().getBoolean("is_showed_category_18", false));
	}

	@Test
	public void aChangedPasswordIsTheOneThatWorks() {
		prefs().edit().putString("password18", "abc").commit();
		categoryBox.performClick();
		// The negative button of the entry dialog opens the change-password dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		type(R.id.edit_dialog_old_password, "abx");
		// The leading space is dropped by trimming, so the new password matches the retyped "xyz".
		type(R.id.edit_dialog_new_password, " xyz");
		type(R.id.edit_dialog_retype_password, "xyz");
		press(AlertDialog.BUTTON_POSITIVE);
		// A wrong old password gives the current-password error; the next lines correct only the
		// old password and submit again.
		assertEquals(activity.getString(R.string.txt_current_password_error), ShadowToast.getTextOfLatestToast());
		type(R.id.edit_dialog_old_password, "abc");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.txt_change_password_success), ShadowToast.getTextOfLatestToast());
		// Changing the password does not itself turn the box on.
		assertFalse(categoryBox.isChecked());

		// After the change, the old password is refused and only the new one checks the box.
		enterPassword("abc");
		assertFalse(categoryBox.isChecked());
		enterPassword("xyz");
		assertTrue(categoryBox.isChecked());
	}

	@Test
	public void leavingKeepsTheVolumeAndNotificationBoxes() {
		((CheckBox) activity.findViewById(R.id.checkbox_show_control_volume_brightness)).performClick();
		// Home in the action bar finishes the activity. The getBoolean defaults below are the
		// opposite of the expected values, so a key that was never written would fail.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertFalse(prefs().getBoolean("enable_show_volume", true));
		// The untouched notification box is stored as on.
		assertTrue(prefs().getBoolean("enable_notification", false));

		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) again.findViewById(R.id.checkbox_enable_notification)).performClick();
		// A plain finish() also stores the boxes, and the volume setting from the first visit is
		// still off.
		again.finish();
		assertFalse(prefs().getBoolean("enable_show_volume", true));
		assertFalse(prefs().getBoolean("enable_notification", true));
	}

	@Test
	public void otherAppsOpensThePublishersStorePage() {
		// The fifth constructor argument, "Pub", is the publisher that the store search query is
		// expected to end with.
		AppController.getInstance().setUser(new AppUpdateInfo(2, "t", "c", "p", "Pub", "u", true, false));
		activity.findViewById(R.id.textview_other_apps).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:Pub", intent.getDataString());
	}
}
