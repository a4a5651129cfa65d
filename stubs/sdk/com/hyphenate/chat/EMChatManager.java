/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMChatManager (com.hyphenate.chat). The served SDK needs native
 * libraries and its own servers; here every account's conversations live in memory in this process, so a message
 * one account sends shows in the other account's conversation, and the listeners hear of it when that other
 * account is the one logged in.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final EMClient client;
    /** account -> (conversation id -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * Stores the message in the sender's conversation with the peer (or group) and a received, unread copy in
     * each receiver's (the peer, or every other group member). When the logged-in account is a receiver, the
     * listeners get its copy before this returns, on this thread. A message with no sender goes nowhere.
     */
    public void sendMessage(EMMessage message) {
        List<EMMessage> received = new ArrayList<EMMessage>();
        List<EMMessageListener> toTell;
        synchronized (client) {
            String from = message.getFrom();
            if (from == null) {
                return;
            }
            boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
            EMConversation.EMConversationType type = isGroup
                    ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
            conversation(from, message.getTo(), type).appendMessage(message);

            List<String> receivers;
            if (isGroup) {
                EMGroup group = client.groupManager().getGroup(message.getTo());
                receivers = group == null ? Collections.<String>emptyList() : group.getMembers();
            } else {
                receivers = Collections.singletonList(message.getTo());
            }
            for (String receiver : receivers) {
                if (receiver.equals(from)) {
                    continue;
                }
                EMMessage copy = message.receivedCopy();
                conversation(receiver, isGroup ? message.getTo() : from, type).appendMessage(copy);
                if (receiver.equals(client.getCurrentUser())) {
                    received.add(copy);
                }
            }
            toTell = new ArrayList<EMMessageListener>(listeners);
        }
        if (!received.isEmpty()) {
            for (EMMessageListener listener : toTell) {
                listener.onMessageReceived(received);
            }
        }
    }

    /**
     * The logged-in account's conversation with that id, or null when it has none.
     */
    public EMConversation getConversation(String id) {
        synchronized (client) {
            return accountConversations(client.getCurrentUser()).get(id);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (client) {
            if (createIfNotExists) {
                return conversation(client.getCurrentUser(), id, type);
            }
            return accountConversations(client.getCurrentUser()).get(id);
        }
    }

    /**
     * The logged-in account's conversations by id (a copy).
     */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (client) {
            return new LinkedHashMap<String, EMConversation>(accountConversations(client.getCurrentUser()));
        }
    }

    /**
     * Unread messages over all the logged-in account's conversations.
     */
    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        synchronized (client) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        synchronized (client) {
            listeners.remove(listener);
        }
    }

    void clearListeners() {
        listeners.clear();
    }

    /**
     * Drops the conversation with that id from every account (a destroyed group).
     */
    void removeConversations(String id) {
        for (Map<String, EMConversation> accountConversations : conversations.values()) {
            accountConversations.remove(id);
        }
    }

    private Map<String, EMConversation> accountConversations(String account) {
        Map<String, EMConversation> accountConversations = conversations.get(account);
        if (accountConversations == null) {
            accountConversations = new LinkedHashMap<String, EMConversation>();
            conversations.put(account, accountConversations);
        }
        return accountConversations;
    }

    private EMConversation conversation(String account, String id, EMConversation.EMConversationType type) {
        Map<String, EMConversation> accountConversations = accountConversations(account);
        EMConversation conversation = accountConversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, type);
            accountConversations.put(id, conversation);
        }
        return conversation;
    }
}
