// Stand-in for Google Play services' GoogleApiClient. The stand-in services accept every connection:
// connect() connects at once and calls onConnected on the registered callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> mCallbacks;
	private volatile boolean mConnected;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
		mCallbacks = callbacks;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return false;
	}

	/**
	 * Connects at once and calls each onConnected with a null hint on the caller's thread, unlike
	 * Play services, which connects asynchronously.
	 */
	public void connect() {
		if (mConnected) {
			return;
		}
		mConnected = true;
		for (ConnectionCallbacks callbacks : mCallbacks) {
			callbacks.onConnected(null);
		}
	}

	public void disconnect() {
		mConnected = false;
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		/**
		 * The API and scopes are ignored in this stub.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		/** Connecting never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mCallbacks);
		}
	}
}
