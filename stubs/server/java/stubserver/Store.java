// Stand-in for the app's JSON backend (test code only): its in-memory state.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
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
import java.util.function.Predicate;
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

    ////    MODEL

    /** One account. Fields are plain and public; the routes and tests read and change them. */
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
        /** As the app sent it: yyyy-MM-dd'T'HH:mm:ss'Z'; null when unknown. */
        public String birthDate;
        public String parentName = "";
        public String parentEmail = "";
        public String parentCpf = "";
        /** State name as the app sends it (ufe_no, e.g. "São Paulo"); null or "" when none. */
        public String state;
        /** City name (localidade). */
        public String city = "";
        public String country = "";
        /** What the edit profile screen shows and sends back. */
        public String cep = "";
        public String phone = "";
        public String phone2 = "";
        public String street = "";
        public String number = "";
        public String complement = "";
        public String website = "";
        public int gender;
        /** "BR" or "NZ", from the sign-up. */
        public String localeCountry;
        /** Picture URL, "" for none. */
        public String avatar = "";
        public String bio = "";
        public boolean isAdmin;
        /** An account that may not post ideas (-1011). */
        public boolean barredFromPosting;
        /** 2 = person (CPF, or no document), 3 = company (CNPJ); the app's User.community. */
        public int community = 2;
        /** Credits. */
        public int balance;
        public String createdAt;
        /** Oldest first, in the app's Transaction field names (see {@link Store#transfer}). */
        public final List<JSONObject> transactions = new ArrayList<JSONObject>();
        /** The app's BankingInfo as last saved, or null. */
        public JSONObject bankData;
        /** The app's PushSettings as last saved, or null (all on). */
        public JSONObject push;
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
    /** Session id to username. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** By access token. */
    public final Map<String, ClientToken> tokens = new HashMap<String, ClientToken>();
    /** Refresh token to client_id. */
    public final Map<String, String> refreshTokens = new HashMap<String, String>();
    /** The seed file as loaded: "states", "banks", "callups" (a fresh copy after each reset). */
    public JSONObject seed = loadSeed();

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
     * The state object of an area (ideas, comments, ...), made by create on first use after a
     * reset. Example: {@code Ideas ideas = store.area("ideas", () -> new Ideas(store));}
     */
    @SuppressWarnings("unchecked")
    public <T> T area(String name, Supplier<T> create) {
        return (T) areas.computeIfAbsent(name, k -> create.get());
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
        return email == null || email.trim().isEmpty() ? null : find(u -> u.email.equalsIgnoreCase(email.trim()));
    }

    /** The account a login names: username or e-mail, ignoring case. */
    public User userByLogin(String login) {
        User u = userByName(login.trim());
        return u != null ? u : userByEmail(login);
    }

    public User userByFacebookId(String facebookId) {
        return find(u -> facebookId.equals(u.facebookId));
    }

    /** The account holding this CPF/CNPJ (digits) as its own document. */
    public User userByCpfCnpj(String digits) {
        return find(u -> digits.equals(u.cpfCnpj));
    }

    private User find(Predicate<User> test) {
        for (User u : users.values()) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Adds a new account: fills username (from e-mail or name when null), createdAt, and gives it
     * Settings.startingCredits with a starting-credit transaction. Tests may call it directly to
     * have an account without registering through the app.
     */
    public User addUser(User u) {
        if (u.username == null) {
            u.username = freeUsername(u.email.contains("@") ? u.email.substring(0, u.email.indexOf('@')) : u.name);
        }
        u.createdAt = now();
        users.put(u.username.toLowerCase(Locale.ROOT), u);
        if (Settings.startingCredits > 0) {
            try {
                transfer(Settings.startingCredits, null, null, u, "Créditos iniciais", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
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
    private String freeUsername(String base) {
        String b = Normalizer.normalize(base, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        if (b.isEmpty()) {
            b = "usuario";
        }
        String name = b;
        for (int i = 2; users.containsKey(name); i++) {
            name = b + i;
        }
        return name;
    }

    /**
     * Moves value credits from one account to another (null: from or to the world outside) and
     * records it on each as a transaction in the app's Transaction names, with the description
     * that account's balance row shows (URL-encoded, the app decodes it). Returns the transaction.
     */
    public static JSONObject transfer(int value, User from, String fromText, User to, String toText, String remark)
            throws JSONException {
        JSONObject t = new JSONObject().put("value", value).put("timestamp", now()).put("remark", remark);
        if (from != null) {
            from.balance -= value;
            from.transactions.add(t.put("origin_username", from.username).put("origin_description", urlEncode(fromText)));
        }
        if (to != null) {
            to.balance += value;
            to.transactions.add(t.put("creditor_username", to.username).put("creditor_description", urlEncode(toText)));
        }
        return t;
    }

    ////    SESSIONS AND TOKENS

    /** A new session of u; returns its id. */
    public String newSession(User u) {
        String id = newKey();
        sessions.put(id, u.username);
        return id;
    }

    /** The account of a session id, or null when the id is unknown. */
    public User userOfSession(String sessionId) {
        return userByName(sessions.get(sessionId));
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
        for (ClientToken t : tokens.values()) {
            t.expiresAtMillis = 0;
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

    /** The app's JSONParser date form, in UTC. */
    public static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** The digits of a document number ("529.982.247-25" gives "52998224725"). */
    public static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** URL-encodes (UTF-8, '+' for space) what the app URL-decodes (states, cities, banks, descriptions). */
    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The seed state of this name ("São Paulo"), or null. */
    public JSONObject state(String name) throws JSONException {
        JSONArray states = seed.getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            if (states.getJSONObject(i).getString("name").equals(name)) {
                return states.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read stubserver/seed.json", e);
        }
    }
}
