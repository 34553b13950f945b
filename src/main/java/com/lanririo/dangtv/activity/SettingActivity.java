/*
 * Shows three preference checkboxes backed by "prefs_setting" and puts one of them, the category
 * box, behind a password. A click on that box undoes its own toggle and calls requestPassword.
 * With no stored "password18", a set-password dialog creates one; otherwise a verify dialog checks
 * it. Either success calls toggleCategory, which flips and saves the category value and shows an
 * info dialog. The verify dialog can open a change-password dialog, which saves a new password
 * without toggling. The volume and notification boxes are saved only in finish, which also closes
 * any dialog still open.
 */
package com.lanririo.dangtv.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.listeners.ActionListener;
import com.lanririo.dangtv.listeners.DoubleEditTextListener;
import com.lanririo.dangtv.listeners.EditTextListener;
import com.lanririo.dangtv.listeners.TripleEditTextListener;
import com.lanririo.dangtv.util.AppUtils;
import com.lanririo.dangtv.util.DialogFactory;

public class SettingActivity extends BaseActivity {

	private CheckBox showCategoryBox, showVolumeBox, notificationBox;

	private TextView otherAppsText;

	/**
	 * Compared against trimmed input, so "ab " (length 2) is rejected and "abc" passes.
	 */
	private int minPasswordLength = 3;

	/**
	 * Kept as fields so their own callbacks can dismiss them and finish can close any still
	 * showing.
	 */
	private Dialog passwordDialog, changePasswordDialog;

	private Dialog verifyPasswordDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
		setListeners();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		showCategoryBox = (CheckBox) findViewById(R.id.checkbox_show_category);
		showVolumeBox = (CheckBox) findViewById(R.id.checkbox_show_control_volume_brightness);
		notificationBox = (CheckBox) findViewById(R.id.checkbox_enable_notification);
		otherAppsText = (TextView) findViewById(R.id.textview_other_apps);
		int sdk = AppController.getInstance().getSdkVersion();
		// On Jelly Bean and older, each box gets 68 extra pixels of left padding.
		if (sdk <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			showCategoryBox.setPadding(
					showCategoryBox.getPaddingLeft() + 68,
					showCategoryBox.getPaddingTop(),
					showCategoryBox.getPaddingRight(),
					showCategoryBox.getPaddingBottom());
			showVolumeBox.setPadding(
					showVolumeBox.getPaddingLeft() + 68,
					showVolumeBox.getPaddingTop(),
					showVolumeBox.getPaddingRight(),
					showVolumeBox.getPaddingBottom());
			notificationBox.setPadding(
					notificationBox.getPaddingLeft() + 68,
					notificationBox.getPaddingTop(),
					notificationBox.getPaddingRight(),
					notificationBox.getPaddingBottom());
		}
		SharedPreferences prefs = getSharedPreferences("prefs_setting",
				MODE_PRIVATE);
		// Unset values default to category off, volume controls on and notifications on.
		boolean isShowCategory = prefs.getBoolean(
				"is_showed_category_18", false);
		boolean isEnableShowVolume = prefs.getBoolean(
				"enable_show_volume", true);
		boolean isEnableNotification = prefs.getBoolean(
				"enable_notification", true);
		showCategoryBox.setChecked(isShowCategory);
		showVolumeBox.setChecked(isEnableShowVolume);
		notificationBox.setChecked(isEnableNotification);
	}

	private void setListeners() {
		showCategoryBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// undo the automatic toggle; the state only changes after the password check
				showCategoryBox.setChecked(!showCategoryBox.isChecked());
				requestPassword();
			}
		});
		otherAppsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openPublisherPage(SettingActivity.this);
			}
		});
	}

	private void requestPassword() {
		SharedPreferences prefs = getSharedPreferences("prefs_setting",
				MODE_PRIVATE);
		// A null value means no password has been set yet, so the set-password dialog is shown
		// instead of the verify dialog.
		String savedPassword = prefs.getString("password18", null);
		if (savedPassword != null)
			showVerifyPasswordDialog(savedPassword);
		else
			passwordDialog = DialogFactory.createPasswordDialog(this, true,
					true, new DoubleEditTextListener() {

						@Override
						public void onCancel(EditText firstField,
								EditText secondField) {
							passwordDialog.dismiss();
						}

						@Override
						public void onConfirm(EditText firstField,
								EditText secondField) {
							String firstPassword = firstField.getText()
									.toString();
							String secondPassword = secondField.getText()
									.toString();
							// Checks run in order: first length, second length, then a trimmed
							// case-insensitive match. The first failure focuses that field, shows
							// a toast and leaves the dialog open; "abc" and "ABC " count as
							// matching.
							if (firstPassword.trim().length() < minPasswordLength) {
								showKeyboard(SettingActivity.this, firstField);
								Toast.makeText(
										SettingActivity.this,
										getString(R.string.txt_min_password_error),
										Toast.LENGTH_LONG).show();
							} else if (secondPassword.trim().length() < minPasswordLength) {
								showKeyboard(SettingActivity.this, secondField);
								Toast.makeText(
										SettingActivity.this,
										getString(R.string.txt_min_password_error),
										Toast.LENGTH_LONG).show();
							} else if (!firstPassword.trim().equalsIgnoreCase(
									secondPassword.trim())) {
								showKeyboard(SettingActivity.this, secondField);
								Toast.makeText(
										SettingActivity.this,
										getString(R.string.txt_confirm_password_error),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										SettingActivity.this,
										getString(R.string.txt_set_password_success),
										Toast.LENGTH_SHORT).show();
								passwordDialog.dismiss();
								SharedPreferences prefs = getSharedPreferences(
										"prefs_setting",
										MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								// The password is stored trimmed, and setting it for the first
								// time also applies the category toggle the user asked for.
								editor.putString("password18",
										firstPassword.trim());
								editor.commit();
								toggleCategory();
							}
						}
					});
	}

	/**
	 * oldPassword is the stored value captured when the verify dialog was built, not a fresh read.
	 */
	private void showChangePasswordDialog(final String oldPassword) {
		changePasswordDialog = DialogFactory.createChangePasswordDialog(this,
				true, true, new TripleEditTextListener() {

					@Override
					public void onCancel(EditText oldEdit, EditText newEdit,
							EditText retypeNewEdit) {
						changePasswordDialog.dismiss();
						hideKeyboard(oldEdit);
					}

					@Override
					public void onConfirm(EditText oldEdit, EditText newEdit,
							EditText retypeNewEdit) {
						String oldPass = oldEdit.getText().toString();
						String newPass = newEdit.getText().toString();
						String retypePass = retypeNewEdit.getText().toString();
						if (oldPass.trim().length() < minPasswordLength) {
							showKeyboard(SettingActivity.this, oldEdit);
							Toast.makeText(SettingActivity.this,
									getString(R.string.txt_min_password_error),
									Toast.LENGTH_LONG).show();
						} else if (newPass.trim().length() < minPasswordLength) {
							showKeyboard(SettingActivity.this, newEdit);
							Toast.makeText(SettingActivity.this,
									getString(R.string.txt_min_password_error),
									Toast.LENGTH_LONG).show();
						} else if (retypePass.trim().length() < minPasswordLength) {
							showKeyboard(SettingActivity.this, retypeNewEdit);
							Toast.makeText(SettingActivity.this,
									getString(R.string.txt_min_password_error),
									Toast.LENGTH_LONG).show();
						} else if (!oldPass.trim().equalsIgnoreCase(oldPassword)) {
							showKeyboard(SettingActivity.this, oldEdit);
							Toast.makeText(
									SettingActivity.this,
									getString(R.string.txt_current_password_error),
									Toast.LENGTH_LONG).show();
						} else if (!newPass.trim().equalsIgnoreCase(retypePass.trim())) {
							showKeyboard(SettingActivity.this, retypeNewEdit);
							Toast.makeText(
									SettingActivity.this,
									getString(R.string.txt_confirm_password_error),
									Toast.LENGTH_LONG).show();
						} else {
							SharedPreferences prefs = getSharedPreferences(
									"prefs_setting", MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							// Only the password changes here; the category value is left as it
							// was.
							editor.putString("password18",
									newPass.trim());
							editor.commit();
							Toast.makeText(
									SettingActivity.this,
									getString(R.string.txt_change_password_success),
									Toast.LENGTH_SHORT).show();
							hideKeyboard(oldEdit);
							changePasswordDialog.dismiss();
						}
					}
				});
	}

	private void showVerifyPasswordDialog(final String password) {
		verifyPasswordDialog = DialogFactory.createLoginPasswordDialog(this,
				true, true, new EditTextListener() {

					@Override
					public void onChangePassword(EditText editText) {
						verifyPasswordDialog.dismiss();
						showChangePasswordDialog(password);
					}

					@Override
					public void onConfirm(EditText editText) {
						String typePass = editText.getText().toString();
						// The entry must pass the length check, then match the stored password
						// ignoring case and surrounding spaces, before the toggle is applied.
						if (typePass.trim().length() < minPasswordLength) {
							showKeyboard(SettingActivity.this, editText);
							Toast.makeText(SettingActivity.this,
									getString(R.string.txt_min_password_error),
									Toast.LENGTH_LONG).show();
						} else if (!typePass.trim().equalsIgnoreCase(password)) {
							showKeyboard(SettingActivity.this, editText);
							Toast.makeText(
									SettingActivity.this,
									getString(R.string.txt_confirm_password_error),
									Toast.LENGTH_LONG).show();
						} else {
							verifyPasswordDialog.dismiss();
							toggleCategory();
						}
					}
				});
	}

	/**
	 * Informational alert shown after each category toggle; its callbacks are empty, so it only
	 * dismisses.
	 */
	private void showCategoryDialog() {
		DialogFactory.createAlertDialog(this,
				getString(R.string.txt_show_category_title),
				getString(R.string.txt_ok), null,
				getString(R.string.txt_show_category_msg), false, true,
				new ActionListener() {

					@Override
					public void onPrimaryAction() {

					}

					@Override
					public void onSecondaryAction() {

					}
				});
	}

	private void toggleCategory() {
		SharedPreferences prefs = getSharedPreferences("prefs_setting",
				MODE_PRIVATE);
		// The click handler has already reverted the box, so negating its state applies the user's
		// click once. For example, an unchecked box is clicked and checks, the handler unchecks
		// it, and here toggle becomes true and the box is checked and saved.
		boolean toggle = !showCategoryBox.isChecked();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_showed_category_18", toggle);
		showCategoryBox.setChecked(toggle);
		editor.commit();
		showCategoryDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			SettingActivity.this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// The category value is not written here because toggleCategory already saved it; the
		// other two boxes are saved on each call, including from the home button.
		super.finish();
		SharedPreferences prefs = getSharedPreferences("prefs_setting",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("enable_show_volume",
				showVolumeBox.isChecked());
		editor.putBoolean("enable_notification",
				notificationBox.isChecked());
		editor.commit();
		if (passwordDialog != null && passwordDialog.isShowing())
			passwordDialog.dismiss();
		if (verifyPasswordDialog != null && verifyPasswordDialog.isShowing())
			verifyPasswordDialog.dismiss();
		if (changePasswordDialog != null && changePasswordDialog.isShowing())
			changePasswordDialog.dismiss();
	}
}
