/*
 * HttpClient request interceptor that sends Basic credentials on the first request instead of
 * waiting for a 401 challenge.
 */
package com.midenor.fc.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

final class PreemptiveAuthInterceptor implements HttpRequestInterceptor {
    final HttpSender client;

    PreemptiveAuthInterceptor(HttpSender client1) {
        this.client = client1;
    }

    public final void process(HttpRequest request, HttpContext context) {
        // These keys hold the target auth state, the credentials provider and the target host that
        // HttpClient 4 puts in the request context.
        AuthState authState = (AuthState)context.getAttribute("http.auth.target-scope");
        CredentialsProvider credentialsProvider = (CredentialsProvider)context.getAttribute("http.auth.credentials-provider");
        HttpHost targetHost = (HttpHost)context.getAttribute("http.target_host");
        // Only when no scheme has been chosen yet: credentials registered for this host and port
        // install BasicScheme, and without matching credentials the request goes out
        // unauthenticated.
        if(authState.getAuthScheme() == null) {
            Credentials credentials = credentialsProvider.getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
            if(credentials != null) {
                authState.setAuthScheme(new BasicScheme());
                authState.setCredentials(credentials);
            }
        }

    }
}
