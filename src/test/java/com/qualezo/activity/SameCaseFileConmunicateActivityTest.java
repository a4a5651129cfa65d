package com.qualezo.activity;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static com.qualezo.testing.Backend.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SameCaseFileConmunicateActivityTest {

    @Test
    public void theCommunityListsSimilarPatientsAndJoinsTheGroupChat() throws IOException {
        Backend.server();
        String c = Users.register();
        String b = Users.register();
        // The disease name ends in b's phone number, so only these two users' records share it and
        // the count of one similar case cannot pick up records from other runs.
        String disease = "银屑病" + b;
        login(c);
        record(disease, true);
        // The screen below is built as b, so the one similar case it counts is c's record.
        switchTo(b);
        record(disease, false);
        SameCaseFileConmunicateActivity community = MyCases.rotate(Robolectric.buildActivity(SameCaseFileConmunicateActivity.class).setup());
        settle();
        View root = community.getWindow().getDecorView();
        assertNotNull(text(root, "(1份相似病例)"));
        // The expected text is c's name followed by two spaces, as the row renders it.
        assertNotNull(text(root, user(c).name + "  "));
        text(root, "加入群聊").performClick();
        settle();
        // The started intent carries the chat type and the group id; chatType 2 is the value
        // expected for a group chat here.
        Intent open = shadowOf(community).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("chatType", 0));
        String groupId = open.getStringExtra("userId");
        // Membership is checked on both sides, in the backend store by b's user id and in the chat
        // client by hx(b), so that a join that reaches only one side fails the test.
        assertTrue(Backend.server().store().group(groupId).members.contains(user(b).id));
        assertTrue(EMClient.getInstance().groupManager().getGroup(groupId).getMembers().contains(hx(b)));
    }
}
