package com.lanririo.dangtv.http;

import java.util.List;

import org.apache.http.NameValuePair;

import android.content.Context;

/**
 * Sends params as a form body (POST) or a query (GET) through HttpRequester. Returns {"connect_success",
 * body} or {"connect_fail", null}.
 */
public class FormHttpClient {
	private HttpRequester requester;

	public FormHttpClient(Context context) {
		requester = new HttpRequester();
	}

	public String[] makeHttpRequest(String url, String method, List<NameValuePair> params) {
		return requester.sendRequestWithAgent(url, method, params, null);
	}

	public void closeConnection() {
		requester.closeConnection();
	}
}
