/*
 * Checks the invite screen: an inviter registers, a second phone number registers through
 * RegisterActivity with the inviter's code, and the inviter, signed in again, sees the same code
 * and a reward of 10.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.text;
import static com.qualezo.testing.AccountJobs.type;
import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.qualezo.R;
import com.qualezo.testing.AccountJobs;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    @Test
    public void showsTheInviteCodeAndTheRewardForAFriendWhoRegistered() {
        AccountJobs.begin();
        String inviter = Users.register();
        String code = Users.user(inviter).inviteCode;

        // The permission is granted through AccountJobs before registration asks for it; runDexter
        // below is called before the inviter signs in again, and the reward assert depends on the
        // friend's registration having gone through.
        AccountJobs.grantDexter(Manifest.permission.READ_PHONE_STATE);
        String friend = Users.newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phone_number, friend);
        register.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        // The verification code typed is the one the server issued for this number.
        type(register, R.id.verify_code, Backend.server().smsCode(friend));
        type(register, R.id.userpassword, Users.PASSWORD);
        type(register, R.id.invite_code, code);
        register.findViewById(R.id.button_register_login).performClick();
        AccountJobs.runDexter();

        Users.login(inviter);
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        Backend.settle();
        assertEquals(code, text(invite, R.id.invite_code));
        // One registered friend is expected to show a reward of 10.
        assertEquals("10", text(invite, R.id.award_money));
    }
}
