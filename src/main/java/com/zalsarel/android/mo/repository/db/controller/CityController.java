/*
 * Wraps the ORMLite DAO for DTOCityItem rows in static helpers that count, save and search cities.
 * Each method gets the DAO from DBController.getDB() through getDao, prints SQLException and
 * DBNotInitializeException, and falls back to false or an empty list.
 */
package com.zalsarel.android.mo.repository.db.controller;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.DBNotInitializeException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CityController {
	private static Dao<DTOCityItem, String> getDao() throws SQLException, DBNotInitializeException{
		return DBController.getDB().getDao(DTOCityItem.class);
	}
	@SuppressWarnings("deprecation")
	public static boolean isExistingRecords(){
		try {
			return getDao().countOf()>0;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	@SuppressWarnings("deprecation")
	public static boolean newOrUpdateCites(DTOCityItem[] items){
		SQLiteDatabase db = null; 
		try {
			// Every createOrUpdate runs inside one transaction; if any write throws,
			// setTransactionSuccessful is skipped and the finally block ends the transaction
			// without marking it successful.
			db = DBController.getDB().getWritableDatabase();
			db.beginTransaction();
			for (DTOCityItem item : items) {
				getDao().createOrUpdate(item);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.endTransaction();
			}
		}
		return false;
	}
	public static List<DTOCityItem> queryAllCities(){
		try {
			return getDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return new ArrayList<DTOCityItem>();
	}
	public static List<DTOCityItem> queryCityWithKeyWord(String keyWord){
		try {
			QueryBuilder<DTOCityItem, String> qb = getDao().queryBuilder();
			// Both LIKE patterns are bound through SelectArg with % on each side, so a row matches
			// when either fullName or namePy contains the keyword; a null keyword becomes the text
			// %null%.
			qb.where().like("fullName", new SelectArg("%"+keyWord+"%")).or().like("namePy", new SelectArg("%"+keyWord+"%"));
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return new ArrayList<DTOCityItem>();
	}
}
