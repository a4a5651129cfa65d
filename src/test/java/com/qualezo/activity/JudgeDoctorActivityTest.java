/*
 * Covers rating a doctor after a chat invite. openFromInvite puts an invite message into the
 * patient's chat with doctor_2, opens ChatActivity, taps the invite bubble and builds
 * JudgeDoctorActivity from the intent it starts. The tests then check a paid rating that moves
 * gold from patient to doctor, the refusals without a level or with too little gold, and that a
 * retry after the top-up offer saves only one rating. Results are read from the server store
 * through appraisalsBy.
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
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import backend.Model;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JudgeDoctorActivityTest {

    /** The doctor invites the signed-in patient to rate them; the patient taps the invite in chat. */
    private static JudgeDoctorActivity openFromInvite(String patient) {
        // Marked with the "invite" MsgType attribute and sent from doctor_2 to the patient's chat
        // account, so the chat shows it as a rating request.
        EMMessage invite = EMMessage.createTxtSendMessage("请评价", hx(patient));
        invite.setFrom("doctor_2");
        invite.setAttribute("MsgType", "invite");
        EMClient.getInstance().chatManager().sendMessage(invite);
        // chatType 1 with userId doctor_2 opens the conversation the invite was put in.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "doctor_2").putExtra("chatType", 1)).setup().get();
        // The bubble is the parent of the text view in the first row; clicking it starts the
        // rating screen, whose intent is passed on unchanged.
        ListView list = find(chat.getWindow().getDecorView(), ListView.class);
        ((View) text(row(list, 0), "请评价").getParent()).performClick();
        JudgeDoctorActivity judge = Robolectric.buildActivity(JudgeDoctorActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        Backend.settle();
        return judge;
    }

    @Test
    public void ratingADoctorWithARewardSavesItAndPays() {
        Backend.server();
        String a = Users.register();
        login(a);
        // Starting from 40 gold, a reward of 10 should leave 30 and add 10 to the doctor's coin
        // read here.
        setGold(a, 40);
        int coin = Backend.server().store().doctorByHx("doctor_2").coin;
        JudgeDoctorActivity judge = openFromInvite(a);
        assertEquals("陈静", ((TextView) judge.findViewById(R.id.doctor_name)).getText().toString());
        judge.findViewById(R.id.judege_best).performClick();
        ((EditText) judge.findViewById(R.id.edit_judge)).setText("很耐心");
        judge.findViewById(R.id.reward_10).performClick();
        judge.findViewById(R.id.btn_reward).performClick();
        Backend.settle();
        assertEquals("评价成功，感谢您的答谢", ShadowToast.getTextOfLatestToast());
        assertTrue(judge.isFinishing());
        List<Model.DoctorAppraise> mine = appraisalsBy(a);
        Model.DoctorAppraise saved = mine.get(mine.size() - 1);
        // The newest rating by this patient is the one just saved; status 3 is what the
        // judege_best choice is expected to be stored as.
        assertEquals(3, saved.status);
        assertEquals("很耐心", saved.describes);
        assertEquals(30, user(a).gold);
        assertEquals(coin + 10, Backend.server().store().doctorByHx("doctor_2").coin);
    }

    @Test
    public void aRatingNeedsALevelAndAShortBalanceOffersTopUp() {
        Backend.server();
        String a = Users.register();
        login(a);
        JudgeDoctorActivity judge = openFromInvite(a);
        // Submitting with no level chosen is refused with a toast.
        judge.findViewById(R.id.btn_reward).performClick();
        assertEquals("请先对医生进行评价", ShadowToast.getTextOfLatestToast());
        judge.findViewById(R.id.judege_normal).performClick();
        // No gold is set for this account, so a reward of 30 is expected to be short and bring up
        // the top-up dialog, whose right button opens the WeChat pay screen while the rating
        // screen stays open.
        judge.findViewById(R.id.reward_30).performClick();
        judge.findViewById(R.id.btn_reward).performClick();
        Backend.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("com.qualezo.wxapi.WXPayEntryActivity",
                shadowOf(judge).getNextStartedActivity().getComponent().getClassName());
        assertFalse(judge.isFinishing());
    }

    /** Declining the top-up and submitting again saves the rating once. */
    @Test
    public void aSecondSubmitAfterAShortBalanceRatesOnce() {
        Backend.server();
        String a = Users.register();
        login(a);
        JudgeDoctorActivity judge = openFromInvite(a);
        judge.findViewById(R.id.judege_normal).performClick();
        judge.findViewById(R.id.reward_30).performClick();
        judge.findViewById(R.id.btn_reward).performClick();
        Backend.settle();
        // The left button declines the top-up; the second submit must still leave exactly one
        // saved rating for this patient.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        judge.findViewById(R.id.btn_reward).performClick();
        Backend.settle();
        assertEquals(1, appraisalsBy(a).size());
    }

    /** The ratings the server keeps from this patient, oldest first. */
    private static List<Model.DoctorAppraise> appraisalsBy(String patient) {
        // Filters the whole store by the patient's account id, keeping the store's order; the list
        // is empty if the patient never rated.
        List<Model.DoctorAppraise> found = new ArrayList<Model.DoctorAppraise>();
        for (Model.DoctorAppraise x : Backend.server().store().doctorAppraises) {
            if (x.userId == user(patient).id) {
                found.add(x);
            }
        }
        return found;
    }
}
