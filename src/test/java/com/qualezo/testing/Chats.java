package com.qualezo.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.qualezo.activity.HomeActivity;
import com.qualezo.fragment.MessageFragment;
import com.qualezo.util.UserPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.Model;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Chat and community tests' support: two accounts in one process, case files made on the server,
 * and views found in the chat screens that the chat stand-in builds in code.
 */
public final class Chats {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Chats() {
    }

    /** The chat account of a phone's user. */
    public static String hx(String phone) {
        return Users.user(phone).hxAccount;
    }

    /** Leaves the chat account logged in now and signs the phone's account in through the login screen. */
    public static void switchTo(String phone) {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        login(phone);
    }

    /**
     * Signs in through the login screen, waits for its chat login (run on the app's pool) and drops
     * the screens it started.
     */
    public static void login(String phone) {
        Users.login(phone);
        String account = hx(phone);
        for (int i = 0; i < 400 && !account.equals(EMClient.getInstance().getCurrentUser()); i++) {
            Backend.settle();
        }
        assertEquals(account, EMClient.getInstance().getCurrentUser());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the home screen the login opened
        }
    }

    /**
     * Makes a case file with one photo for the signed-in user, shared to the library when asked;
     * returns its id.
     */
    public static long record(String name, boolean shared) {
        String token = UserPreferences.getInstance().getString("token");
        String id = post("/app/record/addRecord.do", token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json", "{\"name\":\"" + name + "\"}")
                .addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2}))
                .build());
        if (shared) {
            post("/app/record/shareRecord.do", token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("recordId", id).build());
        }
        return Long.parseLong(id);
    }

    /** Calls an endpoint as the signed-in user with form fields (name, value, ...); returns its detail. */
    public static String call(String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return post(path, UserPreferences.getInstance().getString("token"), form.build());
    }

    /** The signed-in user's wardmate group of a disease, with its chat group; returns its id. */
    public static String group(String disease) {
        call("/app/wardmate/getWardmateGroup.do");
        synchronized (Backend.server().store()) {
            for (Model.Group g : Backend.server().store().groups) {
                if (g.name.equals(disease)) {
                    return g.id;
                }
            }
        }
        return null;
    }

    private static String post(String path, String token, RequestBody body) {
        Request request = new Request.Builder().url(Backend.server().baseUrl() + path)
                .header("token", token).post(body).build();
        try (Response response = HTTP.newCall(request).execute()) {
            String text = response.body().string();
            if (!text.contains("\"success\"")) {
                throw new IllegalStateException(path + ": " + text);
            }
            return text.replaceAll(".*\"detail\":\"?([^\",}]*)\"?}.*", "$1");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message tab's conversation list, once the home screen has shown that tab. */
    public static ListView conversations(HomeActivity home) {
        ListView list = null;
        for (android.support.v4.app.Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof MessageFragment) {
                list = find(page.getView(), ListView.class);
            }
        }
        return list;
    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view showing exactly that text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Row views of a list, made by its adapter. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
