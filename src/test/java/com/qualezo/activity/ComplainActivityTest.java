/*
 * Tests reporting another user. The complain screen is opened with the reported user's id as a
 * String and rotated. It is then submitted once with no reason and once with a reason and one
 * photo. The store's report count is read first, so the refused submit is shown to add nothing and
 * the accepted report is read at that index.
 */
package com.qualezo.activity;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qualezo.R;
import com.qualezo.constant.PrefKeys;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;
import com.qualezo.testing.Users;

import backend.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComplainActivityTest {

    @Test
    public void aReportNeedsAReasonAndGoesWithItsPhotos() throws Exception {
        Backend.server();
        String a = Users.register();
        String b = Users.register();
        login(a);
        String reported = String.valueOf(user(b).id);
        // The reported id goes as a String extra, and the test works on the activity
        // MyCases.rotate returns.
        ComplainActivity complain = MyCases.rotate(Robolectric.buildActivity(ComplainActivity.class,
                new Intent().putExtra(PrefKeys.userIdKey, reported)).setup());
        int reports = Backend.server().store().reports.size();
        complain.findViewById(R.id.btn_complain).performClick();
        Backend.settle();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertEquals(reports, Backend.server().store().reports.size());

        // A three-byte temp file is the photo. It reaches the screen as an activity result with
        // request code 233 and a MOSAIC_PHOTO path list.
        File photo = File.createTempFile("proof", ".png");
        Files.write(photo.toPath(), new byte[]{7, 7, 7});
        shadowOf(complain).callOnActivityResult(233, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("MOSAIC_PHOTO", new ArrayList<String>(Arrays.asList(photo.getPath()))));
        // Choosing the fake-case-file reason lets the submit through, and the stored report
        // carries type "12", the reported id and one image.
        complain.findViewById(R.id.fake_casefile).performClick();
        complain.findViewById(R.id.btn_complain).performClick();
        Backend.settle();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Model.Report report = Backend.server().store().reports.get(reports);
        assertEquals(reported, report.userId);
        assertEquals("12", report.type);
        assertEquals(1, report.images.size());
        // The temp file is only deleted when every assertion above passes.
        photo.delete();
    }
}
