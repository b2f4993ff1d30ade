package com.midenor.fc.http;

/**
 * Told by HttpSender when a request could not be delivered.
 */
public abstract class ConnectListener {

	/** The server did not answer in time. */
	public abstract void onConnectTimeout();

	/** Any other failure, including an error status from the server. */
	public abstract void onConnectFailed();
}
