// Stand-in for the app's upload server (test code only): stores posted files and serves them back by URL.
package stubserver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The upload server under /files (the app's upload_url):
 * <ul>
 * <li>POST /files/upload?sessionId&amp;fileName&amp;fileSize&amp;contentType&amp;type&amp;mediaType, the
 *     file's bytes as body. Stores them under a new name without '-' (Store.newKey() and the
 *     extension of fileName) and answers uploadId and temp_url (the file's URL). type=profile
 *     also makes the file the account's picture (avatar).</li>
 * <li>GET /files/{name}: the stored bytes with their content type; unknown name HTTP 404.</li>
 * </ul>
 * The app reads the body of a 200 reply only, so every refusal is an HTTP status: no, unknown or
 * expired bearer token 401, unknown session 403, fileSize not the body's length or type not
 * idea/profile 400.
 */
public final class UploadRoutes {

    /** One stored file. */
    public static final class Upload {
        public int id;
        /** The name it is served under, e.g. "3f2a...9c.jpg". */
        public String name;
        public String contentType;
        public byte[] bytes;
        /** Username of the account that sent it. */
        public String owner;
        /** "idea" or "profile" (or "thumb" for a video link's picture made by the server). */
        public String type;

        /** Where GET serves it: http://localhost:PORT/files/NAME. */
        public String url() {
            return "http://localhost:" + Settings.port + "/files/" + name;
        }
    }

    /** The stored files of the stand-in, by id and by name. */
    private static final class Uploads {
        final Map<Integer, Upload> byId = new HashMap<Integer, Upload>();
        final Map<String, Upload> byName = new HashMap<String, Upload>();
    }

    private UploadRoutes() {
    }

    public static void register(final StubServer s) {
        s.route("POST", "/files/upload", r -> upload(s, r));
        s.route("GET", "/files/{name}", r -> {
            Upload f = uploads(s.store()).byName.get(r.param("name"));
            if (f == null) {
                r.status(404);
            } else {
                r.send(200, f.contentType, f.bytes);
            }
        });
    }

    /** The stored file with this id, or null (e.g. the uploadId of a create-idea or profile update). */
    public static Upload byId(Store store, int id) {
        return uploads(store).byId.get(id);
    }

    /** Stores bytes under a new name ending in extension (without dot) and returns the file. */
    public static Upload add(Store store, String owner, String type, String extension, String contentType, byte[] bytes) {
        Upload f = new Upload();
        f.id = store.nextId();
        f.name = Store.newKey() + (extension.isEmpty() ? "" : "." + extension);
        f.contentType = contentType;
        f.bytes = bytes;
        f.owner = owner;
        f.type = type;
        Uploads all = uploads(store);
        all.byId.put(f.id, f);
        all.byName.put(f.name, f);
        return f;
    }

    static void upload(StubServer s, Request r) throws Exception {
        Store store = s.store();
        Store.ClientToken token = r.bearer() == null ? null : store.tokens.get(r.bearer());
        if (token == null || token.expired()) {
            r.status(401);
            return;
        }
        Store.User u = store.userOfSession(r.query("sessionId"));
        if (u == null) {
            r.status(403);
            return;
        }
        String type = r.query("type");
        byte[] bytes = r.bytes();
        if (!String.valueOf(bytes.length).equals(r.query("fileSize"))
                || !("idea".equals(type) || "profile".equals(type))) {
            r.status(400);
            return;
        }
        String contentType = r.query("contentType") == null ? "application/octet-stream" : r.query("contentType");
        Upload f = add(store, u.username, type, extension(r.query("fileName")), contentType, bytes);
        if ("profile".equals(type)) {
            u.avatar = f.url();
        }
        r.ok(new JSONObject().put("uploadId", f.id).put("temp_url", f.url()));
    }

    /** The extension of a file name, letters and digits only, lower case: "IMG 1.JPG" gives "jpg". */
    private static String extension(String fileName) {
        String n = fileName == null ? "" : fileName;
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
    }

    private static Uploads uploads(Store store) {
        return store.area("uploads", Uploads::new);
    }
}
