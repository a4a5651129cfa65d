/*
 * Stand-in for EaseUI's EaseUI controller (com.hyphenate.easeui.controller), the Hyphenate chat UI kit, which is not
 * served and whose chat SDK needs native libraries and its own servers. init starts the in-process EMClient and
 * makes the notifier.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    private EaseNotifier notifier;

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return instance;
    }

    /**
     * Called once from Application.onCreate.
     */
    public synchronized void init(Context context, EMOptions options) {
        EMClient.getInstance().init(context, options);
        notifier = new EaseNotifier(context.getApplicationContext());
    }

    public synchronized EaseNotifier getNotifier() {
        return notifier;
    }
}
