package com.lanririo.dangtv;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;

/**
 * Test-side server: answers the app's DefaultHttpClient requests from the answers a test
 * gives. A request whose URI and body contain an answer's key gets that answer (the first
 * one given that matches); any other request fails as if no server answered. A null answer is a
 * connection that breaks off while its body is read. Each test starts
 * with no answers: Robolectric does not call resetters of shadows named in robolectric.properties,
 * so the answers belong to the application of the test that gave them.
 */
@Implements(DefaultRequestDirector.class)
public class FakeServer {
	private static final List<String[]> answers = new ArrayList<String[]>();
	private static final List<String> requests = new ArrayList<String>();
	private static Object application;

	public static synchronized void answer(String key, String body) {
		forThisTest();
		answers.add(new String[] { key, body });
	}

	public static synchronized List<String> requests() {
		forThisTest();
		return new ArrayList<String>(requests);
	}

	public static synchronized void reset() {
		answers.clear();
		requests.clear();
	}

	private static void forThisTest() {
		if (application != RuntimeEnvironment.getApplication()) {
			application = RuntimeEnvironment.getApplication();
			reset();
		}
	}

	@Implementation
	protected HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
			throws IOException {
		String text = request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri();
		if (request instanceof HttpEntityEnclosingRequest
				&& ((HttpEntityEnclosingRequest) request).getEntity() != null) {
			text += " " + EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity());
		}
		synchronized (FakeServer.class) {
			forThisTest();
			requests.add(text);
			for (String[] answer : answers) {
				if (text.contains(answer[0])) {
					BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
					response.setEntity(answer[1] != null ? new StringEntity(answer[1], "UTF-8")
							: new InputStreamEntity(new InputStream() {
								public int read() throws IOException {
									throw new IOException("connection reset");
								}
							}, -1));
					return response;
				}
			}
		}
		throw new IOException("no server answers " + text);
	}
}
