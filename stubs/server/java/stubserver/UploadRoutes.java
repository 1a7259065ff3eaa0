// Stand-in for the app's upload server (test code only): stores posted files and serves them back by URL, and made-up pictures.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * The upload server under /files (the app's upload_url):
 * <ul>
 * <li>POST /files/upload?sessionId&amp;fileName&amp;contentType&amp;type&amp;..., the file's bytes as
 *     body. Stores them under a new name without '-' (Store.newKey() and the extension of
 *     fileName) and answers uploadId and temp_url (the file's URL). The app reads the body of a
 *     200 reply only, so a missing, unknown or expired token or an unknown session is answered
 *     HTTP 401.</li>
 * <li>GET /files/{name}: the stored bytes with their content type; unknown name HTTP 404.</li>
 * <li>GET /files/seed/{name}: a small PNG of one colour, chosen by the name (the pictures of the
 *     seed call-ups, video thumbs, tests).</li>
 * </ul>
 */
public final class UploadRoutes {

    /** One stored file. */
    public static final class Upload {
        public int id;
        /** The name it is served under, e.g. "3f2a...9c.jpg". */
        public String name;
        public String contentType;
        public byte[] bytes;

        /** Where GET serves it: http://localhost:PORT/files/NAME. */
        public String url() {
            return "http://localhost:" + Settings.port + "/files/" + name;
        }
    }

    private UploadRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        s.route("POST", "/files/upload", r -> {
            Store.ClientToken token = store.tokens.get(r.bearer());
            Store.User u = store.userOfSession(r.query("sessionId"));
            if (token == null || token.expired() || u == null) {
                r.status(401);
                return;
            }
            Upload f = add(store, extension(r.query("fileName")), r.query("contentType"), r.bytes());
            r.ok(new JSONObject().put("uploadId", f.id).put("temp_url", f.url()));
        });
        s.route("GET", "/files/seed/{name}", r -> r.send(200, "image/png", picture(r.param("name"))));
        s.route("GET", "/files/{name}", r -> {
            Upload f = uploads(store).get(r.param("name"));
            if (f == null) {
                r.status(404);
            } else {
                r.send(200, f.contentType, f.bytes);
            }
        });
    }

    /** The stored file with this id (the uploadId of a create-idea or a profile update), or null. */
    public static Upload byId(Store store, int id) {
        for (Upload f : uploads(store).values()) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /** Stores bytes under a new name ending in extension (without dot) and returns the file. */
    public static Upload add(Store store, String extension, String contentType, byte[] bytes) {
        Upload f = new Upload();
        f.id = store.nextId();
        f.name = Store.newKey() + (extension.isEmpty() ? "" : "." + extension);
        f.contentType = contentType;
        f.bytes = bytes;
        uploads(store).put(f.name, f);
        return f;
    }

    /** URL of a picture served by GET /files/seed/{name}. */
    public static String pictureUrl(String name) {
        return "http://localhost:" + Settings.port + "/files/seed/" + name;
    }

    /** The stored files, by name. */
    private static Map<String, Upload> uploads(Store store) {
        return store.area("uploads", HashMap::new);
    }

    /** The extension of a file name, letters and digits only, lower case: "IMG 1.JPG" gives "jpg". */
    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
    }

    /** An 8x6 PNG of one colour, chosen by the name. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                image.setRGB(x, y, name.hashCode());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
