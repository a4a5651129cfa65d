/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMClient (com.hyphenate.chat). The served SDK needs native
 * libraries and its own servers, so this small replacement keeps accounts, groups, conversations and messages in
 * memory in this process. Accounts come from createAccount (the backend replacement calls it for each user it
 * makes); login checks them. Calls answer at once, on the caller's thread.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    private static final int USER_ALREADY_LOGIN = 200;
    private static final int INVALID_PASSWORD = 202;
    private static final int USER_NOT_FOUND = 204;

    private static final EMClient instance = new EMClient();

    /** account -> password */
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private Context appContext;
    private String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Nothing is kept on disk, so a new application starts with nobody logged in and no message listeners;
     * accounts, groups and messages stay for the life of the process.
     */
    public synchronized void init(Context context, EMOptions options) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != appContext) {
            currentUser = null;
            chatManager.clearListeners();
        }
        appContext = applicationContext;
    }

    /**
     * Registers an account, as the chat server's registration does.
     */
    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (accounts.containsKey(username)) {
            throw new HyphenateException("User already exist: " + username);
        }
        accounts.put(username, password);
    }

    /**
     * Logs in a known account with its password; the callback runs before this returns.
     */
    public void login(String username, String password, EMCallBack callback) {
        int code = 0;
        String error = null;
        synchronized (this) {
            if (currentUser != null) {
                code = USER_ALREADY_LOGIN;
                error = "User is already login";
            } else if (!accounts.containsKey(username)) {
                code = USER_NOT_FOUND;
                error = "User does not exist";
            } else if (!accounts.get(username).equals(password)) {
                code = INVALID_PASSWORD;
                error = "Invalid password";
            } else {
                currentUser = username;
            }
        }
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(code, error);
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        callback.onSuccess();
    }

    /**
     * The logged-in account, or null.
     */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
