// Stand-in for the app's JSON backend (test code only): one route's handler.
package stubserver;

/**
 * Answers one request through the reply methods of {@link Request} (ok, code, status, send). A
 * handler that answers nothing gets HTTP 500. An org.json JSONException thrown here is answered
 * with code -1001 (invalid JSON received); any other exception with HTTP 500.
 */
public interface Handler {
    void handle(Request r) throws Exception;
}
