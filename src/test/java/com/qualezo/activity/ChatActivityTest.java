/*
 * Tests one-to-one chat between accounts on the fake backend: text messages, sending case files
 * and health archives, the empty picker leading to upload, and thanking a doctor with coins. Each
 * test signs in one account, acts in a chat, then switches to the other account and opens a new
 * chat with the first to see what arrived. The helpers build a chat for a peer id with chatType 1,
 * find the message list, run the file picker and hand its result back to the chat, and tap a
 * received file's bubble to see what it opens.
 */
package com.qualezo.activity;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static com.qualezo.testing.Users.setGold;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qualezo.R;
import com.qualezo.bean.BodyCheck;
import com.qualezo.bean.CaseFile;
import com.qualezo.constant.PrefKeys;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static ChatActivity chat(String peerHx) {
        // userId carries the peer's chat id, and the backend is settled so the chat's startup work
        // finishes before it is used.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", peerHx).putExtra("chatType", 1)).setup().get();
        Backend.settle();
        return chat;
    }

    private static ListView messages(ChatActivity chat) {
        // The message list is found by type through Chats.find instead of by id.
        return find(chat.getWindow().getDecorView(), ListView.class);
    }

    /** Sends the file at that position of the picker (case files first, then archives). */
    private static void sendFile(ChatActivity chat, int position) {
        // The picker is started for a result. A real SelectCaseFileActivity is built from that
        // intent, a row is chosen and confirmed with right_text, and its result code and intent
        // are passed back to the chat through receiveResult.
        text(chat.getWindow().getDecorView(), "健康档案").performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectCaseFileActivity select = Robolectric.buildActivity(SelectCaseFileActivity.class, pick).setup().get();
        Backend.settle();
        ListView files = (ListView) select.findViewById(R.id.swipe_target);
        files.performItemClick(row(files, position), position, 0);
        select.findViewById(R.id.right_text).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Taps the bubble of a received file and returns the screen it opens. */
    private static Intent openFile(ChatActivity chat, int position) {
        ((View) text(row(messages(chat), position), "[健康档案]").getParent()).performClick();
        // The bubble is the parent of the "[健康档案]" label; settling comes before the screen it
        // started is read.
        Backend.settle();
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void aMessageOneAccountSendsShowsInTheOthersChat() {
        Backend.server();
        String a = Users.register();
        String b = Users.register();
        login(a);
        ChatActivity chat = chat(hx(b));
        // The input box and the send button are found by type and by label, then the test signs in
        // as the peer to read the message.
        find(chat.getWindow().getDecorView(), EditText.class).setText("你好");
        text(chat.getWindow().getDecorView(), "发送").performClick();
        switchTo(b);
        ListView list = messages(chat(hx(a)));
        // The peer's new chat shows exactly one row, the message just sent.
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(text(row(list, 0), "你好"));
    }

    @Test
    public void caseFilesAndArchivesSentInChatOpenOnTheOtherSide() {
        Backend.server();
        String a = Users.register();
        String b = Users.register();
        login(a);
        // A case is created for account a, then an archive. The archive's id is read as the last
        // entry in the store's archive list.
        long record = record("糖尿病", false);
        call("/app/healthArchives/addHealthArchives.do", "json", "{\"title\":\"年度体检\"}");
        long archive = Backend.server().store().archives.get(Backend.server().store().archives.size() - 1).id;
        ChatActivity chat = chat(hx(b));
        // The picker lists case files first, so position 0 sends the case and position 1 sends the
        // archive.
        sendFile(chat, 0);
        sendFile(chat, 1);
        switchTo(b);
        ChatActivity other = chat(hx(a));
        // Each received file opens its own screen. The case opens CaseFileInfoActivity with a
        // CaseFile.DetailBean holding the record id. The archive opens BodyCheckDetailActivity
        // with a BodyCheck.DetailBean under bodyCheckKey.
        Intent caseFile = openFile(other, 0);
        assertEquals(CaseFileInfoActivity.class.getName(), caseFile.getComponent().getClassName());
        assertEquals(record, ((CaseFile.DetailBean) caseFile.getParcelableExtra("CaseFile")).getId());
        Intent checkUp = openFile(other, 1);
        assertEquals(BodyCheckDetailActivity.class.getName(), checkUp.getComponent().getClassName());
        assertEquals(archive, ((BodyCheck.DetailBean) checkUp.getParcelableExtra(PrefKeys.bodyCheckKey)).getId());
    }

    @Test
    public void anAccountWithNoFilesIsSentFromThePickerToAddOne() {
        Backend.server();
        login(Users.register());
        ChatActivity chat = chat("doctor_1");
        text(chat.getWindow().getDecorView(), "健康档案").performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectCaseFileActivity select = Robolectric.buildActivity(SelectCaseFileActivity.class, pick).setup().get();
        Backend.settle();
        // Activities started while the picker was set up are dropped, so the next one read comes
        // from the add-case button.
        shadowOf(select).clearNextStartedActivities();
        select.findViewById(R.id.btn_addcase).performClick();
        assertEquals(UpLoadDataActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thankingADoctorMovesCoinsAndShowsTheThankRow() {
        Backend.server();
        String a = Users.register();
        login(a);
        // The doctor's coins are read before the thank-you, so the check below is relative: 30 - 5
        // leaves 25 gold, and the doctor gains 5.
        setGold(a, 30);
        int coin = Backend.server().store().doctorByHx("doctor_1").coin;
        ChatActivity chat = chat("doctor_1");
        // The thank button opens the reward screen for a result. After the confirm, that screen's
        // result is fed back to the chat, which then shows a "5医票" row.
        text(chat.getWindow().getDecorView(), "答谢医生").performClick();
        Intent thank = shadowOf(chat).getNextStartedActivityForResult().intent;
        CaseRewardActivity reward = Robolectric.buildActivity(CaseRewardActivity.class, thank).setup().get();
        Backend.settle();
        reward.findViewById(R.id.reward_5).performClick();
        reward.findViewById(R.id.btn_reward).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Backend.settle();
        assertEquals("感谢您的答谢", ShadowToast.getTextOfLatestToast());
        shadowOf(chat).receiveResult(thank, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
        assertNotNull(text(row(messages(chat), 0), "5医票"));
        assertEquals(25, user(a).gold);
        assertEquals(coin + 5, Backend.server().store().doctorByHx("doctor_1").coin);
    }
}
