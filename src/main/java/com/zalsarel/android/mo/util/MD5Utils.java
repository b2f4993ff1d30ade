/*
 * Compares a file's content with an expected MD5 hex string by streaming the file through a digest
 * in 8 KB blocks; invalid arguments, a path that is no file and read failures all give false.
 */
package com.zalsarel.android.mo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checks of files.
 */
public final class MD5Utils {

	private MD5Utils() {
	}

	/**
	 * True when the file exists and its MD5 equals md5 (hex, any case).
	 */
	public static boolean isFileMD5Enable(String filePath, String md5) {
		if (!TextUtil.isValidate(filePath, md5) || !new File(filePath).isFile()) {
			return false;
		}
		try (InputStream in = new FileInputStream(filePath)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Each byte becomes two lower-case hex digits, e.g. 0x0a gives "0a", so the digest
				// gives 32 characters.
				hex.append(String.format("%02x", b));
			}
			// Trimming md5 and ignoring case lets padded or upper-case values match.
			return hex.toString().equalsIgnoreCase(md5.trim());
		} catch (IOException | NoSuchAlgorithmException e) {
			Trace.e(e.getMessage());
			return false;
		}
	}
}
