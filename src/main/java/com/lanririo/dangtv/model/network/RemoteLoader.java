/*
 * Posts this app's package name to a given link using the asynchronous HTTP client. It parses the
 * JSON answer into pairs of channel id and stream link, and hands a non-empty list to the app
 * controller. An empty body, a parse error or an HTTP failure is dropped, at most with a stack
 * trace, so the controller keeps the links it already had. Requests are tied to the activity so
 * that cancelRequests can abort them.
 */
package com.lanririo.dangtv.model.network;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanririo.dangtv.application.AppController;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the package name to a channel-links link and hands the channel id -> stream link pairs
 * of the answer to AppController.setChannelLinks.
 */
public class RemoteLoader {
	private Activity activity;
	private AsyncHttpClient client;

	public RemoteLoader(Activity activity) {
		this.activity = activity;
		this.client = new AsyncHttpClient();
	}

	public void sendPostRequest(String link) {
		RequestParams params = new RequestParams();
		params.put("package_name", activity.getPackageName());
		// Passing the activity as the context groups this request under it, which lets
		// cancelRequests find it later.
		client.post(activity, link, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody == null || responseBody.length == 0)
					return;
				// Decodes the bytes with the platform's default charset.
				ArrayList<KeyValuePair> channels = parseChannels(new String(responseBody));
				// A null list (parse failure) or an empty list leaves the controller's links
				// unchanged.
				if (channels != null && channels.size() > 0) {
					AppController.getInstance().setChannelLinks(channels);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (error != null)
					error.printStackTrace();
			}
		});
	}

	/**
	 * The same shape SplashActivity reads: {"data": [{"id", "link_play": [{...}]}]}.
	 */
	private ArrayList<KeyValuePair> parseChannels(String response) {
		ArrayList<KeyValuePair> listChannels = new ArrayList<KeyValuePair>();
		try {
			JSONObject data = new JSONObject(response);
			// Reads data as a string and parses it again. This works whether the server sends an
			// array or a string that holds the array's JSON.
			JSONArray channelArray = new JSONArray(data.getString("data"));
			for (int i = 0; i < channelArray.length(); i++) {
				JSONObject channel = channelArray.getJSONObject(i);
				String channelId = channel.getString("id");
				JSONArray links = new JSONArray(channel.getString("link_play"));
				// Only the first link_play entry is used. An empty array throws, and the whole
				// parse then returns null.
				JSONObject link = links.getJSONObject(0);
				String channelUrl = link.getString("");
				listChannels.add(new KeyValuePair(channelId, channelUrl));
			}

			return listChannels;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// One malformed channel entry discards the whole list, not just that entry.
		return null;
	}

	public void cancelRequests() {
		// Passing true also interrupts requests that are already running.
		client.cancelRequests(activity, true);
	}
}
