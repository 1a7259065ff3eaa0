// Stand-in for the app's JSON backend (test code only): the profile check before posting, creating an idea, video link thumbs.
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posting ideas. Codes answered (statusArray, HTTP 200):
 * <ul>
 * <li>GET /api/user/configured/{username} (client token only): unknown username -1012; an account
 *     barred from posting ({@link #BARRED} in its extra) -1011; a Brazilian account (token of
 *     client android_br) without CPF/CNPJ -1023 (profile incomplete); else 1000.</li>
 * <li>POST /api/idea_create (session): the same -1011 and -1023 for the caller; empty title,
 *     content type not 1, 2, 3 or 5, audio/image without an uploadId of the caller's, or a video
 *     link not of YouTube or Vimeo -1002; unknown call-up -1002, ended call-up -1024. The idea is
 *     stored through {@link Ideas}: audio and image with the uploaded file's URL, a video with the
 *     link and its thumb (as idea_thumb gives it).</li>
 * <li>POST /api/idea_thumb (session) {name: the video link}: not a YouTube or Vimeo link -1002;
 *     else temp_url, a picture made for that video and served by the upload server (nothing is
 *     fetched from outside; the same video always gets the same picture).</li>
 * </ul>
 */
public final class CreateIdeaRoutes {

    /** Key of Store.User.extra: Boolean.TRUE for an account that may not post ideas (-1011). */
    public static final String BARRED = "barred_from_posting";

    private static final Pattern YOUTUBE = Pattern.compile(
            "https?://(?:[\\w-]+\\.)?(?:youtu\\.be/|youtube\\.com/(?:watch\\?(?:\\S*&)?v=|embed/|v/))([\\w-]{11})(?:[^\\w-]\\S*)?");
    private static final Pattern VIMEO = Pattern.compile(
            "https?://vimeo\\.com/(?:moogaloop\\.swf\\?clip_id=)?([\\w-]+)");

    /** The picture made for each video ("youtube:ID", "vimeo:ID") since the last reset. */
    private static final class Thumbs {
        final Map<String, UploadRoutes.Upload> byVideo = new HashMap<String, UploadRoutes.Upload>();
    }

    private CreateIdeaRoutes() {
    }

    public static void register(final StubServer s) {
        s.route("GET", "/api/user/configured/{username}", r -> configured(s, r));
        s.route("POST", "/api/idea_create", r -> create(s, r));
        s.route("POST", "/api/idea_thumb", r -> thumb(s, r));
    }

    static void configured(StubServer s, Request r) {
        if (!s.requireClient(r)) {
            return;
        }
        Store.User u = s.store().userByName(r.param("username"));
        if (u == null) {
            r.code(-1012);
            return;
        }
        r.code(mayPost(s, r, u));
    }

    /** CreateIdeaRequest: sessionId, title, description, contentType, contentUrl, uploadId, callUpId (0 when unset). */
    static void create(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        int allowed = mayPost(s, r, u);
        if (allowed != 1000) {
            r.code(allowed);
            return;
        }
        Store store = s.store();
        JSONObject body = r.json();
        String title = AccountRoutes.text(body, "title");
        int type = body.optInt("contentType");
        int uploadId = body.optInt("uploadId");
        int callupId = body.optInt("callUpId");
        if (title.isEmpty()) {
            r.code(-1002);
            return;
        }
        String contentUrl = null;
        String thumbUrl = null;
        if (type == 1 || type == 3) {
            UploadRoutes.Upload f = UploadRoutes.byId(store, uploadId);
            if (f == null || !"idea".equals(f.type) || !f.owner.equals(u.username)) {
                r.code(-1002);
                return;
            }
            contentUrl = f.url();
        } else if (type == 2) {
            contentUrl = AccountRoutes.text(body, "contentUrl");
            UploadRoutes.Upload thumb = thumbOf(store, contentUrl);
            if (thumb == null) {
                r.code(-1002);
                return;
            }
            thumbUrl = thumb.url();
        } else if (type != 5) {
            r.code(-1002);
            return;
        }
        if (callupId != 0) {
            JSONObject callup = CallupRoutes.byId(store, callupId);
            if (callup == null) {
                r.code(-1002);
                return;
            }
            if (!CallupRoutes.isOngoing(callup)) {
                r.code(-1024);
                return;
            }
        }
        Ideas.of(store).add(u, title, AccountRoutes.text(body, "description"), type, contentUrl, thumbUrl,
                callupId == 0 ? null : callupId);
        r.ok();
    }

    /** GetIdeaThumbRequest: sessionId, name (the link), contentType 2. Reply: temp_url. */
    static void thumb(StubServer s, Request r) throws JSONException {
        if (s.requireUser(r) == null) {
            return;
        }
        UploadRoutes.Upload thumb = thumbOf(s.store(), AccountRoutes.text(r.json(), "name"));
        if (thumb == null) {
            r.code(-1002);
            return;
        }
        r.ok(new JSONObject().put("temp_url", thumb.url()));
    }

    /** 1000, or -1011 (barred) or -1023 (Brazilian account without CPF/CNPJ). */
    private static int mayPost(StubServer s, Request r, Store.User u) {
        if (Boolean.TRUE.equals(u.extra.get(BARRED))) {
            return -1011;
        }
        if (!"nz".equals(CallupRoutes.domain(s, r)) && u.cpfCnpj.isEmpty()) {
            return -1023;
        }
        return 1000;
    }

    /** The picture of a YouTube or Vimeo link (made on first use), or null for any other link. */
    private static UploadRoutes.Upload thumbOf(Store store, String link) {
        String video = null;
        Matcher m = YOUTUBE.matcher(link);
        if (m.matches()) {
            video = "youtube:" + m.group(1);
        } else if ((m = VIMEO.matcher(link)).matches()) {
            video = "vimeo:" + m.group(1);
        }
        if (video == null) {
            return null;
        }
        Thumbs thumbs = store.area("thumbs", Thumbs::new);
        UploadRoutes.Upload f = thumbs.byVideo.get(video);
        if (f == null) {
            f = UploadRoutes.add(store, null, "thumb", "png", "image/png", CallupRoutes.picture(video));
            thumbs.byVideo.put(video, f);
        }
        return f;
    }
}
