/*
 * Registers a new phone number: the server issues an SMS code, and a wrong code is refused with no
 * user created. The real code then creates the user, stores the login in UserPreferences and opens
 * the home screen. The register click runs through a permission check that runDexter executes.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.toast;
import static com.qualezo.testing.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import backend.Model;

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
public class RegisterActivityTest {

    @Test
    public void registersWithTheServersCodeAndLogsIn() {
        AccountJobs.begin();
        AccountJobs.grantDexter(Manifest.permission.READ_PHONE_STATE);
        String phone = Users.newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phone_number, phone);
        register.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        // The code is read from the test server, as the SMS would deliver it.
        String code = Backend.server().smsCode(phone);
        type(register, R.id.userpassword, Users.PASSWORD);

        // Picks a code sure to differ from the real one: 111111 if the real one is 000000, else
        // 000000.
        type(register, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.button_register_login).performClick();
        AccountJobs.runDexter();
        assertEquals("验证码错误", toast());
        assertNull(Users.user(phone));

        type(register, R.id.verify_code, code);
        register.findViewById(R.id.button_register_login).performClick();
        AccountJobs.runDexter();
        Model.User user = Users.user(phone);
        assertEquals(phone, user.account);
        assertEquals("登录成功", toast());
        assertTrue(UserPreferences.getInstance().getBoolean("isLogin"));
        // userId is kept in preferences as the decimal string of the new user's id.
        assertEquals(String.valueOf(user.id), UserPreferences.getInstance().getString("userId"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}
