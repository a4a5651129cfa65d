/*
 * Follows a doctor's path to a patient's page: user b makes two records, user a opens a chat with
 * b, and a view beside b's hx name in the chat opens the patient page. The page lists b's cases. A
 * remark written in AddMarkActivity comes back as a result, shows on the page and is saved against
 * b's hx account.
 */
package com.qualezo.activity;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import backend.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientDetailActivityTest {

    @Test
    public void aPatientsPageListsTheirCasesAndKeepsARemark() {
        Backend.server();
        String a = Users.register();
        String b = Users.register();
        login(b);
        record("湿疹", true);
        record("草稿", false);
        switchTo(a);
        // Once the chat is built, the view at index 2 of the parent holding b's hx name is the one
        // that starts the patient page.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", hx(b)).putExtra("chatType", 1)).setup().get();
        ((ViewGroup) text(chat.getWindow().getDecorView(), hx(b)).getParent()).getChildAt(2).performClick();
        Backend.settle();
        PatientDetailActivity page = Robolectric.buildActivity(PatientDetailActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        Backend.settle();
        assertEquals(user(b).name, ((TextView) page.findViewById(R.id.patient_name)).getText().toString());
        ListView cases = (ListView) page.findViewById(R.id.listview);
        assertEquals(2, cases.getAdapter().getCount());
        // The first record made, 湿疹, is listed at position 1.
        assertNotNull(text(row(cases, 1), "湿疹"));

        page.findViewById(R.id.edit_patientMark).performClick();
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        AddMarkActivity mark = Robolectric.buildActivity(AddMarkActivity.class, edit).setup().get();
        ((EditText) mark.findViewById(R.id.edit_remark)).setText("老病友");
        mark.findViewById(R.id.right_title).performClick();
        Backend.settle();
        // Feeds the remark screen's result code and intent back to the page, as returning from it
        // would.
        shadowOf(page).receiveResult(edit, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
        assertEquals("老病友", ((TextView) page.findViewById(R.id.patient_mark)).getText().toString());
        // The last mark in the store is the one just saved.
        Model.Mark saved = Backend.server().store().marks.get(Backend.server().store().marks.size() - 1);
        assertEquals(hx(b), saved.hxAccount);
        assertEquals("老病友", saved.markContent);
    }
}
