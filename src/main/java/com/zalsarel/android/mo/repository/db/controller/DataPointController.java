/*
 * Stores DataPoint rows with duplicate-skipping inserts and queries them by type, target entity
 * id, time and client_time_of_day to build per-day value maps, latest values and a weight lookup.
 * Each method gets the DAO from DBController.getDB(), prints SQLException and
 * DBNotInitializeException, and returns 0, 0.0, null, nothing or an empty collection depending on
 * the method.
 */
package com.zalsarel.android.mo.repository.db.controller;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;
import com.zalsarel.android.mo.util.CollectionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataPointController {

	private static Dao<DataPoint, String> getDao() throws SQLException, DBNotInitializeException {
		return DBController.getDB().getDao(DataPoint.class);
	}

	public static void insertUnDuplicatedDataPoint(DataPoint dataPoint) {
		try {
			// createIfNotExists inserts only when no row with the same id is stored.
			getDao().createIfNotExists(dataPoint);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	public static void insertUnDuplicatedDataPoints(List<DataPoint> data) {
		DataPoint dp;
		try {
			Iterator<DataPoint> iterator = data.iterator();
			// Inserts one by one without a transaction, so the first failure stops the loop and
			// leaves earlier rows in place.
			while (iterator.hasNext()) {
				dp = iterator.next();
				getDao().createIfNotExists(dp);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static long queryLatestTimelineWithType(DataPoint.DataPointType type) {
		try {
			QueryBuilder<DataPoint, String> queryBuilder = getDao().queryBuilder();
			// Selects only the time column of the newest row of this type; the text in column 0 is
			// parsed as a long.
			queryBuilder.selectColumns("time").where().eq("type", type);
			queryBuilder.limit(1l);
			queryBuilder.orderBy("time", false);
			@SuppressWarnings("deprecation")
			GenericRawResults<String[]> queryRaw = queryBuilder.queryRaw();
			if (queryRaw != null && queryRaw.getNumberColumns() > 0) {
				return Long.parseLong(queryRaw.getFirstResult()[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Map<Long, Double> queryWithTypeAtDays(List<Long> days, DataPoint.DataPointType type, Entity entity) {
		Map<Long, Double> map;
		try {
			QueryBuilder<DataPoint, String> qb = getDao().queryBuilder();

			// A BMI request reads WEIGHT rows and later takes getCalculatedBmi from them. Only
			// positive values on the requested days for this entity are kept, and grouping by
			// client_time_of_day leaves one row per day.
			qb.where().eq("type", type == DataPoint.DataPointType.BMI ? DataPoint.DataPointType.WEIGHT : type).and().gt("value", 0).and().in("client_time_of_day", days).and().eq("targetEntityId", entity.getId());

			qb.groupBy("client_time_of_day");
			List<DataPoint> results = qb.query();
			if (CollectionUtil.isValidate(results)) {
				map = new HashMap<Long, Double>();
				String calculatedBmi;
				DataPoint dp;
				for (int i = 0; i < results.size(); i++) {
					dp = results.get(i);
					// Example: days [100, 101] with type BMI give a map from each day that has a
					// weight row to its parsed BMI; a null string skips that day, and a
					// non-numeric one throws NumberFormatException, which is not caught here.
					if (type == DataPoint.DataPointType.BMI) {
						calculatedBmi = dp.getCalculatedBmi();
					} else {
						calculatedBmi = dp.getDisplayedValue();
					}

					if (calculatedBmi != null) {
						map.put(dp.getTimeOfDays(), Double.parseDouble(calculatedBmi));
					}
				}
				return map;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		map = new HashMap<Long, Double>();
		return map;
	}

	@Deprecated
	public static List<DataPoint> queryLastestDataPointsWithSpecificTypes(List<DataPoint.DataPointType> types, long maxTime, Entity entity) {
		try {
			List<DataPoint> latest = new ArrayList<DataPoint>();
			// Types with no row at or before maxTime are left out, so the list can be shorter than
			// types.
			for (DataPoint.DataPointType type : types) {
				QueryBuilder<DataPoint, String> qb = getDao().queryBuilder();
				qb.where().eq("type", type).and().le("time", maxTime).and().eq("targetEntityId", entity.getId());
				// The newest row of each type at or before maxTime. This method returns
				// null on failure, not an empty list.
				qb.orderBy("time", false);
				qb.limit(1L);
				DataPoint dp = qb.queryForFirst();
				if (dp != null) {
					latest.add(dp);
				}
			}
			return latest;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<DataPoint> queryFetalWeight(Entity entity) {
		try {
			QueryBuilder<DataPoint, String> qb = getDao().queryBuilder();
			// No type filter applies: every family-member row for this entity id is returned,
			// newest day first, one row per day.
			qb.where().eq("targetEntityType", Entity.EntityType.FAMILY_MEMBER).and().eq("targetEntityId", entity.getId());
			qb.orderBy("client_time_of_day", false);
			qb.groupBy("client_time_of_day");
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return new ArrayList<DataPoint>();
	}

	public static double queryWeight(Entity entity, long time) {
		try {
			QueryBuilder<DataPoint, String> qb = getDao().queryBuilder();
			qb.where().eq("targetEntityType", entity.getType()).and().eq("targetEntityId", entity.getId()).and().le("time", time)
					.and().eq("type", DataPoint.DataPointType.WEIGHT);
			qb.orderBy("client_time_of_day", false);
			qb.groupBy("client_time_of_day");
			List<DataPoint> mListDataPoint = qb.query();
			// Rows come newest day first; the first whose time is strictly before time wins, so a
			// row at exactly time passes the le filter but is skipped. Returns 0.0 when none
			// qualifies.
			for (DataPoint dataPoint : mListDataPoint) {
				if (dataPoint.getTime() < time) {
					return dataPoint.getValue();
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return 0.0;
	}
}
