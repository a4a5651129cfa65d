package com.qualezo.mediaselect.ui;

/**
 * A photo, video or audio file found on the device by MediaLoader.
 */
public class MediaItem {

    private String path;
    /**
     * minutes:seconds such as "2:59"; null for photos.
     */
    private String duration;

    public MediaItem(String path, String duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}
