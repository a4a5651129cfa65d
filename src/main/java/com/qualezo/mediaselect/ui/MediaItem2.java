package com.qualezo.mediaselect.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video or audio entry of a treatment description. The server names the same fields fileUrl,
 * multfileTime, type and imagUrl.
 */
public class MediaItem2 implements Parcelable {

    /**
     * A local file path, or an "http" address once uploaded.
     */
    private String path;
    /**
     * minutes:seconds such as "2:59".
     */
    private String duration;
    /**
     * "video" or "audio".
     */
    private String type;
    /**
     * Preview picture address of an uploaded video; null for local files.
     */
    private String thumbnail;

    public MediaItem2(String path, String duration, String type, String thumbnail) {
        this.path = path;
        this.duration = duration;
        this.type = type;
        this.thumbnail = thumbnail;
    }

    public MediaItem2(String path, String duration, String type) {
        this(path, duration, type, null);
    }

    protected MediaItem2(Parcel in) {
        path = in.readString();
        duration = in.readString();
        type = in.readString();
        thumbnail = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public String getType() {
        return type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeString(type);
        dest.writeString(thumbnail);
    }

    public static final Creator<MediaItem2> CREATOR = new Creator<MediaItem2>() {
        @Override
        public MediaItem2 createFromParcel(Parcel in) {
            return new MediaItem2(in);
        }

        @Override
        public MediaItem2[] newArray(int size) {
            return new MediaItem2[size];
        }
    };
}
