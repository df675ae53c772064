package com.bribevel.doorbell.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileOperation {

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something could not be
     * deleted (or nothing was there).
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteDir(child)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
