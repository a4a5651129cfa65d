/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMTextMessageBody (com.hyphenate.chat). The served SDK needs
 * native libraries and its own servers; the in-process replacement keeps the text as given.
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
