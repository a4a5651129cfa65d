/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk, not served by Maven Central): the signed-in account's
 * user id, name, icon and token of one platform.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private HashMap<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getToken() {
        return get("token");
    }

    public void removeAccount() {
        values.clear();
    }
}
