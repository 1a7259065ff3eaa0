// Stand-in for the app's JSON backend (test code only): the HTTP server, its route table and the auth rules.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Areas add their endpoints in a class {@code stubserver.<Name>} with
 * {@code public static void register(StubServer s)}, named in {@link #AREAS}, e.g.
 * {@code s.route("GET", "/api/idea/{id}", r -> { Store.User u = s.requireUser(r); if (u == null) return; ... r.ok(reply); });}
 * Requests are handled one at a time under one lock, so handlers need no synchronization.
 */
public final class StubServer {

    /**
     * Classes whose static register(StubServer) is called at construction, when present on the
     * class path. An area helper writes one of these; a missing one is skipped.
     */
    static final String[] AREAS = {
        "AccountRoutes",   // oauth, login, sign-up, reset password, states and cities
        "TimelineRoutes",  // timeline, ideas, comments, supporters, support, follow and unfollow
        "CallupRoutes",    // call-ups, call-up comments, explore (showcase), seed pictures
        "ProfileRoutes",   // portfolio, personal info, edit profile, followers, change password
        "BalanceRoutes",   // balance, transactions, withdraw, bank data, push settings
        "SearchRoutes",    // /search/profiles, /search/ideas
        "NotificationRoutes", // notifications list, count, read
        "CreateIdeaRoutes", // profile check before posting, create idea, video thumbs
        "UploadRoutes",    // /files: upload and serve files
    };

    /**
     * Path that makes a running stand-in stop itself: start() calls it when the port is taken, as
     * by the server of another class loader (another Robolectric sandbox) in the same JVM.
     */
    static final String STOP_PATH = "/__stubserver/stop";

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
        final boolean prefix;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method.toUpperCase();
            String p = pattern;
            this.prefix = p.endsWith("/**");
            if (prefix) {
                p = p.substring(0, p.length() - 3);
            }
            List<String> list = new ArrayList<String>();
            for (String s : p.split("/")) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
            this.parts = list.toArray(new String[0]);
            int n = 0;
            for (String s : parts) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            this.literals = n;
            this.handler = handler;
        }

        /** Fills r's path parameters and answers true when r's path fits. */
        boolean matches(Request r) {
            if (!method.equals("*") && !method.equals(r.method())) {
                return false;
            }
            List<String> segs = r.segments();
            if (prefix ? segs.size() < parts.length : segs.size() != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].startsWith("{") && !parts[i].equals(segs.get(i))) {
                    return false;
                }
            }
            r.pathParams().clear();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    r.pathParams().put(parts[i].substring(1, parts[i].length() - 1), segs.get(i));
                }
            }
            return true;
        }
    }

    private StubServer() {
        store.clear();
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("stubserver." + area);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                c.getMethod("register", StubServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + area, e);
            }
        }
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
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("localhost"), Settings.port);
            try {
                http = HttpServer.create(address, 0);
            } catch (BindException taken) {
                askToStop();
                for (int i = 0; http == null; i++) {
                    try {
                        http = HttpServer.create(address, 0);
                    } catch (BindException e) {
                        if (i == 20) {
                            throw e;
                        }
                        Thread.sleep(100);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind localhost:" + Settings.port, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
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

    /** Asks whatever stand-in listens on the port to stop (see STOP_PATH). */
    private static void askToStop() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Settings.port + STOP_PATH).openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            // not a stand-in: the bind below fails and says so
        }
    }

    public synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        executor.shutdownNow();
        http = null;
        executor = null;
    }

    /** Clears all state and the request log, restores Settings, reloads the seed. */
    public void reset() {
        synchronized (lock) {
            Settings.reset();
            store.clear();
            requests.clear();
        }
    }

    public boolean isRunning() {
        return http != null;
    }

    ////    ROUTES

    /**
     * Adds a route. method: "GET", "POST" or "*". pattern: the full path ("/api/login"), with
     * {name} segments read by r.param("name") ("/api/cities/{uf}"), or ending in "/**" to take
     * every path below it. Where several fit, the one with the most literal segments wins
     * ("/api/cities/all" before "/api/cities/{uf}"), then the first added.
     */
    public void route(String method, String pattern, Handler handler) {
        synchronized (lock) {
            routes.add(new Route(method, pattern, handler));
        }
    }

    public Store store() {
        return store;
    }

    /** "METHOD /path?query" of every request since the last reset, oldest first (for tests). */
    public List<String> requests() {
        synchronized (lock) {
            return Collections.unmodifiableList(new ArrayList<String>(requests));
        }
    }

    ////    AUTH RULES

    /**
     * Checks the bearer token (a client token from /oauth/token). Missing or unknown: answers
     * HTTP 401. Expired: answers code -3004 (HTTP 200). Returns false when it has answered.
     */
    public boolean requireClient(Request r) {
        String token = r.bearer();
        Store.ClientToken t = token == null ? null : store.tokens.get(token);
        if (t == null) {
            r.status(401);
            return false;
        }
        if (t.expired()) {
            r.code(-3004);
            return false;
        }
        return true;
    }

    /**
     * The rule for every call made after login: requireClient, then the session id
     * (r.sessionId(): query parameter sessionId, or sessionId of the body) must name a session,
     * else code -1000. Returns the account, or null when it has answered.
     */
    public Store.User requireUser(Request r) {
        if (!requireClient(r)) {
            return null;
        }
        Store.User u = store.userOfSession(r.sessionId());
        if (u == null) {
            r.code(-1000);
            return null;
        }
        return u;
    }

    ////    DISPATCH

    private void dispatch(HttpExchange exchange) {
        Request r = null;
        try {
            r = new Request(exchange);
            if (r.path().equals(STOP_PATH)) {
                r.ok();
                new Thread(this::stop, "stubserver-stop").start();
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (lock) {
                requests.add(r.method() + " " + r.path() + (query == null ? "" : "?" + query));
                Route best = null;
                for (Route route : routes) {
                    if (route.literals > (best == null ? -1 : best.literals) && route.matches(r)) {
                        best = route;
                    }
                }
                if (best == null) {
                    r.json(404, new org.json.JSONObject().put("statusArray", Request.statusArray(-3005)));
                } else {
                    best.matches(r);
                    try {
                        best.handler.handle(r);
                    } catch (JSONException e) {
                        if (!r.answered()) {
                            r.code(-1001);
                        }
                    }
                    if (!r.answered()) {
                        throw new IllegalStateException("no reply from the handler");
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("stubserver: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed");
            t.printStackTrace();
            if (r != null && !r.answered()) {
                try {
                    r.json(500, new org.json.JSONObject().put("statusArray", Request.statusArray(-2000)));
                } catch (Throwable ignored) {
                    // nothing more to do
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** For a quick manual run: java -cp ... stubserver.StubServer, then Ctrl-C. */
    public static void main(String[] args) throws Exception {
        StubServer s = get();
        s.start();
        System.out.println("stubserver on localhost:" + Settings.port + " areas " + Arrays.toString(AREAS));
        Thread.currentThread().join();
    }
}
