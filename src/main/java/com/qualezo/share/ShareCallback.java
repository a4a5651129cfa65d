/*
 * Receives third-party login results: a cancellation, or the platform name plus user data.
 */
package com.qualezo.share;

import java.util.HashMap;

/**
 *  描述：第三方登录的回调
 */
public interface ShareCallback {
    void onCancel();

    void onComplete(String platform, HashMap<String, Object> hashMap);
}
