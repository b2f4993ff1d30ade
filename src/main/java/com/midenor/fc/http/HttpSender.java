/*
 * Posts url-encoded forms through one pooled Apache HTTP client built in the constructor, each
 * send on its own new thread. Requests first pass a preemptive-auth interceptor and every response
 * entity is wrapped for gzip. Only failures come back, posted to the listener through the main
 * looper; success is silent.
 */
package com.midenor.fc.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * Posts forms on a background thread and reports failures to the listener on the main thread.
 */
public class HttpSender {

	/**
	 * Ten seconds, used both for opening the connection and for waiting on data.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	private final DefaultHttpClient client;

	public HttpSender() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
		// Index 0 puts this interceptor ahead of any other request interceptor.
		client.addRequestInterceptor(new PreemptiveAuthInterceptor(this), 0);
		client.addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					response.setEntity(new GzipDecompressingEntity(entity));
				}
			}
		});
	}

	/**
	 * POSTs params to url as a url-encoded form.
	 */
	public void send(final String url, final RequestParams params, final ConnectListener listener) {
		// Built on the caller's thread but bound to the main looper, so listener calls run on the
		// main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				boolean timeout = false;
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), "UTF-8"));
					HttpResponse response = client.execute(post);
					// Reading the body to its end lets the pooled connection be reused; the body
					// is thrown away.
					EntityUtils.consume(response.getEntity());
					int status = response.getStatusLine().getStatusCode();
					// Only 2xx counts as delivered: a 404 or 500 leaves ok false and timeout
					// false, so it ends in onConnectFailed.
					ok = status >= 200 && status < 300;
				} catch (ConnectTimeoutException | SocketTimeoutException e) {
					// Connect and read timeouts both end in onConnectTimeout; any other exception
					// ends in onConnectFailed.
					timeout = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the posted Runnable can read it.
				final boolean timedOut = timeout;
				// Nothing is posted on success or when no listener is given.
				if (!ok && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (timedOut) {
								listener.onConnectTimeout();
							} else {
								listener.onConnectFailed();
							}
						}
					});
				}
			}
		}, "HttpSender").start();
	}

	public static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}
