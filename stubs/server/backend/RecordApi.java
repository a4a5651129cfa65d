package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Case files: the owner's list and editors (header and return visits, treatment descriptions and
 * their media), publishing to the library, browsing and searching it, reading and buying,
 * likes, favourites, sharing and reports.
 */
class RecordApi extends Api {

    /** "[name]" in a description: an image, uploaded in the same call or already an http URL. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\[([^\\[\\]]*)\\]");

    RecordApi(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("record/findRecordByUserId", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                return recordsJson(page(recordsOf(u.id), r.page()), u);
            }
        });
        server.on("record/findRecordById", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User reader = viewer(r);
                Model.Record rec = store.record(r.longParam("id", -1));
                if (rec == null || (rec.payable && !mayRead(rec, reader))) {
                    throw new BackendServer.Fail("unknownError");
                }
                return recordJson(rec, reader);
            }
        });
        server.on("record/addRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonObject json = r.json("json");
                if (r.files.isEmpty() && Request.text(json, "name").length() == 0) {
                    throw new BackendServer.Fail("unknownError");
                }
                Model.Record rec = new Model.Record();
                rec.id = store.newId();
                rec.userId = u.id;
                rec.uploadTime = System.currentTimeMillis();
                rec.updateTimes = rec.uploadTime;
                rec.name = Request.text(json, "name");
                rec.sex = Request.text(json, "sex");
                rec.age = (int) Request.number(json, "age");
                rec.treatmentTime = Request.text(json, "treatmentTime");
                rec.doctor = Request.text(json, "doctor");
                rec.hospital = Request.text(json, "hospital");
                rec.type = Request.text(json, "type");
                rec.department = Request.text(json, "department");
                rec.cureStatus = Request.text(json, "cureStatus");
                rec.finalCureStatus = rec.cureStatus;
                rec.diseaseCategoryId = categoryOf(rec.name);
                StringBuilder descp = new StringBuilder();
                for (String[] saved : saveUploads(r)) {
                    descp.append('[').append(saved[1]).append(']');
                    rec.recordDescp_list.add(saved[1]);
                }
                rec.recordDescp = descp.toString();
                store.records.put(rec.id, rec);
                return new JsonPrimitive(rec.id);
            }
        });
        server.on("record/deleteRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Record rec = ownRecord(user(r), r.longParam("id", -1));
                if (rec.verified || !rec.buyers.isEmpty()) {
                    throw new BackendServer.Fail("forbidden");
                }
                store.records.remove(rec.id);
                Iterator<Model.Collect> it = store.collects.iterator();
                while (it.hasNext()) {
                    if (it.next().recordId == rec.id) {
                        it.remove();
                    }
                }
                return text("");
            }
        });
        server.on("record/shareRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Record rec = ownRecord(user(r), r.longParam("recordId", -1));
                if (rec.name.length() == 0 || firstImage(rec) == null) {
                    throw new BackendServer.Fail("recordIncomplete");
                }
                rec.verified = true;
                rec.verifyStatus = true;
                rec.spare = "0";
                return text("");
            }
        });
        server.on("record/cancelShared", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Record rec = ownRecord(user(r), r.longParam("recordId", -1));
                rec.verified = false;
                rec.verifyStatus = false;
                rec.spare = "0";
                return text("");
            }
        });
        server.on("record/editReturnVisit", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonObject json = r.json("json");
                Model.Record rec = ownRecord(u, Request.number(json, "recordId"));
                int rank = (int) Math.max(1, Request.number(json, "rank"));
                Model.Visit v = rank == 1 ? new Model.Visit() : visitFor(rec, Request.number(json, "id"), rank);
                v.recordId = rec.id;
                v.rank = rank;
                v.name = Request.text(json, "name");
                v.type = Request.text(json, "type");
                v.doctor = Request.text(json, "doctor");
                v.hospital = Request.text(json, "hospital");
                v.department = Request.text(json, "department");
                v.sex = Request.text(json, "sex");
                v.age = (int) Request.number(json, "age");
                v.treatmentTime = Request.text(json, "treatmentTime");
                v.cureStatus = Request.text(json, "cureStatus");
                List<String> list = new ArrayList<String>();
                v.descp = resolve(Request.text(json, "descp"), saveUploads(r), list);
                v.descp_list = list;
                if (rank == 1) {
                    rec.name = v.name;
                    rec.type = v.type;
                    rec.doctor = v.doctor;
                    rec.hospital = v.hospital;
                    rec.department = v.department;
                    rec.sex = v.sex;
                    rec.age = v.age;
                    rec.treatmentTime = v.treatmentTime;
                    rec.cureStatus = v.cureStatus;
                    rec.recordDescp = v.descp;
                    rec.recordDescp_list = v.descp_list;
                    rec.diseaseCategoryId = categoryOf(rec.name);
                }
                rec.finalCureStatus = rec.returnVisit_list.isEmpty() ? rec.cureStatus
                        : rec.returnVisit_list.get(rec.returnVisit_list.size() - 1).cureStatus;
                rec.updateTimes = System.currentTimeMillis();
                return entry(v);
            }
        });
        server.on("record/editProcessDescp", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonObject json = r.json("json");
                Model.Record rec = ownRecord(u, Request.number(json, "recordId"));
                int rank = (int) Math.max(1, Request.number(json, "rank"));
                String writeTime = Request.text(json, "writeTime");
                if (writeTime.length() == 0) {
                    writeTime = today();
                }
                List<String> list = new ArrayList<String>();
                String descp = resolve(Request.text(json, "descp"), saveUploads(r), list);
                rec.updateTimes = System.currentTimeMillis();
                if (rank == 1) {
                    rec.treatmentProcess = descp;
                    rec.treatmentProcess_list = list;
                    rec.descpTime = writeTime;
                    return entry(headerProcess(rec));
                }
                Model.Process p = processFor(rec, Request.number(json, "id"), rank);
                p.descp = descp;
                p.descp_list = list;
                p.writeTime = writeTime;
                return entry(p);
            }
        });
        server.on("record/uploadMultfile", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Record rec = ownRecord(user(r), r.longParam("recordId", -1));
                int rank = (int) Math.max(1, r.longParam("rank", 1));
                if (r.files.isEmpty()) {
                    throw new BackendServer.Fail("unknownError");
                }
                List<Model.Media> media = rank == 1 ? rec.processMultfile_list : processFor(rec, 0, rank).multFile_list;
                for (String[] saved : saveUploads(r)) {
                    Model.Media m = new Model.Media();
                    m.fileUrl = saved[1];
                    m.type = mediaType(saved[0]);
                    media.add(m);
                }
                return mediaChanged(rec, rank);
            }
        });
        server.on("record/deleteMultfile", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Record rec = ownRecord(user(r), r.longParam("recordId", -1));
                int rank = (int) Math.max(1, r.longParam("rank", 1));
                String url = r.param("url");
                List<Model.Media> media = rank == 1 ? rec.processMultfile_list : processFor(rec, 0, rank).multFile_list;
                Iterator<Model.Media> it = media.iterator();
                while (it.hasNext()) {
                    Model.Media m = it.next();
                    if (m.fileUrl.equals(url) || m.imagUrl.equals(url)) {
                        it.remove();
                    }
                }
                return mediaChanged(rec, rank);
            }
        });
        server.on("record/searchRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                String payable = r.param("payable");
                String category = r.param("diseaseCategoryId");
                String condition = r.param("condition").toLowerCase();
                List<Model.Record> found = new ArrayList<Model.Record>();
                for (Model.Record rec : publicRecords()) {
                    if (payableMatches(rec, payable)
                            && (category.length() == 0 || category.equals(rec.diseaseCategoryId))
                            && (condition.length() == 0 || searchText(rec).contains(condition))) {
                        found.add(rec);
                    }
                }
                return recordsJson(page(found, r.page()), viewer(r));
            }
        });
        server.on("record/findByName", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                String payable = r.param("payable");
                String name = r.param("name");
                List<Model.Record> found = new ArrayList<Model.Record>();
                for (Model.Record rec : publicRecords()) {
                    if (payableMatches(rec, payable) && name.length() > 0 && rec.name.contains(name)) {
                        found.add(rec);
                    }
                }
                return recordsJson(page(found, r.page()), viewer(r));
            }
        });
        server.on("record/readRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Record rec = store.record(r.longParam("recordId", -1));
                if (rec == null || (!rec.verified && rec.userId != u.id && !rec.buyers.contains(u.id))) {
                    throw new BackendServer.Fail("unknownError");
                }
                if (!mayRead(rec, u)) {
                    buy(u, rec);
                }
                rec.readAmount++;
                return text("");
            }
        });
        server.on("record/getGoldNum", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Record rec = store.record(r.longParam("recordId", -1));
                if (rec == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", mayRead(rec, u));
                o.addProperty("recordGold", rec.pay);
                o.addProperty("userGold", u.gold);
                return o;
            }
        });
        server.on("record/praise", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Record rec = store.record(r.longParam("recordId", -1));
                if (rec == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                if (!store.recordLikes.add(u.id + ":" + rec.id + ":" + today())) {
                    throw new BackendServer.Fail("praisedToday");
                }
                rec.likeAmount++;
                return text("");
            }
        });
        server.on("record/collectRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Record rec = store.record(r.longParam("recordId", -1));
                if (rec == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                for (Model.Collect c : store.collects) {
                    if (c.userId == u.id && c.recordId == rec.id && c.type == 0) {
                        throw new BackendServer.Fail("alreadyCollected");
                    }
                }
                addCollect(u, rec, 0);
                rec.collectAmount++;
                return text("");
            }
        });
        server.on("record/collectionAndBuy", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                List<Model.Collect> mine = new ArrayList<Model.Collect>();
                for (Model.Collect c : newestFirst(store.collects)) {
                    if (c.userId == u.id && store.record(c.recordId) != null) {
                        mine.add(c);
                    }
                }
                JsonArray a = new JsonArray();
                for (Model.Collect c : page(mine, r.page())) {
                    JsonObject o = new JsonObject();
                    o.add("record", recordJson(store.record(c.recordId), u));
                    o.addProperty("time", c.time);
                    o.addProperty("type", c.type);
                    a.add(o);
                }
                return a;
            }
        });
        server.on("record/spreadRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Record rec = store.record(r.longParam("recordId", -1));
                if (rec == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                String content = firstText(rec.recordDescp_list);
                if (content == null) {
                    content = firstText(rec.treatmentProcess_list);
                }
                JsonObject o = new JsonObject();
                o.addProperty("content", content == null ? rec.name : content);
                o.addProperty("name", rec.name);
                o.addProperty("url", server.baseUrl() + "/app/page/record.do?id=" + rec.id);
                return o;
            }
        });
        server.on("record/findByUserId", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User reader = user(r);
                List<Model.Record> shared = new ArrayList<Model.Record>();
                for (Model.Record rec : recordsOf(r.longParam("userId", -1))) {
                    if (rec.verified) {
                        shared.add(rec);
                    }
                }
                return recordsJson(shared, reader);
            }
        });
        server.on("record/getGoldNumAndReExamGold", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Doctor d = store.doctor(r.longParam("doctorId", -1));
                JsonObject o = new JsonObject();
                o.addProperty("userGold", u.gold);
                o.addProperty("reExemPay", d != null ? d.reExamPay : store.reExamPay);
                return o;
            }
        });
        server.on("record/informUser", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Report report = new Model.Report();
                report.reporterId = u.id;
                report.userId = r.param("userId");
                report.type = r.param("type");
                for (String[] saved : saveUploads(r)) {
                    report.images.add(saved[1]);
                }
                report.time = System.currentTimeMillis();
                store.reports.add(report);
                return text("");
            }
        });
    }

    /** Free, the reader's own, or already bought. */
    static boolean mayRead(Model.Record rec, Model.User reader) {
        return !rec.payable || (reader != null && (rec.userId == reader.id || rec.buyers.contains(reader.id)));
    }

    /** Pays a record's price in gold to its author (as coin), once per reader. */
    private void buy(Model.User u, Model.Record rec) throws BackendServer.Fail {
        if (u.gold < rec.pay) {
            throw new BackendServer.Fail("goldNotEnough");
        }
        u.gold -= rec.pay;
        rec.buyers.add(u.id);
        store.trade(u, "gold", false, rec.pay, "buyRecord", "查看病例《" + rec.name + "》");
        addCollect(u, rec, 1);
        Model.User author = store.user(rec.userId);
        if (author != null) {
            author.coin += rec.pay;
            store.trade(author, "coin", true, rec.pay, "recordSold", "病例《" + rec.name + "》被查看");
            store.notify(author.id, "病例收益", "您的病例《" + rec.name + "》被查看，获得" + rec.pay + "医币");
        }
    }

    private void addCollect(Model.User u, Model.Record rec, int type) {
        Model.Collect c = new Model.Collect();
        c.userId = u.id;
        c.recordId = rec.id;
        c.time = System.currentTimeMillis();
        c.type = type;
        store.collects.add(c);
    }

    private static boolean payableMatches(Model.Record rec, String payable) {
        return payable.length() == 0 || ("1".equals(payable) == rec.payable);
    }

    private static String searchText(Model.Record rec) {
        StringBuilder sb = new StringBuilder();
        sb.append(rec.name).append(' ').append(rec.doctor).append(' ').append(rec.hospital).append(' ')
                .append(rec.department).append(' ').append(rec.type).append(' ').append(rec.recordDescp)
                .append(' ').append(rec.treatmentProcess);
        for (Model.Visit v : rec.returnVisit_list) {
            sb.append(' ').append(v.name).append(' ').append(v.descp);
        }
        return sb.toString().toLowerCase();
    }

    /** The category of the disease a record is named after ("" when none). */
    private String categoryOf(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        for (Model.Disease d : store.diseases) {
            if (d.name.equals(name)) {
                return d.categoryId;
            }
        }
        for (Model.Disease d : store.diseases) {
            if (name.contains(d.name) && d.categoryId.length() > 0) {
                return d.categoryId;
            }
        }
        return "";
    }

    static String firstImage(Model.Record rec) {
        for (String s : rec.recordDescp_list) {
            if (s.startsWith("http://")) {
                return s;
            }
        }
        return null;
    }

    private static String firstText(List<String> list) {
        for (String s : list) {
            if (!s.startsWith("http")) {
                return s;
            }
        }
        return null;
    }

    /**
     * Replaces each "[name]" by the URL of the file uploaded under that name, keeps "[http...]",
     * fills {@code segments} with the text pieces and URLs in order, and returns the stored text.
     */
    static String resolve(String descp, List<String[]> uploads, List<String> segments) {
        List<String[]> unused = new ArrayList<String[]>(uploads);
        StringBuilder stored = new StringBuilder();
        StringBuilder pending = new StringBuilder();
        Matcher m = PLACEHOLDER.matcher(descp);
        int last = 0;
        while (m.find()) {
            pending.append(descp, last, m.start());
            last = m.end();
            String inner = m.group(1);
            String url = null;
            if (inner.startsWith("http")) {
                url = inner;
            } else {
                for (Iterator<String[]> it = unused.iterator(); it.hasNext(); ) {
                    String[] u = it.next();
                    if (u[0].equals(inner)) {
                        url = u[1];
                        it.remove();
                        break;
                    }
                }
            }
            if (url == null) {
                pending.append(m.group());
                continue;
            }
            if (pending.length() > 0) {
                segments.add(pending.toString());
                stored.append(pending);
                pending.setLength(0);
            }
            segments.add(url);
            stored.append('[').append(url).append(']');
        }
        pending.append(descp.substring(last));
        if (pending.length() > 0) {
            segments.add(pending.toString());
            stored.append(pending);
        }
        return stored.toString();
    }

    private Model.Visit visitFor(Model.Record rec, long id, int rank) {
        for (Model.Visit v : rec.returnVisit_list) {
            if (id != 0 && v.id == id) {
                return v;
            }
        }
        for (Model.Visit v : rec.returnVisit_list) {
            if (v.rank == rank) {
                return v;
            }
        }
        Model.Visit v = new Model.Visit();
        v.id = store.newId();
        v.rank = rank;
        rec.returnVisit_list.add(v);
        Collections.sort(rec.returnVisit_list, new Comparator<Model.Visit>() {
            @Override
            public int compare(Model.Visit a, Model.Visit b) {
                return a.rank - b.rank;
            }
        });
        return v;
    }

    private Model.Process processFor(Model.Record rec, long id, int rank) {
        for (Model.Process p : rec.processDescp_list) {
            if (id != 0 && p.id == id) {
                return p;
            }
        }
        for (Model.Process p : rec.processDescp_list) {
            if (p.rank == rank) {
                return p;
            }
        }
        Model.Process p = new Model.Process();
        p.id = store.newId();
        p.recordId = rec.id;
        p.rank = rank;
        rec.processDescp_list.add(p);
        Collections.sort(rec.processDescp_list, new Comparator<Model.Process>() {
            @Override
            public int compare(Model.Process a, Model.Process b) {
                return a.rank - b.rank;
            }
        });
        return p;
    }

    /** A visit or process entry as the editors get it back, an empty description list left out. */
    private static JsonElement entry(Object visitOrProcess) {
        JsonObject o = tree(visitOrProcess).getAsJsonObject();
        dropEmpty(o, "descp_list");
        return o;
    }

    /** The record header's treatment description in the shape of a process entry (rank 1). */
    private static Model.Process headerProcess(Model.Record rec) {
        Model.Process p = new Model.Process();
        p.recordId = rec.id;
        p.rank = 1;
        p.writeTime = rec.descpTime;
        p.descp = rec.treatmentProcess;
        p.descp_list = rec.treatmentProcess_list;
        p.multFile = rec.processMultfile;
        p.multFile_list = rec.processMultfile_list;
        return p;
    }

    /** Refreshes the comma-joined media URLs of a rank and returns that entry. */
    private JsonElement mediaChanged(Model.Record rec, int rank) {
        rec.updateTimes = System.currentTimeMillis();
        if (rank == 1) {
            rec.processMultfile = joinUrls(rec.processMultfile_list);
            return entry(headerProcess(rec));
        }
        Model.Process p = processFor(rec, 0, rank);
        p.multFile = joinUrls(p.multFile_list);
        return entry(p);
    }

    private static String joinUrls(List<Model.Media> media) {
        StringBuilder sb = new StringBuilder();
        for (Model.Media m : media) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(m.fileUrl);
        }
        return sb.toString();
    }

    private static String mediaType(String fileName) {
        String n = fileName == null ? "" : fileName.toLowerCase();
        if (n.endsWith(".mp3") || n.endsWith(".amr") || n.endsWith(".m4a") || n.endsWith(".aac") || n.endsWith(".wav")) {
            return "audio";
        }
        if (n.endsWith(".mp4") || n.endsWith(".3gp") || n.endsWith(".mov") || n.endsWith(".avi") || n.endsWith(".mkv")) {
            return "video";
        }
        return "photo";
    }
}
