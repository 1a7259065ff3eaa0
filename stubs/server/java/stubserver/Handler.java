// Stand-in for the app's JSON backend (test code only): one route's handler.
package stubserver;

/**
 * Answers one request through one reply method of {@link Request} (ok, code, status, json, send).
 * An exception thrown here is answered HTTP 500.
 */
public interface Handler {
    void handle(Request r) throws Exception;
}
