package com.zalsarel.android.mo.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalsarel.android.mo.domain.dto.BaseObject;

import java.sql.SQLException;

/**
 * The database of one user, holding the tables of DatabaseConfig. A new version drops and
 * recreates every table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<? extends BaseObject> table : DatabaseConfig.getDatabaseTables()) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		dropAllTables(connectionSource);
		onCreate(database, connectionSource);
	}

	private void dropAllTables(ConnectionSource connectionSource) {
		try {
			for (Class<? extends BaseObject> table : DatabaseConfig.getDatabaseTables()) {
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes every row of the table; a failure is printed, not thrown.
	 */
	public void clearTable(Class<?> table) {
		try {
			TableUtils.clearTable(getConnectionSource(), table);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops and recreates every table, leaving them empty.
	 */
	public void clearAllData() {
		dropAllTables(getConnectionSource());
		onCreate(getWritableDatabase(), getConnectionSource());
	}
}
