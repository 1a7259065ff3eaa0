// Stand-in for the app's JSON backend (test code only): the shared store of ideas and their supporters.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every idea of the stand-in, made by the app's own calls (create idea) or by tests. Shared by the
 * areas that show ideas (timeline, showcase, call-ups, portfolio, search). API:
 * <pre>
 *   Ideas ideas = Ideas.of(store);
 *   JSONObject idea = ideas.add(author, title, description, mediaType, contentUrl, thumbUrl, callupId);
 *   JSONObject same = ideas.byId(id);          // the stored idea, or null (deleted or unknown)
 *   List&lt;JSONObject&gt; all = ideas.newestFirst(); // every idea, newest first
 *   JSONObject reply = ideas.view(idea);        // a copy for a reply: author picture, comments
 *   ideas.supporters(id)                        // usernames that supported it, first supporter first
 *   ideas.support(id, user, value)              // records one support (credit_amount, supporters_count)
 *   ideas.remove(id)                            // deletes it with its comments
 * </pre>
 * A stored idea is a JSONObject in the field names of the app's model.Idea: id, title, description,
 * post_ts, media_type and content_type (1 audio, 2 video, 3 image, 5 text), media_url, thumb_url,
 * image_url, author (username), credit_amount, supporters_count, callUp_id, callUp_title (0 and ""
 * when none).
 */
public final class Ideas {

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
            String url = contentUrl == null ? "" : contentUrl;
            String thumb = thumbUrl != null ? thumbUrl : mediaType == 3 ? url : "";
            JSONObject callup = callupId == null ? null : CallupRoutes.byId(store, callupId);
            int id = store.nextId();
            JSONObject i = new JSONObject().put("id", id).put("title", title).put("description", description)
                    .put("post_ts", Store.now()).put("media_type", mediaType).put("content_type", mediaType)
                    .put("media_url", url).put("thumb_url", thumb).put("image_url", thumb)
                    .put("author", author.username).put("credit_amount", 0).put("supporters_count", 0)
                    .put("callUp_id", callupId == null ? 0 : callupId)
                    .put("callUp_title", callup == null ? "" : callup.getString("title"));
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
        Collections.reverse(list);
        return list;
    }

    /** Deletes the idea and its comments. */
    public void remove(int id) {
        ideas.remove(id);
        supporters.remove(id);
        Comments.of(store).removeAll(Comments.IDEA, id);
    }

    /** Usernames (lower case) that supported the idea, first supporter first (none for an unknown idea). */
    public List<String> supporters(int id) {
        return supporters.getOrDefault(id, new ArrayList<String>());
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
        i.put("credit_amount", i.getInt("credit_amount") + value).put("supporters_count", list.size());
    }

    /** A copy of the stored idea for a reply: the author's current picture, and its comments (see Comments.summarize). */
    public JSONObject view(JSONObject idea) throws JSONException {
        JSONObject v = new JSONObject(idea.toString());
        v.put("avatarPicture", store.userByName(idea.getString("author")).avatar);
        return Comments.of(store).summarize(v, Comments.IDEA, idea.getInt("id"));
    }
}
