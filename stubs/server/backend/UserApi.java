/*
 * Registers the account endpoints on the server; each handler reads a Request and either answers
 * with JSON or throws BackendServer.Fail with a message. sendMessage makes SMS codes for an
 * 11-digit number starting with 1, and register, changePwd, bindTel, changeBindTel and verifyCode
 * use them up, so each code can pass one check only. register checks that the account is free and
 * the invite code exists before it spends the code. When inviteReward is positive, it then credits
 * the inviter's gold with a trade record and a notice, and inviteGold later sums those trades.
 * Login and third-party login (keyed by type and openId, reusing a matching user) issue a random
 * hex token mapped to the user id. changePwd drops all of that user's tokens, and logout removes
 * the one sent. newUser gives each user it makes a fresh id, an invite code no stored user has and
 * a chat account.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Accounts: SMS codes, register, log in, profile, phone binding, invites, feedback, messages. */
class UserApi extends Api {

    UserApi(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("user/sendMessage", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                String phone = r.param("telephone");
                if (!phone.matches("1\\d{10}")) {
                    throw new BackendServer.Fail("手机号码格式不正确");
                }
                store.makeCode(phone);
                return text("");
            }
        });
        server.on("user/register", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                String account = r.param("account");
                String password = r.param("password");
                if (account.length() == 0 || password.length() == 0) {
                    throw new BackendServer.Fail("手机号和密码不能为空");
                }
                if (store.userByPhone(account) != null) {
                    throw new BackendServer.Fail("该手机号已注册");
                }
                Model.User inviter = null;
                String invited = r.param("invitedCode");
                if (invited.length() > 0) {
                    inviter = byInviteCode(invited);
                    if (inviter == null) {
                        throw new BackendServer.Fail("邀请码不存在");
                    }
                }
                if (!store.useCode(account, r.param("codeInput"))) {
                    throw new BackendServer.Fail("验证码错误");
                }
                Model.User u = newUser();
                u.account = account;
                u.phone = account;
                u.password = password;
                u.name = "患者" + account.substring(Math.max(0, account.length() - 4));
                u.equipmentId = r.param("equipmentId");
                if (inviter != null) {
                    u.invitedBy = inviter.id;
                    if (store.inviteReward > 0) {
                        inviter.gold += store.inviteReward;
                        store.trade(inviter, "gold", true, store.inviteReward, "invite", "邀请好友奖励");
                        store.notify(inviter.id, "邀请奖励", "您邀请的好友已注册，获得" + store.inviteReward + "医票");
                    }
                }
                return text("");
            }
        });
        server.on("user/login", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = store.userByPhone(r.param("account"));
                if (u == null || u.password == null || !u.password.equals(r.param("password"))) {
                    throw new BackendServer.Fail("账号或密码错误");
                }
                return userInfo(u, newToken(u));
            }
        });
        server.on("user/thirdPartyLogin", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                String openId = r.param("openId");
                if (openId.length() == 0) {
                    throw new BackendServer.Fail("第三方登录失败");
                }
                String key = r.param("type") + ":" + openId;
                Model.User u = null;
                for (Model.User x : store.users.values()) {
                    if (key.equals(x.openKey)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = newUser();
                    u.openKey = key;
                    u.name = r.param("name").length() > 0 ? r.param("name") : "用户" + u.id;
                    u.image = r.param("image");
                    u.equipmentId = r.param("equipmentId");
                }
                return userInfo(u, newToken(u));
            }
        });
        server.on("user/changePwd", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                String account = r.param("account");
                Model.User u = store.userByPhone(account);
                if (u == null) {
                    throw new BackendServer.Fail("该账号不存在");
                }
                if (r.param("newPwd").length() == 0) {
                    throw new BackendServer.Fail("密码不能为空");
                }
                if (!store.useCode(account, r.param("codeInput"))) {
                    throw new BackendServer.Fail("验证码错误");
                }
                u.password = r.param("newPwd");
                dropTokens(u);
                return text("");
            }
        });
        server.on("user/logout", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                store.tokens.remove(r.token);
                return text("");
            }
        });
        server.on("user/findUser", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                return userJson(user(r));
            }
        });
        server.on("user/updateUser", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonObject json = r.json("json");
                if (json.has("name") && !json.get("name").isJsonNull()) {
                    u.name = json.get("name").getAsString();
                }
                if (json.has("sex") && !json.get("sex").isJsonNull()) {
                    u.sex = json.get("sex").getAsString();
                }
                if (json.has("birthday") && !json.get("birthday").isJsonNull()) {
                    u.birthday = Request.number(json, "birthday");
                }
                List<String[]> saved = saveUploads(r);
                if (!saved.isEmpty()) {
                    u.image = saved.get(0)[1];
                }
                return userInfo(u, r.token);
            }
        });
        server.on("user/bindTel", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                String phone = r.param("telephone");
                Model.User other = store.userByPhone(phone);
                if (other != null && other != u) {
                    throw new BackendServer.Fail("areadyRegister");
                }
                if (!store.useCode(phone, r.param("codeInput"))) {
                    throw new BackendServer.Fail("codeInputError");
                }
                u.phone = phone;
                return text("");
            }
        });
        server.on("user/changeBindTel", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                String phone = r.param("telephone");
                if (u.phone.length() == 0) {
                    throw new BackendServer.Fail("userIsNotFound");
                }
                if (store.userByPhone(phone) != null) {
                    throw new BackendServer.Fail("areadyBind");
                }
                if (!store.useCode(phone, r.param("codeInput"))) {
                    throw new BackendServer.Fail("codeInputError");
                }
                u.phone = phone;
                return text("");
            }
        });
        server.on("user/verifyCode", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                user(r);
                return new JsonPrimitive(store.useCode(r.param("phoneNum"), r.param("code")));
            }
        });
        server.on("user/inviteGold", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                long sum = 0;
                for (Model.Trade t : store.trades) {
                    if (t.userId == u.id && "invite".equals(t.type)) {
                        sum += t.amount;
                    }
                }
                return new JsonPrimitive(sum);
            }
        });
        server.on("user/findPatientInfo", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User me = user(r);
                String hx = r.param("hxAccount");
                Model.User patient = store.userByHx(hx);
                if (patient == null) {
                    throw new BackendServer.Fail("userIsNotFound");
                }
                String mark = "";
                for (Model.Mark m : store.marks) {
                    if (m.ownerId == me.id && m.hxAccount.equals(hx)) {
                        mark = m.markContent;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("headImage", patient.image);
                o.addProperty("nickName", patient.name);
                o.addProperty("mark", mark);
                return o;
            }
        });
        server.on("user/getHxAccountByPatientId", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                user(r);
                Model.User patient = store.user(r.longParam("patientId", -1));
                if (patient == null) {
                    throw new BackendServer.Fail("userIsNotFound");
                }
                return text(patient.hxAccount);
            }
        });
        server.on("user/feedback", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                if (r.param("suggestion").length() == 0) {
                    throw new BackendServer.Fail("unknownError");
                }
                Model.Feedback f = new Model.Feedback();
                f.userId = u.id;
                f.suggestion = r.param("suggestion");
                f.time = System.currentTimeMillis();
                store.feedbacks.add(f);
                return text("");
            }
        });
        server.on("user/message/getMessage", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                List<Model.Notice> mine = new ArrayList<Model.Notice>();
                for (Model.Notice n : newestFirst(store.notices)) {
                    if (n.userId == u.id) {
                        mine.add(n);
                    }
                }
                JsonArray a = new JsonArray();
                for (Model.Notice n : page(mine, r.page())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", n.title);
                    o.addProperty("message", n.message);
                    o.addProperty("createTime", n.createTime);
                    a.add(o);
                }
                return a;
            }
        });
    }

    /** A new user with an invite code and a chat account. */
    private Model.User newUser() throws BackendServer.Fail {
        Model.User u = new Model.User();
        u.id = store.newId();
        do {
            u.inviteCode = Store.randomText(6);
        } while (byInviteCode(u.inviteCode) != null);
        ChatAccounts.give(u);
        store.users.put(u.id, u);
        return u;
    }

    private Model.User byInviteCode(String code) {
        for (Model.User u : store.users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    private String newToken(Model.User u) {
        String token = Store.randomHex(16);
        store.tokens.put(token, u.id);
        return token;
    }

    private void dropTokens(Model.User u) {
        Iterator<Map.Entry<String, Long>> it = store.tokens.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == u.id) {
                it.remove();
            }
        }
    }
}
