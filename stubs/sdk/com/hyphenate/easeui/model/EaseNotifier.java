/*
 * Stand-in for EaseUI's EaseNotifier (com.hyphenate.easeui.model), the Hyphenate chat UI kit, which is not served
 * and whose chat SDK needs native libraries and its own servers. It posts one status-bar notification for newly
 * received messages.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

public class EaseNotifier {
    private static final String CHANNEL_ID = "chat_message";
    private static final int NOTIFY_ID = 341;

    private final Context appContext;

    public EaseNotifier(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Shows the newest message's sender and text, with the number of new messages.
     */
    public synchronized void onNewMesg(List<EMMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }
        EMMessage last = messages.get(messages.size() - 1);
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence label = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = appContext.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(last.getFrom())
                .setContentText(((EMTextMessageBody) last.getBody()).getMessage())
                .setNumber(messages.size())
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
    }
}
