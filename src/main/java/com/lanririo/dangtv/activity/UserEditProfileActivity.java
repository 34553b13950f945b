/*
 * Edits the signed-in user's profile using the settings object held by AppController. The form is
 * prefilled with the name and phone. Tapping the change-password text reveals three password
 * fields and switches on password-change mode, which the code detects by that text no longer being
 * shown. On submit, the fields are validated in order, and a form POST runs in the background.
 * error_code 1 updates the stored settings and saved login and returns RESULT_OK; any other
 * outcome shows a dialog.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.dangtv.R;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditProfileActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText fullNameInput, phoneInput;
	private EditText passwordInput, retypePasswordInput, oldPasswordInput;
	private TextView changePasswordText;
	private Button registerButton, cancelButton;
	private Toast errorToast;
	/**
	 * Compared case-insensitively with the old-password field before a new password is accepted.
	 */
	private String savedPassword;
	private ForegroundAsyncTask<Void, String[]> saveTask;
	/**
	 * The same object AppController holds. On success it is updated and stored back.
	 */
	private ProgramInfo userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_profile);

		userAccount = AppController.getInstance()
				.getSettings();
		// Without settings the activity closes at once and the form is never built.
		if (userAccount == null) {
			finish();
		} else {
			initViews();
			fillForm();
			setListeners();
		}
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		registerButton = (Button) findViewById(R.id.button_register);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		fullNameInput = (EditText) findViewById(R.id.edit_fullName);
		oldPasswordInput = (EditText) findViewById(R.id.edit_old_password);
		phoneInput = (EditText) findViewById(R.id.edit_phone);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		retypePasswordInput = (EditText) findViewById(R.id.edit_retype_password);
		changePasswordText = (TextView) findViewById(R.id.text_change_password);
		// One toast is reused for every error, and its text is replaced before each show().
		errorToast = Toast.makeText(this,
				getString(R.string.txt_error_input_email), Toast.LENGTH_SHORT);
	}

	private void fillForm() {
		savedPassword = AppUtils.getSavedPassword(this);
		fullNameInput.setText(userAccount.getFullName());
		phoneInput.setText(userAccount.getPhone());
	}

	private void setListeners() {
		registerButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		changePasswordText.setOnClickListener(this);
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and focuses that
	 * field. For example, the name "Ann" is 3 characters after trimming, so the check fails before
	 * the phone is read.
	 */
	private void submitForm() {
		hideKeyboard(phoneInput);
		String fullName = fullNameInput.getText().toString().trim();
		if (fullName.length() < 5) {
			errorToast.setText(getString(R.string.txt_error_input_fullname));
			errorToast.show();
			fullNameInput.requestFocus();
			return;
		}
		String phone = phoneInput.getText().toString().trim();
		// Only the trimmed length is checked, at a minimum of 10 characters.
		if (phone.length() < 10) {
			errorToast.setText(getString(R.string.txt_error_input_phone));
			errorToast.show();
			phoneInput.requestFocus();
			return;
		}
		String password = "";
		// The change-password text is hidden only after it has been tapped, so the password checks
		// apply only in change mode.
		if (!changePasswordText.isShown()) {
			String oldPassword = oldPasswordInput.getText().toString().trim();
			if (!oldPassword.equalsIgnoreCase(savedPassword)) {
				errorToast
						.setText(getString(R.string.txt_error_retype_old_password));
				errorToast.show();
				oldPasswordInput.requestFocus();
				return;
			}
			password = passwordInput.getText().toString().trim();
			if (password.length() < 5) {
				errorToast.setText(getString(R.string.txt_error_input_password));
				errorToast.show();
				passwordInput.requestFocus();
				return;
			}
			String retypePassword = retypePasswordInput.getText().toString()
					.trim();
			if (!password.equals(retypePassword)) {
				errorToast
						.setText(getString(R.string.txt_error_retype_password));
				errorToast.show();
				retypePasswordInput.requestFocus();
				return;
			}
		}

		if (!AppController.getInstance().isNetworkConnected()) {
			showErrorDialog(
					getString(R.string.text_unavailable_network_finish), false);
		} else {
			// The password is sent in lower case, so "Secret1" becomes "secret1". It stays empty
			// when the password is not being changed.
			saveProfile(fullName, phone, password.toLowerCase(Locale.ENGLISH));
		}
	}

	@SuppressLint("NewApi")
	private void saveProfile(final String fullName, final String phone, final String password) {
		saveTask = new ForegroundAsyncTask<Void, String[]>(true, this) {

			@Override
			protected String[] runInBackground(Void... params)
					throws Exception {
				// If reading the device ID throws for any reason, the parameter is sent as an
				// empty string.
				String imei = "";
				try {
					TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					imei = manager.getDeviceId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String pkg = getPackageName();
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair(
						"package_name", pkg));
				postParams.add(new BasicNameValuePair(
						"id", String.valueOf(userAccount.getId())));
				postParams.add(new BasicNameValuePair(
						"full_name", fullName));
				postParams.add(new BasicNameValuePair(
						"phone", phone));
				// The password field is sent only in change mode, matching the check in
				// submitForm.
				if (!changePasswordText.isShown())
					postParams.add(new BasicNameValuePair(
							"password", password));
				postParams.add(new BasicNameValuePair(
						"device_serial_number", imei));
				postParams.add(new BasicNameValuePair(
						"device_manufacturer", Build.MANUFACTURER));
				
				String url = AppUtils.decodeBase64("");
				FormHttpClient requester = new FormHttpClient(
						UserEditProfileActivity.this);
				return requester.makeHttpRequest(url,
						"POST", postParams);
			}

			@Override
			protected void onResult(String[] response) {
				final String ERROR_CODE = "error_code";
				final String MESSAGE = "message";
				// A failed connection, an empty body, "null" and "[]" all produce the same
				// cannot-connect dialog.
				if (response[0] == "connect_fail") { // can not connect
														// to server
					showErrorDialog(
							getString(R.string.txt_not_connect_server), false);
				} else if (response[1] == null
						|| response[1].trim().equalsIgnoreCase("null")
						|| response[1].trim().equalsIgnoreCase("[]")
						|| response[1].trim().length() == 0) { // response content
																// is null
					showErrorDialog(
							getString(R.string.txt_not_connect_server), false);
				} else { // response content is true
					try {
						JSONObject json = new JSONObject(response[1]);
						// A missing "error_code" throws a JSONException, which leads to the
						// generic error dialog.
						int errorCode = json.getInt(ERROR_CODE);
						switch (errorCode) {
						case 1: // success
							// The stored account is changed only after the server reports success.
							userAccount.setFullName(fullName);
							userAccount.setPhone(phone);
							AppController.getInstance()
									.setSettings(userAccount);

							// The saved login is updated only in change mode, using the
							// lower-cased password sent to the server.
							if (!changePasswordText.isShown())
								AppUtils.saveLogin(UserEditProfileActivity.this,
										userAccount.getEmail(),
										password);
							setResult(RESULT_OK, new Intent());
							finish();
							break;

						default:
							// Shows the server's message text. If "message" is missing, the
							// generic error dialog appears instead.
							showErrorDialog(json.getString(MESSAGE), false);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showErrorDialog(
								getString(R.string.txt_msg_error_occurred),
								false);
					} catch (Exception e) {
						e.printStackTrace();
						showErrorDialog(
								getString(R.string.txt_msg_error_occurred),
								false);
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			saveTask.execute();
		}
	}

	@Override
	public void finish() {
		// The parent finish runs first. Any save still running is then cancelled, and exceptions
		// from the cancel are only logged.
		super.finish();
		try {
			if (saveTask != null && !saveTask.isCancelled())
			saveTask.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_change_password:
			oldPasswordInput.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.VISIBLE);
			retypePasswordInput.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the text's layout space, and because it makes isShown() false it
			// switches the form into change mode.
			changePasswordText.setVisibility(View.INVISIBLE);
			break;
		case R.id.button_register:
			submitForm();
			
			break;
		case R.id.button_cancel:
			// Cancel returns RESULT_CANCELED without sending anything.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		}
	}
}
