/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMMessage (com.hyphenate.chat). The served SDK needs native
 * libraries and its own servers; here a message is a plain object that EMChatManager copies into the sender's and
 * the receivers' conversations.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type {
        TXT
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private String from;
    private String to;
    private long msgTime;
    private Type type;
    private Direct direct;
    private ChatType chatType = ChatType.Chat;
    private EMMessageBody body;
    private Map<String, String> attributes = new HashMap<String, String>();
    /** True only on a receiver's copy that its account has not read yet. */
    boolean unread;

    private EMMessage() {
    }

    /**
     * A text message from the logged-in account to a user (or, after setChatType(GroupChat), to a group id).
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage();
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = username;
        message.msgTime = System.currentTimeMillis();
        message.type = Type.TXT;
        message.direct = Direct.SEND;
        message.body = new EMTextMessageBody(content);
        return message;
    }

    /**
     * The copy that a receiving account keeps: same text and attributes, received and unread.
     */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage();
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.type = type;
        copy.direct = Direct.RECEIVE;
        copy.chatType = chatType;
        copy.body = body;
        copy.attributes = new HashMap<String, String>(attributes);
        copy.unread = true;
        return copy;
    }

    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getStringAttribute(String attribute, String defaultValue) {
        String value = attributes.get(attribute);
        return value == null ? defaultValue : value;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Sends as another account than the logged-in one (as a server would); the createTxtSendMessage default is
     * the logged-in account.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
