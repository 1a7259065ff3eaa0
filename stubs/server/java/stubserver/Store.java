// Stand-in for the app's JSON backend (test code only): its in-memory state.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the server stand-in knows: accounts, sessions, client tokens, the seed data, and one
 * state object per area (see {@link #area}). All access happens under the server's lock (one
 * request at a time), so nothing here is synchronized. {@link #clear()} forgets it all.
 */
public final class Store {

    /** Resource path of the seed data (stubs/server/resources is a test resource root). */
    public static final String SEED_RESOURCE = "/stubserver/seed.json";

    /** Date form of every date in a reply: the app's JSONParser form, in UTC. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** operation_type of the starting-credit transaction a new account gets. */
    public static final int OPERATION_STARTING_CREDIT = 1;

    ////    MODEL

    /** One account. Fields are plain and public; area helpers read and change them. */
    public static final class User {
        public String username;
        public String password = "";
        /** "" when the account has no e-mail (Facebook sign-up with token_for_business only). */
        public String email = "";
        public String name = "";
        public String facebookId;
        public String tokenForBusiness;
        /** Digits only; "" when none (New Zealand). */
        public String cpfCnpj = "";
        /** As the app sent it: yyyy-MM-dd'T'HH:mm:ss'Z'. */
        public String birthDate;
        public String parentName;
        public String parentEmail;
        public String parentCpf;
        /** State name as the app sends it (ufe_no, decoded, e.g. "São Paulo"). */
        public String state;
        /** City name (localidade). */
        public String city;
        public String cep;
        public String country;
        public String phone;
        public String localeCountry;
        public String localeLanguage;
        /** Picture URL, "" for none. */
        public String avatar = "";
        public String bio = "";
        public boolean isAdmin;
        /** 2 = person (CPF, or no document), 3 = company (CNPJ); the app's User.community. */
        public int community = 2;
        /** Credits. */
        public int balance;
        /** Last device_id (push registration id) sent with a login. */
        public String deviceId;
        public String createdAt;
        /** Newest last; each in the app's Transaction field names (id, operation_type, value, timestamp, ...). */
        public final List<JSONObject> transactions = new ArrayList<JSONObject>();
        /** Free slots for area helpers (e.g. "bank_data", "push"). */
        public final Map<String, Object> extra = new HashMap<String, Object>();
    }

    public static final class Session {
        public String id;
        public String username;
        public String createdAt;
        public long timeoutMillis;
    }

    public static final class ClientToken {
        public String token;
        public String clientId;
        public long expiresAtMillis;
        public String refreshToken;

        public boolean expired() {
            return System.currentTimeMillis() >= expiresAtMillis;
        }
    }

    ////    STATE

    /** By lower-case username, in creation order. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    /** By access token. */
    public final Map<String, ClientToken> tokens = new HashMap<String, ClientToken>();
    /** Refresh token to client_id. */
    public final Map<String, String> refreshTokens = new HashMap<String, String>();
    /** The seed file as loaded: "states", "banks", "callups" (a fresh copy after each reset). */
    public JSONObject seed = new JSONObject();

    private final Map<String, Object> areas = new HashMap<String, Object>();
    private int lastId;

    ////    LIFECYCLE

    /** Forgets everything and reloads the seed file. */
    public void clear() {
        users.clear();
        sessions.clear();
        tokens.clear();
        refreshTokens.clear();
        areas.clear();
        lastId = 0;
        seed = loadSeed();
    }

    /**
     * The state object of an area (timeline, call-ups, ...), made by create on first use after a
     * reset. Example: {@code TimelineState t = store.area("timeline", TimelineState::new);}
     */
    @SuppressWarnings("unchecked")
    public <T> T area(String name, Supplier<T> create) {
        Object a = areas.get(name);
        if (a == null) {
            a = create.get();
            areas.put(name, a);
        }
        return (T) a;
    }

    /** A new id, unique across all entities until the next reset (1, 2, 3, ...). */
    public int nextId() {
        return ++lastId;
    }

    ////    USERS

    public User userByName(String username) {
        return username == null ? null : users.get(username.toLowerCase(Locale.ROOT));
    }

    public User userByEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The account a login names: username or e-mail, ignoring case. */
    public User userByLogin(String login) {
        User u = userByName(login == null ? null : login.trim());
        return u != null ? u : userByEmail(login);
    }

    public User userByFacebookId(String facebookId) {
        if (facebookId == null || facebookId.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (facebookId.equals(u.facebookId)) {
                return u;
            }
        }
        return null;
    }

    /** The account holding this CPF/CNPJ as its own document (digits compared). */
    public User userByCpfCnpj(String cpfCnpj) {
        String d = digits(cpfCnpj);
        if (d.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (d.equals(u.cpfCnpj)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Adds a new account: fills username (from e-mail or name when null), createdAt, and gives it
     * Settings.startingCredits as balance with a starting-credit transaction. Tests may call it
     * directly to have an account without registering through the app.
     */
    public User addUser(User u) {
        if (u.username == null || u.username.isEmpty()) {
            u.username = freeUsername(u.email != null && u.email.contains("@")
                    ? u.email.substring(0, u.email.indexOf('@')) : u.name);
        }
        u.createdAt = now();
        users.put(u.username.toLowerCase(Locale.ROOT), u);
        if (Settings.startingCredits > 0) {
            u.balance += Settings.startingCredits;
            JSONObject t = new JSONObject();
            try {
                t.put("id", nextId());
                t.put("operation_type", OPERATION_STARTING_CREDIT);
                t.put("value", Settings.startingCredits);
                t.put("idea_amount", 0);
                t.put("idea_id", 0);
                t.put("total_supporters", 0);
                t.put("timestamp", u.createdAt);
                t.put("creditor_username", u.username);
                t.put("creditor_name", u.name);
                t.put("creditor_description", urlEncode("Créditos iniciais"));
                t.put("remark", "");
                t.put("idea_title", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            u.transactions.add(t);
        }
        return u;
    }

    /** Shorthand for tests: an account with a password login. */
    public User addUser(String username, String email, String password, String name) {
        User u = new User();
        u.username = username;
        u.email = email;
        u.password = password;
        u.name = name;
        return addUser(u);
    }

    /** A username free of case-insensitive clashes, letters and digits only, built from base. */
    public String freeUsername(String base) {
        String b = base == null ? "" : Normalizer.normalize(base, Normalizer.Form.NFD)
                .replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        if (b.isEmpty()) {
            b = "usuario";
        }
        String name = b;
        for (int i = 2; users.containsKey(name); i++) {
            name = b + i;
        }
        return name;
    }

    ////    SESSIONS AND TOKENS

    public Session newSession(User u) {
        Session s = new Session();
        s.id = newKey();
        s.username = u.username;
        s.createdAt = now();
        s.timeoutMillis = System.currentTimeMillis() + Settings.sessionLifetimeMs;
        sessions.put(s.id, s);
        return s;
    }

    /** The account of a session id, or null when the id is unknown. */
    public User userOfSession(String sessionId) {
        Session s = sessionId == null ? null : sessions.get(sessionId);
        return s == null ? null : userByName(s.username);
    }

    /** A new access token (Settings.tokenLifetimeMs) with a new refresh token. */
    public ClientToken newToken(String clientId) {
        ClientToken t = new ClientToken();
        t.token = newKey();
        t.clientId = clientId;
        t.expiresAtMillis = System.currentTimeMillis() + Settings.tokenLifetimeMs;
        t.refreshToken = newKey();
        tokens.put(t.token, t);
        refreshTokens.put(t.refreshToken, clientId);
        return t;
    }

    /** Makes every access token issued so far expired (for the -3004 refresh path in tests). */
    public void expireTokens() {
        long now = System.currentTimeMillis();
        for (ClientToken t : tokens.values()) {
            t.expiresAtMillis = now - 1;
        }
    }

    ////    HELPERS

    /** 32 hex digits: no '-' and no '/', safe in paths and in replies. */
    public static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Now in the reply date form, e.g. "2024-05-01T12:00:00Z". */
    public static String now() {
        return date(System.currentTimeMillis());
    }

    public static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** The digits of a document number ("529.982.247-25" gives "52998224725"); "" for null. */
    public static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /**
     * URL-encodes (UTF-8, '+' for space) as the app expects of names it URL-decodes (states,
     * cities, banks, descriptions).
     */
    public static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seed state with this UF ("SP") or name ("São Paulo"), ignoring case, or null. */
    public JSONObject state(String ufOrName) {
        JSONArray states = seed.optJSONArray("states");
        if (states == null || ufOrName == null) {
            return null;
        }
        for (int i = 0; i < states.length(); i++) {
            JSONObject s = states.optJSONObject(i);
            if (s.optString("uf").equalsIgnoreCase(ufOrName.trim())
                    || s.optString("name").equalsIgnoreCase(ufOrName.trim())) {
                return s;
            }
        }
        return null;
    }

    private static JSONObject loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SEED_RESOURCE, e);
        }
    }
}
