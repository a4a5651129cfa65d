package com.qualezo.mediaselect.ui;

import android.os.Parcel;

/**
 * A file checked in the media picker. It is the MediaItem2 the treatment description adds, so the
 * picker's result list can be read as MediaItem2 entries.
 */
public class SelectedMedia extends MediaItem2 {

    public SelectedMedia(String path, String duration, String type) {
        super(path, duration, type);
    }

    protected SelectedMedia(Parcel in) {
        super(in);
    }

    /**
     * Its own creator, so a parcelled list comes back as SelectedMedia and not as the base type.
     */
    public static final Creator<SelectedMedia> CREATOR = new Creator<SelectedMedia>() {
        @Override
        public SelectedMedia createFromParcel(Parcel in) {
            return new SelectedMedia(in);
        }

        @Override
        public SelectedMedia[] newArray(int size) {
            return new SelectedMedia[size];
        }
    };
}
