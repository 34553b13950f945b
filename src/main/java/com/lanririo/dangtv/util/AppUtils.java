package com.lanririo.dangtv.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanririo.dangtv.activity.WebviewPlusActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.AppUpdateInfo;
import com.lanririo.dangtv.model.Channel;

public class AppUtils {
	private static final String PREFS_LOGIN = "prefs_login";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_PASSWORD = "password";

	/**
	 * The app's hidden values are not decoded: the value is returned as given.
	 */
	public static String decodeBase64(String value) {
		return value;
	}

	/**
	 * Returns the value as given (see decodeBase64).
	 */
	public static String encodeBase64(String value) {
		return value;
	}

	public static void saveLogin(Context context, String email, String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_LOGIN,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_EMAIL, email);
		editor.putString(KEY_PASSWORD, password);
		editor.commit();
	}

	public static String getSavedPassword(Context context) {
		return context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE)
				.getString(KEY_PASSWORD, "");
	}

	/**
	 * Opens the store page of the publisher in the server's update info, else of this package.
	 */
	public static void openPublisherPage(Activity activity) {
		AppUpdateInfo info = AppController.getInstance().getAppUpdateInfo();
		String uri;
		if (info != null && info.getPublisher() != null && info.getPublisher().length() > 0)
			uri = "market://search?q=pub:" + info.getPublisher();
		else
			uri = "market://details?id=" + activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the channel's schedule page: the schedule link followed by the channel id.
	 */
	public static void showChannelSchedule(Activity activity, Channel channel) {
		Intent intent = new Intent(activity, WebviewPlusActivity.class);
		intent.putExtra("url", AppController.getInstance().getChannelScheduleLink() + channel.getId());
		intent.putExtra("title", channel.getName());
		activity.startActivity(intent);
	}
}
