// Stand-in for the app's JSON backend (test code only): the shared store of ideas and their supporters.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every idea of the stand-in, made by the app's own calls (create idea) or by tests. Shared by the
 * areas that show ideas (timeline, call-ups, showcase, portfolio, search). API:
 * <pre>
 *   Ideas ideas = Ideas.of(store);
 *   JSONObject idea = ideas.add(author, title, description, mediaType, contentUrl, thumbUrl, callupId);
 *   JSONObject same = ideas.byId(id);          // the stored idea, or null (deleted or unknown)
 *   List&lt;JSONObject&gt; all = ideas.newestFirst(); // every idea, newest first
 *   JSONObject reply = ideas.view(idea, viewer); // a copy for a reply: supported, last comments, author picture
 *   ideas.supporters(id)                        // usernames that supported it, first supporter first
 *   ideas.support(id, user, value)              // records one support (credit_amount, supporters_count)
 *   ideas.remove(id)                            // deletes it with its comments
 * </pre>
 * A stored idea is a JSONObject in the field names of the app's model.Idea: id, title, description,
 * post_ts, media_type and content_type (1 audio, 2 video, 3 image, 5 text), media_url, thumb_url,
 * image_url, file_name, author (username), avatarPicture, credit_amount, supporters_count,
 * comment_count, comments (see view), callUp_id, callUp_title (0 and "" when none). Areas may read
 * it and change title and description; the counts are kept here and by {@link Comments}.
 */
public final class Ideas {

    /** Comments shown with an idea in a list (the row shows the last one). */
    static final int LAST_COMMENTS = 3;

    private final Store store;
    /** By id, in creation order. */
    private final Map<Integer, JSONObject> ideas = new LinkedHashMap<Integer, JSONObject>();
    /** Idea id to the usernames (lower case) that supported it, in support order. */
    private final Map<Integer, List<String>> supporters = new LinkedHashMap<Integer, List<String>>();

    private Ideas(Store store) {
        this.store = store;
    }

    public static Ideas of(Store s) {
        return s.area("ideas", () -> new Ideas(s));
    }

    /**
     * Adds an idea and returns it as stored. mediaType: 1 audio, 2 video, 3 image, 5 text.
     * contentUrl: the file URL (audio, image) or video link, null for text; thumbUrl: the picture
     * shown in lists, null to use contentUrl for images; callupId: the call-up it answers, or null.
     */
    public JSONObject add(Store.User author, String title, String description, int mediaType,
                          String contentUrl, String thumbUrl, Integer callupId) {
        try {
            JSONObject i = new JSONObject();
            int id = store.nextId();
            i.put("id", id);
            i.put("title", title == null ? "" : title);
            i.put("description", description == null ? "" : description);
            i.put("post_ts", Store.now());
            i.put("media_type", mediaType);
            i.put("content_type", mediaType);
            String url = contentUrl == null ? "" : contentUrl;
            String thumb = thumbUrl != null ? thumbUrl : (mediaType == 3 ? url : "");
            i.put("media_url", url);
            i.put("thumb_url", thumb);
            i.put("image_url", mediaType == 3 ? url : thumb);
            i.put("file_name", url.substring(url.lastIndexOf('/') + 1));
            i.put("author", author.username);
            i.put("avatarPicture", author.avatar == null ? "" : author.avatar);
            i.put("credit_amount", 0);
            i.put("supporters_count", 0);
            i.put("comment_count", 0);
            i.put("comments", new JSONArray());
            int callup = callupId == null ? 0 : callupId;
            i.put("callUp_id", callup);
            i.put("callUp_title", callup == 0 ? "" : callupTitle(callup));
            ideas.put(id, i);
            supporters.put(id, new ArrayList<String>());
            return i;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored idea, or null. */
    public JSONObject byId(int id) {
        return ideas.get(id);
    }

    /** Every idea, newest first. */
    public List<JSONObject> newestFirst() {
        List<JSONObject> list = new ArrayList<JSONObject>(ideas.values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** Deletes the idea and its comments; false when there was none. */
    public boolean remove(int id) {
        if (ideas.remove(id) == null) {
            return false;
        }
        supporters.remove(id);
        Comments.of(store).removeAll(Comments.IDEA, id);
        return true;
    }

    /** Usernames (lower case) that supported the idea, first supporter first. */
    public List<String> supporters(int id) {
        List<String> list = supporters.get(id);
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Records a support of value credits by user: adds value to credit_amount and, on the user's
     * first support, counts a supporter. Balances are the caller's business.
     */
    public void support(int id, Store.User user, int value) throws JSONException {
        JSONObject i = ideas.get(id);
        List<String> list = supporters(id);
        String name = user.username.toLowerCase(Locale.ROOT);
        if (!list.contains(name)) {
            list.add(name);
        }
        i.put("credit_amount", i.getInt("credit_amount") + value);
        i.put("supporters_count", list.size());
    }

    /**
     * A copy of the stored idea for a reply to viewer (may be null): the author's current
     * picture, supported (viewer has supported it), comment_count and the last
     * {@value #LAST_COMMENTS} comments, oldest first, each with mayDelete for viewer.
     */
    public JSONObject view(JSONObject idea, Store.User viewer) throws JSONException {
        JSONObject v = new JSONObject(idea.toString());
        int id = idea.getInt("id");
        Store.User author = store.userByName(idea.getString("author"));
        if (author != null) {
            v.put("avatarPicture", author.avatar == null ? "" : author.avatar);
        }
        v.put("supported", viewer != null && supporters(id).contains(viewer.username.toLowerCase(Locale.ROOT)));
        Comments comments = Comments.of(store);
        List<JSONObject> all = comments.list(Comments.IDEA, id);
        JSONArray last = new JSONArray();
        for (JSONObject c : all.subList(Math.max(0, all.size() - LAST_COMMENTS), all.size())) {
            last.put(comments.view(c, viewer));
        }
        v.put("comment_count", all.size());
        v.put("comments", last);
        return v;
    }

    /** The title of a seed call-up, or "" (seed "callups" entries with "id" and "title"). */
    private String callupTitle(int callupId) {
        JSONArray callups = store.seed.optJSONArray("callups");
        for (int k = 0; callups != null && k < callups.length(); k++) {
            JSONObject c = callups.optJSONObject(k);
            if (c != null && c.optInt("id") == callupId) {
                return c.optString("title");
            }
        }
        return "";
    }
}
