/*
 * Callback set for one scale connection. It is told of the command being started, a numeric error,
 * the scale log pages, history records and version data read back, and the completion of the
 * request.
 */
package com.zalsarel.lib.core;

import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;

/**
 * Events of one connection run by IntentServiceCompat.
 */
public interface ConnectionCallback {

	void onConnecting(BaseAppResponseV2.ResponseCommandType command);

	void onConnectError(int error);

	void onReadScaleLog(ScaleLogEntity scaleLogEntity);

	void onReadHistoryData(HistoryRecord historyRecord);

	void onReadVersionData(VersionPowerInfo versionPowerInfo);

	void onRequestCompletely();
}
