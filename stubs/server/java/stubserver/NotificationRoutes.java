// Stand-in for the app's JSON backend (test code only): notifications, made when what they tell happens through the app's own calls.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications of each account. Other areas make them where the event happens:
 * <pre>
 *   NotificationRoutes.notify(store, toUsername, code, fromUsername, type, id);
 *   NotificationRoutes.commented(store, kind, targetId, commenter);  // after a comment on an idea or call-up is stored
 * </pre>
 * Codes (the app's NotificationItemHolder): 1 comment on your idea, 3 support on your idea, 5 comment
 * on an idea you commented, 7 new follower, 14 comment on your call-up, 15 comment on a call-up you
 * commented. Endpoints (session needed):
 * <ul>
 * <li>GET /api/notifications/{size}/{page}: "notifications", newest first (pages count from 0).</li>
 * <li>GET /api/notifications/new: "total_new_notifications", the unread count.</li>
 * <li>POST /api/notifications/read {idList: "4,9,12", sessionId}: marks those of the caller read.</li>
 * </ul>
 * A notification in a reply: id, code, type ("idea", "callup", or none for a follower), ideaId
 * (the id of the idea or call-up), username and profile_photo (who did it), postDate, and readDate
 * once read.
 */
public final class NotificationRoutes {

    static final int CODE_COMMENTED_IDEA = 1;
    static final int CODE_SUPPORTED_IDEA = 3;
    static final int CODE_COMMENT_ON_COMMENTED_IDEA = 5;
    static final int CODE_NEW_FOLLOWER = 7;
    static final int CODE_CALLUP_COMMENTED = 14;
    static final int CODE_COMMENT_ON_COMMENTED_CALLUP = 15;

    /** Every notification, oldest first; "to" names the account it is for. */
    private final List<JSONObject> all = new ArrayList<JSONObject>();

    private NotificationRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        s.userRoute("GET", "/api/notifications/new", (r, u) -> {
            long unread = mine(store, u).stream().filter(n -> !n.has("readDate")).count();
            r.ok(new JSONObject().put("total_new_notifications", unread));
        });
        s.userRoute("GET", "/api/notifications/{size}/{page}", (r, u) -> {
            JSONArray list = new JSONArray();
            for (JSONObject n : r.page(mine(store, u))) {
                String photo = store.userByName(n.getString("username")).avatar;
                list.put(new JSONObject(n.toString()).put("profile_photo", photo));
            }
            r.ok(new JSONObject().put("notifications", list));
        });
        s.userRoute("POST", "/api/notifications/read", (r, u) -> {
            List<String> ids = Arrays.asList(r.field("idList").split(","));
            for (JSONObject n : mine(store, u)) {
                if (ids.contains(n.getString("id")) && !n.has("readDate")) {
                    n.put("readDate", Store.now());
                }
            }
            r.ok();
        });
    }

    /** The notifications of u, newest first. */
    private static List<JSONObject> mine(Store store, Store.User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject n : all(store)) {
            if (n.optString("to").equals(u.username)) {
                list.add(n);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Tells toUsername that fromUsername did what code says, about the idea or call-up (type
     * Comments.IDEA or CALLUP) of that id; type null for a new follower. Nothing when both name
     * the same account or toUsername has no account.
     */
    static void notify(Store store, String toUsername, int code, String fromUsername, String type, int id)
            throws JSONException {
        Store.User to = store.userByName(toUsername);
        if (to == null || to.username.equalsIgnoreCase(fromUsername)) {
            return;
        }
        JSONObject n = new JSONObject().put("id", store.nextId()).put("to", to.username).put("code", code)
                .put("username", fromUsername).put("postDate", Store.now());
        if (type != null) {
            n.put("type", type).put("ideaId", id);
        }
        all(store).add(n);
    }

    private static List<JSONObject> all(Store store) {
        return store.area("notifications", NotificationRoutes::new).all;
    }

    /**
     * After commenter's comment on an idea or call-up (kind Comments.IDEA or Comments.CALLUP) is
     * stored: tells the author (1 or 14) and everyone else who commented on it (5 or 15), once
     * each.
     */
    static void commented(Store store, String kind, int targetId, Store.User commenter) throws JSONException {
        boolean idea = Comments.IDEA.equals(kind);
        String author = idea ? Ideas.of(store).byId(targetId).getString("author")
                : CallupRoutes.byId(store, targetId).getString("author_username");
        notify(store, author, idea ? CODE_COMMENTED_IDEA : CODE_CALLUP_COMMENTED, commenter.username, kind, targetId);
        Set<String> others = new LinkedHashSet<String>();
        for (JSONObject c : Comments.of(store).list(kind, targetId)) {
            others.add(c.getString("author").toLowerCase());
        }
        others.remove(author.toLowerCase());
        for (String other : others) {
            notify(store, other, idea ? CODE_COMMENT_ON_COMMENTED_IDEA : CODE_COMMENT_ON_COMMENTED_CALLUP,
                    commenter.username, kind, targetId);
        }
    }
}
