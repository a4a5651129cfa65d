package com.qualezo.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import backend.Model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;
import com.qualezo.R;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.VoiceRecordActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.mediaselect.ui.MediaSelectActivity;
import com.qualezo.mediaselect.ui.adapter.MediaGridAdapter;
import com.qualezo.photopicker.MosaicActivity;
import com.qualezo.photopicker.PhotoPickerActivity;
import com.qualezo.photopicker.mosaic.MosaicConstants;
import com.qualezo.storage.StoragePaths;
import com.qualezo.util.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For the tests of my case files: cases of a signed-in user put in the server's store as the upload
 * screen leaves them and handed to the screens as their callers do, and the device's side of
 * picking photos and videos, recording voice and handing results back between screens.
 */
public final class MyCases {

    private MyCases() {
    }

    /**
     * A new account, signed in, that has been through the home screen (which stores the screen
     * size the case pages scale their images to); returns its phone.
     */
    public static String signIn() {
        String phone = Users.registerAndLogin();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Backend.settle();
        return phone;
    }

    /** A new case of the user with this phone; complete (a name and an image) or not. */
    public static Model.Record add(String phone, String name, boolean complete) {
        Model.Record rec = new Model.Record();
        synchronized (Backend.server().store()) {
            rec.id = Backend.server().store().newId();
            rec.userId = Backend.server().store().userByPhone(phone).id;
            rec.uploadTime = System.currentTimeMillis();
            rec.name = name;
            if (complete) {
                rec.recordDescp_list.add(Backend.server().baseUrl() + "/files/seed-rec-1-1.png");
                rec.recordDescp = "[" + rec.recordDescp_list.get(0) + "]";
            }
            Backend.server().store().records.put(rec.id, rec);
        }
        return rec;
    }

    /** The user's case the server stored last. */
    public static Model.Record newest(String phone) {
        Model.Record last = null;
        for (Model.Record rec : Backend.server().store().records.values()) {
            if (rec.userId == Backend.server().store().userByPhone(phone).id) {
                last = rec;
            }
        }
        return last;
    }

    /** The record as the signed-in app reads it from findRecordById. */
    public static CaseFile.DetailBean bean(Model.Record rec) {
        Request request = new Request.Builder()
                .url(Backend.server().baseUrl() + "/app/record/findRecordById.do")
                .header("token", UserPreferences.getInstance().getString("token"))
                .post(new FormBody.Builder().add("id", rec.id + "").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = new Gson().fromJson(response.body().string(), JsonObject.class);
            return new Gson().fromJson(reply.get("detail"), CaseFile.DetailBean.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants the permissions and lets the Dexter check the screen just started run to its end. */
    public static void grant(Activity screen, String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Intent dexter = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts {@code count} new photos in the device's media store, picks them all in the photo picker
     * the caller has just started, finishes the mosaic screen it leads to without painting, and
     * hands the mosaic screen's result to the caller. Returns that result.
     */
    public static Intent pickPhotos(Activity caller, int count) throws IOException {
        MosaicActivity mosaic = openMosaic(caller, count);
        mosaic.findViewById(R.id.mosaic_finish).performClick();
        return deliver(mosaic, caller, new Intent(caller, PhotoPickerActivity.class));
    }

    /**
     * Puts {@code count} new photos in the device's media store, picks them in the photo picker the
     * caller has just started, and returns the mosaic screen it leads to, its photos prepared.
     */
    public static MosaicActivity openMosaic(Activity caller, int count) throws IOException {
        Intent pickerIntent = shadowOf(caller).getNextStartedActivity();
        List<String> photos = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            photos.add(photo());
        }
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerIntent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.picker_grid);
        for (int wait = 0; grid.getAdapter().getCount() == 0; wait++) {
            assertTrue("the picker shows no photos", wait < 2000);
            pause();
        }
        for (String photo : photos) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (photo.equals(grid.getAdapter().getItem(i))) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        picker.findViewById(R.id.picker_done).performClick();
        File dir = new File(MosaicConstants.SAVE_DIR);
        int before = dir.list() == null ? 0 : dir.list().length;
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // The mosaic screen prepares a working copy of each photo, the first at once, the others
        // on threads of its own.
        for (int wait = 0; dir.list() == null || dir.list().length < before + count; wait++) {
            assertTrue("the mosaic screen did not prepare the photos", wait < 2000);
            pause();
        }
        return mosaic;
    }

    /**
     * Puts a new five-second video in the device's media store, picks it in the media picker the
     * caller has just started, accepts the rewritten file and hands the picker's result to the
     * caller. Returns that result.
     */
    public static Intent pickVideo(Activity caller) throws IOException {
        String path = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_" + System.nanoTime() + ".mp4", "video/mp4");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 5000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[4096]);
        Intent selectIntent = shadowOf(caller).getNextStartedActivity();
        MediaSelectActivity select = Robolectric.buildActivity(MediaSelectActivity.class, selectIntent).setup().get();
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.rv_photos);
        for (int wait = 0; !((MediaGridAdapter) grid.getAdapter()).getPaths().contains(path); wait++) {
            assertTrue("the media picker does not show the video", wait < 2000);
            pause();
        }
        // After the camera tile.
        int at = ((MediaGridAdapter) grid.getAdapter()).getPaths().indexOf(path) + 1;
        grid.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.media_grid_check).performClick();
        select.findViewById(R.id.ok_btn_layout).performClick();
        // The video is rewritten on a thread of its own, then a dialog asks to upload it.
        for (int wait = 0; ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.text_content) == null; wait++) {
            assertTrue("the video was not rewritten", wait < 2000);
            pause();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        return deliver(select, caller, selectIntent);
    }

    /**
     * Records a short voice note in the recorder the caller has just started (the test class runs
     * with {@link RecordingMediaRecorder}) and hands its result to the caller. Returns that result.
     */
    public static Intent recordVoice(Activity caller) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent recorderIntent = shadowOf(caller).getNextStartedActivity();
        VoiceRecordActivity recorder = Robolectric.buildActivity(VoiceRecordActivity.class, recorderIntent).setup().get();
        recorder.findViewById(R.id.btn_voice_record).performClick();
        TextView time = (TextView) recorder.findViewById(R.id.show_record_time);
        // The recorder's timer ticks on a thread of its own, the first time at once.
        for (int wait = 0; time.getText().toString().equals("00:00:00"); wait++) {
            assertTrue("the recording time does not run", wait < 2000);
            pause();
        }
        recorder.findViewById(R.id.btn_voice_record).performClick();
        recorder.findViewById(R.id.voice_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return deliver(recorder, caller, recorderIntent);
    }

    /**
     * Hands the result of a finished screen to the caller that started it with {@code started} (or
     * an intent for the same screen), through a parcel as the system does between screens; returns
     * the result as delivered.
     */
    public static Intent deliver(Activity finished, Activity caller, Intent started) {
        Intent result = shadowOf(finished).getResultIntent();
        if (result != null) {
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** A new JPEG in the device's media store, as a camera app saves it; returns its path. */
    public static String photo() throws IOException {
        String path = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_" + System.nanoTime() + ".jpg", "image/jpeg");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /** A new working file in the app's storage folder, where picked photos are saved. */
    public static File storedFile() throws IOException {
        File dir = new File(StoragePaths.storageDir);
        dir.mkdirs();
        File file = new File(dir, "working-" + System.nanoTime() + ".jpg");
        assertTrue(file.createNewFile());
        return file;
    }

    /** Recreates the screen as a rotation does, checking that its working files stay; returns the new screen. */
    public static <T extends Activity> T rotate(ActivityController<T> screen) throws IOException {
        File stored = storedFile();
        screen.recreate();
        assertTrue("a rotation deleted the working files", stored.exists());
        return screen.get();
    }

    /** A new entry in the device's media store, its file made but empty; returns its path. */
    private static String media(Uri collection, String name, String mimeType) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (mimeType.startsWith("video")) {
            values.put(MediaStore.MediaColumns.DURATION, 5000);
        }
        Uri uri = resolver.insert(collection, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        new File(path).createNewFile();
        return path;
    }

    /** Lets the app's own threads run for a moment, then runs what they posted to the main thread. */
    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All texts shown under a view, one a line, to look for what a screen shows. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The editor's intent, as CaseFileActivity builds it. */
    public static Intent editor(Model.Record rec) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("caseFile", bean(rec));
        return new Intent().putExtras(bundle);
    }
}
