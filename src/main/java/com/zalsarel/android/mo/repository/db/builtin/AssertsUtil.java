package com.zalsarel.android.mo.repository.db.builtin;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files out of the assets.
 */
public class AssertsUtil {

	/**
	 * Copies the asset assetName into destDir under the same name. A failure is only printed and
	 * leaves no partial file; callers check for the file afterwards.
	 */
	public static void copyAssertToExternal(Context context, String assetName, String destDir) {
		File dir = new File(destDir);
		dir.mkdirs();
		File dest = new File(dir, assetName);
		File tmp = new File(dir, assetName + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			out = null;
			if (!tmp.renameTo(dest)) {
				throw new IOException("Cannot rename " + tmp + " to " + dest);
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
