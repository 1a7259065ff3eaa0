// Stand-in for the app's JSON backend (test code only): call-ups (from the seed file), their comments and pictures, and the explore showcase.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call-ups are not made by any call of the app: they are the "callups" entries of seed.json, in the
 * field names of the app's model.Callup, plus:
 * <ul>
 * <li>domain: "br" or "nz". A call-up is of the caller's domain (isSameDomain) when it equals the
 *     end of the client_id its token was issued to (android_br, android_nz).</li>
 * <li>created_days_ago, ends_in_days, award_in_days: creation_ts, end_ts and award_ts, counted from
 *     the time of the reply. Ongoing: end_ts still ahead.</li>
 * <li>image, author_image: names of pictures served by GET /files/seed/{name} (thumb_url and
 *     author_thumb); an author who has an account shows its own picture instead.</li>
 * </ul>
 * Computed: creative_support (credits given to the ideas that answer the call-up), comment_count
 * and the last comments (from {@link Comments}). Endpoints:
 * <ul>
 * <li>GET /api/callupthumbs/ongoing/{size}/{page}/p: "callUpThumbs", ongoing call-ups of every
 *     domain, newest first (the app keeps those of its own domain).</li>
 * <li>GET /api/callup/{id}: "callUp" with description and the last comments; unknown id -1002.</li>
 * <li>GET /api/callup/comments/{id}/{page}/{size}: "comments", newest first (as for ideas); unknown
 *     id -1002.</li>
 * <li>GET /api/showcase/{page}/{size}/p: "ideaThumbs", every idea, newest first.</li>
 * <li>GET /files/seed/{name}: a small generated PNG picture (no account needed).</li>
 * </ul>
 * New comments on call-ups arrive at the comment endpoint of the ideas' area, into {@link Comments}.
 */
public final class CallupRoutes {

    private static final long DAY = 24L * 60L * 60L * 1000L;

    private CallupRoutes() {
    }

    public static void register(final StubServer s) {
        s.route("GET", "/api/callupthumbs/ongoing/{size}/{page}/p", r -> ongoing(s, r));
        s.route("GET", "/api/callup/{id}", r -> callup(s, r));
        s.route("GET", "/api/callup/comments/{id}/{page}/{size}", r -> comments(s, r));
        s.route("GET", "/api/showcase/{page}/{size}/p", r -> showcase(s, r));
        s.route("GET", "/files/seed/{name}", r -> r.send(200, "image/png", picture(r.param("name"))));
    }

    ////    CALL-UPS

    /** The seed entry of a call-up, or null. Other areas may use it (e.g. a call-up's title). */
    public static JSONObject byId(Store store, int id) {
        JSONArray callups = store.seed.optJSONArray("callups");
        for (int i = 0; callups != null && i < callups.length(); i++) {
            JSONObject c = callups.optJSONObject(i);
            if (c != null && c.optInt("id") == id) {
                return c;
            }
        }
        return null;
    }

    /** True while the call-up takes ideas (its end date is ahead). */
    public static boolean isOngoing(JSONObject seed) {
        return seed.optInt("ends_in_days") > 0;
    }

    /** URL of a picture served by GET /files/seed/{name}. */
    public static String pictureUrl(String name) {
        return "http://localhost:" + Settings.port + "/files/seed/" + name;
    }

    /**
     * A call-up as the app's model.Callup reads it, for a caller of the given domain. withComments
     * adds the description and the last comments (the screen shows the last one).
     */
    static JSONObject view(Store store, JSONObject seed, String domain, boolean withComments, Store.User viewer)
            throws JSONException {
        long now = System.currentTimeMillis();
        int id = seed.getInt("id");
        JSONObject c = new JSONObject();
        c.put("id", id);
        c.put("title", seed.optString("title"));
        c.put("creation_ts", Store.date(now - seed.optInt("created_days_ago") * DAY));
        c.put("end_ts", Store.date(now + seed.optInt("ends_in_days") * DAY));
        if (seed.has("award_in_days")) {
            c.put("award_ts", Store.date(now + seed.optInt("award_in_days") * DAY));
        }
        c.put("thumb_url", pictureUrl(seed.optString("image")));
        String author = seed.optString("author_username");
        Store.User account = store.userByName(author);
        c.put("author_username", author);
        c.put("author_thumb", account != null && account.avatar != null && !account.avatar.isEmpty()
                ? account.avatar : pictureUrl(seed.optString("author_image")));
        c.put("creative_support_reserved", seed.optInt("creative_support_reserved"));
        c.put("creative_support", support(store, id));
        c.put("award_qty", seed.optInt("award_qty"));
        c.put("award_value", seed.optInt("award_value"));
        c.put("allowed_media_types", seed.optString("allowed_media_types"));
        c.put("privacy_type", seed.optInt("privacy_type"));
        c.put("license_type", seed.optInt("license_type"));
        c.put("restriction_type", seed.optInt("restriction_type"));
        c.put("isSameDomain", seed.optString("domain").equals(domain));
        Comments comments = Comments.of(store);
        List<JSONObject> all = comments.list(Comments.CALLUP, id);
        c.put("comment_count", all.size());
        if (withComments) {
            c.put("description", seed.optString("description"));
            JSONArray last = new JSONArray();
            for (JSONObject comment : all.subList(Math.max(0, all.size() - Ideas.LAST_COMMENTS), all.size())) {
                last.put(comments.view(comment, viewer));
            }
            c.put("comments", last);
        }
        return c;
    }

    /** Credits given to the ideas that answer the call-up. */
    static int support(Store store, int callupId) {
        int total = 0;
        for (JSONObject idea : Ideas.of(store).newestFirst()) {
            if (idea.optInt("callUp_id") == callupId) {
                total += idea.optInt("credit_amount");
            }
        }
        return total;
    }

    /** "br" or "nz": the end of the client_id the caller's token was issued to. */
    static String domain(StubServer s, Request r) {
        Store.ClientToken t = s.store().tokens.get(r.bearer());
        String clientId = t == null ? "" : t.clientId;
        return clientId.substring(clientId.lastIndexOf('_') + 1);
    }

    static void ongoing(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray callups = s.store().seed.optJSONArray("callups");
        for (int i = 0; callups != null && i < callups.length(); i++) {
            if (isOngoing(callups.getJSONObject(i))) {
                list.add(callups.getJSONObject(i));
            }
        }
        list.sort((a, b) -> Integer.compare(a.optInt("created_days_ago"), b.optInt("created_days_ago")));
        String domain = domain(s, r);
        JSONArray thumbs = new JSONArray();
        for (JSONObject c : page(list, r.paramInt("page", 0), r.paramInt("size", 10))) {
            thumbs.put(view(s.store(), c, domain, false, u));
        }
        r.ok(new JSONObject().put("callUpThumbs", thumbs));
    }

    static void callup(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONObject c = byId(s.store(), r.paramInt("id", 0));
        if (c == null) {
            r.code(-1002);
            return;
        }
        r.ok(new JSONObject().put("callUp", view(s.store(), c, domain(s, r), true, u)));
    }

    static void comments(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        int id = r.paramInt("id", 0);
        if (byId(s.store(), id) == null) {
            r.code(-1002);
            return;
        }
        Comments comments = Comments.of(s.store());
        List<JSONObject> all = comments.list(Comments.CALLUP, id);
        Collections.reverse(all);
        JSONArray list = new JSONArray();
        for (JSONObject c : page(all, r.paramInt("page", 0), r.paramInt("size", 15))) {
            list.put(comments.view(c, u));
        }
        r.ok(new JSONObject().put("comments", list));
    }

    ////    SHOWCASE

    static void showcase(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Ideas ideas = Ideas.of(s.store());
        JSONArray thumbs = new JSONArray();
        for (JSONObject idea : page(ideas.newestFirst(), r.paramInt("page", 0), r.paramInt("size", 15))) {
            thumbs.put(ideas.view(idea, u));
        }
        r.ok(new JSONObject().put("ideaThumbs", thumbs));
    }

    ////    HELPERS

    /** Entries page*size up to (page+1)*size of list (pages count from 0). */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, page) * Math.max(1, size);
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList(from, Math.min(list.size(), from + Math.max(1, size)));
    }

    /** An 8x6 PNG of one colour, chosen by the name. */
    static byte[] picture(String name) {
        int rgb = (name == null ? 0 : name.hashCode()) & 0xFFFFFF;
        int width = 8;
        int height = 6;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, k = 0; y < height; y++) {
            raw[k++] = 0;
            for (int x = 0; x < width; x++) {
                raw[k++] = (byte) (rgb >> 16);
                raw[k++] = (byte) (rgb >> 8);
                raw[k++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            data.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
        chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0 });
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n }, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v }, 0, 4);
    }
}
