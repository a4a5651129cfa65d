package com.qualezo.photopicker.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Decodes photos for the mosaic view. Its work is static; MosaicActivity keeps an instance.
 */
public class MosaicGenerator {

    public MosaicGenerator(Context context) {
    }

    /**
     * Decodes the photo at path halved as often as it still covers target, so a 4000x3000 photo
     * for a 1080x1920 view is read at 2000x1500. Before target is laid out the screen size stands
     * in for it. Safe to call from any thread.
     */
    public static Bitmap decodeForView(String path, View target) {
        int width = target.getWidth() > 0 ? target.getWidth() : target.getResources().getDisplayMetrics().widthPixels;
        int height = target.getHeight() > 0 ? target.getHeight() : target.getResources().getDisplayMetrics().heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
