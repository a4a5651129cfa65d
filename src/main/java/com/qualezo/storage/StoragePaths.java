package com.qualezo.storage;

import android.os.Environment;

//外部主存储路径
public class StoragePaths {

    /**
     * Read once when the class initialises. The trailing slash lets callers append file names
     * directly.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory() + "/qualezo/";

    /** The same folder under the names some screens use. */
    public static final String STORAGE_DIR = storageDir;
    public static final String CACHE_DIR = storageDir;

}
