/*
 * Gets a push registration id on a background thread and saves it in private shared preferences,
 * under the public file name and key below, where other code can read it back. Each call to
 * register starts a new AsyncTask. An IOException is only logged, so any id saved earlier stays in
 * place. The Activity constructor argument is not stored; the code uses only the context.
 */
package com.lanririo.dangtv.gcm;

import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanririo.dangtv.application.DebugLog;
import com.lanririo.dangtv.util.AppUtils;

/**
 * Asks the push service for a registration id off the UI thread and saves it for
 * AppController.getDeviceToken().
 */
public class GcmRegistrationHelper {
	public static final String PREFS_NAME = "prefs_gcm";
	public static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String TAG = "GcmRegistrationHelper";

	private Context context;

	public GcmRegistrationHelper(Context context, Activity activity) {
		this.context = context;
	}

	public void register() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String senderId = AppUtils.decodeBase64("");
					// This is a blocking network call, which is why it runs inside doInBackground.
					String registrationId = GoogleCloudMessaging.getInstance(context)
							.register(senderId);
					// commit writes synchronously, which is acceptable because this line runs off
					// the UI thread.
					context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
							.putString(KEY_REGISTRATION_ID, registrationId).commit();
				} catch (IOException e) {
					DebugLog.log(TAG, "register failed: " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}
}
