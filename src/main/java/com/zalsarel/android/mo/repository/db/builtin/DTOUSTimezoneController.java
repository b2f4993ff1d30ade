/*
 * Runs ORMLite queries against the USTimeZoneCities table in the built-in database that
 * InternalDBController copies from assets and opens. Each query fetches the DAO again, and any
 * SQL, open or missing-file error is printed and turned into an empty list or null instead of
 * being thrown.
 */
package com.zalsarel.android.mo.repository.db.builtin;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalsarel.android.mo.domain.dto.DTOBaseZone;
import com.zalsarel.android.mo.util.TextUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DTOUSTimezoneController {
    private static Dao<DTOUSTimeZone, String> getDao() throws SQLException,
    		DBOpenException, DBNotExsitException {
		return InternalDBController.getDB().getDao(
				DTOUSTimeZone.class);
    }

    static List<? extends DTOBaseZone> queryTimezones(String keyWord) {
		try {
			// When TextUtil.isValidate rejects the keyword, return at most 50 rows with no
			// ordering applied.
			if (!TextUtil.isValidate(keyWord)) {
				// query first 50
				return getDao().queryBuilder().limit(50l).query();
			} else {
				QueryBuilder<DTOUSTimeZone, String> qb = getDao().queryBuilder();
				// Keyword results are sorted by city ascending and capped at 500 rows.
				Where<DTOUSTimeZone, String> where = qb.orderBy("city", true)
						.limit(500l).where();
				// Splits on whitespace: the first word is taken as the city and the last as the
				// state, so "San Jose CA" gives city "San" and state "CA"; a single word leaves
				// stateName empty.
				String[] keywords = keyWord.trim().split("\\s+");
				String cityName = keywords[0];
				String stateName = "";
				if (keywords.length > 1) {
					stateName = keywords[keywords.length - 1];
				}

				// city like '%%'
				if (TextUtil.isValidate(stateName)) {
					where.or(
			    			where.like("city", "%" + keyWord.trim() + "%"),
			    			where.and(
			    					where.like("city", "%" + cityName + "%"),
			    					where.like("state", "%" + stateName + "%")),
			    			where.and(
			    					where.like("city", "%" + cityName + "%"),
			    					where.like("abb", "%" + stateName + "%")));
				} else {
					where.or(
			    			where.like("city", "%" + keyWord.trim() + "%"),
			    			where.like("state", "%" + keyWord.trim() + "%"),
			    			where.like("abb", "%" + keyWord.trim() + "%"));
				}
				// With a state word, a row matches if city contains the whole keyword, or city
				// contains the first word and state or abb contains the last; with one word, that
				// word is matched against city, state or abb.
				return qb.query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBOpenException e) {
			e.printStackTrace();
		} catch (DBNotExsitException e) {
			e.printStackTrace();
		}
    	// Reached only after one of the exceptions above was caught.
    	return new ArrayList<DTOUSTimeZone>();
    }

    static DTOUSTimeZone queryTimezoneByCity(String timezoneCity) {
    	try {
			if (TextUtil.isValidate(timezoneCity)) {
				// Exact city match; queryForFirst yields null when nothing matches, and an invalid
				// name returns null without a query.
				return getDao().queryBuilder().where().eq("city", timezoneCity)
						.queryForFirst();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBOpenException e) {
			e.printStackTrace();
		} catch (DBNotExsitException e) {
			e.printStackTrace();
		}
    	return null;
    }

    static DTOUSTimeZone queryTimezoneById(String timezoneId) {
    	DTOUSTimeZone timezone = null;
		try {
			QueryBuilder<DTOUSTimeZone, String> qb = getDao().queryBuilder();
			// Exact zone ID match; if several rows share the ID, sorting by city makes the
			// alphabetically first one the result.
			qb.orderBy("city", true).where().eq("timezone", timezoneId);
			timezone = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBOpenException e) {
			e.printStackTrace();
		} catch (DBNotExsitException e) {
			e.printStackTrace();
		}
    	return timezone;
    }
}
