// Stand-in for the app's JSON backend (test code only): timeline, showcase, idea, supporters, support, comments, edit, delete, report.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The idea and comment endpoints, over {@link Ideas} and {@link Comments}. All need a session.
 * Codes answered (statusArray, HTTP 200):
 * <ul>
 * <li>GET /api/idea/{id}: unknown idea -1002.</li>
 * <li>POST /api/transfer: balance below the value -1003.</li>
 * <li>POST /api/comment_delete, /api/idea_update, /api/idea_delete: not the author nor an admin -1011.</li>
 * </ul>
 */
public final class TimelineRoutes {

    private TimelineRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        s.userRoute("GET", "/api/timeline/{community}/{country}/{page}/{size}", (r, u) -> ideas(store, r, "timeline"));
        s.userRoute("GET", "/api/showcase/{page}/{size}/p", (r, u) -> ideas(store, r, "ideaThumbs"));
        s.userRoute("GET", "/api/idea/{id}", (r, u) -> {
            JSONObject idea = Ideas.of(store).byId(r.paramInt("id"));
            if (idea == null) {
                r.code(-1002);
            } else {
                r.ok(new JSONObject().put("idea", Ideas.of(store).view(idea)));
            }
        });
        s.userRoute("GET", "/api/idea_supporters/{id}/{size}/{page}", (r, u) -> {
            JSONArray list = new JSONArray();
            for (String name : r.page(Ideas.of(store).supporters(r.paramInt("id")))) {
                list.put(ProfileRoutes.profileThumb(store, store.userByName(name), u));
            }
            r.ok(new JSONObject().put("profileThumbs", list));
        });
        s.userRoute("GET", "/api/idea/comments/{id}/{page}/{size}", (r, u) -> comments(store, r, Comments.IDEA));
        s.userRoute("GET", "/api/callup/comments/{id}/{page}/{size}", (r, u) -> comments(store, r, Comments.CALLUP));
        s.userRoute("POST", "/api/transfer", (r, u) -> transfer(store, r, u));
        s.userRoute("POST", "/api/comment", (r, u) -> comment(store, r, u));
        s.userRoute("POST", "/api/comment_delete", (r, u) -> {
            Comments comments = Comments.of(store);
            JSONObject c = comments.byId(r.json().getInt("comment_id"));
            if (mayChange(r, u, c)) {
                comments.remove(c.getInt("id"));
                r.ok();
            }
        });
        s.userRoute("POST", "/api/idea_update", (r, u) -> {
            JSONObject idea = Ideas.of(store).byId(r.json().getInt("id"));
            if (mayChange(r, u, idea)) {
                idea.put("title", r.field("title")).put("description", r.json().getString("description"));
                r.ok();
            }
        });
        s.userRoute("POST", "/api/idea_delete", (r, u) -> {
            JSONObject idea = Ideas.of(store).byId(r.json().getInt("idea_id"));
            if (mayChange(r, u, idea)) {
                Ideas.of(store).remove(idea.getInt("id"));
                r.ok();
            }
        });
        // DenunciationRequest, kept as sent in the "denunciations" area (a List of JSONObject).
        s.userRoute("POST", "/api/denunciation", (r, u) -> {
            List<JSONObject> denunciations = store.area("denunciations", ArrayList::new);
            denunciations.add(r.json());
            r.ok();
        });
    }

    /**
     * Every idea, newest first, page {page} (from 0) of {size}, under key. A path with {country}
     * (the timeline) keeps the ideas whose author's domain (see SearchRoutes) is that country.
     */
    static void ideas(Store store, Request r, String key) throws JSONException {
        List<JSONObject> all = Ideas.of(store).newestFirst();
        if (r.param("country") != null) {
            all.removeIf(i -> SearchRoutes.domain(store.userByName(i.optString("author"))) != r.paramInt("country"));
        }
        JSONArray list = new JSONArray();
        for (JSONObject i : r.page(all)) {
            list.put(Ideas.of(store).view(i));
        }
        r.ok(new JSONObject().put(key, list));
    }

    /** The comments on an idea or call-up, newest first (a new one shows on page 0), page {page} of {size}. */
    static void comments(Store store, Request r, String kind) throws JSONException {
        Comments comments = Comments.of(store);
        List<JSONObject> all = comments.list(kind, r.paramInt("id"));
        Collections.reverse(all);
        JSONArray list = new JSONArray();
        for (JSONObject c : r.page(all)) {
            list.put(comments.view(c));
        }
        r.ok(new JSONObject().put("comments", list));
    }

    /**
     * TransferRequest: id (idea), value. Moves value credits from the user to the idea's author
     * and answers the transaction with idea_amount and total_supporters of the idea.
     */
    static void transfer(Store store, Request r, Store.User u) throws JSONException {
        JSONObject idea = Ideas.of(store).byId(r.json().getInt("id"));
        int value = r.json().getInt("value");
        if (u.balance < value) {
            r.code(-1003);
            return;
        }
        Store.User author = store.userByName(idea.getString("author"));
        Ideas.of(store).support(idea.getInt("id"), u, value);
        NotificationRoutes.notify(store, author.username, NotificationRoutes.CODE_SUPPORTED_IDEA, u.username,
                Comments.IDEA, idea.getInt("id"));
        JSONObject t = Store.transfer(value, u, "Apoio à ideia de " + author.username, author, "Apoio de " + u.username, "");
        r.ok(t.put("idea_amount", idea.getInt("credit_amount")).put("total_supporters", idea.getInt("supporters_count")));
    }

    /**
     * CommentRequest (ideaId) or CommentCallupRequest (callUpId), text URL-encoded by the app:
     * stores the decoded text on the idea or call-up. Reply: comment.
     */
    static void comment(Store store, Request r, Store.User u) throws JSONException {
        String kind = r.json().has("callUpId") ? Comments.CALLUP : Comments.IDEA;
        int target = r.json().getInt(kind.equals(Comments.CALLUP) ? "callUpId" : "ideaId");
        JSONObject c = Comments.of(store).add(kind, target, u, Request.decode(r.json().getString("text")));
        NotificationRoutes.commented(store, kind, target, u);
        r.ok(new JSONObject().put("comment", Comments.of(store).view(c)));
    }

    /** The author or an admin may change an idea or a comment: false, answered -1011, for anyone else. */
    static boolean mayChange(Request r, Store.User u, JSONObject ideaOrComment) throws JSONException {
        boolean may = u.isAdmin || u.username.equalsIgnoreCase(ideaOrComment.getString("author"));
        if (!may) {
            r.code(-1011);
        }
        return may;
    }
}
