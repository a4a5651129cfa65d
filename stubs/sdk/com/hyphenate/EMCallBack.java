/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMCallBack (com.hyphenate). The served SDK needs native
 * libraries and its own servers, so an in-process replacement (com.hyphenate.chat.EMClient) answers through it.
 */
package com.hyphenate;

/**
 * Result of an account call (login, logout). The stand-in calls it on the caller's thread before the call returns.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
