// Stand-in for the app's JSON backend (test code only): the shared store of comments on ideas and call-ups.
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments on ideas and call-ups, in one store keyed by target kind ({@link #IDEA} or
 * {@link #CALLUP}) and target id. API:
 * <pre>
 *   Comments comments = Comments.of(store);
 *   JSONObject c = comments.add(Comments.CALLUP, callupId, author, text);  // text as typed (decoded)
 *   List&lt;JSONObject&gt; all = comments.list(Comments.CALLUP, callupId);       // oldest first
 *   int n = comments.count(Comments.CALLUP, callupId);
 *   JSONObject reply = comments.view(c, viewer);                             // copy with mayDelete
 * </pre>
 * The comment screens list them newest first (page 0 shows a new one), e.g. reverse list(...).
 * A stored comment is a JSONObject in the field names of the app's model.Comment: id, author
 * (username), author_name, avatarPicture, text, post_ts; plus "kind" and "target_id".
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
            JSONObject c = new JSONObject();
            c.put("id", store.nextId());
            c.put("author", author.username);
            c.put("author_name", author.name == null ? "" : author.name);
            c.put("avatarPicture", author.avatar == null ? "" : author.avatar);
            c.put("text", text == null ? "" : text);
            c.put("post_ts", Store.now());
            c.put("kind", kind);
            c.put("target_id", targetId);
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

    /** Deletes one comment; false when there was none. */
    public boolean remove(int id) {
        return comments.remove(id) != null;
    }

    /** Deletes every comment on one target. */
    public void removeAll(String kind, int targetId) {
        for (Iterator<JSONObject> it = comments.values().iterator(); it.hasNext();) {
            JSONObject c = it.next();
            if (kind.equals(c.optString("kind")) && c.optInt("target_id") == targetId) {
                it.remove();
            }
        }
    }

    /**
     * A copy for a reply to viewer (may be null): the author's current name and picture, and
     * mayDelete when viewer wrote it or is an admin.
     */
    public JSONObject view(JSONObject c, Store.User viewer) throws JSONException {
        JSONObject v = new JSONObject(c.toString());
        v.remove("kind");
        v.remove("target_id");
        Store.User author = store.userByName(c.getString("author"));
        if (author != null) {
            v.put("author_name", author.name == null ? "" : author.name);
            v.put("avatarPicture", author.avatar == null ? "" : author.avatar);
        }
        v.put("mayDelete", viewer != null && (viewer.isAdmin || viewer.username.equalsIgnoreCase(c.getString("author"))));
        return v;
    }
}
