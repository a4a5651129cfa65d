/*
 * Checks the list of doctors the user has signed with, and that a tap opens a chat with that
 * doctor. Two signs are set up, and only one is listed, with its days left.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Doctors;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignDoctorActivityTest {

    /** The doctors under a running contract, with the days left; a tap opens the chat. */
    @Test
    public void listsMySignedDoctorsAndOpensTheChat() {
        Backend.server();
        String phone = Users.registerAndLogin();
        // Doctor 6 is given -1 and doctor 5 is given 30; the check below expects only doctor 5's
        // row, with 30 days left.
        Doctors.sign(phone, 6, -1);
        Doctors.sign(phone, 5, 30);
        SignDoctorActivity screen = Robolectric.buildActivity(SignDoctorActivity.class).setup().get();
        Backend.settle();

        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        // The single row holds the doctor's name, the remaining label and the day count.
        assertEquals(Collections.singletonList("孙丽|剩余|30天|"), Doctors.rows(list.getAdapter(), list));
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed to the doctor's chat id, formed as "doctor_" plus the doctor's id,
        // here 5.
        assertEquals("doctor_5", chat.getStringExtra("userId"));
    }
}
