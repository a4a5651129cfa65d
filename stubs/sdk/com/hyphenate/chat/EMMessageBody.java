/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMMessageBody (com.hyphenate.chat). The served SDK needs native
 * libraries and its own servers; the in-process replacement carries text bodies only.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
