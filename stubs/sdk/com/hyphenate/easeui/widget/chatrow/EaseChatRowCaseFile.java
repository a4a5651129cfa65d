/*
 * Stand-in for EaseUI's EaseChatRowCaseFile (com.hyphenate.easeui.widget.chatrow), a row of the app's own kind in
 * the Hyphenate chat UI kit, which is not served and whose chat SDK needs native libraries and its own servers.
 * A shared case file or health archive (MsgType caseFile / physicalFile): its label under a file icon; the app
 * opens it on a bubble click.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public class EaseChatRowCaseFile extends EaseChatRowText {
    public EaseChatRowCaseFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        super.onInflateView();
        contentView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_agenda, 0, 0, 0);
    }
}
