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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import backend.Model;

import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;
import com.qualezo.R;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.VoiceRecordActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.photopicker.MosaicActivity;
import com.qualezo.photopicker.PhotoPickerActivity;
import com.qualezo.photopicker.mosaic.MosaicConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Case files of a signed-in user for the issue-10 tests: put in the server's store as the upload
 * screen would leave them, and handed to the screens as their callers do.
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

    /** The record as the app parses it from findRecordById. */
    public static CaseFile.DetailBean bean(Model.Record rec) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(rec), CaseFile.DetailBean.class);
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
        Intent pickerIntent = shadowOf(caller).getNextStartedActivity();
        for (int i = 0; i < count; i++) {
            photo();
        }
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerIntent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.picker_grid);
        for (int wait = 0; grid.getAdapter().getCount() < count; wait++) {
            assertTrue("the picker shows no photos", wait < 2000);
            pause();
        }
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.picker_done).performClick();
        Intent mosaicIntent = shadowOf(picker).getNextStartedActivity();
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, mosaicIntent).setup().get();
        // The mosaic screen prepares the other photos on threads of its own.
        File dir = new File(MosaicConstants.SAVE_DIR);
        for (int wait = 0; dir.list() == null || dir.list().length < count; wait++) {
            assertTrue("the mosaic screen did not prepare the photos", wait < 2000);
            pause();
        }
        mosaic.findViewById(R.id.mosaic_finish).performClick();
        Intent result = shadowOf(mosaic).getResultIntent();
        shadowOf(caller).receiveResult(pickerIntent, shadowOf(mosaic).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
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
        Intent result = shadowOf(recorder).getResultIntent();
        shadowOf(caller).receiveResult(recorderIntent, shadowOf(recorder).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** A new JPEG in the device's media store, as a camera app saves it; returns its path. */
    public static String photo() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.nanoTime() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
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
