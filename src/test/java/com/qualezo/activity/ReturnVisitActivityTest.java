/*
 * Checks that a re-exam started through the server shows up in the re-exam history screen. A
 * freshly registered user logs in, gets a balance of 100, creates one record and starts a re-exam
 * on it with doctor "3". The screen built after that must list exactly that one visit, showing the
 * doctor's name, the disease and the user's own name.
 */
package com.qualezo.activity;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static com.qualezo.testing.Users.setGold;
import static com.qualezo.testing.Backend.settle;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReturnVisitActivityTest {

    @Test
    public void reExamHistoryListsTheReExamsStarted() {
        Backend.server();
        String a = Users.register();
        login(a);
        setGold(a, 100);
        long id = record("高血压", false);
        // The record id is sent as text, and the endpoint is called before the screen is built, so
        // the history already holds this re-exam when the screen loads.
        call("/app/reExamination/startReExam.do", "recordId", id + "", "doctorId", "3");
        ReturnVisitActivity visits = Robolectric.buildActivity(ReturnVisitActivity.class).setup().get();
        settle();
        ListView list = (ListView) visits.findViewById(R.id.swipe_target);
        // Exactly one row is expected: the user is new, so the only re-exam is the one started
        // above.
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(text(row(list, 0), "刘明"));
        assertNotNull(text(row(list, 0), "高血压"));
        assertNotNull(text(row(list, 0), user(a).name));
    }
}
