/*
 * Handles JPush broadcasts. Registration-ID broadcasts are ignored, custom messages are checked
 * and flagged in user preferences, and an opened notification starts TransferRecordActivity. For a
 * custom message, the extras string is parsed as JSON. Only when its "type" is "personal" is the
 * raw extras string saved through PersonMessageStore and the "personMessage" flag set. The
 * "userMessage" flag is set for every custom message, including when parsing or the "type" lookup
 * throws a JSONException.
 */
package com.qualezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.qualezo.activity.TransferRecordActivity;
import com.qualezo.localdb.PersonMessageStore;
import com.qualezo.util.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JPush消息接收器
 */
public class MyMessageReciver extends BroadcastReceiver {
    private PersonMessageStore messageDatabase;
    private UserPreferences preferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Registration broadcasts return here before any preference or database work.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            return;
        }
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);//消息内容message
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);//消息附加字段extras
            preferences = UserPreferences.getInstance();
            // A new store is built for each received message from the broadcast's context.
            messageDatabase = new PersonMessageStore(context);
            try {
                JSONObject jsonObject = new JSONObject(extras);
                String msgType = jsonObject.getString("type");//消息类型，个人消息才存入数据库
                if ("personal".equals(msgType)) {
                    Log.e("PushReceiver", "添加消息到数据库中");
                    messageDatabase.saveMessage(extras);//添加消息到数据库中
                    preferences.putBoolean("personMessage", true);//标记有个人消息
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            preferences.putBoolean("userMessage", true);//标记有新消息
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent openIntent = new Intent(context, TransferRecordActivity.class);  //点击通知打开的界面
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openIntent);
        }
    }
}
