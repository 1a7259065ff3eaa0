// Stand-in for the app's JSON backend (test code only): one request and its reply.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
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
 * The request as the handlers see it (path segments, path parameters, query, JSON body, bearer
 * token, session id) and the ways to answer it. Exactly one reply method is called per request.
 */
public final class Request {

    private final HttpExchange exchange;
    private final List<String> segments = new ArrayList<String>();
    final Map<String, String> pathParams = new HashMap<String, String>();
    private final Map<String, String> query = new HashMap<String, String>();
    private final byte[] body;
    private JSONObject json;
    private boolean answered;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        for (String s : path().split("/")) {
            if (!s.isEmpty()) {
                segments.add(decode(s));
            }
        }
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        this.body = exchange.getRequestBody().readAllBytes();
    }

    ////    REQUEST

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The raw path, e.g. "/api/cities/S%C3%A3o+Paulo". */
    public String path() {
        return exchange.getRequestURI().getRawPath();
    }

    /** The decoded path segments ('+' reads as a space), e.g. ["api", "cities", "São Paulo"]. */
    public List<String> segments() {
        return segments;
    }

    /** The value of a {name} segment of the route pattern, decoded. */
    public String param(String name) {
        return pathParams.get(name);
    }

    public int paramInt(String name) {
        return Integer.parseInt(param(name));
    }

    /**
     * The part of list the path asks for: {size} items from item {start}, or from page {page}
     * (pages count from 0).
     */
    public <T> List<T> page(List<T> list) {
        int size = paramInt("size");
        int from = Math.min(list.size(), pathParams.containsKey("start") ? paramInt("start") : paramInt("page") * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** A query string parameter, decoded, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** The raw request body (e.g. an uploaded file). */
    public byte[] bytes() {
        return body;
    }

    /** The body as a JSON object (an empty one when there is no body). */
    public JSONObject json() throws JSONException {
        if (json == null) {
            json = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
        }
        return json;
    }

    /** A string field of the JSON body, trimmed; "" when it is missing or null. */
    public String field(String name) throws JSONException {
        return json().isNull(name) ? "" : json().getString(name).trim();
    }

    /** The token of an "Authorization: Bearer X" header, or null. */
    public String bearer() {
        String h = exchange.getRequestHeaders().getFirst("Authorization");
        return h == null || !h.startsWith("Bearer ") ? null : h.substring(7);
    }

    /** The session id: query parameter sessionId (GET), or the sessionId of the JSON body (POST). */
    public String sessionId() throws JSONException {
        return query.containsKey("sessionId") ? query("sessionId") : json().optString("sessionId", null);
    }

    ////    REPLY

    /** HTTP 200 {"statusArray":[{"code":1000}]}. */
    public void ok() throws JSONException {
        code(1000);
    }

    /** HTTP 200 with (a copy of) the fields of extra plus "statusArray":[{"code":1000}]. */
    public void ok(JSONObject extra) throws JSONException {
        code(1000, new JSONObject(extra.toString()));
    }

    /** HTTP 200 {"statusArray":[{"code":code}]}, the shape of every refusal the app reads. */
    public void code(int code) throws JSONException {
        code(code, new JSONObject());
    }

    private void code(int code, JSONObject reply) throws JSONException {
        json(200, reply.put("statusArray", new JSONArray().put(new JSONObject().put("code", code))));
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
        StringBuilder out = new StringBuilder();
        for (char c : reply.toString().replace("\\/", "/").toCharArray()) {
            out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        send(httpStatus, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Raw bytes with a content type (e.g. a served file). */
    public void send(int httpStatus, String contentType, byte[] content) {
        answered = true;
        try {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(httpStatus, content.length == 0 ? -1 : content.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(content);
            }
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    boolean answered() {
        return answered;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
