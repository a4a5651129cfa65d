/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's EMGroupManager (com.hyphenate.chat). The served SDK needs native
 * libraries and its own servers; here the groups live in memory in this process, and "from server" calls answer
 * from the same store at once.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {
    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    private final EMClient client;
    private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
    private long nextGroupId = 100000001L;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /**
     * Creates a group of the owner (option.owner, or else the logged-in account) and allMembers, and returns it
     * with its new id. desc and reason are not kept.
     */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        synchronized (client) {
            String owner = option.owner != null ? option.owner : client.getCurrentUser();
            if (owner == null) {
                throw new HyphenateException("No owner: nobody is logged in");
            }
            boolean isPublic = option.style == EMGroupStyle.EMGroupStylePublicJoinNeedApproval
                    || option.style == EMGroupStyle.EMGroupStylePublicOpenJoin;
            EMGroup group = new EMGroup(String.valueOf(nextGroupId++), groupName, owner, isPublic);
            group.members.add(owner);
            addMembers(group, allMembers);
            groups.put(group.getGroupId(), group);
            return group;
        }
    }

    /**
     * The group with that id, or null when there is none.
     */
    public EMGroup getGroup(String groupId) {
        synchronized (client) {
            return groups.get(groupId);
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return existingGroup(groupId);
    }

    /**
     * Removes the group, and its conversation from every account.
     */
    public void destroyGroup(String groupId) throws HyphenateException {
        synchronized (client) {
            existingGroup(groupId);
            groups.remove(groupId);
            client.chatManager().removeConversations(groupId);
        }
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        EMGroup group = existingGroup(groupId);
        synchronized (group.members) {
            group.members.remove(username);
        }
    }

    public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        addMembers(existingGroup(groupId), newmembers);
    }

    private void addMembers(EMGroup group, String[] newMembers) {
        synchronized (group.members) {
            for (String member : newMembers) {
                if (!group.members.contains(member)) {
                    group.members.add(member);
                }
            }
        }
    }

    private EMGroup existingGroup(String groupId) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new HyphenateException("Group does not exist: " + groupId);
        }
        return group;
    }
}
