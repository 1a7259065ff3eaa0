// Stand-in for the app's JSON backend (test code only): the HTTP server, its route table and the auth rules.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The backend stand-in: a JDK HttpServer on localhost:{@link Settings#port}, in-memory state
 * ({@link Store}), seed data from stubserver/seed.json. Tests call, in @Before:
 * <pre>
 *   StubServer.get().start();   // idempotent
 *   StubServer.get().reset();   // clears all state and settings, reloads the seed
 * </pre>
 * Each area adds its endpoints in the register method of its Routes class, e.g.
 * {@code s.userRoute("GET", "/api/idea/{id}", (r, u) -> r.ok(...));}. Requests are handled one at
 * a time under one lock, so handlers need no synchronization. Refusals are codes in the reply's
 * statusArray (operations/ReturnCodes); an exception in a handler is answered HTTP 500.
 */
public final class StubServer {

    /** A handler of a call made after login, given the caller's account. */
    public interface UserHandler {
        void handle(Request r, Store.User u) throws Exception;
    }

    private static StubServer instance;

    private final Object lock = new Object();
    private final List<Route> routes = new ArrayList<Route>();
    private final Store store = new Store();
    private final List<String> requests = new ArrayList<String>();
    private HttpServer http;
    private ExecutorService executor;

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.handler = handler;
        }

        /** Fills r's path parameters and answers true when r's path fits. */
        boolean matches(Request r) {
            List<String> segs = r.segments();
            if (!method.equals(r.method()) || segs.size() != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].startsWith("{") && !parts[i].equals(segs.get(i))) {
                    return false;
                }
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    r.pathParams.put(parts[i].substring(1, parts[i].length() - 1), segs.get(i));
                }
            }
            return true;
        }
    }

    private StubServer() {
        AccountRoutes.register(this);
        TimelineRoutes.register(this);
        CallupRoutes.register(this);
        ProfileRoutes.register(this);
        BalanceRoutes.register(this);
        SearchRoutes.register(this);
        NotificationRoutes.register(this);
        CreateIdeaRoutes.register(this);
        UploadRoutes.register(this);
    }

    /** The one server of this class loader. */
    public static synchronized StubServer get() {
        if (instance == null) {
            instance = new StubServer();
        }
        return instance;
    }

    ////    LIFECYCLE

    /** Starts listening on localhost:Settings.port; does nothing when already running. */
    public synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), Settings.port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind localhost:" + Settings.port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        executor.shutdownNow();
        http = null;
    }

    /** Clears all state and the request log, restores Settings, reloads the seed. */
    public void reset() {
        synchronized (lock) {
            Settings.reset();
            store.clear();
            requests.clear();
        }
    }

    ////    ROUTES

    /**
     * Adds a route that anyone may call. method: "GET" or "POST". pattern: the full path
     * ("/api/login"), with {name} segments read by r.param("name") ("/api/idea/{id}"). Where
     * several fit, the first added wins.
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /**
     * A route for calls made before login: the bearer token must be a client token from
     * /oauth/token. Missing or unknown: HTTP 401. Expired: code -3004 (HTTP 200).
     */
    public void clientRoute(String method, String pattern, Handler handler) {
        route(method, pattern, r -> {
            if (requireClient(r)) {
                handler.handle(r);
            }
        });
    }

    /**
     * A route for calls made after login: the client token as for clientRoute, then the session
     * id (r.sessionId()) must name a session, else code -1000. The handler gets its account.
     */
    public void userRoute(String method, String pattern, UserHandler handler) {
        route(method, pattern, r -> {
            if (requireClient(r)) {
                Store.User u = store.userOfSession(r.sessionId());
                if (u == null) {
                    r.code(-1000);
                } else {
                    handler.handle(r, u);
                }
            }
        });
    }

    private boolean requireClient(Request r) throws JSONException {
        Store.ClientToken t = store.tokens.get(r.bearer());
        if (t == null) {
            r.status(401);
        } else if (t.expired()) {
            r.code(-3004);
        } else {
            return true;
        }
        return false;
    }

    public Store store() {
        return store;
    }

    /** "METHOD /path?query" of every request since the last reset, oldest first (for tests). */
    public List<String> requests() {
        synchronized (lock) {
            return new ArrayList<String>(requests);
        }
    }

    ////    DISPATCH

    private void dispatch(HttpExchange exchange) {
        Request r = null;
        try {
            r = new Request(exchange);
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (lock) {
                requests.add(r.method() + " " + r.path() + (query == null ? "" : "?" + query));
                Route route = null;
                for (Route candidate : routes) {
                    if (candidate.matches(r)) {
                        route = candidate;
                        break;
                    }
                }
                if (route == null) {
                    r.status(404);
                } else {
                    route.handler.handle(r);
                }
            }
        } catch (Exception e) {
            System.err.println("stubserver: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed");
            e.printStackTrace();
            if (r != null && !r.answered()) {
                r.status(500);
            }
        } finally {
            exchange.close();
        }
    }
}
