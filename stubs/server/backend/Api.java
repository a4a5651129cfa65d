package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base of the API areas: each area registers its endpoints with the server and shares these
 * helpers (the calling user, paging, and the JSON views the app's beans read).
 */
abstract class Api {

    /** Rows per page of every paged list; the app reads an empty page as the end. */
    static final int PAGE_SIZE = 10;

    final BackendServer server;
    final Store store;

    Api(BackendServer server) {
        this.server = server;
        this.store = server.store();
    }

    abstract void register();

    /** The user of the call's token; refuses with illegalLogin when there is none. */
    Model.User user(Request request) throws BackendServer.Fail {
        Model.User u = viewer(request);
        if (u == null) {
            throw new BackendServer.Fail("illegalLogin");
        }
        return u;
    }

    /** The user of the call's token, or null where a user is optional. */
    Model.User viewer(Request request) {
        Long id = store.tokens.get(request.token);
        return id == null ? null : store.user(id);
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = page * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** Newest first by the order they were added. */
    static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static JsonPrimitive text(String s) {
        return new JsonPrimitive(s == null ? "" : s);
    }

    /** Keeps every uploaded file and returns original file name to URL, in upload order. */
    List<String[]> saveUploads(Request request) throws BackendServer.Fail {
        List<String[]> saved = new ArrayList<String[]>();
        for (Request.Upload u : request.files) {
            try {
                saved.add(new String[]{u.fileName, server.saveFile(u.fileName, u.data)});
            } catch (IOException e) {
                throw new BackendServer.Fail("unknownError");
            }
        }
        return saved;
    }

    /** UserInfo.DetailBean.UserBean. */
    static JsonObject userJson(Model.User u) {
        return BackendServer.GSON.toJsonTree(u).getAsJsonObject();
    }

    /** UserInfo: the user and the session token object the app stores and sends back. */
    static JsonObject userInfo(Model.User u, String token) {
        JsonObject tokenObject = new JsonObject();
        tokenObject.addProperty("value", token);
        JsonObject detail = new JsonObject();
        detail.add("user", userJson(u));
        detail.add("token", tokenObject);
        return detail;
    }

    /** CaseFile.DetailBean as the given reader sees it (reader may be null). */
    JsonObject recordJson(Model.Record r, Model.User reader) {
        JsonObject o = BackendServer.GSON.toJsonTree(r).getAsJsonObject();
        Model.User author = store.user(r.userId);
        o.addProperty("userName", author == null ? "" : author.name);
        o.addProperty("userImage", author == null ? "" : author.image);
        o.addProperty("isBuy", reader != null && r.buyers.contains(reader.id));
        dropEmpty(o, "recordDescp_list", "treatmentProcess_list");
        for (String entries : new String[]{"returnVisit_list", "processDescp_list"}) {
            for (JsonElement e : o.getAsJsonArray(entries)) {
                dropEmpty(e.getAsJsonObject(), "descp_list");
            }
        }
        return o;
    }

    /**
     * Leaves out description lists with nothing in them: the app reads a missing list as nothing
     * written yet, and its editors then keep their prompts.
     */
    static void dropEmpty(JsonObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && o.getAsJsonArray(key).size() == 0) {
                o.remove(key);
            }
        }
    }

    JsonArray recordsJson(List<Model.Record> records, Model.User reader) {
        JsonArray a = new JsonArray();
        for (Model.Record r : records) {
            a.add(recordJson(r, reader));
        }
        return a;
    }

    /** Case files open to every reader, newest first. */
    List<Model.Record> publicRecords() {
        List<Model.Record> list = new ArrayList<Model.Record>();
        for (Model.Record r : store.records.values()) {
            if (r.verified) {
                list.add(r);
            }
        }
        return newestRecordsFirst(list);
    }

    static List<Model.Record> newestRecordsFirst(List<Model.Record> list) {
        List<Model.Record> copy = new ArrayList<Model.Record>(list);
        Collections.sort(copy, new java.util.Comparator<Model.Record>() {
            @Override
            public int compare(Model.Record a, Model.Record b) {
                if (a.uploadTime != b.uploadTime) {
                    return a.uploadTime > b.uploadTime ? -1 : 1;
                }
                return a.id > b.id ? -1 : (a.id == b.id ? 0 : 1);
            }
        });
        return copy;
    }

    /** The case files of one owner, newest first. */
    List<Model.Record> recordsOf(long userId) {
        List<Model.Record> list = new ArrayList<Model.Record>();
        for (Model.Record r : store.records.values()) {
            if (r.userId == userId) {
                list.add(r);
            }
        }
        return newestRecordsFirst(list);
    }

    /** The record the user owns; unknownError when it is missing or someone else's. */
    Model.Record ownRecord(Model.User u, long id) throws BackendServer.Fail {
        Model.Record r = store.record(id);
        if (r == null || r.userId != u.id) {
            throw new BackendServer.Fail("unknownError");
        }
        return r;
    }

    static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    static JsonElement tree(Object o) {
        return BackendServer.GSON.toJsonTree(o);
    }
}
