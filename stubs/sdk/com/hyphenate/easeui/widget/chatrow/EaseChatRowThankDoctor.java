/*
 * Stand-in for EaseUI's EaseChatRowThankDoctor (com.hyphenate.easeui.widget.chatrow), a row of the app's own kind
 * in the Hyphenate chat UI kit, which is not served and whose chat SDK needs native libraries and its own servers.
 * A thank-you reward (MsgType thankDoctor): its label, then the amount in thank_num, which the app's row provider
 * fills when it makes the row.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;

public class EaseChatRowThankDoctor extends EaseChatRowText {
    public TextView thank_num;

    public EaseChatRowThankDoctor(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        super.onInflateView();
        thank_num = new TextView(context);
        thank_num.setTextSize(20);
        thank_num.setTextColor(0xFFE64A19);
        bubbleLayout.addView(thank_num);
    }
}
