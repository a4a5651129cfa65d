/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMMessageListener (com.hyphenate). The served SDK needs native
 * libraries and its own servers; the in-process EMChatManager tells these listeners of messages received by the
 * account that is logged in. The method names are the ones the app overrides.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /**
     * Messages that another account sent to the logged-in account, called on the sender's thread.
     */
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageReadAckReceived(List<EMMessage> messages);

    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
