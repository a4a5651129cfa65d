/*
 * Robolectric tests cover the gold-coin wallet: its balance, its paged records, and withdrawal
 * through to binding a bank card. signIn registers a user and keeps the server's own User object.
 * It then drains started activities so later null checks see only what a test starts. credit
 * changes that User and adds trade records directly under the store's lock, with no UI involved.
 * Each test then builds the wallet and settles so it shows the server's state.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.start;
import static com.qualezo.testing.AccountJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;
import backend.Store;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;
import com.qualezo.util.UserPreferences;
import com.qualezo.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gold-coin wallet and its records; withdrawing gold up to binding a bank card. */
@RunWith(RobolectricTestRunner.class)
public class GoldCoinActivityTest {
    /**
     * This is the store's object, not a copy fetched over the network, so credit's changes are
     * what the server reports.
     */
    private Model.User user;

    @Before
    public void signIn() {
        Backend.server();
        String phone = Users.registerAndLogin();
        Store store = Backend.server().store();
        // The store is shared with the test server's threads, so it is read and written only under
        // its own monitor.
        synchronized (store) {
            user = store.userByPhone(phone);
        }
        // Each call pops one queued start until none is left, clearing the home-screen start that
        // logging in caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login screen's start of the home screen
        }
    }

    /** Credits gold as the server would, one record per step. */
    private void credit(int times, long amount) {
        Store store = Backend.server().store();
        synchronized (store) {
            for (int i = 1; i <= times; i++) {
                user.gold += amount;
                store.trade(user, "gold", true, amount, "invite", "奖励" + i);
            }
        }
    }



    @Test
    public void walletShowsTheBalanceAndTheRecordsPageOn() {
        credit(12, 10);
        GoldCoinActivity wallet = Robolectric.buildActivity(GoldCoinActivity.class).setup().get();
        Backend.settle();
        // The balance is 12 × 10 = 120.
        assertEquals("120", text(wallet, R.id.current_coin_number));
        wallet.findViewById(R.id.buy_coin).performClick();
        assertEquals(WXPayEntryActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

        wallet.findViewById(R.id.coin_record).performClick();
        CoinRecordActivity records = start(CoinRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.swipe_target);
        // The first page holds 10 of the 12 records, newest first, so row 0 is 奖励12. onLoadMore
        // fetches the remaining two.
        assertEquals(10, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.coin_record_title);
        assertEquals("奖励12", title.getText().toString());
        records.onLoadMore();
        Backend.settle();
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void withdrawNeedsFiveHundredThenBindsABankCard() {
        // A balance of 400 is under the 500 minimum, so the click only shows a toast and starts
        // nothing.
        credit(1, 400);
        GoldCoinActivity wallet = Robolectric.buildActivity(GoldCoinActivity.class).setup().get();
        Backend.settle();
        wallet.findViewById(R.id.button_coinToMoney).performClick();
        Backend.settle();
        assertEquals("金币大于500才能提现哦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // A second 400 brings the balance to 800. The next click re-reads the balance, passes the
        // minimum and opens the amount screen.
        credit(1, 400);
        wallet.findViewById(R.id.button_coinToMoney).performClick();
        Backend.settle();
        SetMoneyNumberActivity amount = start(SetMoneyNumberActivity.class);
        assertEquals("800", text(amount, R.id.current_gold_number));
        EditText input = (EditText) amount.findViewById(R.id.edit_money_number);
        input.setText("499");
        amount.findViewById(R.id.money_sumbit).performClick();
        assertEquals("提现金币数量大于或等于500才能提现", ShadowToast.getTextOfLatestToast());
        // A number beyond int range still gets the same over-balance toast as 801 does, not a
        // crash.
        input.setText("99999999999");
        amount.findViewById(R.id.money_sumbit).performClick();
        assertEquals("提现金币数量不能大于当前账户金币哦", ShadowToast.getTextOfLatestToast());
        input.setText("801");
        amount.findViewById(R.id.money_sumbit).performClick();
        assertEquals("提现金币数量不能大于当前账户金币哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(amount).getNextStartedActivity());
        input.setText("600");
        amount.findViewById(R.id.money_sumbit).performClick();
        // 600 lies between 500 and the 800 balance and is accepted. It is stored in preferences
        // under applyMoneyNum for the card screen.
        assertEquals("600", UserPreferences.getInstance().getString("applyMoneyNum"));

        BindBankCardActivity card = start(BindBankCardActivity.class);
        ((EditText) card.findViewById(R.id.bankcard_name)).setText("张三");
        ((EditText) card.findViewById(R.id.bankcard_type)).setText("工商银行");
        EditText number = (EditText) card.findViewById(R.id.bankcard_number);
        // A 15-digit card number is refused, and the 16-digit one below is accepted.
        number.setText("622202123456789");
        card.findViewById(R.id.bankcard_sumbit).performClick();
        Backend.settle();
        assertEquals("银行卡号格式不正确", ShadowToast.getTextOfLatestToast());
        number.setText("6222021234567890");
        card.findViewById(R.id.bankcard_sumbit).performClick();
        Backend.settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PublicNumberActivity.class.getName(),
                shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        Store store = Backend.server().store();
        synchronized (store) {
            // The most recently added bound account is the one this binding created.
            Model.BoundAccount bound = store.boundAccounts.get(store.boundAccounts.size() - 1);
            assertEquals(user.id, bound.userId);
            assertEquals("bank", bound.type);
            assertEquals("6222021234567890", bound.account);
        }
        assertTrue(card.isFinishing());
    }
}
