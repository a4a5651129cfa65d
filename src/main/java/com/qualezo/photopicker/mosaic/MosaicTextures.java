package com.qualezo.photopicker.mosaic;

import android.graphics.Bitmap;

/**
 * Pixelated copies of photos, the texture the mosaic brush paints with.
 */
public class MosaicTextures {

    /**
     * Cells per row or column along the longer side.
     */
    private static final int CELLS = 40;

    /**
     * A copy of source of the same size made of square one-colour cells.
     */
    public static Bitmap create(Bitmap source) {
        int cell = Math.max(1, Math.max(source.getWidth(), source.getHeight()) / CELLS);
        // Shrinking without filtering keeps one pixel per cell; growing back without filtering
        // spreads it over the cell.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / cell),
                Math.max(1, source.getHeight() / cell), false);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), false);
    }
}
