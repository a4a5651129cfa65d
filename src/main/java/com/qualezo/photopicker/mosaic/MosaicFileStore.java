package com.qualezo.photopicker.mosaic;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File names and JPEG files of the mosaic screen.
 */
public class MosaicFileStore {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    /**
     * A name without extension, different on every call, also for the preload threads calling in
     * the same millisecond.
     */
    public static String newFileName() {
        return "mosaic_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet();
    }

    /**
     * Writes bitmap to path as a JPEG of the given quality (0 to 100); false when it could not.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
