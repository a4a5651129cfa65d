package com.qualezo.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * 选择照片：opens PhotoPickerActivity for request code 233. The picked photos then go through
 * MosaicActivity, and the caller's onActivityResult gets their paths under "MOSAIC_PHOTO".
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;

    private int maxCount = 9;
    private int columnCount = 3;
    private boolean crop;

    /**
     * crop picks one photo and hands it back cropped, see PhotoPicker2.
     */
    PhotoPicker(boolean crop) {
        this.crop = crop;
    }

    public static PhotoPicker builder() {
        return new PhotoPicker(false);
    }

    public PhotoPicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /**
     * Same as setMaxCount.
     */
    public PhotoPicker setPhotoCount(int photoCount) {
        return setMaxCount(photoCount);
    }

    public PhotoPicker setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        return this;
    }

    /**
     * Same as setColumnCount.
     */
    public PhotoPicker setGridColumnCount(int columnCount) {
        return setColumnCount(columnCount);
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(PhotoPickerActivity.EXTRA_COLUMN_COUNT, columnCount);
        intent.putExtra(PhotoPickerActivity.EXTRA_CROP, crop);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
