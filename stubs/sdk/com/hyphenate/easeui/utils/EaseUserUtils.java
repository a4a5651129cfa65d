/*
 * Stand-in for EaseUI's EaseUserUtils (com.hyphenate.easeui.utils), the Hyphenate chat UI kit, which is not served
 * and whose chat SDK needs native libraries and its own servers. No profile look-up is made here: a user shows
 * under the chat account name, with the avatar the layout gives.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

public class EaseUserUtils {
    /** The app's login token, handed over for profile look-ups; the stand-in makes none. */
    private static String token;

    public static void setToken(String token) {
        EaseUserUtils.token = token;
    }

    /**
     * Shows the user's name in textView; imageView keeps its image.
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView, TextView textView) {
        textView.setText(username);
    }
}
