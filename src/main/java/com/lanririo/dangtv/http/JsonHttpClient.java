/*
 * Performs one blocking GET or POST that asks for JSON. It returns a two-element array: the
 * success status with the UTF-8 body, or the fail status with null. Each call shuts down the
 * client held from the previous call and builds a new one with the requested timeouts. So one
 * instance handles one request at a time, and closeConnection releases it.
 */
package com.lanririo.dangtv.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.lanririo.dangtv.application.DebugLog;

/**
 * Sends one GET or POST without parameters. Returns {TAG_CONNECT_SUCCESS, body} or
 * {TAG_CONNECT_FAIL, null}, like HttpRequester.
 */
public class JsonHttpClient {
	// Result status values
	private final static String TAG_CONNECT_SUCCESS = "connect_success";
	private final static String TAG_CONNECT_FAIL = "connect_fail";
	/**
	 * Holds the client of the latest request. It is null before the first call and after
	 * closeConnection.
	 */
	private DefaultHttpClient client;

	public JsonHttpClient() {

	}

	public void closeConnection() {
		if (client != null) {
			try {
				// Shutting down the connection manager releases its connections. If a request is
				// still running on this client, that request fails in its own catch block.
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			client = null;
		}
	}

	/**
	 * @param timeoutMs connect, read and pool timeout; 0 or less keeps the client's defaults
	 */
	public String[] makeHttpRequest(String url, String method, int timeoutMs) {
		String[] result = new String[2];

		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			if (timeoutMs > 0) {
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
				HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
				ConnManagerParams.setTimeout(httpParams, timeoutMs);
			}
			// Releases the previous client before building a new one that carries this call's
			// timeouts.
			closeConnection();
			client = new DefaultHttpClient(httpParams);

			HttpUriRequest request = null;
			// If the method is neither GET nor POST, request stays null. setHeader then throws,
			// and the catch below returns the fail status.
			if (method.equalsIgnoreCase("GET")) {
				request = new HttpGet(url);
			} else if (method.equalsIgnoreCase("POST")) {
				request = new HttpPost(url);
			}
			request.setHeader("Accept", "application/json");
			HttpResponse response = client.execute(request);

			HttpEntity entity = response.getEntity();
			// A response with no body counts as a failure. The HTTP status code is not read
			// anywhere, so a body from an error status is returned as success.
			if (entity == null) {
				result[0] = TAG_CONNECT_FAIL;
				result[1] = null;
				return result;
			}

			result[0] = TAG_CONNECT_SUCCESS;
			result[1] = EntityUtils.toString(entity, "utf-8");

		} catch (Exception e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();
		}
		// Runs after both success and a caught exception, but not after the early return for a
		// missing body.
		DebugLog.log("makeHttpRequest _URL", String.valueOf(url));

		return result;
	}
}
