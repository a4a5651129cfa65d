/*
 * Checks the similar-cases screen: two users each record the same disease, and the second opens
 * the screen for its own record and sees only the other user. The chat button then starts a chat
 * keyed by that user's hx account.
 */
package com.qualezo.activity;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static com.qualezo.testing.Backend.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreSimilarActivityTest {

    @Test
    public void similarCasesListOtherPatientsAndOpenAChatWithOne() {
        Backend.server();
        String c = Users.register();
        String b = Users.register();
        // Both records use this name, which includes b's string.
        String disease = "胃炎" + b;
        login(c);
        record(disease, true);
        switchTo(b);
        long mine = record(disease, false);
        // casefile_id is passed as a string built from the record id.
        MoreSimilarActivity similar = Robolectric.buildActivity(MoreSimilarActivity.class, new Intent()
                .putExtra("casefile_id", mine + "").putExtra("casefile_state", 0).putExtra("casefileName", disease))
                .setup().get();
        settle();
        ListView list = (ListView) similar.findViewById(R.id.swipe_target);
        // b's own record is left out, leaving c's as the single row.
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertNotNull(text(row, user(c).name));
        row.findViewById(R.id.btn_chat).performClick();
        settle();
        Intent chat = shadowOf(similar).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hx(c), chat.getStringExtra("userId"));
        // The built ChatActivity shows the hx account as text somewhere in its window.
        assertEquals(hx(c), text(Robolectric.buildActivity(ChatActivity.class, chat).setup().get()
                .getWindow().getDecorView(), hx(c)).getText().toString());
    }
}
