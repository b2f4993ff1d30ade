/*
 * Uploads stored pending measurements to the server one at a time, after a delay. A one-shot Timer
 * starts a chain: checkNextUnSyncedPendingData reads the first stored entry,
 * confirmPendingMeasurement sends it, and on success the entry is deleted and the next one is
 * read, until none remain. mSyncRunning marks a chain as active so that only one runs at once, and
 * the paths that end the chain set it back to false. cancelTask sets mCanceled, which the chain
 * checks before each query and send, so it stops at its next step.
 */
package com.zalsarel.android.mo.util;

import com.zalsarel.android.mo.domain.dto.DTOConfirmMeasurement;
import com.zalsarel.android.mo.domain.dto.DTOPendingDatapoint;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.DTOPendingDataPointController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PendingDataPointHandler {
    private static boolean mCanceled = false;
    private static final AtomicBoolean mSyncRunning = new AtomicBoolean(false);

    public static void checkPendingDataSynchonisation(long delay) {
        // Each call clears a previous cancel and starts a new one-shot Timer, which does nothing
        // while an earlier chain is still running.
        mCanceled = false;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the Timer from inside its own task lets this single run finish and
                // then ends the Timer's background thread.
                timer.cancel();
                // compareAndSet checks and claims the running flag in one step, so two timers
                // firing together start at most one chain.
                if (mSyncRunning.compareAndSet(false, true))
                    checkNextUnSyncedPendingData();
            }
        }, delay);
    }

    private static void checkNextUnSyncedPendingData() {
        if(mCanceled) {
            mSyncRunning.set(false);
            return;
        }

        final DTOPendingDatapoint pendingDatapoint = DTOPendingDataPointController.queryForFirst();
        if (pendingDatapoint != null)
            confirmPendingMeasurement(pendingDatapoint);
        else
            mSyncRunning.set(false);
    }

    private static void confirmPendingMeasurement(final DTOPendingDatapoint pendingDatapoint) {
        // An entry without a valid device ID is neither sent nor deleted; queryForFirst skips it.
        if(mCanceled || pendingDatapoint == null || !TextUtil.isValidate(pendingDatapoint.getDeviceId())) {
            mSyncRunning.set(false);
            return;
        }

        RestApi.get().confirmPendingMeasurement(pendingDatapoint.getDeviceId(),
                Arrays.asList(pendingDatapoint.getDataPoints()), new RequestCallback<DTOConfirmMeasurement>() {
                    @Override
                    public void onSuccess(Object requestTag, DTOConfirmMeasurement response) {
                        // The entry is deleted before the next query, so that query returns a
                        // different entry instead of resending this one.
                        DTOPendingDataPointController.delete(pendingDatapoint);
                        checkNextUnSyncedPendingData();
                        DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_DATAPOINT_HOME);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorMessage) {
                        // On an error the chain stops and the entry stays stored, so a later call
                        // to checkPendingDataSynchonisation sends it again.
                        mSyncRunning.set(false);
                    }

                    @Override
                    public void onInValidAuthSession() {
                        mSyncRunning.set(false);
                    }
                });
    }

    public static void cancelTask() {
        mCanceled = true;
    }
}
