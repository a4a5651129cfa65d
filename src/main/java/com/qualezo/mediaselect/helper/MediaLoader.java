package com.qualezo.mediaselect.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.qualezo.mediaselect.ui.MediaItem;
import com.qualezo.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's photos, videos or audio files from the media store, newest first. The query
 * runs on a worker thread and the callback comes later on the main thread, so a caller may create
 * what the callback fills after starting the load.
 */
public class MediaLoader {

    public static void loadPhotos(Context context, MediaLoadCallback callback) {
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, callback);
    }

    public static void loadVideos(Context context, MediaLoadCallback callback) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    public static void loadAudios(Context context, MediaLoadCallback callback) {
        load(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    private static void load(final Context context, final Uri uri, final boolean timed, final MediaLoadCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> items = new ArrayList<>();
                String[] projection = timed
                        ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DURATION}
                        : new String[]{MediaStore.MediaColumns.DATA};
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                        MediaStore.MediaColumns.DATE_ADDED + " DESC");
                // The resolver answers null when no media provider is there.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String duration = timed ? formatDuration(cursor.getLong(1)) : null;
                        items.add(new MediaItem(cursor.getString(0), duration));
                    }
                    cursor.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(items);
                    }
                });
            }
        }).start();
    }

    /**
     * Milliseconds as minutes:seconds, so 179500 gives "2:59".
     */
    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return seconds / 60 + ":" + DateUtil.padZero((int) (seconds % 60));
    }

    public interface MediaLoadCallback {
        void onLoaded(List<MediaItem> itemList);
    }
}
