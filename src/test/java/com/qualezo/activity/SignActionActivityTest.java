/*
 * Tests signing up with a doctor, and that the option is charged only once. The first test lists
 * the doctor's three sign options, picks the first, signs, and checks the balance before and
 * after, the success toast and that only one sign exists, then shows a second attempt being
 * refused. The second test checks that an empty name is refused on the screen, and that a zero
 * balance brings up a dialog whose right button opens the recharge screen. The signAs helper
 * builds the sign screen from an intent, fills in the name and phone, and submits.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.constant.PrefKeys;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Doctors;
import com.qualezo.testing.Users;
import com.qualezo.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignActionActivityTest {

    /** An option of the doctor is signed and paid once; a second time is refused. */
    @Test
    public void signingChargesTheOptionOnce() {
        Backend.server();
        String phone = Users.registerAndLogin();
        // The balance of 100 covers the 30 charged by the first option.
        Doctors.credit(phone, 100);
        Intent choose = new Intent().putExtra("realname", "刘明").putExtra(PrefKeys.doctorIdKey, "3");
        SignChoiceActivity choice = Robolectric.buildActivity(SignChoiceActivity.class, choose).setup().get();
        Backend.settle();
        ListView options = (ListView) choice.findViewById(R.id.listview);
        // Rows are flattened into "|"-separated fields: the duration and price, then the button
        // label.
        assertEquals(Arrays.asList("1个月/30医票|选择|", "3个月/80医票|选择|", "12个月/300医票|选择|"),
                Doctors.rows(options.getAdapter(), options));
        // The row view is built from the adapter and its choose button clicked, which starts the
        // sign screen with that option in the intent.
        options.getAdapter().getView(0, null, options).findViewById(R.id.btn_choose).performClick();
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(SignActionActivity.class.getName(), next.getComponent().getClassName());

        SignActionActivity sign = signAs(next, "张三", "13800001111");
        // The balance shown on the sign screen is read after submitting and still shows 100; the
        // screen does not refresh it after the charge.
        assertEquals("100", ((TextView) sign.findViewById(R.id.patient_medicine_ticket)).getText().toString());
        assertEquals("签约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sign.isFinishing());
        // The balance drops from 100 by the option's price of 30 to 70, and exactly one sign is
        // stored for doctor 3.
        assertEquals(70, Users.user(phone).gold);
        assertEquals(1, Doctors.signsOf(phone, 3));

        // The same intent is used again; the refusal must leave the balance at 70 and the sign
        // count at 1.
        signAs(next, "张三", "13800001111");
        assertEquals("您已经签约了该医生", ShadowToast.getTextOfLatestToast());
        assertEquals(70, Users.user(phone).gold);
        assertEquals(1, Doctors.signsOf(phone, 3));
    }

    /** An empty name is caught on the screen; a short balance offers the recharge screen. */
    @Test
    public void emptyNameAndShortBalanceAreRefused() {
        Backend.server();
        String phone = Users.registerAndLogin();
        // The option is given directly by id, "301", with a duration of "1", so this test skips
        // the choice screen.
        Intent intent = new Intent().putExtra("realname", "刘明").putExtra("signchoiceid", "301")
                .putExtra("signchoiceduration", "1").putExtra(PrefKeys.doctorIdKey, "3");

        // The empty name is refused with a toast before any request, so the balance and sign count
        // checked below stay at 0.
        signAs(intent, "", "13800001111");
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());

        SignActionActivity sign = signAs(intent, "张三", "13800001111");
        // The latest dialog is the balance dialog, because the new user's balance is 0.
        Dialog lack = ShadowDialog.getLatestDialog();
        assertTrue(lack.isShowing());
        // The right button opens the recharge screen, and nothing is charged or signed.
        lack.findViewById(R.id.btn_right).performClick();
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Users.user(phone).gold);
        assertEquals(0, Doctors.signsOf(phone, 3));
    }

    private static SignActionActivity signAs(Intent intent, String name, String phone) {
        // Each call builds a fresh screen from the intent and settles once before typing, so the
        // fields are filled after the screen's own load has run.
        SignActionActivity sign = Robolectric.buildActivity(SignActionActivity.class, intent).setup().get();
        Backend.settle();
        ((EditText) sign.findViewById(R.id.sign_patient_name)).setText(name);
        ((EditText) sign.findViewById(R.id.sign_patient_phone)).setText(phone);
        sign.findViewById(R.id.btn_sign).performClick();
        Backend.settle();
        return sign;
    }
}
