/*
 * Checks that logging out ends the session on both the device and the server. The login first puts
 * a token for the user into the backend store. Tapping log out must show the success toast, clear
 * the "isLogin" preference, remove the user's tokens and open the login screen. A home screen
 * built afterwards must then send a tap on the settings entry to the login screen, tagged with the
 * source "setting".
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.Store;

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
public class SettingActivityTest {

    @Test
    public void logOutEndsTheSessionAndTheNextGatedEntryAsksToLogIn() {
        AccountJobs.begin();
        long id = Users.user(Users.registerAndLogin()).id;
        Store store = Backend.server().store();
        // The token store maps tokens to user ids, so the check looks among the values for this
        // user's id.
        assertTrue(store.tokens.containsValue(id));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.login_out).performClick();
        Backend.settle();
        assertEquals("退出成功", toast());
        assertFalse(UserPreferences.getInstance().getBoolean("isLogin"));
        // The same store object is checked again, so the logout must have removed the token from
        // the server's side, not just from the device.
        assertFalse(store.tokens.containsValue(id));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // A new home screen is built after logout, so whether it is logged in comes only from the
        // cleared preference and not from any state the settings screen held.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        home.findViewById(R.id.rb_fragment_user).performClick();
        Backend.settle();
        home.findViewById(R.id.user_setting).performClick();
        Intent gate = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        // The "setting" source on the login intent records which entry point asked for the login.
        assertEquals("setting", gate.getStringExtra("source"));
    }
}
