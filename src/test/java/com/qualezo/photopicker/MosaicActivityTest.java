/*
 * Drives the photo mosaic flow from start to finish. A proof editor asks for pictures, and MyCases
 * opens the mosaic screen with two photos. One stroke is painted on each photo, and the finished
 * result goes back through a photo picker intent to the editor. The test then checks that the
 * returned paths are non-empty mosaic files and that the editor's image items hold the same paths
 * in the same order.
 */
package com.qualezo.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualezo.R;
import com.qualezo.activity.EditHeaderProofActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.editor.HeaderCureProofEditor;
import com.qualezo.editor.RichItem;
import com.qualezo.testing.MyCases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MosaicActivityTest {

    /**
     * Two picked photos are painted over in the mosaic screen, one after the other; their mosaic
     * copies come back to the diagnosis editor that asked for them, in the order picked.
     */
    @Test
    public void paintedMosaicsComeBackToTheirCaller() throws Exception {
        Bundle extras = new Bundle();
        // The editor reads two extras from its starting intent: a ReturnVisitListBean built from
        // (2, 1) and the position -1.
        extras.putParcelable(StringConstans.CureProof, new CaseFile.DetailBean.ReturnVisitListBean(2, 1));
        extras.putInt(StringConstans.CureProof_Position, -1);
        EditHeaderProofActivity caller = Robolectric.buildActivity(EditHeaderProofActivity.class,
                new Intent().putExtras(extras)).setup().get();
        caller.findViewById(R.id.picture_add).performClick();
        // Read-storage permission is granted after the add tap and before the mosaic screen opens
        // with two photos.
        MyCases.grant(caller, "android.permission.READ_EXTERNAL_STORAGE");
        MosaicActivity mosaic = MyCases.openMosaic(caller, 2);
        ViewGroup thumbnails = (ViewGroup) mosaic.findViewById(R.id.ll_imagview);
        // One thumbnail per picked photo is expected.
        assertEquals(2, thumbnails.getChildCount());
        paint(mosaic.findViewById(R.id.mosaic_view));
        // The second thumbnail is selected before the second stroke, so each photo gets its own
        // stroke.
        thumbnails.getChildAt(1).performClick();
        paint(mosaic.findViewById(R.id.mosaic_view));
        mosaic.findViewById(R.id.mosaic_finish).performClick();
        // MyCases.deliver carries the mosaic result back to the caller by way of a
        // PhotoPickerActivity intent. It returns the intent that held the photo paths.
        Intent result = MyCases.deliver(mosaic, caller, new Intent(caller, PhotoPickerActivity.class));

        ArrayList<String> painted = result.getStringArrayListExtra("MOSAIC_PHOTO");
        assertEquals(2, painted.size());
        for (String path : painted) {
            // The path is the failure message, so a missing or empty file is named in the report.
            assertTrue(path, path.endsWith("_mosaic.jpg") && new File(path).length() > 0);
        }
        List<String> shown = new ArrayList<String>();
        for (RichItem item : ((HeaderCureProofEditor) caller.findViewById(R.id.super_editor)).getContentItems()) {
            // Items without an image URL are skipped, so only pictures are compared.
            if (item.getImageUrl() != null) {
                shown.add(item.getImageUrl());
            }
        }
        // List equality checks both the paths and their order, so the editor must add the pictures
        // in the order they were picked.
        assertEquals(painted, shown);
    }

    /** A short stroke of the finger across the middle of the view. */
    private static void paint(View view) {
        // All three events share one down time, and the move and up events come 10 and 20 ms
        // later. The stroke runs from the centre 20 px right and 10 px down: on a 400x600 view,
        // from (200,300) to (220,310).
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + 20, y + 10, 0));
        // Idling the main looper runs whatever the touches posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
