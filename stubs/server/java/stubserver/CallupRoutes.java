// Stand-in for the app's JSON backend (test code only): call-ups, from the seed file.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call-ups are not made by any call of the app: they are the "callups" entries of seed.json, in the
 * field names of the app's model.Callup, plus:
 * <ul>
 * <li>domain: "br" or "nz". A call-up is of the caller's domain (isSameDomain) when it equals the
 *     end of the client_id its token was issued to (android_br, android_nz).</li>
 * <li>created_days_ago, ends_in_days, award_in_days (optional): creation_ts, end_ts and award_ts,
 *     counted from the time of the reply. Ongoing: end_ts still ahead.</li>
 * <li>image, author_image: names of pictures served by GET /files/seed/{name} (thumb_url and
 *     author_thumb).</li>
 * </ul>
 * Computed: creative_support (credits given to the ideas that answer the call-up), comment_count
 * and the last comment (from {@link Comments}; new ones arrive at the comment endpoint of
 * TimelineRoutes, which also lists them). Endpoints (session needed):
 * <ul>
 * <li>GET /api/callupthumbs/ongoing/{size}/{page}/p: "callUpThumbs", ongoing call-ups of every
 *     domain, newest first (the app keeps those of its own domain).</li>
 * <li>GET /api/callup/{id}: "callUp"; unknown id -1002.</li>
 * </ul>
 */
public final class CallupRoutes {

    private static final long DAY = 24L * 60L * 60L * 1000L;

    /** Seed fields the app reads under the same name. */
    private static final String[] AS_SEEDED = { "id", "title", "description", "author_username", "award_qty",
        "award_value", "creative_support_reserved", "allowed_media_types", "license_type" };

    private CallupRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        s.userRoute("GET", "/api/callupthumbs/ongoing/{size}/{page}/p", (r, u) -> {
            List<JSONObject> ongoing = all(store);
            ongoing.removeIf(c -> c.optInt("ends_in_days") <= 0);
            ongoing.sort(Comparator.comparingInt(c -> c.optInt("created_days_ago")));
            JSONArray thumbs = new JSONArray();
            for (JSONObject c : r.page(ongoing)) {
                thumbs.put(view(store, c, r));
            }
            r.ok(new JSONObject().put("callUpThumbs", thumbs));
        });
        s.userRoute("GET", "/api/callup/{id}", (r, u) -> {
            JSONObject c = byId(store, r.paramInt("id"));
            if (c == null) {
                r.code(-1002);
            } else {
                r.ok(new JSONObject().put("callUp", view(store, c, r)));
            }
        });
    }

    /** The seed entries of every call-up (a new list). */
    static List<JSONObject> all(Store store) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray callups = store.seed.getJSONArray("callups");
        for (int i = 0; i < callups.length(); i++) {
            list.add(callups.getJSONObject(i));
        }
        return list;
    }

    /** The seed entry of a call-up, or null. */
    static JSONObject byId(Store store, int id) throws JSONException {
        for (JSONObject c : all(store)) {
            if (c.getInt("id") == id) {
                return c;
            }
        }
        return null;
    }

    /** A call-up as the app's model.Callup reads it, for the caller of request r. */
    static JSONObject view(Store store, JSONObject seed, Request r) throws JSONException {
        long now = System.currentTimeMillis();
        int id = seed.getInt("id");
        JSONObject c = new JSONObject(seed, AS_SEEDED);
        c.put("creation_ts", Store.date(now - seed.getInt("created_days_ago") * DAY));
        c.put("end_ts", Store.date(now + seed.getInt("ends_in_days") * DAY));
        if (seed.has("award_in_days")) {
            c.put("award_ts", Store.date(now + seed.getInt("award_in_days") * DAY));
        }
        c.put("thumb_url", UploadRoutes.pictureUrl(seed.getString("image")));
        c.put("author_thumb", UploadRoutes.pictureUrl(seed.getString("author_image")));
        int support = 0;
        for (JSONObject idea : Ideas.of(store).newestFirst()) {
            if (idea.getInt("callUp_id") == id) {
                support += idea.getInt("credit_amount");
            }
        }
        c.put("creative_support", support);
        c.put("isSameDomain", seed.getString("domain").equals(domain(store, r)));
        return Comments.of(store).summarize(c, Comments.CALLUP, id);
    }

    /** "br" or "nz": the end of the client_id the caller's token was issued to. */
    static String domain(Store store, Request r) {
        String clientId = store.tokens.get(r.bearer()).clientId;
        return clientId.substring(clientId.lastIndexOf('_') + 1);
    }
}
