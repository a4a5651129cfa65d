/*
 * Tests the case library tab of the home screen against the test backend. It covers buying a paid
 * case, liking a case, a signed-out reader, the purchase flow after the screen is recreated, and
 * paging both lists. Each test publishes cases with CaseLibrary.publish and builds the home screen
 * with the read tab selected. It reaches the person and doctor lists through their getInstance
 * calls and taps rows on views built straight from the list adapter. Gold balances are read from
 * the backend store while holding its lock.
 */
package com.qualezo.readpage.impl;

import static com.qualezo.testing.CaseLibrary.publish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;
import com.qualezo.util.UserPreferences;
import com.qualezo.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseLibraryTabTest {

    @Before
    public void setUp() {
        // The backend is started before every test, so cases published inside a test have a server
        // to go to.
        Backend.server();
    }

    /**
     * Selecting the read tab and settling before returning means both lists have had their first
     * load when a test reads them.
     */
    private HomeActivity libraryTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_fragment_read).performClick();
        Backend.settle();
        return home;
    }

    private static ListView list(LoadStatusPage page) {
        // Each page's list has the id swipe_target inside that page's root view.
        return (ListView) page.getRootView().findViewById(R.id.swipe_target);
    }

    private static int rows(LoadStatusPage page) {
        return list(page).getAdapter().getCount();
    }

    /** Taps the first row of a page's list. */
    private static void tapFirst(LoadStatusPage page) {
        ListView list = list(page);
        // A fresh row view from getView(0) is clicked at position 0. This runs the list's item
        // click handler without needing a laid-out screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Backend.settle();
    }

    /** Taps the like mark of the first row. */
    private static void likeFirst(LoadStatusPage page) {
        ListView list = list(page);
        // Clicking case_collect on a freshly built row view runs whatever listener the adapter
        // attached to that view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.case_collect).performClick();
        Backend.settle();
    }

    /**
     * Consumes the next started intent, requires it to open CaseFileInfoActivity, and returns the
     * id of its CaseFile extra.
     */
    private static long openedCase(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CaseFileInfoActivity.class.getName(), next.getComponent().getClassName());
        return ((CaseFile.DetailBean) next.getParcelableExtra("CaseFile")).getId();
    }

    private static long gold(String phone) {
        // The store object is locked while reading, as every read and write of it in these tests
        // is.
        synchronized (Backend.server().store()) {
            return Users.user(phone).gold;
        }
    }

    @Test
    public void paidCaseIsBoughtOnceAndAShortBalanceOffersRecharge() {
        Model.Record paid = publish("肺癌", 30);
        String phone = Users.registerAndLogin();
        Users.setGold(phone, 20);
        HomeActivity home = libraryTab();
        DoctorCase doctor = DoctorCase.getInstance(home);

        // With 20 gold against a price of 30, the dialog shows both numbers and the recharge
        // label. Its button starts WXPayEntryActivity for a result with request code 8888 and
        // leaves the balance at 20.
        tapFirst(doctor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = (Button) dialog.findViewById(R.id.btn_lookcase);
        assertEquals("30", ((TextView) dialog.findViewById(R.id.casefile_price)).getText().toString());
        assertEquals("20", ((TextView) dialog.findViewById(R.id.current_gold)).getText().toString());
        assertEquals("医票不足，请充值", button.getText().toString());
        button.performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WXPayEntryActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals(8888, recharge.requestCode);
        assertEquals(20, gold(phone));

        // At 45 gold the button offers to buy. Buying takes 30, leaving 15, and opens the bought
        // case.
        Users.setGold(phone, 45);
        tapFirst(doctor);
        button = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookcase);
        assertEquals("确认购买", button.getText().toString());
        button.performClick();
        Backend.settle();
        assertEquals(paid.id, openedCase(home));
        assertEquals(15, gold(phone));

        // Once bought, a tap must not show a new dialog or charge again. The latest dialog stays
        // the same object, the case opens directly, and the balance stays at 15.
        Dialog bought = ShadowDialog.getLatestDialog();
        tapFirst(doctor);
        assertEquals(bought, ShadowDialog.getLatestDialog());
        assertEquals(paid.id, openedCase(home));
        assertEquals(15, gold(phone));
    }

    @Test
    public void aCaseIsLikedOnceADay() {
        // The case is free, so the like test involves no purchase.
        Model.Record free = publish("湿疹", 0);
        Users.registerAndLogin();
        HomeActivity home = libraryTab();
        PersonCase person = PersonCase.getInstance(home);
        likeFirst(person);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        likeFirst(person);
        // A second like on the same day is refused with a toast. The record's likeAmount, read
        // under the store lock, stays at 1.
        assertEquals("亲，每天只能点赞一次哦", ShadowToast.getTextOfLatestToast());
        synchronized (Backend.server().store()) {
            assertEquals(1, free.likeAmount);
        }
    }

    @Test
    public void aSignedOutReaderIsSentToLogin() {
        publish("哮喘", 15);
        // Clearing isLogin and the token stands for a reader who is not signed in.
        UserPreferences.getInstance().putBoolean("isLogin", false);
        UserPreferences.getInstance().putString("token", "");
        HomeActivity home = libraryTab();
        // Three paths each end at LoginActivity. A doctor-case tap goes there directly, a like
        // first shows the sign-in toast, and a person-case tap shows the account-expired toast.
        tapFirst(DoctorCase.getInstance(home));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        likeFirst(PersonCase.getInstance(home));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tapFirst(PersonCase.getInstance(home));
        assertEquals("账号过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A home screen made again, as on rotation, offers a case again after a recharge. */
    @Test
    public void aRecreatedHomeScreenOffersThePaidCaseAfterARecharge() {
        publish("肺癌", 30);
        String phone = Users.registerAndLogin();
        Users.setGold(phone, 20);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.rb_fragment_read).performClick();
        Backend.settle();
        // recreate() builds a new HomeActivity, so the read tab must be selected and settled again
        // on the new instance.
        HomeActivity home = controller.recreate().get();
        home.findViewById(R.id.rb_fragment_read).performClick();
        Backend.settle();

        tapFirst(DoctorCase.getInstance(home));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookcase).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(home).getNextStartedActivityForResult();
        Users.setGold(phone, 45);
        // The recharge result comes back with result code 9999 after the balance has been raised
        // to 45. The dialog shown afterwards must offer to buy, not to recharge.
        shadowOf(home).receiveResult(recharge.intent, 9999, null);
        Backend.settle();
        Button button = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookcase);
        assertEquals("确认购买", button.getText().toString());
    }

    /**
     * Sets loading-more on the page's SwipeLayout, then settles, so the list can fetch its next
     * page.
     */
    private static void pullUp(LoadStatusPage page) {
        ((SwipeLayout) page.getRootView().findViewById(R.id.swipe_layout)).setLoadingMore(true);
        Backend.settle();
    }

    @Test
    public void bothListsPageOn() {
        // 16 cases of each kind are published, which is enough for more than one page in each
        // list.
        for (int i = 0; i < 16; i++) {
            publish("湿疹", 0);
            publish("哮喘", 15);
        }
        HomeActivity home = libraryTab();
        PersonCase person = PersonCase.getInstance(home);
        DoctorCase doctor = DoctorCase.getInstance(home);
        // Each list shows 10 rows at first and 20 after a single pull, so one page holds 10 rows.
        assertEquals(10, rows(person));
        assertEquals(10, rows(doctor));
        pullUp(person);
        pullUp(doctor);
        assertEquals(20, rows(person));
        assertEquals(20, rows(doctor));
    }
}
