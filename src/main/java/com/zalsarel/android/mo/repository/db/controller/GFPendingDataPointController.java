package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.zalsarel.android.mo.domain.dto.DTOPendingDatapointForGoogleFit;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;

import java.sql.SQLException;

/**
 * Measurements waiting to be written to Google Fit. Failures are printed, not thrown.
 */
public class GFPendingDataPointController {
	private static Dao<DTOPendingDatapointForGoogleFit, ?> getDao() throws SQLException, DBNotInitializeException {
		return DBController.getDB().getDao(DTOPendingDatapointForGoogleFit.class);
	}

	/**
	 * Any one stored entry with an entity ID, or null when there is none.
	 */
	public static DTOPendingDatapointForGoogleFit queryForFirst() {
		try {
			return getDao().queryBuilder().where().isNotNull("entityId").and().ne("entityId", "").queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void delete(DTOPendingDatapointForGoogleFit datapoint) {
		try {
			getDao().delete(datapoint);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}
}
