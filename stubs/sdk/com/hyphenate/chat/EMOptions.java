/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMOptions (com.hyphenate.chat). The served SDK needs native
 * libraries and its own servers; the in-process replacement has nothing to configure, so the options are empty.
 */
package com.hyphenate.chat;

public class EMOptions {
}
