package backend;

import java.util.Map;

/**
 * The HTML pages the app's web view opens ({@code /app/page/<name>.do}, from the seed) and the
 * public page of a published case file that sharing links to.
 */
class Pages extends Api {

    Pages(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        for (final Map.Entry<String, String> page : store.pages.entrySet()) {
            server.onPage("page/" + page.getKey(), new BackendServer.Page() {
                @Override
                public String html(Request r) {
                    return page.getValue();
                }
            });
        }
        server.onPage("page/record", new BackendServer.Page() {
            @Override
            public String html(Request r) throws BackendServer.Fail {
                Model.Record rec = store.record(r.longParam("id", -1));
                if (rec == null || !rec.verified) {
                    throw new BackendServer.Fail("resourceIsNotFound");
                }
                StringBuilder sb = new StringBuilder();
                sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(rec.name))
                        .append("</title></head><body><h1>").append(escape(rec.name)).append("</h1><p>")
                        .append(escape(rec.hospital)).append(' ').append(escape(rec.doctor)).append("</p>");
                if (!rec.payable) {
                    for (String s : rec.recordDescp_list) {
                        sb.append(s.startsWith("http") ? "<p><img src=\"" + escape(s) + "\" width=\"100%\"></p>"
                                : "<p>" + escape(s) + "</p>");
                    }
                }
                return sb.append("</body></html>").toString();
            }
        });
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
