package com.qualezo.photopicker.mosaic;

import android.graphics.Bitmap;

/**
 * One photo on the mosaic screen: where it came from, its working copy and its mosaic result.
 */
public class MosaicPhoto {

    private String sourcePath;
    private String resultPath;
    private String basePath;
    private String displayPath;
    /**
     * True once the working copy has been written.
     */
    private boolean prepared = false;
    /**
     * The edited picture kept while another photo is shown; null when not edited or cleared.
     */
    private Bitmap mosaicBitmap;

    public MosaicPhoto(String sourcePath, String resultPath) {
        this.sourcePath = sourcePath;
        this.resultPath = resultPath;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public void setDisplayPath(String displayPath) {
        this.displayPath = displayPath;
    }

    public Bitmap getMosaicBitmap() {
        return mosaicBitmap;
    }

    public void setMosaicBitmap(Bitmap mosaicBitmap) {
        this.mosaicBitmap = mosaicBitmap;
    }
}
