// Stand-in for the app's JSON backend (test code only): the shared store of comments on ideas and call-ups.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments on ideas and call-ups, in one store keyed by target kind ({@link #IDEA} or
 * {@link #CALLUP}, also the type of a notification about them) and target id. API:
 * <pre>
 *   Comments comments = Comments.of(store);
 *   JSONObject c = comments.add(Comments.CALLUP, callupId, author, text);  // text as typed (decoded)
 *   List&lt;JSONObject&gt; all = comments.list(Comments.CALLUP, callupId);       // oldest first
 *   int n = comments.count(Comments.CALLUP, callupId);
 *   JSONObject reply = comments.view(c);                                     // copy with the author's picture
 * </pre>
 * A stored comment is a JSONObject in the field names of the app's model.Comment: id, author
 * (username), text, post_ts; plus "kind" and "target_id".
 */
public final class Comments {

    public static final String IDEA = "idea";
    public static final String CALLUP = "callup";

    private final Store store;
    /** By id, in creation order. */
    private final Map<Integer, JSONObject> comments = new LinkedHashMap<Integer, JSONObject>();

    private Comments(Store store) {
        this.store = store;
    }

    public static Comments of(Store s) {
        return s.area("comments", () -> new Comments(s));
    }

    public JSONObject add(String kind, int targetId, Store.User author, String text) {
        try {
            JSONObject c = new JSONObject().put("id", store.nextId()).put("author", author.username)
                    .put("text", text).put("post_ts", Store.now()).put("kind", kind).put("target_id", targetId);
            comments.put(c.getInt("id"), c);
            return c;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored comment, or null. */
    public JSONObject byId(int id) {
        return comments.get(id);
    }

    /** The comments on one target, oldest first (a new list, free to reorder). */
    public List<JSONObject> list(String kind, int targetId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : comments.values()) {
            if (kind.equals(c.optString("kind")) && c.optInt("target_id") == targetId) {
                list.add(c);
            }
        }
        return list;
    }

    public int count(String kind, int targetId) {
        return list(kind, targetId).size();
    }

    public void remove(int id) {
        comments.remove(id);
    }

    /** Deletes every comment on one target. */
    public void removeAll(String kind, int targetId) {
        for (JSONObject c : list(kind, targetId)) {
            comments.remove(c.optInt("id"));
        }
    }

    /** A copy for a reply, with the author's current picture. */
    public JSONObject view(JSONObject c) throws JSONException {
        JSONObject v = new JSONObject(c, new String[] { "id", "author", "text", "post_ts" });
        return v.put("avatarPicture", store.userByName(c.getString("author")).avatar);
    }

    /**
     * Adds what a row shows of a target's comments to into (an idea or call-up reply):
     * comment_count and comments, holding the last one (the row shows it). Returns into.
     */
    public JSONObject summarize(JSONObject into, String kind, int targetId) throws JSONException {
        List<JSONObject> all = list(kind, targetId);
        JSONArray last = new JSONArray();
        if (!all.isEmpty()) {
            last.put(view(all.get(all.size() - 1)));
        }
        return into.put("comment_count", all.size()).put("comments", last);
    }
}
