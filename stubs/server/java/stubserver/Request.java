// Stand-in for the app's JSON backend (test code only): one request and its reply.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request as the handlers see it (path segments, path parameters, query, JSON or form body,
 * bearer token, session id) and the ways to answer it. Exactly one reply method is called per
 * request.
 */
public final class Request {

    private final HttpExchange exchange;
    private final String method;
    private final String path;
    private final List<String> segments = new ArrayList<String>();
    private final Map<String, String> pathParams = new HashMap<String, String>();
    private final Map<String, String> query;
    private final byte[] body;
    private Map<String, String> form;
    private JSONObject json;
    private boolean answered;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String raw = exchange.getRequestURI().getRawPath();
        this.path = raw == null ? "/" : raw;
        for (String s : this.path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(decode(s));
            }
        }
        this.query = parsePairs(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
    }

    ////    REQUEST

    public String method() {
        return method;
    }

    /** The raw path, e.g. "/api/cities/S%C3%A3o+Paulo". */
    public String path() {
        return path;
    }

    /** The decoded path segments ('+' reads as a space), e.g. ["api", "cities", "São Paulo"]. */
    public List<String> segments() {
        return segments;
    }

    /** The value of a {name} segment of the route pattern, decoded. */
    public String param(String name) {
        return pathParams.get(name);
    }

    /** A path parameter as an int, or def when it is missing or no number. */
    public int paramInt(String name, int def) {
        try {
            return Integer.parseInt(param(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A query string parameter, decoded, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The raw request body (e.g. an uploaded file). */
    public byte[] bytes() {
        return body;
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The body as a JSON object: an empty object when the body is empty or not JSON (a form).
     * A body that starts like JSON but does not parse throws JSONException (answered -1001).
     */
    public JSONObject json() throws JSONException {
        if (json == null) {
            String text = body().trim();
            json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        }
        return json;
    }

    /** A field of an x-www-form-urlencoded body, decoded, or null. */
    public String form(String name) {
        if (form == null) {
            String text = body().trim();
            form = text.startsWith("{") ? new HashMap<String, String>() : parsePairs(text);
        }
        return form.get(name);
    }

    /**
     * A named value from wherever the app put it: the query string, else the form body, else a
     * field of the JSON body. Null when none has it.
     */
    public String value(String name) {
        String v = query(name);
        if (v == null) {
            v = form(name);
        }
        if (v == null) {
            try {
                JSONObject j = json();
                if (j.has(name) && !j.isNull(name)) {
                    v = j.get(name).toString();
                }
            } catch (JSONException e) {
                v = null;
            }
        }
        return v;
    }

    /** The token of an "Authorization: Bearer X" header, or null. */
    public String bearer() {
        String h = header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String t = h.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    /** The session id: query parameter sessionId (GET), or the sessionId of the body (POST). */
    public String sessionId() {
        return value("sessionId");
    }

    ////    REPLY

    /** HTTP 200 {"statusArray":[{"code":1000}]}. */
    public void ok() {
        ok(null);
    }

    /** HTTP 200 with the fields of extra (may be null) plus "statusArray":[{"code":1000}]. */
    public void ok(JSONObject extra) {
        code(1000, extra);
    }

    /** HTTP 200 {"statusArray":[{"code":code}]}, the shape of every refusal the app reads. */
    public void code(int code) {
        code(code, null);
    }

    /** HTTP 200 with the fields of extra (may be null) plus "statusArray":[{"code":code}]. */
    public void code(int code, JSONObject extra) {
        JSONObject reply = extra == null ? new JSONObject() : extra;
        try {
            reply.put("statusArray", statusArray(code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        json(200, reply);
    }

    /** An HTTP status other than 200 (e.g. 401), with an empty JSON object as body. */
    public void status(int httpStatus) {
        json(httpStatus, new JSONObject());
    }

    /**
     * Any JSON object with any status. '/' is written plain (not "\/") and every non-ASCII
     * character as a \\uXXXX escape, so the app reads it whatever its default charset.
     */
    public void json(int httpStatus, JSONObject reply) {
        String text = reply.toString().replace("\\/", "/");
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        send(httpStatus, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Raw bytes with a content type (e.g. a served file). */
    public void send(int httpStatus, String contentType, byte[] content) {
        if (answered) {
            throw new IllegalStateException("already answered: " + method + " " + path);
        }
        answered = true;
        try {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(httpStatus, content.length == 0 ? -1 : content.length);
            if (content.length > 0) {
                OutputStream os = exchange.getResponseBody();
                os.write(content);
                os.flush();
            }
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    public static JSONArray statusArray(int code) throws JSONException {
        return new JSONArray().put(new JSONObject().put("code", code));
    }

    ////    PACKAGE

    boolean answered() {
        return answered;
    }

    Map<String, String> pathParams() {
        return pathParams;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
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
