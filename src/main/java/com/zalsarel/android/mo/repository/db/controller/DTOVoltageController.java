/*
 * Keeps DTOVoltage rows per device MAC and works out which devices still need a voltage read
 * today. updateFromDeviceList seeds placeholder rows with day 0, updateVoltage writes a row back
 * after a read, and the two query methods compare updateUanoDays with today's day count from
 * TimeUtil.toDays to split devices into unsynced and synced. Errors are printed and give an empty
 * list or no change.
 */
package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.module.device.scanner.voltage.DTOVoltage;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.TimeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DTOVoltageController {
	private static Dao<DTOVoltage, String> getDao() throws SQLException, DBNotInitializeException {
		return DBController.getDB().getDao(DTOVoltage.class);
	}

	public static void updateFromDeviceList(List<DTOUserDevice> newDevices) {
		try {
			List<DTOVoltage> allVoltages = getDao().queryForAll();
			for (DTOUserDevice device : newDevices) {
				if (!allVoltages.contains(device.getBtMac())) {
					// The placeholder has day 0 and a null deviceName, so it passes both the day
					// filter and the name filter of queryUnsyncedDevices until a row with today's
					// day count is written back.
					DTOVoltage voltage = new DTOVoltage();
					voltage.setDeviceName(null);
					voltage.setMacAddress(device.getBtMac());
					voltage.setUpdateUanoDays(0L);
					voltage.setVoltage(0.0F);
					// createIfNotExists leaves an existing row with the same id untouched.
					getDao().createIfNotExists(voltage);
				}
			}
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static List<String> queryUnsyncedDevices(List<String> devices) {
		List<String> resultSet = new ArrayList<String>();
		try {
			long filterDays = TimeUtil.toDays(System.currentTimeMillis());
			QueryBuilder<DTOVoltage, String> queryBuilder = getDao().queryBuilder();
			queryBuilder.selectColumns("macAddress");
			Where<DTOVoltage, String> where = queryBuilder.where();
			where.and(where.lt("updateUanoDays", filterDays), where.in("macAddress", devices), where.or(where.isNull("deviceName"), where.ne("deviceName", "MO")));
			GenericRawResults<String[]> raw = queryBuilder.queryRaw();
			@SuppressWarnings("deprecation")
			List<String[]> results = raw.getResults();
			if (CollectionUtil.isValidate(results)) {
				for (String[] ss : results) {
					// Only macAddress was selected, so column 0 holds the MAC.
					resultSet.add(ss[0]);
				}
				return resultSet;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return resultSet;
	}

	public static void updateVoltage(DTOVoltage vtg) {
		try {
			// update changes an existing row by its id and does not insert one.
			getDao().update(vtg);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	public static List<String> querySyncedDevices() {
		List<String> resultSet = new ArrayList<String>();
		try {
			long filterDays = TimeUtil.toDays(System.currentTimeMillis());
			QueryBuilder<DTOVoltage, String> queryBuilder = getDao().queryBuilder();
			queryBuilder.selectColumns("macAddress");
			Where<DTOVoltage, String> where = queryBuilder.where();
			where.eq("updateUanoDays", filterDays);
			GenericRawResults<String[]> raw = queryBuilder.queryRaw();
			@SuppressWarnings("deprecation")
			List<String[]> results = raw.getResults();
			if (CollectionUtil.isValidate(results)) {
				for (String[] ss : results) {
					resultSet.add(ss[0]);
				}
				return resultSet;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return resultSet;
	}
}
