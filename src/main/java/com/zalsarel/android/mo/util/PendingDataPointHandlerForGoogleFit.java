/*
 * Pushes stored pending fitness data to Google Fit one entry at a time, after a delay, through
 * GoogleAuthManager using the given activity. A one-shot Timer starts the chain, and each
 * successful sync deletes its entry and reads the next, until queryForFirst returns null.
 * cancelTask sets mCanceled, which is checked before each query and before each sync, so the chain
 * stops at its next step.
 */
package com.zalsarel.android.mo.util;

import android.support.v4.app.FragmentActivity;

import com.zalsarel.android.mo.domain.dto.DTOPendingDatapointForGoogleFit;
import com.zalsarel.android.mo.module.fitness.GoogleAuthManager;
import com.zalsarel.android.mo.repository.db.controller.GFPendingDataPointController;

import java.util.Timer;
import java.util.TimerTask;

public class PendingDataPointHandlerForGoogleFit {

    private static boolean mCanceled = false;

    public static void checkPendingDataSynchonisation(final FragmentActivity fragmentActivity,
                                                      long delay) {
        mCanceled = false;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the Timer from within its task ends the Timer thread once this
                // one-shot run is done.
                timer.cancel();
                checkNextUnSyncedPendingData(fragmentActivity);
            }
        }, delay);
    }

    private static void checkNextUnSyncedPendingData(FragmentActivity fragmentActivity) {
        if(mCanceled) return;
        final DTOPendingDatapointForGoogleFit pendingDatapoint = GFPendingDataPointController.queryForFirst();
        if (pendingDatapoint != null)
            confirmPendingUpdate(fragmentActivity, pendingDatapoint);
    }

    private static void confirmPendingUpdate(final FragmentActivity fragmentActivity, final DTOPendingDatapointForGoogleFit pendingDatapoint) {
        if(mCanceled) return;

        // An entry without a valid entity ID is neither synced nor deleted; queryForFirst skips it.
        if (pendingDatapoint == null || !TextUtil.isValidate(pendingDatapoint.getEntityId())) {
            return;
        }

        // Only the success callback continues the chain; if it is not called, the current entry
        // stays stored for a later run.
        GoogleAuthManager.sychronizeFitnessData(fragmentActivity,
                pendingDatapoint.getDtoPersonalAnalyticsData(),
                new GoogleAuthManager.OnFitnessOperationListener() {
                    @Override
                    public void onSyncSuccess() {
                        GFPendingDataPointController.delete(pendingDatapoint);
                        // The chain carries on from inside the callback, and the deleted entry is
                        // no longer returned by queryForFirst.
                        checkNextUnSyncedPendingData(fragmentActivity);
                    }

                    @Override
                    public void onSyncFailed(int errorCode) {

                    }
                });
    }

    public static void cancelTask() {
        mCanceled = true;
    }
}
