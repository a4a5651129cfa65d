package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Health-check archives: the owner's list, upload, edit, image removal, and reading one from chat.
 * Once another account has opened an archive (sent to it in a chat), its owner can't delete it.
 */
class HealthApi extends Api {

    HealthApi(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("healthArchives/getHealthArchives", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                return archivesJson(page(archivesOf(user(r)), r.page()));
            }
        });
        server.on("healthArchives/addHealthArchives", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                // The app's form sends its fields as time, desc and title.
                JsonObject json = r.json("json");
                Model.Archive a = new Model.Archive();
                a.id = store.newId();
                a.userId = u.id;
                a.title = Request.text(json, "title", "name");
                a.content = Request.text(json, "content", "desc", "descp", "describe");
                a.examineTime = Request.text(json, "examineTime", "time", "checkTime");
                if (a.title.length() == 0) {
                    throw new BackendServer.Fail("unknownError");
                }
                addImages(a, r);
                a.uploadTime = System.currentTimeMillis();
                store.archives.add(a);
                return text("");
            }
        });
        server.on("healthArchives/editHealthArchives", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Archive a = ownArchive(user(r), r.longParam("archivesId", -1));
                a.title = r.param("title");
                a.content = r.param("content");
                a.examineTime = r.param("examineTime");
                addImages(a, r);
                return text("");
            }
        });
        server.on("healthArchives/editHealthArchives/deleteImage", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Archive a = ownArchive(user(r), r.longParam("archivesId", -1));
                if (!a.imagesList.remove(r.param("imgUrl"))) {
                    throw new BackendServer.Fail("unknownError");
                }
                a.images = join(a.imagesList);
                return text("");
            }
        });
        server.on("healthArchives/deleleHealthArchives", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Archive a = ownArchive(user(r), r.longParam("archivesId", -1));
                if (a.shared) {
                    throw new BackendServer.Fail("forbidden");
                }
                store.archives.remove(a);
                return text("");
            }
        });
        server.on("healthArchives/getHealthArchivesById", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Archive a = store.archive(r.longParam("id", -1));
                if (a == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                if (a.userId != u.id) {
                    a.shared = true;
                }
                return tree(a);
            }
        });
        server.on("healthArchives/getHealthArchivesAndRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonObject o = new JsonObject();
                o.add("healthArchives", archivesJson(archivesOf(u)));
                o.add("record", recordsJson(recordsOf(u.id), u));
                return o;
            }
        });
    }

    private List<Model.Archive> archivesOf(Model.User u) {
        List<Model.Archive> mine = new ArrayList<Model.Archive>();
        for (Model.Archive a : newestFirst(store.archives)) {
            if (a.userId == u.id) {
                mine.add(a);
            }
        }
        return mine;
    }

    private Model.Archive ownArchive(Model.User u, long id) throws BackendServer.Fail {
        Model.Archive a = store.archive(id);
        if (a == null || a.userId != u.id) {
            throw new BackendServer.Fail("unknownError");
        }
        return a;
    }

    private void addImages(Model.Archive a, Request r) throws BackendServer.Fail {
        for (String[] saved : saveUploads(r)) {
            a.imagesList.add(saved[1]);
        }
        a.images = join(a.imagesList);
    }

    private static String join(List<String> urls) {
        StringBuilder sb = new StringBuilder();
        for (String s : urls) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private static JsonArray archivesJson(List<Model.Archive> list) {
        JsonArray a = new JsonArray();
        for (Model.Archive x : list) {
            a.add(tree(x));
        }
        return a;
    }
}
