/*
 * Keeps one shared GoogleApiClient for the Google Fit history and config APIs, with activity and
 * body write scopes. readFitnessData and sychronizeFitnessData first check Play services. If the
 * client is already connected they start their task at once; otherwise they go through
 * buildFitnessClient with a callback that starts the task on connect or reports failure.
 * buildFitnessClient creates the client once, weakly records the latest Activity, and queues
 * callbacks while a connection is under way. The client's listeners drain that queue on connect or
 * on an unrecoverable failure, tell waiting callbacks about a suspension without draining, and
 * start a resolution on the stored Activity when they can.
 */
package com.zalsarel.android.mo.module.fitness;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.Trace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GoogleAuthManager {
    /**
     * Passed to startResolutionForResult, so the Activity's result handler receives the resolution
     * outcome under this code.
     */
    public final static int REQUEST_CODE_RESOLVE_RESULTS = 0x1001;
    public static final int FITNESS_CONNECTION_OK = 0;
    public static final int FITNESS_ERROR_PLAY_SERVICES_UNAVAILABLE = 1;
    public static final int FITNESS_ERROR_PLAY_SERVICES_LOGIN_REQUIRED = 2;
    public static final int FITNESS_ERROR_PLAY_SERVICES_SOLUTION_DISCARDED = 3;
    /**
     * Built once and shared; connect outcomes go to the callbacks of the calls waiting on them,
     * and resolutions start on the latest caller's Activity.
     */
    private static GoogleApiClient mClient = null;
    /**
     * Weak, so holding the manager does not keep a finished Activity alive; get() can return null.
     */
    private static WeakReference<Activity> mActivity = null;
    /**
     * Copied and cleared only inside synchronized pendingCallbacks, and added to only inside
     * synchronized buildFitnessClient.
     */
    private static final List<ConnectionCallback> mPendingCallbacks = new ArrayList<ConnectionCallback>();

    public interface ConnectionCallback {
        void onConnected();
        void onConnectionSuspend(String tips);
        void onConnectFailed(int errorCode);
    }

    public interface OnFitnessReadListener {
        void onRead(DataSet dataSet);
        void onReadFailed(int errorCode);
    }

    public interface OnFitnessOperationListener {
        void onSyncSuccess();
        void onSyncFailed(int errorCode);
    }

    public static boolean isGooglePlayServicesAvailable(){
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MoApplication.getApplication());
        // 0 is ConnectionResult.SUCCESS.
        return (result == 0);
    }

    public static boolean isConnected(){
        // False before the first build and after disconnect.
        return (mClient != null && mClient.isConnected());
    }

    /**
     * Returns a snapshot, so callbacks run outside the lock and can queue new callbacks without
     * disturbing the iteration; clear=true drains the queue.
     */
    private static synchronized List<ConnectionCallback> pendingCallbacks(boolean clear) {
        List<ConnectionCallback> pending = new ArrayList<ConnectionCallback>(mPendingCallbacks);
        if (clear) {
            mPendingCallbacks.clear();
        }
        return pending;
    }

    public static synchronized void buildFitnessClient(final Activity fragmentActvity, final ConnectionCallback callback) {
        // Replaced on every call, so a resolution always opens on the most recent caller's
        // Activity.
        mActivity = new WeakReference<Activity>(fragmentActvity);
        // The connection and failure listeners are attached only when the client is first built.
        if(mClient == null) {
            // Create the Google API Client
            mClient = new GoogleApiClient.Builder(MoApplication.getApplication())
                    .addApi(Fitness.HISTORY_API)
                    .addApi(Fitness.CONFIG_API)
                    .addScope(new Scope(Scopes.FITNESS_ACTIVITY_WRITE))
                    .addScope(new Scope(Scopes.FITNESS_BODY_WRITE))
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(Bundle bundle) {
                                    // Draining means each waiting callback hears onConnected once;
                                    // later calls made while connected are answered directly by
                                    // the branch below.
                                    for (ConnectionCallback pending : pendingCallbacks(true)) {
                                        pending.onConnected();
                                    }
                                }

                                @Override
                                public void onConnectionSuspended(int i) {
                                    // If your connection to the sensor gets lost at some point,
                                    // you'll be able to determine the reason and react to it here.
                                    String tips = "";
                                    // Turns the suspension cause code into a message; codes other
                                    // than these two get the unknown text.
                                    if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                        tips = "Connection lost.  Cause: Network Lost.";
                                    } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                        tips = "Connection lost.  Reason: Service Disconnected";
                                    } else {
                                        tips = "Connection lost.  Reason: UnKnow";
                                    }
                                    // Not cleared, so callbacks still waiting also hear the later
                                    // connect or failure.
                                    for (ConnectionCallback pending : pendingCallbacks(false)) {
                                        pending.onConnectionSuspend(tips);
                                    }
                                    Trace.i(tips);
                                }
                            }
                    )
                    .addOnConnectionFailedListener(
                            new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult result) {
                                    boolean hasResolution = result.hasResolution();
                                    // Not null here, because buildFitnessClient stores the
                                    // reference before it builds the client.
                                    Activity activity = mActivity.get();

                                    // A resolution is tried only while the Activity is alive;
                                    // otherwise every waiting callback receives the result's error
                                    // code.
                                    if (hasResolution && activity != null && !activity.isFinishing()) {
                                        // The failure has a resolution. Resolve it.
                                        // Called typically when the app is not yet authorized, and an
                                        // authorization dialog is displayed to the user.
                                        try {
                                            // The callbacks stay queued, so they hear nothing
                                            // until a later connect or failure drains them.
                                            result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_RESULTS);
                                        } catch (IntentSender.SendIntentException e) {
                                            // -1 marks a resolution intent that could not be sent.
                                            for (ConnectionCallback pending : pendingCallbacks(true)) {
                                                pending.onConnectFailed(-1);
                                            }
                                        }
                                    } else {

                                        //failed is unrecoverable
                                        Trace.i("Google Play services connection failed. Cause: " +
                                                result.toString());
                                        for (ConnectionCallback pending : pendingCallbacks(true)) {
                                            pending.onConnectFailed(result.getErrorCode());
                                        }
                                    }
                                }
                            }
                    )
                    .build();
        }
        // Connect the client unless it is already connected or connecting.
        if(mClient.isConnected()){
            // Answered at once without being queued, since no connect event will follow.
            callback.onConnected();
        }else if(mClient.isConnecting()) {
            // Joins the attempt already under way; onConnected or onConnectionFailed will drain
            // this callback.
            mPendingCallbacks.add(callback);
        }else{
            // After connect(), success or failure goes to this call's callback and any others
            // still waiting.
            mPendingCallbacks.add(callback);
            mClient.connect();
        }
    }

    /**
     * mClient stays set after disconnect, so the next build call reconnects the same client.
     */
    public static void disconnect(){
        // A client that is still connecting is left alone.
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    public static void readFitnessData(final Activity fragmentActvity, final OnFitnessReadListener listener){
        // Without Play services the listener gets -1 and the client is never touched.
        if(!isGooglePlayServicesAvailable()){
            //non-support Google Fit
            listener.onReadFailed(-1);
        }else if(!isConnected()) {
            // A suspension is ignored here, so the read only starts once a connect event drains
            // this callback.
            buildFitnessClient(fragmentActvity, new ConnectionCallback() {
                @Override
                public void onConnected() {
                    // Runs once the client has connected.
                    new FetchFitnessDataTask(mClient, listener).execute();
                }

                @Override
                public void onConnectionSuspend(String error) {
                    //waiting re-connect
                }

                @Override
                public void onConnectFailed(int err) {
                    //can't connect
                    listener.onReadFailed(err);
                }
            });
        }else{
            // Reuses the connected client without going through the callback queue.
            new FetchFitnessDataTask(mClient, listener).execute();
        }
    }

    public static void sychronizeFitnessData(final Activity fragmentActvity, final DTOPersonalAnalyticsData data, final OnFitnessOperationListener listener){
        // Unlike readFitnessData, this returns without telling the listener when Play services are
        // missing.
        if(!isGooglePlayServicesAvailable()){
            //non-support Google Fit
            return;
        }else if(!isConnected()) {
            buildFitnessClient(fragmentActvity, new ConnectionCallback() {
                @Override
                public void onConnected() {
                    // Started only after the shared client has connected; a connect failure goes
                    // to onSyncFailed instead.
                    new InsertFitnessDataTask(mClient, data, listener).execute();
                }

                @Override
                public void onConnectionSuspend(String tips) {
                    //waiting re-connect
                }

                @Override
                public void onConnectFailed(int err) {
                    //can't connect
                    listener.onSyncFailed(err);
                }
            });
        }else{
            new InsertFitnessDataTask(mClient, data, listener).execute();
        }
    }
}
