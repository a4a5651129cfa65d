/*
 * Stand-in for EaseUI's EaseConstant (com.hyphenate.easeui), the Hyphenate chat UI kit, which is not served and
 * whose chat SDK needs native libraries and its own servers. The argument keys and chat types that
 * EaseChatFragment reads from the Bundle ChatActivity passes.
 */
package com.hyphenate.easeui;

public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
}
