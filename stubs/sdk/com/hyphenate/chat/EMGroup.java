/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMGroup (com.hyphenate.chat). The served SDK needs native
 * libraries and its own servers; here a group is an in-memory record kept by EMGroupManager.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final boolean isPublic;
    /** The owner (when there is one) first, then the other members; changed by EMGroupManager. */
    final List<String> members = new ArrayList<String>();

    EMGroup(String groupId, String groupName, String owner, boolean isPublic) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.isPublic = isPublic;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * A copy of the member accounts, the owner included.
     */
    public List<String> getMembers() {
        synchronized (members) {
            return new ArrayList<String>(members);
        }
    }
}
