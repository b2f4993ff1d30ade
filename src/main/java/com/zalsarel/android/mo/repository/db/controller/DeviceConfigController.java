/*
 * Saves DTODeviceConfig rows and looks one up by scale MAC, printing database errors and returning
 * null when nothing matches or the lookup fails.
 */
package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalsarel.android.mo.domain.dto.DTODeviceConfig;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;
import com.zalsarel.android.mo.util.CollectionUtil;

import java.sql.SQLException;
import java.util.List;

public class DeviceConfigController {
	private static Dao<DTODeviceConfig, String> getDao() throws SQLException, DBNotInitializeException{
		return DBController.getDB().getDao(DTODeviceConfig.class);
	}
	public static void newOrUpdate(DTODeviceConfig deviceConfig){
		try {
			getDao().createOrUpdate(deviceConfig);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	public static DTODeviceConfig queryDeviceConfigByMac(String scaleMac) {
		try {
			QueryBuilder<DTODeviceConfig, String> qb = getDao().queryBuilder();
			// The MAC is upper-cased before comparing, so only configs stored with an upper-case
			// scaleMacAddress match; a null scaleMac throws NullPointerException, which is not
			// caught. The first matching row is returned.
			qb.where().eq("scaleMacAddress",scaleMac.toUpperCase());
			List<DTODeviceConfig> query = qb.query();
			return CollectionUtil.isValidate(query)?query.get(0):null;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return null;
	}
}
