/*
 * Tests the screen that shares a user's case to the public library. The first test shares an
 * incomplete draft, which must be refused with a toast and left unverified, and then a complete
 * case, which must become verified and show one finish dialog that closes the screen. The second
 * test opens the sample case from the same screen and checks that its record, treatment and
 * comment pages show the stored text. The open helper builds the screen for a given record id.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.StringConstans;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareCaseFileActivityTest {

    /** An incomplete case is refused; a complete one is published to the library. */
    @Test
    public void publishesOnlyACompleteCase() {
        Backend.server();
        String phone = MyCases.signIn();
        // An empty disease name with the flag false gives a draft that the screen must refuse to
        // share.
        Model.Record draft = MyCases.add(phone, "", false);
        ShareCaseFileActivity screen = open(draft);
        screen.findViewById(R.id.share_casefile).performClick();
        Backend.settle();
        assertEquals("完善您的病例后才能分享", ShadowToast.getTextOfLatestToast());
        // The record object is read straight after the refused share, and its verified flag must
        // still be false.
        assertFalse(draft.verified);

        Model.Record done = MyCases.add(phone, "胃炎", true);
        screen = open(done);
        screen.findViewById(R.id.share_casefile).performClick();
        Backend.settle();
        assertTrue(done.verified);
        // Exactly one dialog may be showing, so a second success dialog, or one left over from the
        // refused share, fails the test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        ShadowDialog.getLatestDialog().findViewById(R.id.finish_dialog).performClick();
        assertTrue(screen.isFinishing());
    }

    /** "look at the example" opens the sample case with its record, treatment and comments. */
    @Test
    public void opensTheSampleCase() {
        Backend.server();
        // A treatment section without media files still shows.
        Backend.server().store().record(1).processDescp_list.get(0).multFile_list = null;
        MyCases.signIn();
        // The shared case belongs to a different, newly registered user, so the sample shown below
        // does not depend on whose case the screen was opened for.
        ShareCaseFileActivity screen = open(MyCases.add(Users.register(), "胃炎", true));
        screen.findViewById(R.id.look_casefile).performClick();
        Intent look = shadowOf(screen).getNextStartedActivity();
        ShowExampleActivity example = Robolectric.buildActivity(ShowExampleActivity.class, look).setup().get();
        Backend.settle();
        assertEquals("糖尿病", ((TextView) example.findViewById(R.id.page_title)).getText().toString());
        String shown = MyCases.texts(example.findViewById(R.id.casefile_edit_viewpager));
        assertTrue(shown, shown.contains("市第一人民医院"));
        assertTrue(shown, shown.contains("二甲双胍"));
        assertTrue(shown, shown.contains("坚持饮食记录一个月"));
        example.findViewById(R.id.text_curecomment).performClick();
        // Tapping the comments label must move the pager to page index 2, after the record and
        // treatment pages.
        assertEquals(2, ((ViewPager) example.findViewById(R.id.casefile_edit_viewpager)).getCurrentItem());
    }

    private static ShareCaseFileActivity open(Model.Record rec) {
        // The case id goes in as text under the caseID key, not as a number.
        Intent intent = new Intent().putExtra(StringConstans.caseID, rec.id + "");
        return Robolectric.buildActivity(ShareCaseFileActivity.class, intent).setup().get();
    }
}
