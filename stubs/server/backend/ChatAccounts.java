package backend;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.exceptions.HyphenateException;

/**
 * The one place where the backend plays the chat server's part: it registers chat accounts for
 * users and doctors and keeps the wardmate chat groups, through the chat replacement in this
 * process (com.hyphenate.chat.EMClient).
 */
final class ChatAccounts {

    /** The server's own account, owner of the wardmate groups. */
    static final String GROUP_OWNER = "wardmate_admin";

    private ChatAccounts() {
    }

    /** Registers a chat account; throws when the account exists. */
    static void register(String account, String password) throws HyphenateException {
        EMClient.getInstance().createAccount(account, password);
    }

    /** Gives a new user a chat account of its own (a fresh name, a random password). */
    static void give(Model.User u) throws BackendServer.Fail {
        for (int attempt = 0; attempt < 5; attempt++) {
            String account = "p" + Store.randomHex(6);
            String password = Store.randomHex(8);
            try {
                register(account, password);
                u.hxAccount = account;
                u.hxPassword = password;
                return;
            } catch (HyphenateException e) {
                // name taken: try another
            }
        }
        throw new BackendServer.Fail("unknownError");
    }

    /**
     * Registers the seeded doctors' and authors' accounts and the group owner. The chat
     * replacement lives as long as the process, so a second server finds them there already.
     */
    static void registerSeeded(Store store) {
        registerIfNew(GROUP_OWNER, Store.randomHex(8));
        for (Model.Doctor d : store.doctors) {
            registerIfNew(d.hxAccount, d.hxPassword);
        }
        for (Model.User u : store.users.values()) {
            registerIfNew(u.hxAccount, u.hxPassword);
        }
    }

    private static void registerIfNew(String account, String password) {
        try {
            register(account, password);
        } catch (HyphenateException e) {
            // registered by an earlier server in this process
        }
    }

    /** Makes the chat group of a wardmate group and returns its id. */
    static String createGroup(String name) throws BackendServer.Fail {
        EMGroupOptions options = new EMGroupOptions();
        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
        options.owner = GROUP_OWNER;
        try {
            return EMClient.getInstance().groupManager()
                    .createGroup(name, name, new String[0], "", options).getGroupId();
        } catch (HyphenateException e) {
            throw new BackendServer.Fail("unknownError");
        }
    }

    static void joinGroup(String groupId, String account) throws BackendServer.Fail {
        try {
            EMClient.getInstance().groupManager().addUsersToGroup(groupId, new String[]{account});
        } catch (HyphenateException e) {
            throw new BackendServer.Fail("加入群聊失败");
        }
    }

    static void leaveGroup(String groupId, String account) {
        try {
            EMClient.getInstance().groupManager().removeUserFromGroup(groupId, account);
        } catch (HyphenateException e) {
            // the group is gone from chat already (dismissed by its owner)
        }
    }
}
