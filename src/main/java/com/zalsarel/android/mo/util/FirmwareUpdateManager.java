/*
 * Downloads a firmware file to local storage and reports progress, success or failure to an
 * optional UpdateListener. The caller constructs it with the firmware description and file name,
 * sets the listener, then calls showDownloadDialog, which starts a DownAsyncTask. The task streams
 * the URL taken from mVersion into mSaveFileName in 1 KB chunks and publishes percentages. On
 * completion it passes the saved path to onSuccess or an error text to onFail. cancelUpdate sets a
 * volatile flag that the copy loop checks after each chunk.
 */
package com.zalsarel.android.mo.util;

import android.content.Context;
import android.os.Environment;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOFirmware;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载固件更新
 */
public class FirmwareUpdateManager {
    /***连接超时 30s*/
	private final static int CONNECTION_TIMEOUT = 30000;
	private Context mContext;

	public interface UpdateListener {
        void onProgress(int progress);

        void onSuccess(int progress, String path);

        void onFail(String msg);
    }

	private DTOFirmware mVersion;
	// 保存下载路径
	private String mSavePath;
	// 保存的文件名
	private String mSaveFileName;
	// 下载是否取消
	private volatile boolean mInterceptFlag = false;

	private UpdateListener downloadListener;
	// 当前下载进度
	private int mCurrProgress;

	private String error;

	public FirmwareUpdateManager(Context context, DTOFirmware version, String name) {
		this.mContext = context;
		this.mVersion = version;
		// Uses /MO/download/ under external storage when it is mounted, otherwise /data/;
		// mSaveFileName is that path plus name.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			mSavePath = file.getAbsolutePath() + "/MO/download/";
		} else {
			mSavePath = "/data/";
		}
		mSaveFileName = mSavePath + name;
	}

	public String getDownloadPath() {
		return mSavePath;
	}

	/**
	 * 检测是否有可用的固件版本
	 */
	public boolean checkUpdate() {
		return mVersion != null;
	}

	/**
	 * 开始下载固件
	 */
	public void showDownloadDialog() {
		// With no firmware version the listener gets onFail(null) and no download starts.
		if (!checkUpdate()) {
			if (downloadListener != null) {
				downloadListener.onFail(null);
			}
		} else {
			new DownAsyncTask().execute();
		}
	}

	public void cancelUpdate() {
		mInterceptFlag = true;
	}

	public void setUpdatelistener(UpdateListener upload) {
		this.downloadListener = upload;
	}

	private class DownAsyncTask extends AsyncTaskEx<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			InputStream is = null;
			FileOutputStream fOut = null;
			boolean isSuccess = false;
			try {
				// The download URL is the first file of the BTSW entry in the firmware
				// description.
				URL url = new URL(mVersion.getBTSW().getFile1().getUrl());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setReadTimeout(CONNECTION_TIMEOUT);
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(mSavePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdirs();
				}
				String apkFile = mSaveFileName;
				File ApkFile = new File(apkFile);
				fOut = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					if (numread == -1) {
						publishProgress(100);
						isSuccess = true;
						break;
					} else {
						// Percent of the total content length read so far; for example, 512 of
						// 2048 bytes gives 25.
						publishProgress((int) (((float) count / length) * 100));
					}
					fOut.write(buf, 0, numread);
				} while (!mInterceptFlag); // 点击取消就停止下载
				fOut.close();
				return isSuccess;
			} catch (MalformedURLException e) {
				error = mContext.getString(R.string.warning_network_invalid);
				Trace.e(e.getMessage());

			} catch (IOException e) {
				error = mContext.getString(R.string.downLoad_error);
				Trace.e(e.getMessage());
			} catch (Exception e) {
				error = mContext.getString(R.string.downLoad_error);
				Trace.e(e.getMessage());
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (fOut != null) {
						fOut.close();
					}
				} catch (IOException e) {
					error = mContext.getString(R.string.downLoad_error);
				}
			}
			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Notifies only when the percentage changes, since many 1 KB chunks map to the same
			// value.
			if (mCurrProgress != values[0]) {
				mCurrProgress = values[0];
				if (downloadListener != null) {
					downloadListener.onProgress(mCurrProgress);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (downloadListener != null) {
					downloadListener.onSuccess(100, mSaveFileName);
				}
			} else {
				// Without a listener the failure is shown as a toast instead; error is null if the
				// run failed without an exception, such as after a cancel.
				if (downloadListener != null) {
					downloadListener.onFail(error);
				} else {
					ToastUtil.showToast(mContext, R.string.update_fail);
				}
			}
		}
	}
}
