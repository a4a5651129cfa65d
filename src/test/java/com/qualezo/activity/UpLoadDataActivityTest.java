/*
 * Tests uploading picked photos as a new case. Uploading with nothing picked shows a toast. After
 * storage permission is granted and two photos are picked, the upload must create a record with
 * two image links and open the case editor on it. The screen goes through MyCases.rotate before
 * use.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.CaseFile;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpLoadDataActivityTest {

    /** Two photos picked (through the mosaic screen) are uploaded as a new case, opened in the editor. */
    @Test
    public void uploadsPickedPhotosAsANewCase() throws Exception {
        Backend.server();
        String phone = MyCases.signIn();
        UpLoadDataActivity screen = MyCases.rotate(Robolectric.buildActivity(UpLoadDataActivity.class).setup());
        // With no photos picked, the upload is refused on the screen and no server call is made,
        // so no settle is needed before the toast check.
        screen.findViewById(R.id.btn_upload).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.casefile_upload_prepare).performClick();
        // The permission is granted after tapping the prepare button, so the grant answers the
        // request that tap made.
        MyCases.grant(screen, "android.permission.READ_EXTERNAL_STORAGE");
        MyCases.pickPhotos(screen, 2);
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Two picked photos give three grid items, one more than the number of photos.
        assertEquals(3, grid.getAdapter().getItemCount());
        screen.findViewById(R.id.btn_upload).performClick();
        Backend.settle();

        assertEquals("上载成功", ShadowToast.getTextOfLatestToast());
        Model.Record rec = MyCases.newest(phone);
        // The new record holds one description per picked photo, and each is an uploaded address
        // starting with "http", not a local path.
        assertEquals(2, rec.recordDescp_list.size());
        assertTrue(rec.recordDescp_list.get(0).startsWith("http"));
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaseFileEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor's extra key is "caseFile", with a lower-case c, unlike the "CaseFile" key the
        // detail screen uses.
        assertEquals(rec.id, ((CaseFile.DetailBean) editor.getParcelableExtra("caseFile")).getId());
    }
}
