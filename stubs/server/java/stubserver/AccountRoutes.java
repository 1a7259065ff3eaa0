// Stand-in for the app's JSON backend (test code only): client tokens, login, sign-up, password reset, states and cities.
package stubserver;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account endpoints. Codes answered (statusArray, HTTP 200 unless said):
 * <ul>
 * <li>POST /api/oauth/token: unknown client_id or refresh token: HTTP 401; other grant_type: HTTP 400.</li>
 * <li>POST /api/login: wrong username/e-mail or password -1001.</li>
 * <li>POST /api/profile and /api/profile/facebook (sign-up): invalid e-mail -1007, e-mail in use -1009,
 *     password invalid -1008, CPF/CNPJ invalid -1021, CPF/CNPJ in use -1022, facebookId in use -1013.</li>
 * <li>POST /api/profile/facebook (login, newuser false): unknown facebookId -1012.</li>
 * <li>POST /api/user/reset_password: no e-mail form -1007, unknown e-mail -1012 (ForgotPasswordActivity
 *     shows -1001 as sent, any other code as failed).</li>
 * <li>GET /api/cities/{uf}: unknown state -1002.</li>
 * </ul>
 * All but /oauth/token need a client token (StubServer.requireClient).
 */
public final class AccountRoutes {

    /** Letters, digits and !@#$%&*, at least 6 (the sign-up form allows only those characters). */
    static final String PASSWORD_RULE = "[A-Za-z0-9!@#$%&*]{6,}";

    static final String EMAIL_RULE = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private AccountRoutes() {
    }

    public static void register(final StubServer s) {
        s.route("POST", "/api/oauth/token", r -> token(s, r));
        s.route("POST", "/api/login", r -> login(s, r));
        s.route("POST", "/api/profile", r -> {
            if (s.requireClient(r)) {
                createProfile(s, r, r.json(), false);
            }
        });
        s.route("POST", "/api/profile/facebook", r -> facebook(s, r));
        s.route("POST", "/api/user/reset_password", r -> resetPassword(s, r));
        s.route("GET", "/api/states/brasil", r -> states(s, r));
        s.route("GET", "/api/cities/all", r -> allCities(s, r));
        s.route("GET", "/api/cities/{uf}", r -> cities(s, r));
    }

    /**
     * grant_type=client_credentials&client_id=X, or grant_type=refresh_token&refresh_token=Y&client_id=X
     * (query string or form body). Reply: access_token, refresh_token, token_type, expires_in (s).
     */
    static void token(StubServer s, Request r) throws JSONException {
        Store store = s.store();
        String clientId = r.value("client_id");
        if (clientId == null || !Arrays.asList(Settings.clientIds).contains(clientId)) {
            r.status(401);
            return;
        }
        String grant = r.value("grant_type");
        if ("refresh_token".equals(grant)) {
            String refresh = r.value("refresh_token");
            if (refresh == null || !clientId.equals(store.refreshTokens.get(refresh))) {
                r.status(401);
                return;
            }
            store.refreshTokens.remove(refresh);
        } else if (!"client_credentials".equals(grant)) {
            r.json(400, new JSONObject().put("statusArray", Request.statusArray(-3002)));
            return;
        }
        Store.ClientToken t = store.newToken(clientId);
        JSONObject reply = new JSONObject();
        reply.put("access_token", t.token);
        reply.put("refresh_token", t.refreshToken);
        reply.put("token_type", "bearer");
        reply.put("expires_in", Math.max(0L, Settings.tokenLifetimeMs / 1000L));
        r.ok(reply);
    }

    /** AuthenticationRequest: username (or e-mail), password, device_id, ... */
    static void login(StubServer s, Request r) throws JSONException {
        if (!s.requireClient(r)) {
            return;
        }
        JSONObject body = r.json();
        Store.User u = s.store().userByLogin(body.optString("username", ""));
        String password = body.optString("password", "");
        if (u == null || u.password == null || u.password.isEmpty() || !u.password.equals(password)) {
            r.code(-1001);
            return;
        }
        r.ok(loginReply(s, u, body));
    }

    /**
     * The login reply, read by the app as ApiToken, Session (sessionId, sessionTimeout) and User
     * (username, community, isAdmin, main_email, avatar), all at the top level.
     */
    static JSONObject loginReply(StubServer s, Store.User u, JSONObject request) throws JSONException {
        if (request.has("device_id") && !request.isNull("device_id")) {
            u.deviceId = request.optString("device_id");
        }
        Store.Session session = s.store().newSession(u);
        JSONObject reply = new JSONObject();
        reply.put("sessionId", session.id);
        reply.put("sessionTimeout", Store.date(session.timeoutMillis));
        reply.put("username", u.username);
        reply.put("community", u.community);
        reply.put("isAdmin", u.isAdmin);
        reply.put("main_email", u.email == null ? "" : u.email);
        reply.put("avatar", u.avatar == null ? "" : u.avatar);
        return reply;
    }

    /**
     * One endpoint for two calls: Authentication.Authenticate(facebookId, ...) sends newuser false
     * and no sign-up fields (a login); Profiles.DoCreateProfileFacebook sends newuser true with
     * the sign-up fields.
     */
    static void facebook(StubServer s, Request r) throws JSONException {
        if (!s.requireClient(r)) {
            return;
        }
        JSONObject body = r.json();
        if (body.optBoolean("newuser", false) || body.has("birth_date") || body.has("name")) {
            createProfile(s, r, body, true);
            return;
        }
        Store.User u = s.store().userByFacebookId(body.optString("facebookId", ""));
        if (u == null) {
            r.code(-1012);
            return;
        }
        r.ok(loginReply(s, u, body));
    }

    /** CreateProfileRequest or CreateProfileFacebookRequest. Success: 1000 with no other field. */
    static void createProfile(StubServer s, Request r, JSONObject body, boolean facebook) throws JSONException {
        Store store = s.store();
        String facebookId = text(body, "facebookId");
        String email = text(body, "email");
        String password = text(body, "password");
        String cpfCnpj = Store.digits(text(body, "cpf_cnpj"));
        String parentCpf = Store.digits(text(body, "parent_cpf"));

        if (facebook && facebookId.isEmpty()) {
            r.code(-1002);
            return;
        }
        if (facebook && store.userByFacebookId(facebookId) != null) {
            r.code(-1013);
            return;
        }
        // A Facebook sign-up may come without e-mail (token_for_business only).
        if (!(facebook && email.isEmpty()) && !email.matches(EMAIL_RULE)) {
            r.code(-1007);
            return;
        }
        if (!email.isEmpty() && store.userByEmail(email) != null) {
            r.code(-1009);
            return;
        }
        // The Facebook form hides the password fields; a password login is then not possible.
        if (!(facebook && password.isEmpty())
                && (!password.matches(PASSWORD_RULE) || !password.equals(text(body, "confirmPassword")))) {
            r.code(-1008);
            return;
        }
        if (body.has("cpf_cnpj") && !body.isNull("cpf_cnpj")) {
            if (!(cpfCnpj.length() == 11 ? isCPF(cpfCnpj) : isCNPJ(cpfCnpj))) {
                r.code(-1021);
                return;
            }
            // A minor signs up with the parent's CPF, which may serve several minors.
            boolean parents = !parentCpf.isEmpty() && parentCpf.equals(cpfCnpj);
            if (!parents && store.userByCpfCnpj(cpfCnpj) != null) {
                r.code(-1022);
                return;
            }
        }

        Store.User u = new Store.User();
        u.email = email;
        u.password = password;
        u.name = text(body, "name");
        u.facebookId = facebook ? facebookId : null;
        u.tokenForBusiness = facebook ? text(body, "token_for_business") : null;
        u.cpfCnpj = cpfCnpj;
        u.community = cpfCnpj.length() == 14 ? 3 : 2;
        u.birthDate = body.isNull("birth_date") ? null : body.optString("birth_date", null);
        u.parentName = nullable(body, "parent_name");
        u.parentEmail = nullable(body, "parent_email");
        u.parentCpf = parentCpf.isEmpty() ? null : parentCpf;
        u.state = nullable(body, "ufe_no");
        u.city = nullable(body, "localidade");
        u.cep = nullable(body, "cep");
        u.country = nullable(body, "country");
        u.phone = nullable(body, "phone1");
        u.localeCountry = nullable(body, "localeCountry");
        u.localeLanguage = nullable(body, "localeLanguage");
        if (email.isEmpty()) {
            u.username = store.freeUsername(u.name);
        }
        store.addUser(u);
        r.ok();
    }

    /** ResetPasswordRequest {email}. */
    static void resetPassword(StubServer s, Request r) throws JSONException {
        if (!s.requireClient(r)) {
            return;
        }
        String email = text(r.json(), "email");
        if (!email.matches(EMAIL_RULE)) {
            r.code(-1007);
            return;
        }
        if (s.store().userByEmail(email) == null) {
            r.code(-1012);
            return;
        }
        r.ok();
    }

    /** {"estados":[{"name":"S%C3%A3o+Paulo","uf":"SP"}, ...]}: names URL-encoded, the app decodes them. */
    static void states(StubServer s, Request r) throws JSONException {
        if (!s.requireClient(r)) {
            return;
        }
        JSONArray seed = s.store().seed.getJSONArray("states");
        JSONArray estados = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject st = seed.getJSONObject(i);
            estados.put(new JSONObject().put("name", Store.urlEncode(st.getString("name"))).put("uf", st.getString("uf")));
        }
        r.ok(new JSONObject().put("estados", estados));
    }

    /** /cities/{uf}: uf is the state's name as the spinner shows it (the app sends that) or its UF. */
    static void cities(StubServer s, Request r) throws JSONException {
        if (!s.requireClient(r)) {
            return;
        }
        JSONObject st = s.store().state(r.param("uf"));
        if (st == null) {
            r.code(-1002);
            return;
        }
        JSONArray localidades = new JSONArray();
        addCities(st, localidades);
        r.ok(new JSONObject().put("localidades", localidades));
    }

    /** {"localidades":[...]}: every city of the seed, URL-encoded. */
    static void allCities(StubServer s, Request r) throws JSONException {
        if (!s.requireClient(r)) {
            return;
        }
        JSONArray seed = s.store().seed.getJSONArray("states");
        JSONArray localidades = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            addCities(seed.getJSONObject(i), localidades);
        }
        r.ok(new JSONObject().put("localidades", localidades));
    }

    private static void addCities(JSONObject state, JSONArray out) throws JSONException {
        JSONArray cities = state.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            out.put(Store.urlEncode(cities.getString(i)));
        }
    }

    ////    HELPERS

    /** A string field, trimmed; "" when missing or null. */
    static String text(JSONObject body, String key) {
        return body.isNull(key) ? "" : body.optString(key, "").trim();
    }

    private static String nullable(JSONObject body, String key) {
        return body.isNull(key) ? null : body.optString(key, null);
    }

    /** CPF check digits (11 digits, not all equal). */
    static boolean isCPF(String d) {
        if (!d.matches("[0-9]{11}") || d.chars().distinct().count() == 1) {
            return false;
        }
        for (int check = 9; check <= 10; check++) {
            int sum = 0;
            for (int i = 0; i < check; i++) {
                sum += (d.charAt(i) - '0') * (check + 1 - i);
            }
            if (d.charAt(check) - '0' != checkDigit(sum)) {
                return false;
            }
        }
        return true;
    }

    /** CNPJ check digits (14 digits, not all equal). */
    static boolean isCNPJ(String d) {
        if (!d.matches("[0-9]{14}") || d.chars().distinct().count() == 1) {
            return false;
        }
        int[] weights = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };
        for (int check = 12; check <= 13; check++) {
            int sum = 0;
            int offset = weights.length - check;
            for (int i = 0; i < check; i++) {
                sum += (d.charAt(i) - '0') * weights[offset + i];
            }
            if (d.charAt(check) - '0' != checkDigit(sum)) {
                return false;
            }
        }
        return true;
    }

    private static int checkDigit(int sum) {
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }
}
