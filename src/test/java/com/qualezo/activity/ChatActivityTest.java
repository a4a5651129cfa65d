package com.qualezo.activity;

import static com.qualezo.testing.Issue13.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qualezo.Dump;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static ChatActivity chat(String peerHx) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", peerHx).putExtra("chatType", 1)).setup().get();
        Backend.settle();
        return chat;
    }

    @Test
    public void aMessageOneAccountSendsShowsInTheOthersChat() {
        Backend.server();
        String a = Users.register();
        String b = Users.register();
        login(a);
        ChatActivity chat = chat(hx(b));
        View root = chat.getWindow().getDecorView();
        find(root, EditText.class).setText("你好");
        text(root, "发送").performClick();
        Backend.settle();
        switchTo(b);
        ChatActivity other = chat(hx(a));
        Dump.texts(other);
        ListView list = find(other.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(text(row(list, 0), "你好"));
    }

    @Test
    public void aCaseFileSentInChatOpensOnTheOtherSide() {
        Backend.server();
        String a = Users.register();
        String b = Users.register();
        login(a);
        long id = record("糖尿病", false);
        ChatActivity chat = chat(hx(b));
        View root = chat.getWindow().getDecorView();
        text(root, "健康档案").performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectCaseFileActivity select = Robolectric.buildActivity(SelectCaseFileActivity.class, pick).setup().get();
        Backend.settle();
        Dump.texts(select);
        ListView files = (ListView) select.findViewById(com.qualezo.R.id.swipe_target);
        files.performItemClick(row(files, 0), 0, 0);
        select.findViewById(com.qualezo.R.id.right_text).performClick();
        assertTrue(select.isFinishing());
        shadowOf(chat).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Backend.settle();
        switchTo(b);
        ChatActivity other = chat(hx(a));
        ListView list = find(other.getWindow().getDecorView(), ListView.class);
        View bubble = (View) text(row(list, 0), "[健康档案]").getParent();
        bubble.performClick();
        Backend.settle();
        Intent open = shadowOf(other).getNextStartedActivity();
        assertEquals(CaseFileInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, ((com.qualezo.bean.CaseFile.DetailBean) open.getParcelableExtra("CaseFile")).getId());
    }

    @Test
    public void thankingADoctorMovesCoinsAndShowsTheThankRow() {
        Backend.server();
        String a = Users.register();
        login(a);
        setGold(a, 30);
        int coin = Backend.server().store().doctorByHx("doctor_1").coin;
        ChatActivity chat = chat("doctor_1");
        text(chat.getWindow().getDecorView(), "答谢医生").performClick();
        Intent thank = shadowOf(chat).getNextStartedActivityForResult().intent;
        CaseRewardActivity reward = Robolectric.buildActivity(CaseRewardActivity.class, thank).setup().get();
        Backend.settle();
        Dump.texts(reward);
        reward.findViewById(com.qualezo.R.id.reward_5).performClick();
        reward.findViewById(com.qualezo.R.id.btn_reward).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.qualezo.R.id.btn_right).performClick();
        Backend.settle();
        assertEquals("感谢您的答谢", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(chat).receiveResult(thank, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
        Backend.settle();
        ListView list = find(chat.getWindow().getDecorView(), ListView.class);
        assertNotNull(text(row(list, 0), "5医票"));
        assertEquals(25, user(a).gold);
        assertEquals(coin + 5, Backend.server().store().doctorByHx("doctor_1").coin);
    }
}
