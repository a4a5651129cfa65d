/*
 * Tests the message tab of the home screen. Two users are registered, the second signs in, and a
 * chat message from the first is sent. The test then checks the conversation list, the unread
 * badges and where each header entry of the tab leads. Backend.settle is called between steps
 * before the views are read.
 */
package com.qualezo.fragment;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Backend.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.qualezo.R;
import com.qualezo.activity.ChatActivity;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.MessageActivity;
import com.qualezo.activity.ReturnVisitActivity;
import com.qualezo.activity.TransferRecordActivity;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void aNewConversationShowsWithItsUnreadCount() {
        Backend.server();
        String a = Users.register();
        String b = Users.register();
        // Signing in as b makes b the reader, so a message addressed to hx(b) and marked from
        // hx(a) arrives as incoming.
        login(b);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.rb_fragment_message).performClick();
        settle();
        EMMessage message = EMMessage.createTxtSendMessage("医生您好", hx(b));
        // setFrom overrides the sender, so the message appears to come from a even though it goes
        // out through this client.
        message.setFrom(hx(a));
        EMClient.getInstance().chatManager().sendMessage(message);
        settle();
        ListView list = conversations(home);
        // Two rows are expected, with the new conversation at position 1. Position 0 is filled by
        // the adapter, not by anything this test sends.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 1);
        assertNotNull(text(row, hx(a)));
        assertNotNull(text(row, "医生您好"));
        assertNotNull(text(row, "1"));
        // The single unread message must also show the dot and a count of 1 on the home screen
        // itself.
        assertEquals(View.VISIBLE, home.newMessageDot.getVisibility());
        assertEquals("1", home.messageCountView.getText().toString());

        // Clicking row 1 must open ChatActivity with the sender's id under the userId extra.
        list.performItemClick(row, 1, 1);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hx(a), chat.getStringExtra("userId"));
        // getNextStartedActivity consumes the intent it returns, so each of the three assertions
        // sees only the screen started by the click just before it.
        home.findViewById(R.id.system_message).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.transfer_record).performClick();
        assertEquals(TransferRecordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.visit_record).performClick();
        assertEquals(ReturnVisitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
