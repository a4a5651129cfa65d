/*
 * Builds one parsed call from an HttpExchange: read first takes the query-string pairs and then
 * either a multipart body or a form-urlencoded body, so a body value replaces a query value of the
 * same name. A multipart body is split on the boundary named in Content-Type; parts with a
 * filename go to files and the others go to params. tokenValue reduces the token header to the
 * value (or token) field of a JSON object, the content of a JSON string, or the trimmed raw text,
 * and gives "" when the header is absent or cannot be parsed. Handlers read through param, which
 * trims and gives "" for a missing name; longParam and page, which fall back on bad numbers; and
 * json, which gives an empty object for anything that is not a JSON object.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call as the app sent it: parameters from the query and from a form-urlencoded or multipart
 * body, the uploaded files (parts with a file name, normally in field {@code file}) and the
 * {@code token} header.
 */
public class Request {

    /** An uploaded file part. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final byte[] data;

        Upload(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }

    public final Map<String, String> params = new HashMap<String, String>();
    public final List<Upload> files = new ArrayList<Upload>();
    /** The session token value, or "" when none was sent. */
    public String token = "";

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public long longParam(String name, long fallback) {
        try {
            return Long.parseLong(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int page() {
        return (int) Math.max(0, longParam("page", 0));
    }

    /** The JSON object sent in a form field (the app sends beans as Gson text in "json"). */
    public JsonObject json(String name) {
        try {
            JsonElement e = new JsonParser().parse(param(name));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The first of several possible keys present in a JSON object, as text ("" if none). */
    public static String text(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return "";
    }

    /** The first of several possible keys holding a non-zero number. */
    public static long number(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    long v = new JsonPrimitive(e.getAsString()).getAsLong();
                    if (v != 0) {
                        return v;
                    }
                } catch (RuntimeException ignored) {
                    // not a number
                }
            }
        }
        return 0;
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            r.parseForm(query);
        }
        r.token = tokenValue(exchange.getRequestHeaders().getFirst("token"));
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            r.parseMultipart(body, boundary(type));
        } else if (body.length > 0) {
            r.parseForm(new String(body, "UTF-8"));
        }
        return r;
    }

    /**
     * The app sends the Gson JSON of the login reply's token object, e.g. {"value":"ab12"};
     * a JSON string or a bare value is taken as it is.
     */
    static String tokenValue(String header) {
        if (header == null) {
            return "";
        }
        String h = header.trim();
        try {
            if (h.startsWith("{")) {
                return text(new JsonParser().parse(h).getAsJsonObject(), "value", "token");
            }
            if (h.startsWith("\"")) {
                return new JsonParser().parse(h).getAsString();
            }
        } catch (RuntimeException e) {
            return "";
        }
        return h;
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k, v);
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    private void parseMultipart(byte[] body, String boundary) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headerEnd >= 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, "UTF-8");
                byte[] data = new byte[Math.max(0, end - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                addPart(headers, data);
            }
            pos = next;
        }
    }

    private void addPart(String headers, byte[] data) throws UnsupportedEncodingException {
        String name = null;
        String fileName = null;
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            name = attribute(line, "name");
            fileName = attribute(line, "filename");
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.add(new Upload(name, fileName, data));
        } else {
            params.put(name, new String(data, "UTF-8"));
        }
    }

    private static String attribute(String line, String key) {
        int i = 0;
        while (true) {
            i = line.indexOf(key + "=\"", i);
            if (i < 0) {
                return null;
            }
            char before = i == 0 ? ' ' : line.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int from = i + key.length() + 2;
                StringBuilder sb = new StringBuilder();
                for (int j = from; j < line.length(); j++) {
                    char c = line.charAt(j);
                    if (c == '\\' && j + 1 < line.length()) {
                        sb.append(line.charAt(++j));
                    } else if (c == '"') {
                        break;
                    } else {
                        sb.append(c);
                    }
                }
                return sb.toString();
            }
            i += key.length();
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
