/*
 * Drives the gold-buying screen against the test backend. Setup registers and signs in a new
 * account, keeps that account's server record and opens WXPayEntryActivity. buy clicks a package,
 * a pay way and the pay button, lets Backend.settle finish the requests, then polls the main
 * looper until a toast appears. Tests then check the last stored order, the toast, the user's gold
 * and whether the screen is finishing; the paid case calls onResp directly with its own PayResp.
 */
package com.qualezo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import backend.Model;
import backend.Store;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Buying gold: the stand-ins answer unpaid; only this test's own response takes the paid path. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private Model.User user;
    private WXPayEntryActivity pay;

    @Before
    public void openThePayScreen() {
        Backend.server();
        String phone = Users.registerAndLogin();
        Store store = Backend.server().store();
        // The store is read under its own lock, as the helpers in Users do.
        synchronized (store) {
            user = store.userByPhone(phone);
        }
        pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
    }

    /** Picks a package and a pay way, then pays; waits for the Alipay thread's answer too. */
    private void buy(int coinId, int wayId) throws InterruptedException {
        // Clearing old toasts makes the null check below mean that this purchase has not answered
        // yet.
        ShadowToast.reset();
        pay.findViewById(coinId).performClick();
        pay.findViewById(wayId).performClick();
        pay.findViewById(R.id.pay_money).performClick();
        Backend.settle();
        // At most 200 rounds of 10 ms, about two seconds; each round idles the main looper so a
        // toast posted from the background payment thread is shown, and the loop stops at the
        // first toast.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Model.Order lastOrder() {
        Store store = Backend.server().store();
        synchronized (store) {
            // The newest order is the one the last buy made; an empty list throws here.
            return store.orders.get(store.orders.size() - 1);
        }
    }

    @Test
    public void buyingEndsUnpaidAndAddsNothing() throws InterruptedException {
        buy(R.id.coin_6, R.id.pay_way_wx);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        Model.Order wechat = lastOrder();
        assertEquals(user.id, wechat.userId);
        // The coin_6 package makes an order of 60 gold, and coin_30 below one of 300.
        assertEquals(60, wechat.goldNum);

        buy(R.id.coin_30, R.id.pay_way_ali);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Model.Order alipay = lastOrder();
        assertEquals("alipay", alipay.channel);
        assertEquals(300, alipay.goldNum);

        assertEquals("NOTPAY", wechat.status);
        assertEquals("NOTPAY", alipay.status);
        // Neither order reached a paid state, so the account's gold stays at 0.
        assertEquals(0, user.gold);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aPaidAnswerEndsWithResult9999() {
        PayResp paid = new PayResp();
        // An errCode of 0 is the paid answer in PayResp.
        paid.errCode = 0;
        pay.onResp(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A paid answer sets result code 9999 and finishes the screen.
        assertEquals(9999, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payingNeedsAPackageAndAPayWay() {
        // The order count is taken first so the end of the test can show that the refused clicks
        // stored no order.
        int orders = Backend.server().store().orders.size();
        pay.findViewById(R.id.pay_money).performClick();
        assertEquals("请选择充值金币数量", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.coin_3).performClick();
        // Choosing coin_3 shows its price, 3, before any pay way is chosen.
        assertEquals("3", ((TextView) pay.findViewById(R.id.pay_money_number)).getText().toString());
        pay.findViewById(R.id.pay_money).performClick();
        // Any request the click sent is finished before the order count is compared.
        Backend.settle();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, Backend.server().store().orders.size());
    }
}
