/*
 * Serves the listing, posting and liking of comments against the shared in-memory store. Each
 * comment is tied to a case record and, when it is a reply, to its parent and to the root of its
 * thread. Posting a comment raises the record's comment count and sends notices to the record's
 * author and the parent's author.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Comments on case files, replies in a comment's thread, and likes of comments. */
class AppraiseApi extends Api {

    AppraiseApi(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("appraise/findAppraise", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                Model.User reader = viewer(r);
                long recordId = r.longParam("recordId", -1);
                long thread = r.longParam("id", 0);
                List<Model.Comment> found = new ArrayList<Model.Comment>();
                for (Model.Comment c : newestFirst(store.comments)) {
                    if (thread > 0 ? c.rootId == thread : (c.recordId == recordId && c.parentId == 0)) {
                        found.add(c);
                    }
                }
                JsonArray a = new JsonArray();
                for (Model.Comment c : page(found, r.page())) {
                    a.add(commentJson(c, reader));
                }
                return a;
            }
        });
        server.on("appraise/addAppraise", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonObject json = r.json("json");
                String content = Request.text(json, "content").trim();
                Model.Record rec = store.record(Request.number(json, "recordId"));
                if (content.length() == 0 || content.length() > 500 || rec == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                // The app's comment bean carries the replied comment's id (0 for a new comment).
                long parentId = Request.number(json, "parentId", "appraiseId", "pid", "id");
                Model.Comment parent = null;
                if (parentId != 0) {
                    parent = comment(parentId);
                    if (parent == null) {
                        throw new BackendServer.Fail("unknownError");
                    }
                }
                Model.Comment c = new Model.Comment();
                c.id = store.newId();
                c.recordId = rec.id;
                c.userId = u.id;
                c.content = content;
                c.time = System.currentTimeMillis();
                if (parent != null) {
                    c.parentId = parent.id;
                    c.rootId = parent.rootId != 0 ? parent.rootId : parent.id;
                }
                store.comments.add(c);
                rec.appraiseAmount++;
                if (rec.userId != u.id) {
                    store.notify(rec.userId, "新评论", u.name + "评论了您的病例《" + rec.name + "》");
                }
                if (parent != null && parent.userId != u.id) {
                    store.notify(parent.userId, "新回复", u.name + "回复了您的评论");
                }
                return text("");
            }
        });
        server.on("appraise/praise", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Comment c = comment(r.longParam("appraiseId", -1));
                if (c == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                if (!c.likers.add(u.id)) {
                    throw new BackendServer.Fail("alreadyPraised");
                }
                return text("");
            }
        });
    }

    private Model.Comment comment(long id) {
        for (Model.Comment c : store.comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** CaseComment.DetailBean. */
    private JsonObject commentJson(Model.Comment c, Model.User reader) {
        Model.User author = store.user(c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("recordId", c.recordId);
        o.addProperty("userName", author == null ? "" : author.name);
        o.addProperty("userImage", author == null ? "" : author.image);
        o.addProperty("content", c.content);
        o.addProperty("time", c.time);
        o.addProperty("praiseAmount", c.likers.size());
        o.addProperty("praise", reader != null && c.likers.contains(reader.id));
        return o;
    }
}
