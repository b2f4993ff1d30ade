/*
 * Uploads stored scale readings to the server one at a time. uploadHistoryData sends a reading
 * and, on success, marks it synced and calls checkHistoryDataSynchonisation. That method fetches
 * the next unsynced record and uploads it, so the chain runs until none remain or an upload fails.
 * The static isBusy flag keeps a second upload from starting while one is in flight.
 */
package com.zalsarel.android.mo.util;

import android.os.Handler;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.HistoryDataEntiy;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.HistoryDataController;
import com.zalsarel.lib.core.entity.ScaleDataEntity;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataHandler {

	private static boolean isBusy = false;

	public static void uploadHistoryData(final String deviceId,
			final ScaleDataEntity scaleDataEntity) {

		if (isBusy || !TextUtil.isValidate(deviceId)) {
			return;
		}

		isBusy = true;

		List<DataPoint> dataPoints = new ArrayList<DataPoint>();
		Entity entity = null;

		// Weight is multiplied by 1000 before upload; for example, 65.2 becomes 65200.0.
		double weight = scaleDataEntity.getWeight() * 1000.0;
		// Both points share the reading's UTC time and carry a null entity.
		DataPoint pointWeight = new DataPoint(entity,
				DataPoint.DataPointType.WEIGHT,
				Long.valueOf(scaleDataEntity.getUtcTime()), weight);
		dataPoints.add(pointWeight);
		// fat
		DataPoint pointImpedance = new DataPoint(entity,
				DataPoint.DataPointType.IMPEDANCE50K,
				Long.valueOf(scaleDataEntity.getUtcTime()), scaleDataEntity.getImpedance());
		dataPoints.add(pointImpedance);

		RestApi.get().uploadHistoryData(deviceId, dataPoints,
				new RequestCallback<Object>() {
					@Override
					public void onSuccess(Object tag, Object t) {
						// isBusy stays true here until the posted runnable clears it, so any calls
						// made in between are dropped.
						HistoryDataController.updateAsSynchonised(scaleDataEntity
								.getUtcTime());
						checkHistoryDataSynchonisation(0);
					}

					@Override
					public void onResponseError(int statusCode, String message) {
						isBusy = false;
						Trace.e("Upload history failed!");
					}

				});
	}

	public static void checkHistoryDataSynchonisation(long delayMillis) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isBusy = false;
				if (UserProfileService.isLoginAvailable()) {
					HistoryDataEntiy historyDataObj = HistoryDataController
							.queryNextUnSyncedHistoryData();
					if (historyDataObj != null) {
						Trace.v("Read and upload un-synced history data from db");
						uploadHistoryData(historyDataObj.getDeviceId(),
								historyDataObj.convert2ScaleDataEntity());
					}
				}
			}
		}, delayMillis);
	}

}
