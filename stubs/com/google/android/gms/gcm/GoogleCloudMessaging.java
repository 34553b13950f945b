/*
 * A plain stand-in for Google Cloud Messaging, not the real library: it answers like a device
 * without Google Play services, so register always fails with SERVICE_NOT_AVAILABLE.
 */
package com.google.android.gms.gcm;

import java.io.IOException;

import android.content.Context;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
