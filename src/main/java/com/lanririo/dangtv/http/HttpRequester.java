/*
 * Sends one GET or POST per call with form-encoded parameters, an Accept: application/json header
 * and an optional User-Agent, and returns a two-slot array of status tag and UTF-8 body text. The
 * single client field is shut down and replaced on each call, with 8-second connect, read and pool
 * timeouts. That client stays open until the next call or closeConnection. Errors caught during a
 * request come back as the fail tag with a null body rather than as exceptions.
 */
package com.lanririo.dangtv.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

import com.lanririo.dangtv.application.DebugLog;

public class HttpRequester {
	// Result status values
			private final static String TAG_CONNECT_SUCCESS = "connect_success";
			private final static String TAG_CONNECT_FAIL = "connect_fail";
			/**
			 * Typed as the HttpClient interface; only getConnectionManager, getParams and execute
			 * are used on it.
			 */
			private HttpClient	client;
			public HttpRequester() {

			}
			
			/**
			 * Shuts down the current client's connection manager, prints any error, and clears the
			 * field so a repeated call does nothing.
			 */
			public void closeConnection(){
				if(client!=null){
					try{
						client.getConnectionManager().shutdown();
					}catch(Exception e){
						e.printStackTrace();
					}
					client = null;
				}
			}

			/**
			 * Each call shuts down the previous client before it builds a new one. A method
			 * other than GET or POST leaves response null; the resulting NullPointerException
			 * falls into the catch-all and yields TAG_CONNECT_FAIL.
			 */
			public String[] sendRequestWithAgent(String url, String method, List<NameValuePair> params, String userAgent) {
				String[] result = new String[2];
				
				try {

					// Tạo HttpClient
					BasicHttpParams httpParams = new BasicHttpParams(); 
					// 8000 ms each for connecting, for a socket read, and for getting a connection
					// from the manager.
					HttpConnectionParams.setConnectionTimeout(httpParams, 8000); 
					HttpConnectionParams.setSoTimeout(httpParams, 8000);
					ConnManagerParams.setTimeout(httpParams, 8000);
					closeConnection();
					client = new DefaultHttpClient(httpParams);
					// Only null keeps the client's default agent; an empty string is still set as
					// the parameter.
					if (userAgent != null)
						client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

					HttpResponse response = null;
					// One header array serves both branches; setHeaders replaces any headers
					// already on the request with this Accept header.
					Header[] headers = new Header[1];
					headers[0] = new BasicHeader("Accept", "application/json");

					if (method.equalsIgnoreCase("GET")) {
						// request method is GET

						String paramString = URLEncodedUtils.format(params, "utf-8");
						// For GET the pairs become the query string, e.g. [id=7, q=a b] gives
						// "?id=7&q=a+b", and an empty list leaves a bare "?". The reassigned url
						// is what gets logged below.
						url += "?" + paramString;
						HttpGet httpGet = new HttpGet(url);
						httpGet.setHeaders(headers);

						response = client.execute(httpGet);

					} else if (method.equalsIgnoreCase("POST")) {
						HttpPost httpPost = new HttpPost(url);
						httpPost.setEntity(new UrlEncodedFormEntity(params,
								"utf-8"));
						httpPost.setHeaders(headers);
						response = client.execute(httpPost);

					}

					// The body alone decides the outcome; the status code is not checked, so an
					// error page with content still returns the success tag.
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
				// Skipped when the entity is missing, since that path returns early.
				DebugLog.log("makeHttpRequest _URL", String.valueOf(url));

				return result;

			}

			/**
			 * Lines are joined with "\n", so CRLF becomes LF and a trailing newline is dropped.
			 * A read error is passed on, so the caller reports TAG_CONNECT_FAIL. The stream is
			 * closed on every non-null path.
			 */
			private String readStream(InputStream is) throws IOException {
				// A null stream gives a null body under the success tag.
				if (is == null)
					return null;

				StringBuilder sb = new StringBuilder();

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "utf-8"), 8);
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Leading blank lines are lost because no separator is added while the
						// builder is empty: "\n\nok" returns "ok".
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
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return sb.toString();
			}

		}
