/*
 * No-op implementation of ConnectionCallback, so a subclass overrides only the callbacks it cares
 * about and silently ignores the rest, error codes included.
 */
package com.zalsarel.lib.core;

import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;

public class SimpleConnectionListener implements ConnectionCallback{

	@Override
	public void onConnecting(BaseAppResponseV2.ResponseCommandType command) {
	}

    @Override
    public void onConnectError(int error) {
    }

    @Override
	public void onReadScaleLog(ScaleLogEntity scaleLogEntity) {
	}

	@Override
	public void onReadHistoryData(HistoryRecord historyRecord) {
	}

    @Override
    public void onReadVersionData(VersionPowerInfo versionPowerInfo) {
        
    }

    @Override
    public void onRequestCompletely() {
        
    }

}
