/*
 * Answers the home page, disease catalog and version calls directly from seeded store data. The
 * home list takes the five public records with the most reads. A disease introduction is looked up
 * by category title, then by exact disease name, then by the first disease whose name appears in
 * the text.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Home page content, disease categories and introductions, the body map, and the app version. */
class CommonApi extends Api {

    /** Case files recommended on the home page. */
    private static final int RECOMMENDED = 5;

    CommonApi(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("banner/findBanners", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                return tree(store.banners);
            }
        });
        server.on("common/recommende", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                List<Model.Record> records = publicRecords();
                Collections.sort(records, new Comparator<Model.Record>() {
                    @Override
                    public int compare(Model.Record a, Model.Record b) {
                        return Long.compare(b.readAmount, a.readAmount);
                    }
                });
                JsonObject o = new JsonObject();
                o.add("videos", tree(store.videos));
                o.add("records", recordsJson(records.subList(0, Math.min(RECOMMENDED, records.size())), viewer(r)));
                return o;
            }
        });
        server.on("common/diseaseIntroduce", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                Model.Video video = introduction(r.param("diseaseName"));
                return video == null ? JsonNull.INSTANCE : tree(video);
            }
        });
        server.on("diseaseCategory/getCategory", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                String sex = r.param("sex");
                String system = r.param("systemName");
                String part = r.param("partsName");
                String organ = r.param("organName");
                JsonArray names = new JsonArray();
                for (Model.Disease d : store.diseases) {
                    if (d.sex.contains(sex)
                            && (system.length() == 0 || d.systems.contains(system))
                            && (part.length() == 0 || d.parts.contains(part))
                            && (organ.length() == 0 || d.organs.contains(organ))) {
                        names.add(d.name);
                    }
                }
                return names;
            }
        });
        server.on("diseaseCategory/categoryDetail", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                String name = r.param("name");
                for (Model.Disease d : store.diseases) {
                    if (d.name.equals(name) && d.knowledge != null) {
                        return tree(d.knowledge);
                    }
                }
                throw new BackendServer.Fail("resourceIsNotFound");
            }
        });
        server.on("version/getVersion", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                return tree(store.version);
            }
        });
    }

    /**
     * The introduction video of a category title or disease name, or of the first disease the
     * text names (a search keyword); null when there is none.
     */
    private Model.Video introduction(String name) {
        if (name.length() == 0) {
            return null;
        }
        for (Model.Category c : store.categories) {
            if (c.name.equals(name) && c.video != null) {
                return c.video;
            }
        }
        List<Model.Disease> named = new ArrayList<Model.Disease>();
        for (Model.Disease d : store.diseases) {
            if (d.video != null && (d.name.equals(name))) {
                return d.video;
            }
            if (d.video != null && name.contains(d.name)) {
                named.add(d);
            }
        }
        return named.isEmpty() ? null : named.get(0).video;
    }
}
