package com.zalsarel.android.mo.repository.db;

import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.file.FileUtil;

public class DBController {
	/**
	 * the current used version, but if the database schema changes,
	 * the version should be changed.
	 */
	private static final int DB_VERSION = 31;

    /**
     * One helper is shared by the whole process and stays bound to the user whose id first opened
     * it, until closeDB clears it.
     */
    private static DatabaseHelper mDatabase = null;

    /**
     * initial the database using for the given user.
     * you can always get the initialized database using getDB
     * @param userId the user's userId
     */
    private static synchronized void initialDB(String userId){
    	// Opens only once, so a later call with another user id still gets the first user's
    	// database; closeDB must run before switching users.
    	if (mDatabase == null) {
    		mDatabase = new DatabaseHelper(MoApplication.getApplication(),
    				FileUtil.getDBFilePath(userId), null, DB_VERSION);
    	}
    }

    /**
     * returns the database of the logged-in user, opening it on first use.
     * 
     * @return the opened database
     * @throws DBNotInitializeException if no user is logged in or the database could not be created
     */
    public static DatabaseHelper getDB() throws DBNotInitializeException {
    	String userId = (UserProfileService.isLoginAvailable()
    			? UserProfileService.getCurrentUserId() : null);
    	// A missing login and an empty id both fail here, before any database file is opened.
    	if (userId == null || userId.isEmpty()) {
    		throw new DBNotInitializeException("User not logined in yet,"
    				+ " you should not use database before login."
    				+ " please try to save it to disk or shared preference"
    				+ " instead.");
    	}
    	synchronized (DBController.class) {
    	initialDB(userId);
    	
		if (mDatabase == null) {
			throw new DBNotInitializeException("DB not created.");
		}
		return mDatabase;
    	}
    }

    /**
     * closeDB will release the memory of the database.
     */
    public static synchronized void closeDB() {
    	if (mDatabase != null) {
    		mDatabase.close();
    		// Cleared so the next getDB builds a new helper for whoever is logged in then.
    		mDatabase = null;
    	}
    }

    public static synchronized void recreateAllTables() {
    	mDatabase.clearAllData();
    }
}
