package com.qualezo.testing;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.Model;
import backend.Store;

import com.qualezo.R;
import com.qualezo.activity.LoginActivity;
import com.qualezo.util.PasswordEncoder;
import com.qualezo.util.UserPreferences;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Accounts for the tests: made on the backend replacement through its own endpoints, and signed in
 * through the app's login screen.
 */
public final class Users {
    public static final String PASSWORD = "secret12";
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Users() {
    }

    /** A phone number no account has used yet. */
    public static String newPhone() {
        return String.format("139%08d", NEXT.incrementAndGet() % 100000000);
    }

    /** Registers a new account with the code the server made for it; returns its phone. */
    public static String register() {
        String phone = newPhone();
        post("/app/user/sendMessage.do", new FormBody.Builder().add("telephone", phone).build());
        post("/app/user/register.do", new FormBody.Builder().add("account", phone)
                .add("password", PasswordEncoder.encode(PASSWORD)).add("invitedCode", "")
                .add("codeInput", Backend.server().smsCode(phone)).add("equipmentId", "test").build());
        return phone;
    }

    /** Signs the account in through LoginActivity, as a user would. */
    public static void login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.userpassword)).setText(PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        Backend.settle();
        assertTrue("login failed for " + phone, UserPreferences.getInstance().getBoolean("isLogin"));
    }

    /** A new account, signed in. */
    public static String registerAndLogin() {
        String phone = register();
        login(phone);
        return phone;
    }

    /** The server's account of a phone. */
    public static Model.User user(String phone) {
        Store store = Backend.server().store();
        synchronized (store) {
            return store.userByPhone(phone);
        }
    }

    /** Sets the gold a user holds on the server, as a paid recharge would have left it. */
    public static void setGold(String phone, long gold) {
        Store store = Backend.server().store();
        synchronized (store) {
            store.userByPhone(phone).gold = gold;
        }
    }

    private static void post(String path, FormBody body) {
        Request request = new Request.Builder().url(Backend.server().baseUrl() + path).post(body).build();
        try (Response response = HTTP.newCall(request).execute()) {
            String text = response.body().string();
            if (!text.contains("\"success\"")) {
                throw new IllegalStateException(path + ": " + text);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
