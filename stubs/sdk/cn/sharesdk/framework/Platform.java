/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk, not served by Maven Central). Third-party sign-in can't
 * leave this machine: showUser signs in the local account of this device for the platform (an
 * id kept in the app's preferences, made once) and answers through the listener, on the calling thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private Context context;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    /**
     * A null account asks for the signed-in user's own profile.
     */
    public void showUser(String account) {
        signIn();
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("id", db.getUserId());
            res.put("nickname", db.getUserName());
            res.put("icon", db.getUserIcon());
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    private void signIn() {
        SharedPreferences prefs = context.getSharedPreferences("sharesdk_local_accounts", 0);
        String userId = prefs.getString(getName(), null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(getName(), userId).commit();
        }
        db.put("userID", userId);
        db.put("unionid", userId);
        db.put("nickname", getName() + "用户");
        db.put("icon", "");
        db.put("token", userId);
    }
}
