/*
 * Stand-in for EaseUI's EaseChatRowAppraise (com.hyphenate.easeui.widget.chatrow), a row of the app's own kind in
 * the Hyphenate chat UI kit, which is not served and whose chat SDK needs native libraries and its own servers.
 * A doctor's invitation to rate them (MsgType invite): its text under a star; the app opens the rating screen on
 * a bubble click.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public class EaseChatRowAppraise extends EaseChatRowText {
    public EaseChatRowAppraise(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        super.onInflateView();
        contentView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.btn_star_big_on, 0, 0, 0);
    }
}
