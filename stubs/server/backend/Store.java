package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server holds, in memory. Lists keep insertion order; the API classes sort where
 * the app expects newest first. Requests run one at a time under this object's lock, and tests
 * that read while the app runs should synchronize on it too.
 */
public class Store {

    static final SecureRandom RANDOM = new SecureRandom();

    // seeded
    public final List<Model.Doctor> doctors = new ArrayList<Model.Doctor>();
    public final List<Model.Banner> banners = new ArrayList<Model.Banner>();
    public final List<Model.Video> videos = new ArrayList<Model.Video>();
    public final List<Model.Category> categories = new ArrayList<Model.Category>();
    public final List<Model.Disease> diseases = new ArrayList<Model.Disease>();
    public final List<Model.Transfer> transfers = new ArrayList<Model.Transfer>();
    public JsonObject departments = new JsonObject();
    public final Map<String, String> pages = new LinkedHashMap<String, String>();
    public Model.Version version = new Model.Version();
    /** Default fee of an online re-examination, in gold. */
    public int reExamPay;
    /** Gold an inviter gets when a friend registers with the invite code (0: none). */
    public int inviteReward;

    // made by the app
    public final Map<Long, Model.User> users = new LinkedHashMap<Long, Model.User>();
    public final Map<Long, Model.Record> records = new LinkedHashMap<Long, Model.Record>();
    public final List<Model.Comment> comments = new ArrayList<Model.Comment>();
    public final List<Model.Collect> collects = new ArrayList<Model.Collect>();
    public final Set<String> recordLikes = new HashSet<String>();
    public final List<Model.Sign> signs = new ArrayList<Model.Sign>();
    public final List<Model.DoctorAppraise> doctorAppraises = new ArrayList<Model.DoctorAppraise>();
    public final List<Model.ReExam> reExams = new ArrayList<Model.ReExam>();
    public final List<Model.Archive> archives = new ArrayList<Model.Archive>();
    public final List<Model.Group> groups = new ArrayList<Model.Group>();
    public final List<Model.Notice> notices = new ArrayList<Model.Notice>();
    public final List<Model.Trade> trades = new ArrayList<Model.Trade>();
    public final List<Model.Order> orders = new ArrayList<Model.Order>();
    public final List<Model.BoundAccount> boundAccounts = new ArrayList<Model.BoundAccount>();
    public final List<Model.Feedback> feedbacks = new ArrayList<Model.Feedback>();
    public final List<Model.Report> reports = new ArrayList<Model.Report>();
    public final List<Model.Mark> marks = new ArrayList<Model.Mark>();

    /** Session token value to user id. */
    public final Map<String, Long> tokens = new HashMap<String, Long>();
    /** Phone to the SMS code not yet used. */
    final Map<String, String> pendingCodes = new HashMap<String, String>();
    /** Phone to the last SMS code made, used or not. */
    final Map<String, String> lastCodes = new HashMap<String, String>();

    private long nextId = 1000;

    /** A fresh id for anything the app creates (seeded objects keep theirs, all below 1000). */
    public synchronized long newId() {
        return nextId++;
    }

    public Model.User user(long id) {
        return users.get(id);
    }

    /** The user registered with, or bound to, this phone. */
    public Model.User userByPhone(String phone) {
        if (phone == null || phone.length() == 0) {
            return null;
        }
        for (Model.User u : users.values()) {
            if (phone.equals(u.account) || phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public Model.User userByHx(String hxAccount) {
        for (Model.User u : users.values()) {
            if (u.hxAccount.equals(hxAccount)) {
                return u;
            }
        }
        return null;
    }

    public Model.Doctor doctor(long id) {
        for (Model.Doctor d : doctors) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    public Model.Doctor doctorByHx(String hxAccount) {
        for (Model.Doctor d : doctors) {
            if (d.hxAccount.equals(hxAccount)) {
                return d;
            }
        }
        return null;
    }

    public Model.Record record(long id) {
        return records.get(id);
    }

    public Model.Archive archive(long id) {
        for (Model.Archive a : archives) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public Model.Group group(String id) {
        for (Model.Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** The active sign of a user with a doctor, or null. */
    public Model.Sign activeSign(long userId, int doctorId) {
        long now = System.currentTimeMillis();
        for (Model.Sign s : signs) {
            if (s.userId == userId && s.doctorId == doctorId && s.end > now) {
                return s;
            }
        }
        return null;
    }

    /** Makes a new 6-digit SMS code for a phone, replacing any unused one. */
    public String makeCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        return code;
    }

    /** True when the code is the one made for the phone; a matching code is used up. */
    public boolean useCode(String phone, String code) {
        String pending = pendingCodes.get(phone);
        if (pending == null || !pending.equals(code)) {
            return false;
        }
        pendingCodes.remove(phone);
        return true;
    }

    /** Records a gold or coin movement for a user and returns it. */
    public Model.Trade trade(Model.User user, String currency, boolean income, long amount, String type,
                             String title) {
        Model.Trade t = new Model.Trade();
        t.currency = currency;
        t.status = income;
        t.amount = amount;
        t.userId = user.id;
        t.accountId = user.id;
        t.type = type;
        t.tradeNo = newTradeNo();
        t.title = title;
        t.money = "gold".equals(currency) ? amount / 10.0 : 0;
        t.tradeTime = System.currentTimeMillis();
        trades.add(t);
        return t;
    }

    /** Leaves a system message for a user. */
    public void notify(long userId, String title, String message) {
        Model.Notice n = new Model.Notice();
        n.userId = userId;
        n.title = title;
        n.message = message;
        n.createTime = System.currentTimeMillis();
        notices.add(n);
    }

    public String newTradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", newId() % 1000000);
    }

    /** Random letters and digits. */
    public static String randomText(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** The seed file's shape; "${base}" in its text stands for the server's base URL. */
    static class Seed {
        List<Model.Doctor> doctors;
        List<Model.Banner> banners;
        List<Model.Video> videos;
        List<Model.Category> categories;
        List<Model.Disease> diseases;
        List<Model.Transfer> transfers;
        JsonObject departments;
        Map<String, String> pages;
        Model.Version version;
        int reExamPay;
        int inviteReward;
        /** Authors of the seeded case files; they have no password and cannot log in. */
        List<Model.User> users;
        List<Model.Record> records;
    }

    void load(String seedJson, String baseUrl) {
        Seed seed = new Gson().fromJson(seedJson.replace("${base}", baseUrl), Seed.class);
        doctors.addAll(seed.doctors);
        for (Model.Doctor d : doctors) {
            for (Model.SignChoice c : d.signChoices) {
                c.doctorId = d.id;
            }
        }
        banners.addAll(seed.banners);
        videos.addAll(seed.videos);
        categories.addAll(seed.categories);
        diseases.addAll(seed.diseases);
        transfers.addAll(seed.transfers);
        departments = seed.departments;
        pages.putAll(seed.pages);
        version = seed.version;
        reExamPay = seed.reExamPay;
        inviteReward = seed.inviteReward;
        for (Model.User u : seed.users) {
            users.put(u.id, u);
        }
        for (Model.Record r : seed.records) {
            records.put(r.id, r);
        }
    }
}
