package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;

import java.sql.SQLException;

/**
 * The latest analysis of each family member, keyed by the member's entity id. Failures are
 * printed, not thrown.
 */
public class DTOPersonalAnalyticsDataController {
	private static Dao<DTOPersonalAnalyticsData, String> getDao() throws SQLException, DBNotInitializeException {
		return DBController.getDB().getDao(DTOPersonalAnalyticsData.class);
	}

	/**
	 * The stored analysis of entityId, or null when none is stored.
	 */
	public static DTOPersonalAnalyticsData queryByEntityId(String entityId) {
		try {
			return getDao().queryForId(entityId);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stores data as the analysis of entityId, replacing the one stored before.
	 */
	public static void save(DTOPersonalAnalyticsData data, String entityId) {
		try {
			data.setEntityId(entityId);
			getDao().createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}
}
