package com.qualezo.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.qualezo.util.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: typing, permission grants, toasts. */
public final class AccountJobs {

    private AccountJobs() {
    }

    /** Starts the server and signs the last user out here. */
    public static void begin() {
        Backend.server();
        UserPreferences.getInstance().putBoolean("isLogin", false);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Builds the screen the last tap started, after checking it is of that type, and lets it load. */
    public static <T extends Activity> T start(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        Backend.settle();
        return activity;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Grants the permission the next Dexter check asks for. */
    public static void grantDexter(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * Runs the Dexter check the last tap asked for. Dexter keeps the first test's application, so
     * in later tests its start request lands there: the check screen is built here either way.
     */
    public static void runDexter() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null && DexterActivity.class.getName().equals(started.getComponent().getClassName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Robolectric.buildActivity(DexterActivity.class).setup();
        Backend.settle();
    }

}
