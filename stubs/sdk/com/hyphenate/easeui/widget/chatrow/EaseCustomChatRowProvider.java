/*
 * Stand-in for EaseUI's EaseCustomChatRowProvider (com.hyphenate.easeui.widget.chatrow), the Hyphenate chat UI kit,
 * which is not served and whose chat SDK needs native libraries and its own servers. EaseChatFragment asks the
 * app's provider for a row of its own for each message.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /**
     * Number of custom row types; the types run from 1 to this number.
     */
    int getCustomChatRowTypeCount();

    /**
     * The message's custom row type, or 0 for the built-in row.
     */
    int getCustomChatRowType(EMMessage message);

    /**
     * A new row for a message of a custom type, or null for the built-in row.
     */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
