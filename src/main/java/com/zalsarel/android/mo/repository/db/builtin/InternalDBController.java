package com.zalsarel.android.mo.repository.db.builtin;

import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.repository.file.FileUtil;

import java.io.File;

public class InternalDBController {
	/**
	 * file name of the built-in database shipped in the assets.
	 */
    public static final String ASSERT_DB_FILE_NAME = "timezones_us_v3th_0511.db";

    private static InternalDatabaseHelper mDatabase = null;

    /**
     * initial the database stored at the given path.
     * you can always get the initialized database using getDB
     * @param destDBPath absolute path of the database file
     */
    private static synchronized void initialDB(String destDBPath){
    	// Opens once; later calls reuse the same helper until closeDB.
    	if (mDatabase == null) {
			mDatabase = new InternalDatabaseHelper(MoApplication
					.getApplication(), destDBPath, null, 1);
    	}
    }

    private static String ensureExternalDatabaseCopied() throws DBNotExsitException {
		String destDbPath = FileUtil.getBuildInDBPath();
		String absPath = destDbPath + File.separator + ASSERT_DB_FILE_NAME;
		// An existing file is reused as it is, even if it differs from the asset.
		if (!(new File(absPath).exists())) {
			AssertsUtil.copyAssertToExternal(MoApplication.getApplication(),
					ASSERT_DB_FILE_NAME, destDbPath);
		}
		// Rechecked after copying, so a failed copy surfaces as DBNotExsitException instead of
		// opening a missing file.
		if (!(new File(absPath).exists())) {
			throw new DBNotExsitException(
					"DB not exsit, please check if the copy succeed.");
		}
		return absPath;
    }

    /**
     * copies the built-in database out of the assets if needed and opens it.
     * 
     * @return the opened database
     * @throws DBOpenException if the database could not be created
     * @throws DBNotExsitException if the database file is missing after copying
     */
    public static InternalDatabaseHelper getDB() throws DBOpenException, DBNotExsitException {
		String absPath = ensureExternalDatabaseCopied();
    	initialDB(absPath);
    	
		if (mDatabase == null) {
			throw new DBOpenException("DB not created.");
		}
		return mDatabase;
    }

    /**
     * closeDB will release the memory of the database.
     */
    public static synchronized void closeDB() {
    	if (mDatabase != null) {
    		mDatabase.close();
    		mDatabase = null;
    	}
    }
}
