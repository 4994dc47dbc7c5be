package com.selnolin.hongchengjiaoyu.utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's local cache directory on the external storage.
 */
public class Util {

    public static String LOCATE_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/hongchengjiaoyu/cache";

    /**
     * Deletes the files in the local cache directory (the directory itself stays).
     */
    public static void clearLocateCacheFileDir() {
        deleteContents(new File(LOCATE_CACHE_DIR));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
