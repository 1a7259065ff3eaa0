// Stand-in for the app's JSON backend (test code only): timeline, idea, supporters, support, comments, edit, delete, report, follow.
package stubserver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The idea endpoints, over {@link Ideas}, {@link Comments} and {@link Follows}. All need a session
 * (StubServer.requireUser). Codes answered (statusArray, HTTP 200):
 * <ul>
 * <li>GET /api/idea/{id}: unknown idea -1002.</li>
 * <li>POST /api/transfer: unknown idea or value below 1 -1002, own idea -1016, balance below the
 *     value -1003.</li>
 * <li>POST /api/comment: unknown idea or empty text -1002. POST /api/comment_delete: unknown
 *     comment -1002, not its author nor an admin -1011.</li>
 * <li>POST /api/idea_update, /api/idea_delete: unknown idea or empty title -1002, not the author
 *     nor an admin -1011.</li>
 * <li>POST /api/denunciation: unknown idea or report type outside 1-4 -1002.</li>
 * <li>POST /api/user/follow, /api/user/unfollow: unknown username -1012, oneself -1016.</li>
 * </ul>
 */
public final class TimelineRoutes {

    /** operation_type of a support (1 credit from the supporter to the idea's author). */
    public static final int OPERATION_SUPPORT = 2;

    /** follow_status answered by /user/follow: the viewer now follows the profile. */
    static final int FOLLOWING = 1;

    private TimelineRoutes() {
    }

    public static void register(final StubServer s) {
        s.route("GET", "/api/timeline/{community}/{country}/{page}/{size}", r -> timeline(s, r));
        s.route("GET", "/api/idea/{id}", r -> idea(s, r));
        s.route("GET", "/api/idea_supporters/{id}/{size}/{page}", r -> supporters(s, r));
        s.route("GET", "/api/idea/comments/{id}/{page}/{size}", r -> comments(s, r));
        s.route("POST", "/api/transfer", r -> transfer(s, r));
        s.route("POST", "/api/comment", r -> comment(s, r));
        s.route("POST", "/api/comment_delete", r -> deleteComment(s, r));
        s.route("POST", "/api/idea_update", r -> updateIdea(s, r));
        s.route("POST", "/api/idea_delete", r -> deleteIdea(s, r));
        s.route("POST", "/api/denunciation", r -> denunciation(s, r));
        s.route("POST", "/api/user/follow", r -> follow(s, r, true));
        s.route("POST", "/api/user/unfollow", r -> follow(s, r, false));
    }

    /** Every idea, newest first, page {page} (from 0) of {size}. Reply: timeline. */
    static void timeline(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Ideas ideas = Ideas.of(s.store());
        JSONArray list = new JSONArray();
        for (JSONObject i : page(ideas.newestFirst(), r.paramInt("page", 0), r.paramInt("size", 10))) {
            list.put(ideas.view(i, u));
        }
        r.ok(new JSONObject().put("timeline", list));
    }

    /** Reply: idea. */
    static void idea(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Ideas ideas = Ideas.of(s.store());
        JSONObject i = ideas.byId(r.paramInt("id", 0));
        if (i == null) {
            r.code(-1002);
            return;
        }
        r.ok(new JSONObject().put("idea", ideas.view(i, u)));
    }

    /** The idea's supporters, first supporter first, page {page} of {size}. Reply: profileThumbs. */
    static void supporters(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Store store = s.store();
        JSONArray list = new JSONArray();
        for (String name : page(Ideas.of(store).supporters(r.paramInt("id", 0)), r.paramInt("page", 0), r.paramInt("size", 15))) {
            Store.User p = store.userByName(name);
            if (p != null) {
                list.put(profileThumb(store, p, u));
            }
        }
        r.ok(new JSONObject().put("profileThumbs", list));
    }

    /**
     * A profile as lists show it (the app's model.Profile names): username, name, photo, avatar,
     * followedStatus (1 when viewer follows it), followerStatus (1 when it follows viewer),
     * mayFollow (not viewer itself).
     */
    static JSONObject profileThumb(Store store, Store.User p, Store.User viewer) throws JSONException {
        Follows f = Follows.of(store);
        JSONObject j = new JSONObject();
        j.put("username", p.username);
        j.put("name", p.name == null ? "" : p.name);
        j.put("photo", p.avatar == null ? "" : p.avatar);
        j.put("avatar", p.avatar == null ? "" : p.avatar);
        j.put("followedStatus", f.follows(viewer.username, p.username) ? FOLLOWING : 0);
        j.put("followerStatus", f.follows(p.username, viewer.username) ? FOLLOWING : 0);
        j.put("mayFollow", !p.username.equalsIgnoreCase(viewer.username));
        return j;
    }

    /** The idea's comments, newest first (a new one shows on page 0), page {page} (from 0) of {size}. Reply: comments. */
    static void comments(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Comments comments = Comments.of(s.store());
        List<JSONObject> all = comments.list(Comments.IDEA, r.paramInt("id", 0));
        Collections.reverse(all);
        JSONArray list = new JSONArray();
        for (JSONObject c : page(all, r.paramInt("page", 0), r.paramInt("size", 15))) {
            list.put(comments.view(c, u));
        }
        r.ok(new JSONObject().put("comments", list));
    }

    /**
     * TransferRequest: id (idea), donationTarget "idea", value, return_total_supporters. Moves value
     * credits from the user to the idea's author and answers the transaction (the app's
     * model.Transaction names) with idea_amount and total_supporters of the idea.
     */
    static void transfer(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Store store = s.store();
        JSONObject body = r.json();
        Ideas ideas = Ideas.of(store);
        JSONObject idea = ideas.byId(body.optInt("id"));
        int value = body.optInt("value");
        if (idea == null || value < 1) {
            r.code(-1002);
            return;
        }
        Store.User author = store.userByName(idea.getString("author"));
        if (author == null || author.username.equalsIgnoreCase(u.username)) {
            r.code(-1016);
            return;
        }
        if (u.balance < value) {
            r.code(-1003);
            return;
        }
        ideas.support(idea.getInt("id"), u, value);
        NotificationRoutes.notify(store, author.username, NotificationRoutes.CODE_SUPPORTED_IDEA, u.username, idea.getInt("id"), null);
        u.balance -= value;
        author.balance += value;
        JSONObject t = new JSONObject();
        t.put("id", store.nextId());
        t.put("idea_id", idea.getInt("id"));
        t.put("operation_type", OPERATION_SUPPORT);
        t.put("value", value);
        t.put("idea_amount", idea.getInt("credit_amount"));
        t.put("total_supporters", idea.getInt("supporters_count"));
        t.put("timestamp", Store.now());
        t.put("origin_username", u.username);
        t.put("origin_name", u.name);
        t.put("origin_description", Store.urlEncode("Apoio à ideia de " + author.username));
        t.put("creditor_username", author.username);
        t.put("creditor_name", author.name);
        t.put("creditor_description", Store.urlEncode("Apoio de " + u.username));
        t.put("remark", "");
        t.put("idea_title", idea.getString("title"));
        u.transactions.add(t);
        author.transactions.add(t);
        r.ok(new JSONObject(t.toString()));
    }

    /**
     * CommentRequest (ideaId) or CommentCallupRequest (callUpId), text URL-encoded by the app:
     * stores the decoded text on the idea or call-up. Reply: comment.
     */
    static void comment(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Store store = s.store();
        JSONObject body = r.json();
        String text = decode(body.optString("text"));
        String kind = body.has("callUpId") ? Comments.CALLUP : Comments.IDEA;
        int target = kind.equals(Comments.CALLUP) ? body.optInt("callUpId") : body.optInt("ideaId");
        if (text.isEmpty() || target < 1 || (kind.equals(Comments.IDEA) && Ideas.of(store).byId(target) == null)) {
            r.code(-1002);
            return;
        }
        Comments comments = Comments.of(store);
        JSONObject c = comments.add(kind, target, u, text);
        NotificationRoutes.commented(store, kind, target, u);
        r.ok(new JSONObject().put("comment", comments.view(c, u)));
    }

    /** DeleteCommentRequest: comment_id. */
    static void deleteComment(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Comments comments = Comments.of(s.store());
        JSONObject c = comments.byId(r.json().optInt("comment_id"));
        if (c == null) {
            r.code(-1002);
            return;
        }
        if (!u.isAdmin && !u.username.equalsIgnoreCase(c.getString("author"))) {
            r.code(-1011);
            return;
        }
        comments.remove(c.getInt("id"));
        r.ok();
    }

    /** EditIdeaRequest: id, title, description (as typed). */
    static void updateIdea(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONObject body = r.json();
        JSONObject idea = Ideas.of(s.store()).byId(body.optInt("id"));
        String title = body.optString("title").trim();
        if (idea == null || title.isEmpty()) {
            r.code(-1002);
            return;
        }
        if (!mayChange(u, idea)) {
            r.code(-1011);
            return;
        }
        idea.put("title", title);
        idea.put("description", body.optString("description"));
        r.ok();
    }

    /** DeleteIdeaRequest: idea_id. */
    static void deleteIdea(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Ideas ideas = Ideas.of(s.store());
        JSONObject idea = ideas.byId(r.json().optInt("idea_id"));
        if (idea == null) {
            r.code(-1002);
            return;
        }
        if (!mayChange(u, idea)) {
            r.code(-1011);
            return;
        }
        ideas.remove(idea.getInt("id"));
        r.ok();
    }

    /**
     * DenunciationRequest: target_id (the idea), target_type, denunciation_type (1 copy, 2 fake,
     * 3 remix, 4 abusive), description, defendant, target_name, platform_name. Stored as sent,
     * with the reporter, in the "denunciations" area (a List of JSONObject).
     */
    static void denunciation(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Store store = s.store();
        JSONObject body = r.json();
        int type = body.optInt("denunciation_type");
        if (Ideas.of(store).byId(body.optInt("target_id")) == null || type < 1 || type > 4) {
            r.code(-1002);
            return;
        }
        JSONObject d = new JSONObject(body.toString());
        d.remove("sessionId");
        d.put("reporter", u.username);
        d.put("timestamp", Store.now());
        List<JSONObject> list = store.area("denunciations", ArrayList::new);
        list.add(d);
        r.ok();
    }

    /** FollowRequest / UnfollowRequest: username. Follow answers follow_status. */
    static void follow(StubServer s, Request r, boolean follow) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Store store = s.store();
        Store.User other = store.userByName(r.json().optString("username"));
        if (other == null) {
            r.code(-1012);
            return;
        }
        if (other == u) {
            r.code(-1016);
            return;
        }
        Follows f = Follows.of(store);
        if (follow) {
            if (!f.follows(u.username, other.username)) {
                NotificationRoutes.notify(store, other.username, NotificationRoutes.CODE_NEW_FOLLOWER, u.username, null, null);
            }
            f.follow(u.username, other.username);
            r.ok(new JSONObject().put("follow_status", FOLLOWING));
        } else {
            f.unfollow(u.username, other.username);
            r.ok();
        }
    }

    ////    HELPERS

    /** The author or an admin may edit and delete an idea. */
    static boolean mayChange(Store.User u, JSONObject idea) {
        return u.isAdmin || u.username.equalsIgnoreCase(idea.optString("author"));
    }

    /** Items page*size .. page*size+size-1 of list (pages from 0). */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, page) * Math.max(1, size);
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + Math.max(1, size))));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
