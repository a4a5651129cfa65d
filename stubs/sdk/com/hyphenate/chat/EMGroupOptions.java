/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMGroupOptions (com.hyphenate.chat). The served SDK needs native
 * libraries and its own servers. Besides the group style, this stand-in lets the backend replacement, which plays
 * the chat server and has no logged-in account of its own, name the group's owner.
 */
package com.hyphenate.chat;

public class EMGroupOptions {
    public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    /** Owner of the new group; null means the logged-in account, as on a device. */
    public String owner;
}
