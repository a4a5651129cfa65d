/*
 * Keeps gold, coin, payout accounts and orders only in the shared store. A reward moves gold from
 * the giver to the author's coin and logs a trade for each side. Each of the two payment endpoints
 * records an unpaid order and then returns order data built locally.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gold (医票, bought: 10 per yuan) and coin (医币, earned): rewards to authors, the two
 * histories, payout accounts, and purchase orders. An order is only recorded here: the payment
 * services' notices are outside this replacement, so no order is ever paid and no gold credited.
 */
class CoinApi extends Api {

    CoinApi(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("user/reward", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Record rec = store.record(r.longParam("recordId", -1));
                long gold = r.longParam("gold", 0);
                if (rec == null || gold <= 0 || rec.userId == u.id) {
                    throw new BackendServer.Fail("unknownError");
                }
                if (u.gold < gold) {
                    throw new BackendServer.Fail("goldNotEnough");
                }
                u.gold -= gold;
                store.trade(u, "gold", false, gold, "reward", "答谢病例《" + rec.name + "》");
                Model.User author = store.user(rec.userId);
                if (author != null) {
                    author.coin += gold;
                    store.trade(author, "coin", true, gold, "reward", "病例《" + rec.name + "》获得答谢");
                    store.notify(author.id, "收到答谢", u.name + "答谢了您的病例《" + rec.name + "》" + gold + "医币");
                }
                return text("");
            }
        });
        server.on("user/getExchRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                return trades(user(r), "gold", r.page());
            }
        });
        server.on("user/getCoinExchRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                return trades(user(r), "coin", r.page());
            }
        });
        server.on("user/getBindAccounts", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonArray a = new JsonArray();
                for (Model.BoundAccount b : store.boundAccounts) {
                    if (b.userId == u.id) {
                        a.add(tree(b));
                    }
                }
                return a;
            }
        });
        server.on("user/bindAlipayAccount", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                String account = r.param("account");
                Model.BoundAccount taken = bound("alipay", account);
                if (taken != null && taken.userId != u.id) {
                    throw new BackendServer.Fail("areadyRegister");
                }
                bind(u, "alipay", account, r.param("realName"), "");
                return text("");
            }
        });
        server.on("user/bindBankCardAccount", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                String account = r.param("account").replace(" ", "");
                if (bound("bank", account) != null) {
                    throw new BackendServer.Fail("areadyBind");
                }
                bind(u, "bank", account, r.param("realName"), r.param("bankName"));
                return text("");
            }
        });
        server.on("weixinpay/unifiedorder", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                long fen = r.longParam("money", 0);
                Model.Order o = order(u, "weixin", fen / 100.0, r.longParam("goldNum", 0));
                String nonce = Store.randomHex(16);
                String prepay = "wx" + o.tradeNo;
                JsonObject d = new JsonObject();
                d.addProperty("appid", "YOUR_WECHAT_APP_ID");
                d.addProperty("nonce_str", nonce);
                d.addProperty("prepay_id", prepay);
                d.addProperty("trade_type", "APP");
                d.addProperty("return_code", "SUCCESS");
                d.addProperty("result_code", "SUCCESS");
                d.addProperty("return_msg", "OK");
                // WeChat Pay signs every non-empty field in key order, with the merchant key
                // appended. This stub hashes only three fields and no key. It also reports SUCCESS
                // and makes a prepay id from the trade number without asking WeChat.
                d.addProperty("sign", md5("appid=YOUR_WECHAT_APP_ID&nonce_str=" + nonce + "&prepay_id=" + prepay));
                return d;
            }
        });
        server.on("alipay/getOrderInfo", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                double price;
                try {
                    price = Double.parseDouble(r.param("price"));
                } catch (NumberFormatException e) {
                    throw new BackendServer.Fail("unknownError");
                }
                Model.Order o = order(u, "alipay", price, r.longParam("goldNum", 0));
                // An Alipay mobile securitypay order string also carries partner and seller ids, a
                // notify URL and a signature. This stub returns only the trade number, subject,
                // body, fee, service and payment type, with no signature.
                return text("out_trade_no=\"" + o.tradeNo + "\"&subject=\"" + r.param("subject") + "\"&body=\""
                        + r.param("body") + "\"&total_fee=\"" + price
                        + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"");
            }
        });
    }

    /** A gold order of 10 gold per yuan; refused when the amounts do not agree. */
    private Model.Order order(Model.User u, String channel, double yuan, long goldNum) throws BackendServer.Fail {
        if (yuan <= 0 || goldNum <= 0 || Math.abs(yuan * 10 - goldNum) > 0.001) {
            throw new BackendServer.Fail("订单金额有误");
        }
        Model.Order o = new Model.Order();
        o.tradeNo = store.newTradeNo();
        o.userId = u.id;
        o.channel = channel;
        o.goldNum = goldNum;
        o.money = yuan;
        o.createTime = System.currentTimeMillis();
        store.orders.add(o);
        return o;
    }

    private JsonArray trades(Model.User u, String currency, int page) {
        List<Model.Trade> mine = new ArrayList<Model.Trade>();
        for (Model.Trade t : newestFirst(store.trades)) {
            if (t.userId == u.id && currency.equals(t.currency)) {
                mine.add(t);
            }
        }
        JsonArray a = new JsonArray();
        for (Model.Trade t : page(mine, page)) {
            a.add(tree(t));
        }
        return a;
    }

    private Model.BoundAccount bound(String type, String account) {
        for (Model.BoundAccount b : store.boundAccounts) {
            if (b.type.equals(type) && b.account.equals(account)) {
                return b;
            }
        }
        return null;
    }

    /** Binds a payout account, replacing the user's earlier one of the same type. */
    private void bind(Model.User u, String type, String account, String realName, String bankName)
            throws BackendServer.Fail {
        if (account.length() == 0 || realName.length() == 0) {
            throw new BackendServer.Fail("unknownError");
        }
        for (int i = store.boundAccounts.size() - 1; i >= 0; i--) {
            Model.BoundAccount b = store.boundAccounts.get(i);
            if (b.userId == u.id && b.type.equals(type)) {
                store.boundAccounts.remove(i);
            }
        }
        Model.BoundAccount b = new Model.BoundAccount();
        b.userId = u.id;
        b.type = type;
        b.account = account;
        b.realName = realName;
        b.bankName = bankName;
        store.boundAccounts.add(b);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
