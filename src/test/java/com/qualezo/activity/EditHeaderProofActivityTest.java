/*
 * A Robolectric test covers the header (diagnosis-proof) editor reached from the case-file
 * editor's list. Adding a return visit is refused while the record lacks a department. The test
 * then edits and saves the header through EditHeaderProofActivity: a name, a department from the
 * server's dialog, and a picked photo. Once the header is complete, it adds a return visit. open
 * builds the editor from the intent the page just started, and close backs out and delivers the
 * result, so open must follow the click that started it.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditHeaderProofActivityTest {

    /**
     * A return visit waits for a complete header; the header is edited (name, a department
     * from the server's list, a picked photo) and saved; then a return visit is added after it;
     * the editor shows both.
     */
    @Test
    public void editsTheHeaderAndAddsAReturnVisit() throws Exception {
        Backend.server();
        String phone = MyCases.signIn();
        Model.Record rec = MyCases.add(phone, "胃炎", true);
        // Every header field but the department is filled, so the header is incomplete only in its
        // department.
        rec.type = "西医";
        rec.cureStatus = "治疗中";
        rec.doctor = "王医生";
        rec.hospital = "市中心医院";
        rec.sex = "男";
        rec.age = 40;
        rec.treatmentTime = "2024-03-01";
        CaseFileEditActivity editor = Robolectric.buildActivity(CaseFileEditActivity.class, MyCases.editor(rec)).setup().get();
        ListView proof = (ListView) editor.findViewById(R.id.listview);
        ListAdapter rows = proof.getAdapter();
        // Clearing earlier starts makes the null check below concern only this click.
        shadowOf(editor).clearNextStartedActivities();
        // The last adapter row is the add-return-visit row. getView with a null convertView builds
        // a fresh row, and its click goes to the row's own listener.
        rows.getView(rows.getCount() - 1, null, proof).performClick();
        assertEquals("选择治疗科室才能添加复诊哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        proof.findViewById(R.id.edit_cureProof).performClick();
        EditHeaderProofActivity header = open(editor);
        ((EditText) header.findViewById(R.id.sick_title)).setText("慢性胃炎");
        header.findViewById(R.id.cure_department).performClick();
        // Settling waits for the department list from the server. The positive button takes the
        // dialog's current choice, which the save below expects to be 心血管内科.
        Backend.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        header.findViewById(R.id.picture_add).performClick();
        MyCases.grant(header, "android.permission.READ_EXTERNAL_STORAGE");
        MyCases.pickPhotos(header, 1);
        header.findViewById(R.id.right_title).performClick();
        Backend.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("慢性胃炎", rec.name);
        assertEquals("心血管内科", rec.department);
        // The list holds two entries after the save, and the second (index 1) is the uploaded
        // photo's http URL.
        assertEquals(2, rec.recordDescp_list.size());
        assertTrue(rec.recordDescp_list.get(1).startsWith("http"));
        close(header, editor);
        assertTrue(MyCases.texts(proof).contains("慢性胃炎"));

        // With the header complete, the same row now opens the editor, and its page title marks
        // the second visit.
        rows.getView(rows.getCount() - 1, null, proof).performClick();
        EditHeaderProofActivity visit = open(editor);
        assertEquals("二诊诊断凭据", ((TextView) visit.findViewById(R.id.page_title)).getText().toString());
        visit.findViewById(R.id.sick_status).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        visit.findViewById(R.id.right_title).performClick();
        Backend.settle();
        assertEquals(1, rec.returnVisit_list.size());
        // The new visit gets rank 2, the header being rank 1. The visit's cure status also becomes
        // the record's finalCureStatus.
        assertEquals(2, rec.returnVisit_list.get(0).rank);
        assertEquals("已治愈", rec.returnVisit_list.get(0).cureStatus);
        assertEquals("已治愈", rec.finalCureStatus);
        close(visit, editor);
        // Subtracting header and footer views from the adapter count leaves the data rows, and
        // exactly one is expected.
        assertEquals(1, proof.getAdapter().getCount() - proof.getHeaderViewsCount() - proof.getFooterViewsCount());
    }

    /** The header editor the page has just started. */
    private static EditHeaderProofActivity open(CaseFileEditActivity editor) {
        // getNextStartedActivity removes the intent it returns, so each open consumes the one
        // start just made.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(EditHeaderProofActivity.class, intent).setup().get();
    }

    /** Leaves the header editor by its back button and hands its result to the editor. */
    private static void close(EditHeaderProofActivity header, CaseFileEditActivity editor) {
        header.findViewById(R.id.finish_back).performClick();
        // The header's own intent is passed so deliver matches the result to the start that opened
        // it.
        MyCases.deliver(header, editor, header.getIntent());
    }
}
