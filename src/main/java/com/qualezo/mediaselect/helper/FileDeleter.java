package com.qualezo.mediaselect.helper;

import com.qualezo.storage.FileUtils;

import java.io.File;

/**
 * Deletes a picked media file; hands on to FileUtils.
 */
public class FileDeleter {

    public static void deleteFile(String path) {
        FileUtils.deleteFile(new File(path));
    }
}
