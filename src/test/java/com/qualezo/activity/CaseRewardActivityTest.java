/*
 * Tests rewarding a case author with the reader's gold through a fake backend. setUp registers the
 * author and gives them a record. It then registers and signs in the reader, so the reader is the
 * current user. open builds the reward screen with the author's image and name and the case id as
 * a String. One test confirms a preset amount and checks the transfer; the other checks the
 * custom-amount checks and the recharge path when the balance is short.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.StringConstans;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseDetails;
import com.qualezo.testing.Users;
import com.qualezo.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseRewardActivityTest {
    private Model.User reader;
    private Model.User author;
    private Model.Record record;

    @Before
    public void setUp() {
        Backend.server();
        author = Users.user(Users.register());
        record = CaseDetails.record(author.id);
        reader = Users.user(Users.registerAndLogin());
    }

    /** The chosen amount moves from the reader's gold to the author's coins. */
    @Test
    public void rewardsTheAuthor() {
        // Gold is set before the screen opens, because the screen shows the balance it loads at
        // startup, here "30".
        reader.gold = 30;
        CaseRewardActivity screen = open();
        assertEquals("30", ((TextView) screen.findViewById(R.id.current_coin_number)).getText().toString());
        // Choosing an amount and tapping reward only opens a confirm dialog that names the amount;
        // the right button of that dialog sends it.
        screen.findViewById(R.id.reward_10).performClick();
        screen.findViewById(R.id.btn_reward).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定花费10医票答谢该份病历吗？", ((TextView) confirm.findViewById(R.id.number_tip)).getText().toString());
        confirm.findViewById(R.id.btn_right).performClick();
        Backend.settle();
        assertEquals("答谢成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // 30 - 10 leaves the reader 20 gold, and the author, who started at 0 coins, ends with 10.
        assertEquals(20, reader.gold);
        assertEquals(10, author.coin);
    }

    /** A short balance offers the recharge screen and moves nothing; other amounts must be above 0. */
    @Test
    public void shortBalanceOffersRechargeAndOtherAmountsMustBePositive() {
        reader.gold = 5;
        CaseRewardActivity screen = open();
        screen.findViewById(R.id.reward_other).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.reward_num_other)).setText("99999999999");
        other.findViewById(R.id.btn_other_reward).performClick();
        assertEquals("答谢医票要大于0医票哦", ShadowToast.getTextOfLatestToast());
        ((EditText) other.findViewById(R.id.reward_num_other)).setText("0");
        other.findViewById(R.id.btn_other_reward).performClick();
        assertEquals("答谢医票要大于0医票哦", ShadowToast.getTextOfLatestToast());

        ((EditText) other.findViewById(R.id.reward_num_other)).setText("8");
        other.findViewById(R.id.btn_other_reward).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Backend.settle();
        Dialog lack = ShadowDialog.getLatestDialog();
        lack.findViewById(R.id.btn_right).performClick();
        Intent recharge = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), recharge.getComponent().getClassName());
        // Running the recharge screen and settling leaves both balances as they were: 5 gold and 0
        // coins.
        Robolectric.buildActivity(WXPayEntryActivity.class, recharge).setup();
        Backend.settle();
        assertEquals(5, reader.gold);
        assertEquals(0, author.coin);
    }

    /** As CaseFileInfoActivity opens it for the record. */
    private CaseRewardActivity open() {
        // The extras match what the detail screen sends: the author's image and name, and the case
        // id as a String.
        Intent intent = new Intent().putExtra(StringConstans.userImage, author.image)
                .putExtra(StringConstans.userName, author.name).putExtra(StringConstans.caseID, "" + record.id);
        CaseRewardActivity screen = Robolectric.buildActivity(CaseRewardActivity.class, intent).setup().get();
        Backend.settle();
        return screen;
    }
}
