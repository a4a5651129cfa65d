/*
 * Runs an in-process HTTP server on the loopback address and maps each .do path to a registered
 * endpoint or page. Each handler runs while holding the store's lock, so it sees one consistent
 * state. The outcome is wrapped in the success/fail envelope. Uploaded files are kept in a
 * temporary folder and served back from it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the app's own backend, run in process on a free loopback port. Every call
 * {@code /{app|api|service}/<area>/<name>.do} is one endpoint whatever the prefix; it answers
 * HTTP 200 with {@code {"result":"success","detail":...}}, or another result and the word the
 * app checks in {@code detail}. Uploaded files are served back under {@code /files/}.
 */
public class BackendServer {

    /** Answers one endpoint; returns the {@code detail} of a success. */
    public interface Endpoint {
        JsonElement handle(Request request) throws Fail;
    }

    /** Answers one static page with its HTML. */
    public interface Page {
        String html(Request request) throws Fail;
    }

    /** A refused call: {@code detail} is the word the app checks, or a message it shows. */
    public static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String detail;

        public Fail(String detail) {
            super(detail);
            this.detail = detail;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson OUT = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern CALL = Pattern.compile("^/(?:app|api|service)/(.+)\\.do$");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, Page> pages = new HashMap<String, Page>();
    private final File filesDir;
    private final String baseUrl;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        filesDir = Files.createTempDirectory("qualezo-files").toFile();
        filesDir.deleteOnExit();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", new byte[0]);
                } finally {
                    exchange.close();
                }
            }
        });
        http.setExecutor(executor);
    }

    /** Binds 127.0.0.1 on a free port, loads the seed data and starts answering. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.store.load(readSeed(), server.baseUrl);
        ChatAccounts.registerSeeded(server.store);
        new UserApi(server).register();
        new RecordApi(server).register();
        new AppraiseApi(server).register();
        new DoctorApi(server).register();
        new CoinApi(server).register();
        new HealthApi(server).register();
        new WardmateApi(server).register();
        new CommonApi(server).register();
        new Pages(server).register();
        server.http.start();
        return server;
    }

    /** For example {@code http://127.0.0.1:PORT}. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Stops answering and removes the kept files. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] kept = filesDir.listFiles();
        if (kept != null) {
            for (File f : kept) {
                f.delete();
            }
        }
        filesDir.delete();
    }

    /** The last SMS code made for a phone (used or not), or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    /** The server's data, for tests; synchronize on it while the app is running. */
    public Store store() {
        return store;
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public void onPage(String name, Page page) {
        pages.put(name, page);
    }

    /** Keeps an uploaded file and returns the http:// URL it is served under. */
    public String saveFile(String originalName, byte[] data) throws IOException {
        String ext = "";
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        if (dot >= 0 && originalName.length() - dot <= 6) {
            ext = originalName.substring(dot).toLowerCase();
        }
        String name = Store.randomHex(8) + ext;
        Files.write(new File(filesDir, name).toPath(), data);
        return baseUrl + "/files/" + name;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        // QQ Connect checks the access token and answers a bad one with an error. This stub
        // accepts any token and echoes it back as the openid as well as the union id.
        if (path.equals("/oauth2.0/me")) {
            // QQ's sign-in service (its "me" call, which the app makes after a QQ sign-in) can't
            // be had here: this plain stand-in gives the access token back as the union id.
            String token = Request.read(exchange).param("access_token");
            send(exchange, 200, "text/plain", ("callback( {\"client_id\":\"local\",\"openid\":\"" + token
                    + "\",\"unionid\":\"" + token + "\"} );").getBytes("UTF-8"));
            return;
        }
        Matcher m = CALL.matcher(path);
        String name = m.matches() ? m.group(1) : null;
        Endpoint endpoint = name == null ? null : endpoints.get(name);
        Page page = name == null ? null : pages.get(name);
        if (endpoint == null && page == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Request request = Request.read(exchange);
        if (page != null) {
            String html;
            synchronized (store) {
                try {
                    html = page.html(request);
                } catch (Fail f) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
            }
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
            return;
        }
        JsonObject reply = new JsonObject();
        synchronized (store) {
            try {
                JsonElement detail = endpoint.handle(request);
                reply.addProperty("result", "success");
                reply.add("detail", detail == null ? JsonNull.INSTANCE : detail);
            } catch (Fail f) {
                reply.addProperty("result", "fail");
                reply.addProperty("detail", f.detail);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.addProperty("result", "fail");
                reply.addProperty("detail", "unknownError");
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", OUT.toJson(reply).getBytes("UTF-8"));
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.contains("/") || name.contains("..")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (!file.isFile() && name.startsWith("seed-") && name.endsWith(".png")) {
            SeedImages.write(name, file);
        }
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".m4a")) return "audio/mp4";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    /** The seed file as a test resource next to this class, else from the source tree. */
    private static String readSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            File file = new File("stubs/server/backend/seed.json");
            if (!file.isFile()) {
                throw new IOException("seed.json not found as resource backend/seed.json nor at " + file.getAbsolutePath());
            }
            in = new FileInputStream(file);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
