// Stand-in for the app's JSON backend (test code only): the profile check before posting, creating an idea, video link thumbs.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posting ideas. Codes answered (statusArray, HTTP 200):
 * <ul>
 * <li>GET /api/user/configured/{username} (client token only): an account barred from posting
 *     -1011; a Brazilian account (token of client android_br) without CPF/CNPJ -1023 (profile
 *     incomplete); else 1000.</li>
 * <li>POST /api/idea_create (session): the same -1011 and -1023 for the caller. The idea is stored
 *     through {@link Ideas}: audio and image with the uploaded file's URL, a video with the link
 *     and its thumb (as idea_thumb gives it).</li>
 * <li>POST /api/idea_thumb (session) {name: the video link}: temp_url, a picture made for that
 *     link (nothing is fetched from outside; the same link always gets the same picture).</li>
 * </ul>
 */
public final class CreateIdeaRoutes {

    private CreateIdeaRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        s.clientRoute("GET", "/api/user/configured/{username}",
                r -> r.code(mayPost(store, r, store.userByName(r.param("username")))));
        s.userRoute("POST", "/api/idea_create", (r, u) -> create(store, r, u));
        s.userRoute("POST", "/api/idea_thumb",
                (r, u) -> r.ok(new JSONObject().put("temp_url", videoThumb(r.field("name")))));
    }

    /**
     * CreateIdeaRequest: title, description, contentType, contentUrl (video link), uploadId (audio,
     * image), callUpId (0 when unset).
     */
    static void create(Store store, Request r, Store.User u) throws JSONException {
        int allowed = mayPost(store, r, u);
        if (allowed != 1000) {
            r.code(allowed);
            return;
        }
        int type = r.json().getInt("contentType");
        int callupId = r.json().getInt("callUpId");
        String contentUrl = type == 2 ? r.field("contentUrl")
                : type == 5 ? null : UploadRoutes.byId(store, r.json().getInt("uploadId")).url();
        Ideas.of(store).add(u, r.field("title"), r.field("description"), type, contentUrl,
                type == 2 ? videoThumb(contentUrl) : null, callupId == 0 ? null : callupId);
        r.ok();
    }

    /** 1000, or -1011 (barred) or -1023 (Brazilian account without CPF/CNPJ). */
    private static int mayPost(Store store, Request r, Store.User u) {
        if (u.barredFromPosting) {
            return -1011;
        }
        return CallupRoutes.domain(store, r).equals("br") && u.cpfCnpj.isEmpty() ? -1023 : 1000;
    }

    /** The picture of a video link, served by GET /files/seed/{name}. */
    private static String videoThumb(String link) {
        return UploadRoutes.pictureUrl("video" + Integer.toHexString(link.hashCode()) + ".png");
    }
}
