package com.qualezo.storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers for the app's storage folder.
 */
public class FileUtils {

    /**
     * Deletes the file, or the directory with everything under it, the directory itself
     * included. A path that does not exist is left alone.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * A name from the current time down to the millisecond, for example "20240131_142501_123".
     * Callers add the extension.
     */
    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
