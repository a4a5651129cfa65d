/*
 * Exercises LoginActivity against the test backend: password sign-in with its input checks, WeChat
 * and QQ sign-in that create server accounts, and the flow that returns to the signed-doctor
 * screen. Each test reads the outcome from UserPreferences, the server store and the intent the
 * login screen starts. AccountJobs.begin runs before each test. The third-party paths grant
 * READ_PHONE_STATE and call runDexter after the click before checking results.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.toast;
import static com.qualezo.testing.AccountJobs.type;
import static com.qualezo.testing.Chats.find;
import static com.qualezo.testing.Chats.row;
import static com.qualezo.testing.Chats.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.Model;

import com.hyphenate.chat.EMClient;
import com.qualezo.R;
import com.qualezo.constant.PrefKeys;
import com.qualezo.testing.AccountJobs;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Chats;
import com.qualezo.testing.Users;
import com.qualezo.util.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private UserPreferences prefs;

    @Before
    public void setUp() {
        AccountJobs.begin();
        // Read after each sign-in to see what the activity stored.
        prefs = UserPreferences.getInstance();
    }

    private LoginActivity submit(String phone, String password) {
        // A fresh activity each call, so no field state carries over between attempts; settle lets
        // the sign-in request finish before the toast is read.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number, phone);
        type(login, R.id.userpassword, password);
        login.findViewById(R.id.button_login).performClick();
        Backend.settle();
        return login;
    }

    @Test
    public void logsInWithThePasswordAndRefusesOthers() {
        String phone = Users.register();

        // Three refusals in order: an empty phone, a 5-character password below the 6 to 20 range,
        // and a wrong password the server rejects; none of them sets isLogin.
        submit("", Users.PASSWORD);
        assertEquals("手机号不能为空", toast());
        submit(phone, "12345");
        assertEquals("请输入6-20位密码", toast());
        submit(phone, "wrong-password");
        assertEquals("账号或密码错误", toast());
        assertFalse(prefs.getBoolean("isLogin"));

        // A correct sign-in stores isLogin, the phone under "accouont" and the server user id as a
        // string, then starts HomeActivity and finishes.
        LoginActivity login = submit(phone, Users.PASSWORD);
        assertEquals("登录成功", toast());
        assertTrue(prefs.getBoolean("isLogin"));
        assertEquals(phone, prefs.getString("accouont"));
        Model.User user = Users.user(phone);
        assertEquals(String.valueOf(user.id), prefs.getString("userId"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** A WeChat sign-in makes the account on the server and goes on to the screen it was opened for. */
    @Test
    public void wechatLogInMakesTheAccountAndGoesOnWhereAsked() {
        AccountJobs.grantDexter(Manifest.permission.READ_PHONE_STATE);
        // The "sign_doctor" source decides where the screen goes after sign-in: SignDoctorActivity
        // here instead of HomeActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("source", "sign_doctor")).setup().get();
        login.findViewById(R.id.login_weixin).performClick();
        AccountJobs.runDexter();

        assertEquals("登录成功", toast());
        assertTrue(prefs.getBoolean("isLogin"));
        assertEquals("Wechat", prefs.getString("platformName"));
        // The stored userId is parsed back to find the account the server made, named after the
        // platform and with an empty phone.
        Model.User user = Backend.server().store().user(Long.parseLong(prefs.getString("userId")));
        assertEquals("Wechat用户", user.name);
        assertEquals("", user.phone);
        assertEquals(SignDoctorActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void qqLogInAsksForItsUnionIdFirstAndChatsAsThatUser() {
        AccountJobs.grantDexter(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        AccountJobs.runDexter();

        assertEquals("登录成功", toast());
        assertEquals("QQ", prefs.getString("platformName"));
        Model.User user = Backend.server().store().user(Long.parseLong(prefs.getString("userId")));
        assertEquals("QQ用户", user.name);
        assertTrue(login.isFinishing());

        // chats as this user: a message to a doctor from the doctor's page, then the message tab
        DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class,
                new Intent().putExtra(PrefKeys.doctorIdKey, "2")).setup().get();
        // Doctor id "2" is expected to lead to the doctor_2 conversation checked below once
        // ask_doctor starts the chat.
        Backend.settle();
        doctor.findViewById(R.id.ask_doctor).performClick();
        Intent ask = shadowOf(doctor).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ask).setup().get();
        // The first EditText in the chat is the message box, and the send control is found by its
        // label.
        find(chat.getWindow().getDecorView(), EditText.class).setText("医生您好");
        text(chat.getWindow().getDecorView(), "发送").performClick();
        Backend.settle();
        // The chat client is signed in as the QQ account's chat id, and the first message in the
        // doctor_2 conversation comes from it.
        assertEquals(user.hxAccount, EMClient.getInstance().getCurrentUser());
        assertEquals(user.hxAccount, EMClient.getInstance().chatManager().getConversation("doctor_2")
                .getAllMessages().get(0).getFrom());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        home.findViewById(R.id.rb_fragment_message).performClick();
        Backend.settle();
        // The newest conversation row is the last adapter position and must show the message just
        // sent.
        ListView conversations = Chats.conversations(home);
        assertNotNull(text(row(conversations, conversations.getAdapter().getCount() - 1), "医生您好"));
    }

    @Test
    public void theSignedDoctorsEntryLeadsThereAfterLogIn() {
        String phone = Users.register();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        home.findViewById(R.id.rb_fragment_user).performClick();
        Backend.settle();
        // With no sign-in yet, the signed-doctor entry starts LoginActivity; that same intent
        // builds the login screen, so its extras carry the destination through to
        // SignDoctorActivity after the password sign-in.
        home.findViewById(R.id.sign_doctor).performClick();
        Intent gate = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        type(login, R.id.phone_number, phone);
        type(login, R.id.userpassword, Users.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        Backend.settle();
        assertEquals(SignDoctorActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
