/*
 * Drives a case from the fake backend through the share screen into the editor and checks the
 * editor's three tabs. MyCases signs in and adds a record, and a comment is put straight into the
 * server store. The share screen's edit button then starts an intent, which is built into a new
 * editor controller. After a rotation the test checks that the pager text holds the record, its
 * treatment step and the comment, that the tab labels switch pages, and that destroying the editor
 * removes its stored working file.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.StringConstans;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CaseFileEditActivityTest {

    /** "edit" on the share screen loads my case and opens the editor on its three tabs. */
    @Test
    public void opensMyCaseOnItsThreeTabs() throws IOException {
        Backend.server();
        String phone = MyCases.signIn();
        Model.Record rec = MyCases.add(phone, "胃炎", true);
        rec.hospital = "市中心医院";
        rec.treatmentProcess_list.add("每天服药两次");
        Model.Comment comment = new Model.Comment();
        // The comment takes a fresh id from the store and the record's id, which is what ties it
        // to this case in the editor's comment tab.
        comment.id = Backend.server().store().newId();
        comment.recordId = rec.id;
        comment.content = "祝早日康复";
        Backend.server().store().comments.add(comment);

        // The case id travels as a String extra, so the long id is turned into text with + "".
        Intent intent = new Intent().putExtra(StringConstans.caseID, rec.id + "");
        ShareCaseFileActivity share = Robolectric.buildActivity(ShareCaseFileActivity.class, intent).setup().get();
        share.findViewById(R.id.edit_casefile).performClick();
        Backend.settle();
        // The editor is built from the intent the share screen actually started, so the extras it
        // reads are the ones the share screen chose.
        ActivityController<CaseFileEditActivity> controller = Robolectric.buildActivity(CaseFileEditActivity.class,
                shadowOf(share).getNextStartedActivity()).setup();
        // Every check below runs on the activity MyCases.rotate returns, not on the first one
        // built, and it settles again afterwards.
        CaseFileEditActivity editor = MyCases.rotate(controller);
        Backend.settle();
        ViewPager pager = (ViewPager) editor.findViewById(R.id.casefile_edit_viewpager);
        String shown = MyCases.texts(pager);
        assertTrue(shown, shown.contains("胃炎") && shown.contains("市中心医院"));
        assertTrue(shown, shown.contains("每天服药两次"));
        assertTrue(shown, shown.contains("祝早日康复"));
        // The labels select pages by index: the cure-description label moves the pager to 1 and
        // shows the middle indicator, and the comment label moves it to 2.
        editor.findViewById(R.id.text_curedescription).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.middle_indicator).getVisibility());
        editor.findViewById(R.id.text_curecomment).performClick();
        assertEquals(2, pager.getCurrentItem());

        // Closing the editor clears the working files.
        File stored = MyCases.storedFile();
        controller.pause().stop().destroy();
        assertFalse(stored.exists());
    }
}
