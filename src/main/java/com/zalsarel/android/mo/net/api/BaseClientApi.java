/*
 * Base for REST clients, built around one Volley request queue per instance. When isSSLRequired
 * holds, the queue's HTTPS stack uses a socket factory that trusts the CA stored in the ca.crt
 * asset. Subclasses build URLs from the gateway base plus a string resource, serialize bodies with
 * Gson, add a Bearer Authorization header carrying either the client token or the access token,
 * and pass the request to submitRequest.
 */
package com.zalsarel.android.mo.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.zalsarel.android.mo.framework.MoApplication;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.TextUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class BaseClientApi {
	protected static final String PROTOCAL_HEADER_AUTHORIZATION = "Authorization";
	/**
	 * The %s is replaced by the token as it stands, so a null token produces the header value
	 * Bearer null.
	 */
	protected static final String PROTOCAL_HEADER_AUTHORIZATION_VALUE = "Bearer %s";

	private Gson gson = new Gson();
	private RequestQueue mRequestQueue;
	private SSLSocketFactory sslSocketFactory = null;
	/**
	 * Field initializers run before the constructor body, so context is already set when the
	 * constructor opens the asset.
	 */
	private Context context = MoApplication.getApplication();

	/**
	 * The SSL factory is built before the stack because HurlStack takes it at creation. If the
	 * asset cannot be read or parsed, the exception is printed, the factory stays null and the
	 * queue is still created.
	 */
	protected BaseClientApi() {
		if (isSSLRequired()) {
			if (sslSocketFactory == null) {
				try {
					InputStream is = context.getAssets().open("ca.crt");
					sslSocketFactory = getSslSocketFactory(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		HttpStack stack = new HurlStack(null, sslSocketFactory);
		mRequestQueue = Volley.newRequestQueue(context, stack);
	}

	protected String getBasicGatewayUrl() {
		return HostResolver.get().getBaseHostRestUrl();
	}

	/**
	 * Subclasses may override this to return false, which skips loading the certificate entirely.
	 */
	protected boolean isSSLRequired() {
		return true;
	}

	/**
	 * Uses the token from ClientTokenManager; the access-token variant below uses the one from
	 * UserProfileService. Both set the same Authorization header name.
	 */
	protected void appendClientTokenAuthorizationHeader(GsonRequest<?> request) {
		String clientToken = ClientTokenManager.getClientToken();
		request.addHeader(PROTOCAL_HEADER_AUTHORIZATION, String.format(PROTOCAL_HEADER_AUTHORIZATION_VALUE,
				clientToken));
	}

	protected void appendAccessTokenAuthorizationHeader(GsonRequest<?> request) {
		String accessToken = UserProfileService.getAccessToken();
		request.addHeader(PROTOCAL_HEADER_AUTHORIZATION, String.format(PROTOCAL_HEADER_AUTHORIZATION_VALUE, accessToken));
	}

	/**
	 * Volley performs the request on its own worker threads and delivers results through the
	 * request's listeners.
	 */
	protected void submitRequest(Request<?> request) {
		mRequestQueue.add(request);
	}

	protected String obtainUrl(int hostResourceId) {
		return new StringBuilder(String.valueOf(getBasicGatewayUrl())).append(TextUtil.trans(hostResourceId)).toString();
	}

	/**
	 * Plain Gson serialization; a null argument serializes to the text null, and the same holds
	 * for the object and list variants below.
	 */
	protected String parserRequestBodyFromMap(Map<String, Object> mParams) {
		String params = gson.toJson(mParams);
		return params;
	}

	protected final String parserRequestBodyFromObject(Serializable object) {
		String params = gson.toJson(object);
		return params;
	}

	protected String parserRequestBodyFromList(List<Object> mParams) {
		String params = gson.toJson(mParams);
		return params;
	}

	/**
	 * Builds a TLS socket factory whose trust store holds only the single CA read from the stream,
	 * so server chains are checked against that CA alone. The buffered stream is closed even if
	 * parsing fails. As a side effect, each call replaces the process-wide default
	 * HttpsURLConnection factory with a NoSSLv3SocketFactory wrapper, while the method returns the
	 * context's own factory.
	 */
	public static SSLSocketFactory getSslSocketFactory(InputStream caInputStream) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caInput = new BufferedInputStream(caInputStream);
		Certificate ca;
		try {
			ca = cf.generateCertificate(caInput);
		} finally {
			caInput.close();
		}
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		// A KeyStore must be loaded before entries can be set; loading with null creates an empty
		// store to hold the one CA entry.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		TrustManager[] wrappedTrustManagers = ignoreExpiredCertificate(tmf);

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, wrappedTrustManagers, null);
		SSLSocketFactory noSSLv3Factory = new NoSSLv3SocketFactory(context.getSocketFactory());
		HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);
		return context.getSocketFactory();
	}

	/**
	 * Wraps the factory's first trust manager, cast to X509TrustManager, and delegates the issuer
	 * and client checks to it unchanged.
	 */
	private static TrustManager[] ignoreExpiredCertificate(TrustManagerFactory tmf) {
		TrustManager[] trustManagers = tmf.getTrustManagers();
		final X509TrustManager origTrustmanager = (X509TrustManager) trustManagers[0];

		TrustManager[] wrappedTrustManagers = new TrustManager[] { new X509TrustManager() {

			public X509Certificate[] getAcceptedIssuers() {
				return origTrustmanager.getAcceptedIssuers();
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				origTrustmanager.checkClientTrusted(certs, authType);
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				try {
					origTrustmanager.checkServerTrusted(certs, authType);
				} catch (CertificateException e) {
					// only an expired certificate is tolerated
					Throwable cause = e;
					// Walks the cause chain of the failure. A chain with no
					// CertificateExpiredException in it, such as an unknown issuer, is rethrown,
					// while a failure caused by expiry returns normally.
					while (cause != null && !(cause instanceof CertificateExpiredException)) {
						cause = cause.getCause();
					}
					if (cause == null) {
						throw e;
					}
				}
			}
		} };

		return wrappedTrustManagers;
	}


}
