// Stand-in for the app's JSON backend (test code only): notifications, made when what they tell happens through the app's own calls.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications of each account. Other areas make them where the event happens:
 * <pre>
 *   NotificationRoutes.notify(store, toUsername, code, fromUsername, ideaId, callupId);
 *   NotificationRoutes.commented(store, kind, targetId, commenter);  // after a comment on an idea or call-up is stored
 * </pre>
 * Codes (the app's NotificationItemHolder): 1 comment on your idea, 3 support on your idea, 5 comment
 * on an idea you commented, 7 new follower, 14 comment on your call-up, 15 comment on a call-up you
 * commented. Endpoints:
 * <ul>
 * <li>GET /api/notifications/{size}/{page}: "notifications", newest first (pages count from 0).</li>
 * <li>GET /api/notifications/new: "total_new_notifications", the unread count.</li>
 * <li>POST /api/notifications/read {idList: "4,9,12", sessionId}: marks those of the caller read;
 *     an idList that is not a list of numbers -1002.</li>
 * </ul>
 * A notification in a reply: id, code, type ("idea", "callup", or none for a follower), ideaId
 * (the id of the idea or call-up), username and profile_photo (who did it), postDate, and readDate
 * once read.
 */
public final class NotificationRoutes {

    public static final int CODE_COMMENTED_IDEA = 1;
    public static final int CODE_SUPPORTED_IDEA = 3;
    public static final int CODE_COMMENT_ON_COMMENTED_IDEA = 5;
    public static final int CODE_NEW_FOLLOWER = 7;
    public static final int CODE_CALLUP_COMMENTED = 14;
    public static final int CODE_COMMENT_ON_COMMENTED_CALLUP = 15;

    /** Every notification, oldest first; "to" names the account it is for. */
    private final List<JSONObject> all = new ArrayList<JSONObject>();

    private NotificationRoutes() {
    }

    private static NotificationRoutes of(Store store) {
        return store.area("notifications", NotificationRoutes::new);
    }

    public static void register(final StubServer s) {
        s.route("GET", "/api/notifications/new", r -> count(s, r));
        s.route("GET", "/api/notifications/{size}/{page}", r -> list(s, r));
        s.route("POST", "/api/notifications/read", r -> read(s, r));
    }

    ////    MAKING

    /**
     * Tells toUsername that fromUsername did what code says, about the idea ideaId or the call-up
     * callupId (both null for a new follower). Nothing when both name the same account or
     * toUsername has no account.
     */
    public static void notify(Store store, String toUsername, int code, String fromUsername,
                              Integer ideaId, Integer callupId) {
        Store.User to = store.userByName(toUsername);
        Store.User from = store.userByName(fromUsername);
        if (to == null || from == null || to == from) {
            return;
        }
        try {
            JSONObject n = new JSONObject();
            n.put("id", store.nextId());
            n.put("to", to.username);
            n.put("code", code);
            if (ideaId != null) {
                n.put("type", "idea");
                n.put("ideaId", ideaId.intValue());
            } else if (callupId != null) {
                n.put("type", "callup");
                n.put("ideaId", callupId.intValue());
            }
            n.put("username", from.username);
            n.put("postDate", Store.now());
            of(store).all.add(n);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * After commenter's comment on an idea or call-up (kind Comments.IDEA or Comments.CALLUP) is
     * stored: tells the author (1 or 14) and everyone else who commented on it before (5 or 15),
     * once each. Nothing for an unknown idea or call-up.
     */
    public static void commented(Store store, String kind, int targetId, Store.User commenter) {
        boolean idea = Comments.IDEA.equals(kind);
        JSONObject target = idea ? Ideas.of(store).byId(targetId) : CallupRoutes.byId(store, targetId);
        if (target == null) {
            return;
        }
        String author = target.optString(idea ? "author" : "author_username");
        Integer ideaId = idea ? Integer.valueOf(targetId) : null;
        Integer callupId = idea ? null : Integer.valueOf(targetId);
        notify(store, author, idea ? CODE_COMMENTED_IDEA : CODE_CALLUP_COMMENTED, commenter.username, ideaId, callupId);
        Set<String> others = new LinkedHashSet<String>();
        for (JSONObject c : Comments.of(store).list(kind, targetId)) {
            String name = c.optString("author");
            if (!name.equalsIgnoreCase(author) && !name.equalsIgnoreCase(commenter.username)) {
                others.add(name.toLowerCase());
            }
        }
        for (String other : others) {
            notify(store, other, idea ? CODE_COMMENT_ON_COMMENTED_IDEA : CODE_COMMENT_ON_COMMENTED_CALLUP,
                    commenter.username, ideaId, callupId);
        }
    }

    ////    ENDPOINTS

    /** The caller's notifications, newest first. */
    private List<JSONObject> of(Store.User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject n : all) {
            if (n.optString("to").equals(u.username)) {
                list.add(n);
            }
        }
        Collections.reverse(list);
        return list;
    }

    static void list(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONArray list = new JSONArray();
        List<JSONObject> mine = of(s.store()).of(u);
        for (JSONObject n : CallupRoutes.page(mine, r.paramInt("page", 0), r.paramInt("size", 15))) {
            JSONObject v = new JSONObject(n.toString());
            v.remove("to");
            Store.User from = s.store().userByName(n.getString("username"));
            v.put("profile_photo", from == null || from.avatar == null ? "" : from.avatar);
            list.put(v);
        }
        r.ok(new JSONObject().put("notifications", list));
    }

    static void count(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        int unread = 0;
        for (JSONObject n : of(s.store()).of(u)) {
            if (!n.has("readDate")) {
                unread++;
            }
        }
        r.ok(new JSONObject().put("total_new_notifications", unread));
    }

    static void read(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Set<Integer> ids = new HashSet<Integer>();
        try {
            for (String id : r.json().optString("idList").split(",")) {
                ids.add(Integer.valueOf(id.trim()));
            }
        } catch (NumberFormatException e) {
            r.code(-1002);
            return;
        }
        String now = Store.now();
        for (JSONObject n : of(s.store()).of(u)) {
            if (ids.contains(n.getInt("id")) && !n.has("readDate")) {
                n.put("readDate", now);
            }
        }
        r.ok();
    }
}
