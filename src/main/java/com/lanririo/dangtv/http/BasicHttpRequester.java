/*
 * Sends one HTTP GET or POST per call through an Apache DefaultHttpClient and returns a two-slot
 * array holding a status tag and the UTF-8 response body joined line by line. Each send method
 * first shuts down the client kept in the client field, then builds a new one with 15-second
 * timeouts. It executes the request and hands the entity stream to readStream. The last client
 * stays open after a call returns, until the next send or an explicit closeConnection. Failures,
 * including a missing entity or a caught exception, come back as the fail tag with a null body
 * rather than being thrown.
 */
package com.lanririo.dangtv.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

import com.lanririo.dangtv.application.DebugLog;

public class BasicHttpRequester {
	// Result status values
	private final static String TAG_CONNECT_SUCCESS = "connect_success";
	private final static String TAG_CONNECT_FAIL = "connect_fail";
	/**
	 * Holds the client of the most recent request; it is replaced on every send and set to null by
	 * closeConnection.
	 */
	private	DefaultHttpClient	client;
	/**
	 * Constructor
	 */
	public BasicHttpRequester() {

	}

	/**
	 * Method to close connection
	 */
	public void closeConnection(){
		if(client!=null){
			try{
				// Shutting down the connection manager releases the client's connections; any
				// exception is only printed, so closing never fails the caller.
				client.getConnectionManager().shutdown();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Clearing the field makes a second call a no-op, which lets the send methods call
			// this unconditionally before building a new client.
			client = null;
		}
	}
	/**
	 * Send request to Server
	 * @param url request address
	 * @param method "GET" or "POST"
	 * @param params not sent with the request
	 * @return String[2]
	 * result[0] = TAG_CONNECT_SUCCESS : if a response body was read
	 * result[0] = TAG_CONNECT_FAIL    : if fail connection
	 */
	public String[] sendRequest(String url, String method, List<NameValuePair> params) {
		String[] result = new String[2];

		try {

			HttpResponse response = null;
			
			// Tạo HttpClient
			BasicHttpParams httpParams = new BasicHttpParams(); 
			// All three limits are 15000 ms: time to connect, time to wait on a socket read, and
			// time to obtain a connection from the manager.
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000); 
			HttpConnectionParams.setSoTimeout(httpParams, 15000);
			ConnManagerParams.setTimeout(httpParams, 15000);
			// The old client is shut down before its field is overwritten; otherwise its
			// connections would stay open with no reference left to close them.
			closeConnection();
			client = new DefaultHttpClient(httpParams);

			// A method string other than GET or POST in any letter case leaves response null, and
			// so does a null method via the thrown NullPointerException; either way the catch-all
			// returns the fail tag.
			if (method.equalsIgnoreCase("GET")) {
				// request method is GET

				HttpGet httpGet = new HttpGet(url);

				response = client.execute(httpGet);

			} else if (method.equalsIgnoreCase("POST")) {
				HttpPost httpPost = new HttpPost(url);
				response = client.execute(httpPost);

			}

			// Only the presence of a body decides the outcome: the status code is not checked, so
			// an error page with content still yields the success tag.
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				result[0] = TAG_CONNECT_FAIL;
				result[1] = null;
				return result;
			}

			// convert response to string
			String resultData = readStream(entity.getContent());

			result[0] = TAG_CONNECT_SUCCESS;
			result[1] = resultData;

		} catch (UnsupportedEncodingException e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();

		} catch (IOException e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();
		} catch (Exception e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();
		}
		// Runs after success and after caught failures, but not on the early return for a missing
		// entity.
		DebugLog.log("makeHttpRequest _URL", String.valueOf(url));

		return result;

	}

	/**
	 * Like sendRequest, but params are sent, as a query string for GET or a form body for POST,
	 * and a User-Agent is set.
	 */
	public String[] sendRequestWithAgent(String url, String method, List<NameValuePair> params, String userAgent) {
		String[] result = new String[2];

		try {

			// Tạo HttpClient
			BasicHttpParams httpParams = new BasicHttpParams(); 
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000); 
			HttpConnectionParams.setSoTimeout(httpParams, 15000);
			ConnManagerParams.setTimeout(httpParams, 15000);
			closeConnection();
			client = new DefaultHttpClient(httpParams);
			// A null or empty userAgent falls back to the JVM system property http.agent.
			if (userAgent != null && !userAgent.equalsIgnoreCase(""))
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
			else client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
			
			HttpResponse response = null;

			if (method.equalsIgnoreCase("GET")) {
				// request method is GET

				String paramString = URLEncodedUtils.format(params, "utf-8");
				url += "?" + paramString;
				HttpGet httpGet = new HttpGet(url);

				response = client.execute(httpGet);

			} else if (method.equalsIgnoreCase("POST")) {
				HttpPost httpPost = new HttpPost(url);
				// Params go in an application/x-www-form-urlencoded UTF-8 body, so the URL is left
				// unchanged for POST.
				httpPost.setEntity(new UrlEncodedFormEntity(params,
						"utf-8"));

				response = client.execute(httpPost);

			}

			HttpEntity entity = response.getEntity();
			if (entity == null) {
				result[0] = TAG_CONNECT_FAIL;
				result[1] = null;
				return result;
			}

			// convert response to string
			String resultData = readStream(entity.getContent());

			result[0] = TAG_CONNECT_SUCCESS;
			result[1] = resultData;

		} catch (UnsupportedEncodingException e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();

		} catch (IOException e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();
		} catch (Exception e) {
			result[0] = TAG_CONNECT_FAIL;
			result[1] = null;
			e.printStackTrace();
		}
		DebugLog.log("makeHttpRequest _URL", String.valueOf(url));

		return result;

	}

	/**
	 * Lines are joined with "\n", dropping any trailing newline. A read error is passed on, so the
	 * caller reports TAG_CONNECT_FAIL.
	 */
	private String readStream(InputStream is) throws IOException {
		// A null stream yields a null body, which the send methods still report with the success
		// tag.
		if (is == null)
			return null;

		StringBuilder sb = new StringBuilder();

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "utf-8"), 8);
			String line = null;
			while ((line = reader.readLine()) != null) {
				// The separator depends on what is already collected, so leading blank lines
				// vanish: "\n\nx" returns "x", and "a\r\nb\n" returns "a\nb".
				if (sb.length() > 0)
					sb.append("\n");
				sb.append(line);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				// Closing in finally releases the stream even when readLine throws.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
