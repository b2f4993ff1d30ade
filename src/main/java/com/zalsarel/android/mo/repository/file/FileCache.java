package com.zalsarel.android.mo.repository.file;

import java.io.File;
import java.io.Serializable;

/***
 * Offers an interface for saving serializable object.
 */
public class FileCache {
    
    /**
     * Save serializable object into disk cache.
     * 
     * @param obj
     * @param fineName
     */
    synchronized public static void saveSerialbe(Serializable obj, String fineName) {    
        // The file name is joined under the serializable folder, so a save and a read that use the
        // same name hit the same file. All methods are synchronized on the class, so a save and a
        // read through this class never interleave.
        String path = FileUtil.getSerializableImageFolder();
        path += File.separator + fineName;
        IOUtilities.writeSeriableIntoFile(obj, path);
    }

    /**
     * Read serializable object from disk cache
     * @param fineName
     * @return
     */
    synchronized public static Serializable readSerialbe(String fineName) {
        String path = FileUtil.getSerializableImageFolder();
        path += File.separator + fineName;
        return IOUtilities.readSerializableFromFile(path);
    }
    
    /**
     * Save serializable object into the specific user's folder.
     * @param obj
     * @param userId
     * @param fileName
     */
    synchronized public static void saveUserFolder(Serializable obj,String userId,String fileName) {    
        // Each user has a separate root folder, so the same file name under two user ids gives two
        // different files.
        String path = FileUtil.getUserRootFolder(userId);;
        path += File.separator + fileName;
        IOUtilities.writeSeriableIntoFile(obj, path);
    }

    /**
     * Read serializable object from the specific user's folder.
     * @param fineName
     * @return
     */
    synchronized public static Serializable readUserFolder(String userId, String fineName) {
        String path = FileUtil.getUserRootFolder(userId);;
        path += File.separator + fineName;
        return IOUtilities.readSerializableFromFile(path);
    }
    
    /**
     * Get the path of specific user's resource folder
     * @param userId
     * @return
     */
    synchronized public static String getSpecificUserFolder(String userId) {
        return FileUtil.getUserRootFolder(userId);
    }
}
