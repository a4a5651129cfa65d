/*
 * A Robolectric test covers a password reset by SMS code. It opens the reset screen from the login
 * screen's forgot-password link and requests a code. The test reads the code the test server
 * issued, shows a wrong code being refused, then shows the right one accepted. Afterwards logIn,
 * which builds a fresh LoginActivity for each attempt, proves the old password fails and the new
 * one sets isLogin.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.text;
import static com.qualezo.testing.AccountJobs.toast;
import static com.qualezo.testing.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualezo.R;
import com.qualezo.testing.AccountJobs;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;
import com.qualezo.util.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordActivityTest {

    /**
     * Each call builds a new login screen, types both fields and waits for the server. The caller
     * reads the outcome from the latest toast and the isLogin preference.
     */
    private static void logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number, phone);
        type(login, R.id.userpassword, password);
        login.findViewById(R.id.button_login).performClick();
        Backend.settle();
    }

    @Test
    public void resetsThePasswordBySmsThenLogsInWithTheNewOne() {
        AccountJobs.begin();
        String phone = Users.registerAndLogin();
        UserPreferences prefs = UserPreferences.getInstance();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class, forgot).setup().get();
        // The reset screen arrives with the signed-in phone number already filled in.
        assertEquals(phone, text(edit, R.id.phone_number));
        edit.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        // The code is read only after settling, once the send request has reached the server.
        String code = Backend.server().smsCode(phone);
        type(edit, R.id.new_password, "newpass99");

        // The wrong code is always different from the real one. If the server's code is 000000 the
        // test types 111111, and otherwise it types 000000.
        type(edit, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
        edit.findViewById(R.id.btn_finish).performClick();
        Backend.settle();
        assertEquals("验证码错误", toast());

        type(edit, R.id.verify_code, code);
        edit.findViewById(R.id.btn_finish).performClick();
        Backend.settle();
        assertEquals("密码修改成功", toast());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // isLogin is cleared first so the assertions after the two attempts reflect only those
        // logins.
        prefs.putBoolean("isLogin", false);
        logIn(phone, Users.PASSWORD);
        assertEquals("账号或密码错误", toast());
        assertFalse(prefs.getBoolean("isLogin"));
        logIn(phone, "newpass99");
        assertEquals("登录成功", toast());
        assertTrue(prefs.getBoolean("isLogin"));
    }
}
