/*
 * Uploads one or more files as a multipart POST on a background thread, then parses the reply on
 * the main thread. The reply is read as a JSON array of URLs; relative entries are prefixed with
 * the image store host and the full list is handed to the callback. mHttpResponseCode is written
 * during the upload and read in onPostExecute to report failures: it is the HTTP status for
 * replies other than 200, or 0 when no reply arrives.
 */
package com.zalsarel.android.mo.net.api;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class FilesUploadTask extends AsyncTask<Void, Void, String> {
	private static final String PROTOCAL_HEADER_AUTHORIZATION = "Authorization";
	private static final String PROTOCAL_HEADER_AUTHORIZATION_VALUE = "Bearer %s";

	private String mUrl;
	/**
	 * Starts at 200, so a 200 reply whose body yields no URLs is reported to onResponseError with
	 * the code 200.
	 */
	private int mHttpResponseCode = 200;
	private FileUploadCallback callback;
	private List<File> mUploadFiles;

	public FilesUploadTask(String url, List<File> files, FileUploadCallback callback) {
		mUrl = url;
		mUploadFiles = files;
		this.callback = callback;
	}
	
	public FilesUploadTask(String url, File file, FileUploadCallback callback) {
		// A single file is wrapped into a one-element list so that both constructors share the
		// same upload path.
		this(url, convert2Files(file), callback);
	}
	
	private static List<File> convert2Files(File file)
	{
		List<File> files = new ArrayList<File>();
		files.add(file);
		return files;
	}

	@Override
	protected void onPreExecute() {

	};

	@Override
	protected String doInBackground(Void... params) {
		// Runs off the main thread and returns the reply body, or null on any status other than
		// 200 or on an exception.
		return uploadFile();
	}

	@Override
	protected void onPostExecute(String result) {
		// Only a body that TextUtil.isValidate accepts is parsed; a null result goes straight to
		// onResponseError with the recorded code.
		if (TextUtil.isValidate(result)) {
			String[] urlArray = new Gson().fromJson(result, String[].class);
			List<String> fullUrls = new ArrayList<String>();
			String baseImageHost = HostResolver.getBaseImageStoreHost();
			for (String subUrl : urlArray) {
				// Absolute URLs are kept as they are; https also matches the http prefix. For
				// example, img/1.jpg becomes the image store host followed by img/1.jpg.
				if (subUrl.startsWith("http")) {
					fullUrls.add(subUrl);
				} else {
					String fullUrl = new StringBuilder(String.valueOf(baseImageHost)).append(subUrl).toString();
					fullUrls.add(fullUrl);
				}
			}

			// A reply of [] leaves the list empty, and it is reported as an error carrying
			// mHttpResponseCode, which is still 200.
			if (CollectionUtil.isValidate(fullUrls)) {
				callback.onSuccess(mUrl, fullUrls);
			} else {
				callback.onResponseError(mHttpResponseCode, null);
			}
		} else {
			callback.onResponseError(mHttpResponseCode, null);
		}
	}

	private String uploadFile() {
		String result = null;
		// A fresh random boundary is used for each upload, so it is unlikely to occur inside the
		// file bytes.
		String BOUNDARY = java.util.UUID.randomUUID().toString();
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";
		String encode = "UTF-8";

		HttpURLConnection conn = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Reads time out after 30 seconds and connecting after 8 seconds; either failure ends
			// in the exception branch below.
			conn.setReadTimeout(30 * 1000);
			conn.setConnectTimeout(8 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", encode);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			conn.setRequestProperty("Accept-Version", "2.1");

			String accessToken = UserProfileService.getAccessToken();
			// The access token is preferred, and the client token is used when TextUtil.isValidate
			// rejects it.
			if (TextUtil.isValidate(accessToken)) {
				conn.setRequestProperty(PROTOCAL_HEADER_AUTHORIZATION, String.format(PROTOCAL_HEADER_AUTHORIZATION_VALUE, accessToken));
			} else {
				conn.setRequestProperty(PROTOCAL_HEADER_AUTHORIZATION,
						String.format(PROTOCAL_HEADER_AUTHORIZATION_VALUE, ClientTokenManager.getClientToken()));
			}

			try {
				// Only https URLs get the CA-based factory. If building it fails, the exception is
				// printed and the upload goes on with the connection's current factory.
				if (mUrl.startsWith("https:")) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
					InputStream is = MoApplication.getApplication().getAssets().open("ca.crt");
					SSLSocketFactory sslSocketFactory = BaseClientApi.getSslSocketFactory(is);
					httpsConn.setSSLSocketFactory(sslSocketFactory);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// getOutputStream connects, so every header and the socket factory must be set before
			// this line; setting them afterwards throws an IllegalStateException.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			for (File file : mUploadFiles) {
				// Null or missing files are skipped silently. If every file is skipped, the body
				// holds only the closing boundary.
				if (file == null || !file.exists()) {
					continue;
				}

				// Each part is the boundary line, then a form-data header named data with the file
				// name, an octet-stream content type and a blank line, followed by the raw bytes
				// and a CRLF.
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);

				sb.append("Content-Disposition: form-data; name=\"data\"; filename=\"" + file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: " + "application/octet-stream" + "; charset=" + encode + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				try {
					// Copies the file in 1 KB chunks, and the file stream is closed even if a
					// write fails.
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
				} finally {
					is.close();
				}
				dos.write(LINE_END.getBytes());
			}

			// The closing delimiter is two dashes, the boundary and two more dashes, followed by
			// CRLF.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			dos.write(end_data);
			dos.flush();
			dos.close();
			/**            * 获取响应码 200=成功 当响应成功，获取响应的流        */
			int response_code = conn.getResponseCode();
			Log.e("Upload", "response code:" + response_code);
			// A 401 is recorded and null is returned; every other status except 200 is handled the
			// same way below.
			if (response_code == 401) {
				mHttpResponseCode = response_code;
				return result;
			} else if (response_code == 200) {
				// The whole body is buffered and decoded as UTF-8, for example ["img/1.jpg"],
				// before it is passed to onPostExecute.
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream sb1 = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[1024];
					int ss;
					while ((ss = input.read(buffer)) != -1) {
						sb1.write(buffer, 0, ss);
					}
				} finally {
					input.close();
				}
				result = sb1.toString(encode);
				Trace.i("Upload result : " + result);
				return result;

			} else {
				mHttpResponseCode = response_code;
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// No reply: 0, as the other requests report it.
			mHttpResponseCode = 0;
		} finally {
			// Runs on every path, including the early returns inside the try, so the connection is
			// always released.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	/**
	 * onSuccess receives the upload URL as its first argument, together with the full image URLs.
	 * onResponseError receives the status, or 0, and a null message.
	 */
	public interface FileUploadCallback {
		public void onSuccess(Object o, List<String> urls);
		public void onProgressChanged(int progress);
		public void onResponseError(int errorCode, String msg);
	}


}
