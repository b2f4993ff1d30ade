/*
 * A lazily made singleton whose reads and writes all go to one private preferences file, looked up
 * through MoApplication on each call. Writes use apply(), so later reads in this process see them
 * at once while the disk write runs in the background. Objects make a round trip through
 * saveObject and getObject as Base64 text stored with saveString.
 */
package com.zalsarel.android.mo.profile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.Trace;

/**
 * The application's preferences. Objects are kept Java-serialised, Base64 encoded; saving null
 * removes a key.
 */
public class PrefAccessor {

	private static final String PREF_FILE = "mo_preferences";

	private static PrefAccessor sInstance;

	public static synchronized PrefAccessor getInstance() {
		if (sInstance == null) {
			sInstance = new PrefAccessor();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		// Not cached here; the platform keeps one instance per file name within the process, so
		// each call is a lookup, not a reload.
		return MoApplication.getApplication().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public void saveBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public void saveInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	/**
	 * null when absent.
	 */
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public void saveString(String key, String value) {
		// Putting a null value removes the key, which is how saveObject(key, null) and the callers
		// clear entries.
		prefs().edit().putString(key, value).apply();
	}

	/**
	 * null when absent or unreadable.
	 */
	public Object getObject(String key) {
		String data = getString(key);
		if (data == null) {
			return null;
		}
		// DEFAULT decoding also accepts the NO_WRAP text written by saveObject;
		// IllegalArgumentException covers text that is not valid Base64.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			// Failures are logged and turned into null, so a value whose class no longer
			// deserialises reads as absent instead of crashing the caller.
			Trace.e("read preference object " + key + ": " + e);
			return null;
		}
	}

	public void saveObject(String key, Serializable value) {
		if (value == null) {
			saveString(key, null);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is closed before toByteArray below so that its buffered block data is flushed
		// into bytes.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			// Unlike reading, a failed write throws, and the previous value under the key stays as
			// it was.
			throw new IllegalArgumentException("not serialisable: " + key, e);
		}
		saveString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
	}
}
