package com.qualezo.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 照片预览：opens PhotoPreviewActivity for request code 666. When it closes, the caller's
 * onActivityResult gets the photos still there under "SELECTED_PHOTOS".
 */
public class PhotoPreviewBuilder {

    public static final int REQUEST_CODE = 666;

    private ArrayList<String> photos;
    private boolean showDeleteButton;
    private int currentItem;

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    /**
     * Local paths or http addresses.
     */
    public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
        this.photos = photos;
        return this;
    }

    public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
        return this;
    }

    /**
     * Index of the photo shown first.
     */
    public PhotoPreviewBuilder setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, photos);
        intent.putExtra(PhotoPreviewActivity.EXTRA_SHOW_DELETE, showDeleteButton);
        intent.putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, currentItem);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
