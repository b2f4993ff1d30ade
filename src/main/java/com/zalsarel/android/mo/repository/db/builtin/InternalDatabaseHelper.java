package com.zalsarel.android.mo.repository.db.builtin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Opens the built-in database copied out of the assets. Its tables come with the file, so
 * nothing is created or upgraded here.
 */
public class InternalDatabaseHelper extends OrmLiteSqliteOpenHelper {

	public InternalDatabaseHelper(Context context, String databasePath, CursorFactory factory, int databaseVersion) {
		super(context, databasePath, factory, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
