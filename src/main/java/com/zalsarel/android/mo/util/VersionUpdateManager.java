/*
 * Asks the server whether a newer app build exists and, if so, offers it to the user and hands the
 * download to DownloadService. checkVersionUpdate sends the stored version code through RestApi.
 * Its callback notifies the optional listener and then either shows an update dialog or reports
 * that the app is current. Confirming binds the service through the application context, and once
 * connected the service gets the result callback and is started. A finish or error result unbinds
 * it.
 */
package com.zalsarel.android.mo.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOVersion;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.service.DownloadService;

public class VersionUpdateManager {
    /**
     * Builds the dialog and the toast, so it must be a context that can host a dialog; the binding
     * uses its application context instead.
     */
    private Context mContext;
    private long mVersionCode;
    /**
     * Optional; while null, success and failure go unreported and the up-to-date toast is skipped.
     */
    private VersionUpdateListener mIVersionUpdate;
    private DownloadService.MBinder mBinder;
    private boolean mIsBinder;

    public VersionUpdateManager(Context context, long versionCode) {
        super();
        mContext = context;
        mVersionCode = versionCode;
    }

    /**
     * The reply arrives asynchronously and the method returns false in every case, so callers
     * learn the outcome only through the listener or the dialog.
     */
    public boolean checkVersionUpdate() {
        RestApi.get().checkAppVersion(mVersionCode,
                new RequestCallback<DTOVersion>() {

                    @Override
                    public void onSuccess(Object tag, final DTOVersion mVersion) {
                        if (null != mIVersionUpdate) {
                            mIVersionUpdate.onCheckVersionSuccess();
                        }
                        if (mVersion != null && mVersion.hasNewVersion) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.settings_version)
                                    .setMessage(mVersion.content)
                                    .setPositiveButton(
                                            R.string.startVersionUpdate,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    startDownloading(mVersion);
                                                }
                                            });

                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            // When the update is mandatory, declining closes the
                                            // app through MoApplication.exit.
                                            if (mVersion.mandatory) {
                                                MoApplication.exit();
                                            }
                                        }
                                    });
                            final AlertDialog dialog = builder.show();
                            // With cancelling disabled, neither the back key nor an outside touch
                            // can dismiss the dialog, so the user must pick a button and the
                            // mandatory exit cannot be bypassed.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                        } else {
                            // With a listener set, an up-to-date reply shows a toast here.
                            // Without a listener, no toast is shown.
                            if (null != mIVersionUpdate) {
                                ToastUtil
                                        .showToast(mContext,
                                                R.string.msg_version_check_latest_version);
                            }
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        // Failures show nothing on screen; only the listener hears of them.
                        if (null != mIVersionUpdate) {
                            mIVersionUpdate.onCheckVersionFailed(errorCode,
                                    message);
                        }
                    }
                });

        return false;
    }

    private void startDownloading(DTOVersion mVersion) {
        // The extras are looked up by string key, so any rename here has to match the reader of
        // this Intent.
        Intent mIntent = new Intent(mContext, DownloadService.class);
        mIntent.putExtra("downloadContent", "mo正在下载...");
        mIntent.putExtra("downloadPath", mVersion.downloadUrl);
        mIntent.putExtra("ownloadIcon", R.drawable.ic_launcher);
        mIntent.putExtra("versionCode", mVersion.version);
        // Downloading starts only once the service connects. mIsBinder records whether the bind
        // request was accepted. The application context holds the binding, so it outlives the
        // screen and the unbind at the end cannot fail.
        mIsBinder = mContext.getApplicationContext().bindService(mIntent, conn, Context.BIND_AUTO_CREATE);

    }

    ServiceConnection conn = new ServiceConnection() {
        // 在建立起于Service的连接时会调用该方法
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service returns a DownloadService.MBinder; adding
            // callback before start is what later lets a finish or error result unbind the
            // service.
            mBinder = (DownloadService.MBinder) service;
            mIsBinder = true;
            mBinder.addCallback(callback);
            mBinder.start();
        }

        // 在与Service的连接意外断开时会调用该方法
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only on an unexpected disconnect, not after unbindService, so the
            // unbind paths reset the flag themselves.
            mIsBinder = false;
        }
    };

    private DownloadService.ICallbackResult callback = new DownloadService.ICallbackResult() {
        @Override
        public void onBackResult(Object result) {
            // finish and error release the binding the same way; any other result leaves the
            // service bound.
            if ("finish".equals(result)) {
                if (conn != null) {
                    mContext.getApplicationContext().unbindService(conn);
                    mIsBinder = false;
                }
            } else if ("error".equals(result)) {
                if (conn != null) {
                    mContext.getApplicationContext().unbindService(conn);
                    mIsBinder = false;
                }
            }
        }
    };

    /**
     * The callback reads this field when the reply arrives, so a listener set after the request
     * but before the reply still receives it.
     */
    public void setVersionUpdate(VersionUpdateListener versionUpdate) {
        this.mIVersionUpdate = versionUpdate;
    }

    /**
     * onCheckVersionSuccess fires for every successful reply, whether or not a newer version
     * exists.
     */
    public interface VersionUpdateListener {
        public void onCheckVersionSuccess();

        public void onCheckVersionFailed(int errorCode, String message);
    }
}
