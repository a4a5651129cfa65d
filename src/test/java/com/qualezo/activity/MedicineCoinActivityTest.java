/*
 * Drives the medical-coin wallet end to end against the test backend. The first test gives a
 * signed-in user 120 coin, 12 income and one trade record under the store's lock. It then walks
 * the exchange through phone verification and Alipay binding, checks the bound account on the
 * server, and opens the records list. The second checks that a wrong SMS code is refused without
 * moving on, and that the right one leads to the bank-card screen. Each step's expected next
 * screen is taken with AccountJobs.start.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.start;
import static com.qualezo.testing.AccountJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;
import backend.Store;

import com.qualezo.R;
import com.qualezo.bean.StringConstans;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The medical-coin wallet: verify the phone, bind Alipay, see the exchange records. */
@RunWith(RobolectricTestRunner.class)
public class MedicineCoinActivityTest {



    @Test
    public void verifyPhoneBindAlipayAndSeeTheRecords() {
        Backend.server();
        String phone = Users.registerAndLogin();
        // Draining every started activity here leaves only the ones the wallet opens for the start
        // calls below.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login screen's start of the home screen
        }
        Store store = Backend.server().store();
        Model.User user;
        // Set under the store's lock; the single trade written here is the one row the records
        // list must show later.
        synchronized (store) {
            user = store.userByPhone(phone);
            user.coin = 120;
            user.income = 12;
            store.trade(user, "coin", true, 120, "reward", "病例获得答谢");
        }
        MedicineCoinActivity wallet = Robolectric.buildActivity(MedicineCoinActivity.class).setup().get();
        Backend.settle();
        assertEquals("120", text(wallet, R.id.medicine_coin));
        // Income is shown as a decimal, so 12 reads "12.0".
        assertEquals("12.0", text(wallet, R.id.money_number));

        // With no account bound yet, exchange asks for an account type; choosing Alipay first
        // leads to phone verification for the signed-in number.
        wallet.findViewById(R.id.button_coinToMoney).performClick();
        Backend.settle();
        Dialog type = ShadowDialog.getLatestDialog();
        type.findViewById(R.id.accountType_alipay).performClick();
        VerifyPhoneActivity verify = start(VerifyPhoneActivity.class);
        assertEquals(phone, text(verify, R.id.bind_phone_number));
        // Sending asks the server for an SMS code; the one it issued for this phone is typed in,
        // so verification succeeds.
        verify.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        ((EditText) verify.findViewById(R.id.verify_code)).setText(Backend.server().smsCode(phone));
        verify.findViewById(R.id.bind_submit).performClick();
        Backend.settle();
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());

        BindAipayActivity alipay = start(BindAipayActivity.class);
        ((EditText) alipay.findViewById(R.id.alipay_account)).setText("pay@example.com");
        ((EditText) alipay.findViewById(R.id.alipay_name)).setText("张三");
        alipay.findViewById(R.id.button_bingAlipay).performClick();
        Backend.settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // After binding, the flow moves on to PublicNumberActivity; the newest bound account on
        // the server must belong to this user, with type alipay and the entered account.
        start(PublicNumberActivity.class);
        synchronized (store) {
            Model.BoundAccount bound = store.boundAccounts.get(store.boundAccounts.size() - 1);
            assertEquals(user.id, bound.userId);
            assertEquals("alipay", bound.type);
            assertEquals("pay@example.com", bound.account);
        }

        // A second exchange, now with an account bound, is expected to go straight to
        // PublicNumberActivity.
        wallet.findViewById(R.id.button_coinToMoney).performClick();
        Backend.settle();
        start(PublicNumberActivity.class);

        wallet.findViewById(R.id.medicine_record).performClick();
        MedicineCoinRecordActivity records = start(MedicineCoinRecordActivity.class);
        // One row, from the trade set up at the start, titled with that trade's text.
        ListView list = (ListView) records.findViewById(R.id.swipe_target);
        assertEquals(1, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.coin_record_title);
        assertEquals("病例获得答谢", title.getText().toString());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneLeadsToTheCard() {
        Backend.server();
        String phone = Users.registerAndLogin();
        // "BindCard" as AccountType makes a correct code lead to BindBankCardActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneActivity.class)
                .putExtra(StringConstans.AccountType, "BindCard");
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login screen's start of the home screen
        }
        verify.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        String code = Backend.server().smsCode(phone);
        EditText codeInput = (EditText) verify.findViewById(R.id.verify_code);
        // Picks whichever of two fixed codes differs from the real one, so this submit is always
        // wrong.
        codeInput.setText("000000".equals(code) ? "111111" : "000000");
        verify.findViewById(R.id.bind_submit).performClick();
        Backend.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After the refusal the latest dialog is closed and no screen has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        codeInput.setText(code);
        verify.findViewById(R.id.bind_submit).performClick();
        Backend.settle();
        start(BindBankCardActivity.class);
    }
}
