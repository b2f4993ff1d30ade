/*
 * Manages stored DTOUserDevice rows by btMac: it saves single devices, replaces the whole list
 * while keeping local power and state fields, deletes by MAC and lists MACs by filter. The MAC
 * lists come from raw queries that select only btMac, so column 0 of each result row is the MAC.
 * Errors are printed; the list queries then return an empty list, while queryAllDevices,
 * queryDeviceByMac and queryDeviceIdByMac return null.
 */
package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.TimeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceController {
	private static Dao<DTOUserDevice, String> getDao() throws SQLException, DBNotInitializeException {
		return DBController.getDB().getDao(DTOUserDevice.class);
	}

	public static void newOrUpdate(DTOUserDevice device) {
		try {
			getDao().createOrUpdate(device);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	public static void updateAll(List<DTOUserDevice> dvs) {
		try {
			// Old rows are read into a map by btMac before clearTable runs, since clearing first
			// would lose the fields copied below; with duplicate MACs the last row read wins.
			List<DTOUserDevice> all = getDao().queryForAll();
			HashMap<String, DTOUserDevice> hashMap = new HashMap<>();
			for (DTOUserDevice dtoUserDevice : all) {
				hashMap.put(dtoUserDevice.getBtMac(), dtoUserDevice);
			}
			DBController.getDB().clearTable(DTOUserDevice.class);
			// Each incoming device takes instantPower, powerUpdateTime, hasRead and active from
			// the old row with the same MAC, and a new MAC keeps its own values. There is no
			// transaction, so a failure after clearTable leaves only the devices written so far.
			for (DTOUserDevice fm : dvs) {
				DTOUserDevice oldDevice = hashMap.get(fm.getBtMac());
				if (oldDevice != null) {
					fm.setInstantPower(oldDevice.getInstantPower());
					fm.setPowerUpdateTime(oldDevice.getPowerUpdateTime());
					fm.setHasRead(oldDevice.hasRead());
					fm.setActive(oldDevice.isActive());
				}
				getDao().createOrUpdate(fm);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	public static List<String> queryAllMacAddresses() {
		List<String> resultSet = new ArrayList<>();
		try {
			QueryBuilder<DTOUserDevice, String> queryBuilder = getDao().queryBuilder();
			queryBuilder.selectColumns("btMac");
			GenericRawResults<String[]> raw = queryBuilder.queryRaw();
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

	/**
	 * 根据mac查询设备id
	 */
	public static String queryDeviceIdByMac(String mac) {
		String s = null;
		QueryBuilder<DTOUserDevice, String> queryBuilder;
		try {
			queryBuilder = getDao().queryBuilder();
			// Only deviceId is selected, so the returned row carries that field alone; null means
			// no match or an error.
			queryBuilder.selectColumns("deviceId");
			queryBuilder.where().eq("btMac", mac);
			DTOUserDevice mFirstRow = queryBuilder.queryForFirst();
			if (mFirstRow != null) {
				s = mFirstRow.getDeviceId();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static List<DTOUserDevice> queryAllDevices(){
		try {
			return getDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		// Returns null on failure, not an empty list as the MAC queries do.
		return null;
	}
	public static DTOUserDevice queryDeviceByMac(String btMac){
		try {
			QueryBuilder<DTOUserDevice, String> queryBuilder = getDao().queryBuilder();
			queryBuilder.where().eq("btMac",btMac);
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询所有电量待更新的设备
	 * 
	 * @return 电量待更新的设备
	 */
	public static List<String> queryAllNoneUpdatedPowerDevices() {
		List<String> resultSet = new ArrayList<>();
		long daysOfTody = TimeUtil.toDays(System.currentTimeMillis());
		try {
			QueryBuilder<DTOUserDevice, String> queryBuilder = getDao().queryBuilder();
			queryBuilder.selectColumns("btMac");
			// A device is listed when its power day differs from today's day count or either power
			// column is NULL; the isNull checks are needed because NULL fails the ne test.
			// Example: with today at 20000, a row with _powerUpdateTime 19999 is listed, one with
			// 20000 and a power value is not.
			queryBuilder.where().ne("_powerUpdateTime", daysOfTody).or().isNull("_powerUpdateTime").or().isNull("_instantPower");
			GenericRawResults<String[]> raw = queryBuilder.queryRaw();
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

	/**
	 * 根据mac删除设备
	 */
	public static void deleteDeviceByMac(String btMac) {
		try {

			DeleteBuilder<DTOUserDevice, String> deleteBuilder = getDao().deleteBuilder();
			deleteBuilder.where().eq("btMac", btMac);
			// Removes every row whose btMac equals the argument, not only the first.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询M1设备
	 */
	public static List<String> queryM1Devices() {
		List<String> resultSet = new ArrayList<>();
		try {
			QueryBuilder<DTOUserDevice, String> queryBuilder = getDao().queryBuilder();
			queryBuilder.selectColumns("btMac");
			queryBuilder.where().eq("name", "M1");
			GenericRawResults<String[]> raw = queryBuilder.queryRaw();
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

	public static List<String> queryInactiveDevices() {
		List<String> resultSet = new ArrayList<>();
		try {
			QueryBuilder<DTOUserDevice, String> queryBuilder = getDao().queryBuilder();
			queryBuilder.selectColumns("btMac");
			// Lists rows with isActive false; updateAll carries this flag over from the old row
			// when a device is saved again.
			queryBuilder.where().eq("isActive", false);
			GenericRawResults<String[]> raw = queryBuilder.queryRaw();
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
