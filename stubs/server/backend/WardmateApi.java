package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Patients of the same disease: one wardmate group (a chat group) per disease name of the user's
 * case files, and other patients' published case files like the user's own.
 */
class WardmateApi extends Api {

    /** Similar case files shown under each of the user's own in the first list. */
    private static final int PREVIEW = 3;

    WardmateApi(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("wardmate/getWardmateGroup", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Set<Model.Group> shown = new LinkedHashSet<Model.Group>();
                for (Model.Record rec : recordsOf(u.id)) {
                    if (rec.name.length() > 0) {
                        shown.add(groupFor(rec.name));
                    }
                }
                for (Model.Group g : store.groups) {
                    if (g.members.contains(u.id)) {
                        shown.add(g);
                    }
                }
                JsonArray a = new JsonArray();
                for (Model.Group g : shown) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("name", g.name);
                    o.addProperty("status", g.members.contains(u.id));
                    a.add(o);
                }
                return a;
            }
        });
        server.on("wardmate/joinWardmateGroup", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Group g = store.group(r.param("groupId"));
                if (g == null) {
                    throw new BackendServer.Fail("该群不存在");
                }
                if (!g.members.contains(u.id)) {
                    ChatAccounts.joinGroup(g.id, u.hxAccount);
                    g.members.add(u.id);
                }
                return text("");
            }
        });
        server.on("wardmate/quitWardmateGroup", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Group g = store.group(r.param("groupId"));
                if (g != null && g.members.remove(u.id)) {
                    ChatAccounts.leaveGroup(g.id, u.hxAccount);
                }
                return text("");
            }
        });
        server.on("wardmate/getWardmateExt", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonArray a = new JsonArray();
                for (Model.Record rec : page(recordsOf(u.id), r.page())) {
                    List<Model.Record> similar = similar(rec);
                    JsonObject o = new JsonObject();
                    o.addProperty("recordId", rec.id);
                    o.addProperty("recordName", rec.name);
                    o.addProperty("status", rec.verified ? 3 : ("1".equals(rec.spare) ? 1 : 0));
                    o.add("similarRecord", recordsJson(similar.subList(0, Math.min(PREVIEW, similar.size())), u));
                    a.add(o);
                }
                return a;
            }
        });
        server.on("wardmate/findSimRecordByName", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Record rec = store.record(r.longParam("recordId", -1));
                if (rec == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                return recordsJson(page(similar(rec), r.page()), u);
            }
        });
    }

    /** The wardmate group of a disease name, made (with its chat group) when first needed. */
    private Model.Group groupFor(String name) throws BackendServer.Fail {
        for (Model.Group g : store.groups) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        Model.Group g = new Model.Group();
        g.name = name;
        g.id = ChatAccounts.createGroup(name);
        store.groups.add(g);
        return g;
    }

    /** Other owners' published case files of the same or a containing disease name. */
    private List<Model.Record> similar(Model.Record rec) {
        List<Model.Record> list = new ArrayList<Model.Record>();
        if (rec.name.length() == 0) {
            return list;
        }
        for (Model.Record other : publicRecords()) {
            if (other.userId != rec.userId && other.name.length() > 0
                    && (other.name.contains(rec.name) || rec.name.contains(other.name))) {
                list.add(other);
            }
        }
        return list;
    }
}
