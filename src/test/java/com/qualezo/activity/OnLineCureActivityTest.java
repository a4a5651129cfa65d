/*
 * Covers re-exam visits from the online-cure screen. Paying a doctor's re-exam price comes out of
 * the user's gold, and the chat reopens for free while a stored visit time is recent. Once that
 * time has expired and the balance is short, the user is sent to recharge, and picked photos are
 * uploaded when the user has no case file. Gold and re-exam counts are read from the server's
 * store, and visit times come from the app database.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.testing.AccountJobs;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Doctors;
import com.qualezo.testing.Users;
import com.qualezo.wxapi.WXPayEntryActivity;

import backend.Model;
import backend.Store;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnLineCureActivityTest {

    /** A paid re-exam on a case opens the chat; within 24 hours it opens again for free. */
    @Test
    public void aPaidReExamOpensTheChatAndItsWindow() {
        Backend.server();
        String phone = Users.registerAndLogin();
        // Starts the user with 50 gold; the re-exam below costs 20, leaving 30.
        Doctors.credit(phone, 50);
        long recordId = Doctors.record(phone, "高血压");
        Doctors.sign(phone, 1, 30);
        OnLineCureActivity screen = open();
        View doctor = doctorRow(screen);
        assertEquals("王建国", ((TextView) doctor.findViewById(R.id.doctor_row_name)).getText().toString());

        doctor.performClick();
        Backend.settle();
        Dialog pay = ShadowDialog.getLatestDialog();
        // The pay dialog shows the price and the current balance before anything is paid.
        assertEquals("20医票", ((TextView) pay.findViewById(R.id.return_price)).getText().toString());
        assertEquals("50医票", ((TextView) pay.findViewById(R.id.current_ticket)).getText().toString());
        pay.findViewById(R.id.btn_return_visit).performClick();
        Backend.settle();
        assertChatWith(screen, "doctor_1");
        // 50 − 20 leaves 30 gold, and exactly one re-exam is stored for the record.
        assertEquals(30, Users.user(phone).gold);
        assertEquals(1, reExams(recordId));
        // Paying also records a visit for doctor_1 and this record in the app database, which the
        // second tap relies on.
        assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).database.hasVisit("doctor_1", "" + recordId));

        Dialog before = ShadowDialog.getLatestDialog();
        doctor.performClick();
        Backend.settle();
        assertChatWith(screen, "doctor_1");
        // No new dialog is shown on the second tap: the recent visit opens the chat directly, with
        // no charge and no new re-exam.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(30, Users.user(phone).gold);
        assertEquals(1, reExams(recordId));
    }

    /** After 24 hours the re-exam is paid again; a short balance leads to the recharge screen. */
    @Test
    public void anExpiredWindowAsksToPayAgain() {
        Backend.server();
        String phone = Users.registerAndLogin();
        long recordId = Doctors.record(phone, "糖尿病");
        Doctors.sign(phone, 2, 30);
        // One day in milliseconds (24 × 3600 × 1000 = 86,400,000) plus one more second, so the
        // visit saved below is just past the 24-hour window; it is stored as a string of epoch
        // milliseconds.
        long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000 - 1000;
        ((MyApplication) RuntimeEnvironment.getApplication()).database.saveVisit("doctor_2", "" + recordId, "" + dayAgo);
        OnLineCureActivity screen = open();

        doctorRow(screen).performClick();
        Backend.settle();
        TextView confirm = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_return_visit);
        // This user has no credit, so the confirm button turns into the recharge prompt.
        assertEquals("医票不足，请充值", confirm.getText().toString());
        confirm.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
        // Going to recharge stores no re-exam.
        assertEquals(0, reExams(recordId));
    }

    /** With no case file yet, the uploaded photos open the new case in the editor and the upload dialog closes. */
    @Test
    public void uploadedPhotosOpenTheNewCaseAndCloseTheDialog() throws IOException {
        Backend.server();
        Users.registerAndLogin();
        // The controller is kept so the screen can be paused and resumed around the picker result.
        ActivityController<OnLineCureActivity> controller = Robolectric.buildActivity(OnLineCureActivity.class).setup();
        OnLineCureActivity screen = controller.get();
        Backend.settle();
        // getNextStartedActivity removes the intent it returns, so the empty loop drains the queue
        // and only later starts remain.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // drops the screens the sign-in started
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.jpg");
        // Three bytes are enough to give the picker result a real file path.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        AccountJobs.grantDexter(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.casefile_upload_prepare).performClick();
        // The permission check runs only when AccountJobs.runDexter is called, and after it the
        // picker has been started for a result.
        AccountJobs.runDexter();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        controller.pause();
        // The result arrives while the screen is paused, and the resume then lets the screen act
        // on it, as a real return from another activity would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("MOSAIC_PHOTO", new ArrayList<String>(Arrays.asList(photo.getPath()))));
        controller.resume();
        screen.findViewById(R.id.btn_upload).performClick();
        // The upload dialog is taken right after the click and before settling, so the assertion
        // below checks that same dialog is closed.
        Dialog upload = ShadowDialog.getLatestDialog();
        Backend.settle();
        assertFalse(upload.isShowing());
        assertEquals(CaseFileEditActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static OnLineCureActivity open() {
        OnLineCureActivity screen = Robolectric.buildActivity(OnLineCureActivity.class).setup().get();
        Backend.settle();
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // drops the screens the sign-in started
        }
        return screen;
    }

    /** The first doctor on the first case file the screen lists. */
    private static View doctorRow(OnLineCureActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        View row = list.getAdapter().getView(0, null, list);
        // The first child of the row's doctor layout is the first doctor signed to that case.
        return ((ViewGroup) row.findViewById(R.id.return_doctor_layout)).getChildAt(0);
    }

    private static void assertChatWith(OnLineCureActivity screen, String hxAccount) {
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hxAccount, chat.getStringExtra("userId"));
    }

    private static int reExams(long recordId) {
        Store store = Backend.server().store();
        // Counts under the store's lock, so the tally is consistent with server writes.
        synchronized (store) {
            int n = 0;
            for (Model.ReExam x : store.reExams) {
                n += x.recordId == recordId ? 1 : 0;
            }
            return n;
        }
    }
}
