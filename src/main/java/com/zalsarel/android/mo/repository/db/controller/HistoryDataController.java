package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.zalsarel.android.mo.domain.dto.HistoryDataEntiy;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;

import java.sql.SQLException;

/**
 * Measurements read from the scale's history, keyed by their UTC time, until they are uploaded.
 * Failures are printed, not thrown.
 */
public class HistoryDataController {
	private static Dao<HistoryDataEntiy, Long> getDao() throws SQLException, DBNotInitializeException {
		return DBController.getDB().getDao(HistoryDataEntiy.class);
	}

	public static void newOrUpdate(HistoryDataEntiy data) {
		try {
			getDao().createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the measurement taken at utcTime as uploaded.
	 */
	public static void updateAsSynchonised(long utcTime) {
		try {
			HistoryDataEntiy data = getDao().queryForId(utcTime);
			if (data != null) {
				data.setSyncedWithCloud(true);
				getDao().update(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The oldest measurement not yet uploaded, or null when all are.
	 */
	public static HistoryDataEntiy queryNextUnSyncedHistoryData() {
		try {
			return getDao().queryBuilder().orderBy("utcTime", true).where()
					.eq(HistoryDataEntiy.COLUMN_IS_SYNCED_WITH_CLOUD, false).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return null;
	}
}
