/*
 * Signs a user in. attemptLogin checks input lengths and the network, startLogin posts the form on
 * a background ForegroundAsyncTask, and onResult passes a non-empty body to handleLoginResponse. A
 * JSON reply with error_code 1 becomes a ProgramInfo stored in AppController, the credentials are
 * saved through AppUtils.saveLogin, and the activity returns RESULT_OK. Any other code shows the
 * server's message, and parse failures show a generic error. The register link opens
 * UserRegisterActivity with code 101, and a RESULT_OK from it is passed straight back as this
 * screen's own success.
 */
package com.lanririo.dangtv.activity;

import android.annotation.SuppressLint;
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
import com.lanririo.dangtv.http.FormHttpClient;
import com.lanririo.dangtv.http.ForegroundAsyncTask;
import com.lanririo.dangtv.model.ProgramInfo;
import com.lanririo.dangtv.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	private Button loginButton;
	private Button cancelButton;

	private EditText emailEdit, passwordEdit;
	private TextView goRegisterText;
	

	/** Request login */
	private ForegroundAsyncTask<Void, String[]> loginTask;

	/*** Notify invalid input */
	private Toast errorToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		initViews();

		setListeners();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The login button uses the button_register id, and onClick dispatches on that same id.
		loginButton = (Button)findViewById(R.id.button_register);
		cancelButton = (Button)findViewById(R.id.button_cancel);

		emailEdit = (EditText)findViewById(R.id.edit_email);
		passwordEdit = (EditText)findViewById(R.id.edit_password);

		goRegisterText = (TextView)findViewById(R.id.text_go_register_page);
		// A single toast is reused for every validation message; its text is replaced before each
		// show.
		errorToast = Toast.makeText(this, getString(R.string.txt_error_input_email),  Toast.LENGTH_SHORT);
	}

	private void setListeners() {
		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		goRegisterText.setOnClickListener(this);
	}

	private void attemptLogin() {
		// validate email
		String emailText = emailEdit.getText().toString().trim();
		if (emailText.length() < 5) {
			errorToast.setText(getString(R.string.txt_error_input_email));
			errorToast.show();
			emailEdit.requestFocus();
			return;
		}

		// validate password
		String passwordText = passwordEdit.getText().toString().trim();
		if (passwordText.length() < 5) {
			errorToast.setText(getString(R.string.txt_error_input_password));
			errorToast.show();
			passwordEdit.requestFocus();
			return;
		}

		// check network
		if(!AppController.getInstance().isNetworkConnected()) {
			// No request is started while offline; the error dialog is shown instead.
			showErrorDialog(getString(R.string.text_unavailable_network_finish), false);
			return;
		}

		// start login
		startLogin(emailText.toLowerCase(Locale.ENGLISH), 
					passwordText.toLowerCase(Locale.ENGLISH));
	}

	@SuppressLint("NewApi")
	private void startLogin(final String email, final String password) {
		// The task is kept in a field so finish() can cancel it if the screen closes during the
		// request.
		loginTask = new ForegroundAsyncTask<Void, String[]>(true, this) {
			@Override
			protected String[] runInBackground(Void... params) throws Exception {
				// send login request
				String deviceId = "";
				// Reading the device id can throw, for example without phone-state permission; the
				// request then goes out with an empty serial.
				try {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					deviceId = telephonyManager.getDeviceId();
				} catch (Exception e) {
					e.printStackTrace();
				}

				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("package_name", getPackageName()));
				postParams.add(new BasicNameValuePair("email", email));
				postParams.add(new BasicNameValuePair("password", password));
				postParams.add(new BasicNameValuePair("device_serial_number", deviceId));
				postParams.add(new BasicNameValuePair("device_manufacturer", Build.MANUFACTURER));

				String urlString = AppUtils.decodeBase64("");
				return new FormHttpClient(UserLoginActivity.this).makeHttpRequest(
						urlString, "POST", postParams);
			}

			@Override
			protected void onResult(String[] strings) {
				// strings[0] carries a connection-status marker and strings[1] the body. A body
				// that is null, blank, "null" or "[]" gets the same can't-connect dialog as a
				// failed connection.
				if (strings[0] == "connect_fail") {
					showErrorDialog(getString(R.string.txt_not_connect_server), false);
				} else if ((strings[1] == null) || (strings[1].trim().equalsIgnoreCase("null")) 
							|| (strings[1].trim().equalsIgnoreCase("[]"))
								|| (strings[1].trim().length() == 0)) {
					showErrorDialog(getString(R.string.txt_not_connect_server), false);
				} else {
					handleLoginResponse(strings[1], email, password);
				}
			}
		};

		// From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool is
		// requested explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loginTask.execute();
		}
	}

	private void handleLoginResponse(String response, String email, String password) {
		try {
			JSONObject jObject = new JSONObject(response);
			int errorCode = jObject.getInt("error_code");
			// error_code 1 means success, and any other value shows the server's message. A
			// missing key throws JSONException, which leads to the generic error dialog.
			if (errorCode != 1) {
				// error when logging in
				String msg = jObject.getString("message");
				showErrorDialog(msg, false);
			} else {
				int id = jObject.getInt("id");
				
				String deviceName = jObject.getString("device_name");
				String phone = jObject.getString("phone");
				String fullName = jObject.getString("full_name");
				
				boolean isvip = jObject.getBoolean("is_vip_user");
				String endTimeVip = jObject.getString("end_vip_date");
				
				// Name, phone, device name and VIP data come from the reply, but the email is the
				// lower-cased value the user entered.
				ProgramInfo user = new ProgramInfo(id, fullName, phone, email, deviceName, isvip, endTimeVip);
				
				AppController.getInstance().setSettings(user);
				
				AppUtils.saveLogin(UserLoginActivity.this, email, password);
				
				// RESULT_OK tells the caller that AppController now holds the signed-in user.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		} catch (JSONException jE) {
			jE.printStackTrace();
			showErrorDialog(getString(R.string.txt_msg_error_occurred), false);
		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog(getString(R.string.txt_msg_error_occurred), false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 101 is the code used to open UserRegisterActivity. A successful registration has
			// already stored the user, so this screen also closes with success.
			case 101:
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// super.finish() runs first. Any pending login task is then cancelled with interruption
		// allowed, and exceptions from cancelling are only logged.
		super.finish();
		try {
			if (loginTask != null) {
				if (!loginTask.isCancelled()) {
					loginTask.cancel(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_register:
			attemptLogin();
			break;
		case R.id.button_cancel:
			// Cancel reports RESULT_CANCELED so the caller can tell it apart from a successful
			// login.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		case R.id.text_go_register_page:
			openActivityForResult(this, UserRegisterActivity.class, 101);
			break;
		default:
			break;
		}
	}

}
