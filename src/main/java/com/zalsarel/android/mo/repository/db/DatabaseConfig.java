/*
 * Returns the entity classes, each a BaseObject subclass, that are named as the database tables,
 * in a fixed order.
 */
package com.zalsarel.android.mo.repository.db;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.domain.dto.DTODeviceConfig;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOPendingDatapoint;
import com.zalsarel.android.mo.domain.dto.DTOPendingDatapointForGoogleFit;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.domain.dto.DTORecommendToDoTask;
import com.zalsarel.android.mo.domain.dto.DTOTimeZone;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.dto.HistoryDataEntiy;
import com.zalsarel.android.mo.module.device.scanner.voltage.DTOVoltage;

import java.util.ArrayList;
import java.util.List;

public class DatabaseConfig {
    /**
     * Allocates a new ArrayList on every call, so each caller gets its own mutable list and
     * changes to it do not carry into later calls; iteration follows the order of the adds below.
     */
    public static List<Class<? extends BaseObject>> getDatabaseTables() {
        List<Class<? extends BaseObject>> list = new ArrayList<Class<? extends BaseObject>>();
        // Thirteen classes are registered; adding or removing a line here changes which classes
        // are returned, and DTOVoltage is the only one taken from the device scanner package
        // rather than the domain packages.
        list.add(DTOFamilyMember.class);
        list.add(DataPoint.class);
        list.add(DTOUserDevice.class);
        list.add(DTOCityItem.class);
        list.add(DTODeviceConfig.class);
        list.add(HistoryDataEntiy.class);
        list.add(DTOToDoTask.class);
        list.add(DTORecommendToDoTask.class);
        list.add(DTOPendingDatapoint.class);
        list.add(DTOPendingDatapointForGoogleFit.class);
        list.add(DTOPersonalAnalyticsData.class);
        list.add(DTOVoltage.class);
        list.add(DTOTimeZone.class);
        return list;
    }
}
