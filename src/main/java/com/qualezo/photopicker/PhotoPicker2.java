package com.qualezo.photopicker;

/**
 * 选择头像：picks one photo and hands it back on request code 233 as the "data" extra, a Bitmap
 * cropped square from its middle.
 */
public class PhotoPicker2 {

    public static PhotoPicker builder() {
        return new PhotoPicker(true);
    }
}
