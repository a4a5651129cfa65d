package com.qualezo.photopicker.mosaic;

import com.qualezo.storage.StoragePaths;

/**
 * Folders of the files made on the way to an upload. Both are the app's storage folder, which the
 * screens delete after uploading.
 */
public class MosaicConstants {

    /**
     * Working copies of the picked photos and their mosaic versions.
     */
    public static final String SAVE_DIR = StoragePaths.storageDir;

    /**
     * Videos rewritten by the media picker.
     */
    public static final String VIDEO_OUTPUT_DIR = StoragePaths.storageDir;
}
