package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.zalsarel.android.mo.domain.dto.DTOPendingDatapoint;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;

import java.sql.SQLException;

/**
 * Measurements waiting to be confirmed on the server. Failures are printed, not thrown.
 */
public class DTOPendingDataPointController {
	private static Dao<DTOPendingDatapoint, ?> getDao() throws SQLException, DBNotInitializeException {
		return DBController.getDB().getDao(DTOPendingDatapoint.class);
	}

	/**
	 * Any one stored entry with a device ID, or null when there is none.
	 */
	public static DTOPendingDatapoint queryForFirst() {
		try {
			return getDao().queryBuilder().where().isNotNull("deviceId").and().ne("deviceId", "").queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void delete(DTOPendingDatapoint datapoint) {
		try {
			getDao().delete(datapoint);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}
}
