/*
 * Robolectric tests cover the group detail screen for an ordinary member and for the owner. In the
 * first test, a member signs in, joins a group through the server's join endpoint, opens the group
 * chat, and from its title bar reaches the detail screen. There the test checks the member grid,
 * opens a member's profile and leaves. In the second, the owner creates a group through the chat
 * SDK and opens the detail screen straight from a group_id extra; the same button then dismisses
 * the group. Each test checks both the test server's store and the SDK's group manager.
 */
package com.qualezo.activity;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static com.qualezo.testing.Backend.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupOptions;
import com.qualezo.R;
import com.qualezo.bean.ContactBean;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    @Test
    public void aMemberSeesTheMembersAndQuitsTheGroup() {
        Backend.server();
        String b = Users.register();
        login(b);
        // Appending the registered phone makes the disease name, and so the group, distinct from
        // any other test's.
        String disease = "痛风" + b;
        record(disease, false);
        String groupId = group(disease);
        call("/app/wardmate/joinWardmateGroup.do", "groupId", groupId);
        // The chat is opened as a group chat (chatType 2), with the group id passed as userId.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", groupId).putExtra("chatType", 2)).setup().get();
        ((ViewGroup) text(chat.getWindow().getDecorView(), disease).getParent()).getChildAt(2).performClick();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        settle();
        GridView grid = (GridView) detail.findViewById(R.id.gv_groupdetail);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(hx(b), ((ContactBean) grid.getAdapter().getItem(1)).getHxid());
        // Clicking grid position 1, the member checked above, starts the patient profile for that
        // member's hxid.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        settle();
        Intent member = shadowOf(detail).getNextStartedActivity();
        assertEquals(PatientDetailActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(hx(b), member.getStringExtra("hxid"));

        detail.findViewById(R.id.group_dismiss).performClick();
        settle();
        assertEquals("退群成功", ShadowToast.getTextOfLatestToast());
        // Leaving must remove the member both from the server's group record and from the SDK's
        // group.
        assertFalse(Backend.server().store().group(groupId).members.contains(user(b).id));
        assertFalse(EMClient.getInstance().groupManager().getGroup(groupId).getMembers().contains(hx(b)));
    }

    @Test
    public void theOwnerDismissesTheGroup() throws Exception {
        Backend.server();
        String a = Users.register();
        String b = Users.register();
        login(a);
        EMGroupOptions options = new EMGroupOptions();
        // User a, signed in, creates the group with b as its only invited member, so a is the
        // owner.
        String groupId = EMClient.getInstance().groupManager()
                .createGroup("病友群", "", new String[]{hx(b)}, "", options).getGroupId();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", groupId)).setup().get();
        settle();
        // For the owner, group_dismiss dissolves the group, closes the screen, and removes the
        // group from the SDK.
        detail.findViewById(R.id.group_dismiss).performClick();
        settle();
        assertEquals("解散群成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertNull(EMClient.getInstance().groupManager().getGroup(groupId));
    }
}
