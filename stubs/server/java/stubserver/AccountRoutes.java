// Stand-in for the app's JSON backend (test code only): client tokens, login, sign-up, password reset, states and cities.
package stubserver;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account endpoints. Codes answered (statusArray, HTTP 200 unless said):
 * <ul>
 * <li>POST /api/oauth/token: unknown client_id or refresh token: HTTP 401.</li>
 * <li>POST /api/login: wrong username/e-mail or password -1001.</li>
 * <li>POST /api/profile and /api/profile/facebook (sign-up): invalid e-mail -1007, e-mail in use -1009,
 *     password invalid -1008, CPF/CNPJ invalid -1021, CPF/CNPJ in use -1022.</li>
 * <li>POST /api/profile/facebook (login): unknown facebookId -1012.</li>
 * <li>POST /api/user/reset_password: unknown e-mail -1012.</li>
 * </ul>
 * All but /oauth/token need a client token.
 */
public final class AccountRoutes {

    /** Letters, digits and !@#$%&*, at least 6 (the sign-up form allows only those characters). */
    private static final String PASSWORD_RULE = "[A-Za-z0-9!@#$%&*]{6,}";

    /** R.string.client_id and client_id_nz. */
    private static final List<String> CLIENT_IDS = Arrays.asList("android_br", "android_nz");

    private AccountRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        s.route("POST", "/api/oauth/token", r -> token(store, r));
        s.clientRoute("POST", "/api/login", r -> login(store, r));
        s.clientRoute("POST", "/api/profile", r -> createProfile(store, r, false));
        s.clientRoute("POST", "/api/profile/facebook", r -> facebook(store, r));
        s.clientRoute("POST", "/api/user/reset_password", r -> {
            if (store.userByEmail(r.field("email")) == null) {
                r.code(-1012);
            } else {
                r.ok();
            }
        });
        s.clientRoute("GET", "/api/states/brasil", r -> states(store, r));
        s.clientRoute("GET", "/api/cities/{state}", r -> cities(store, r));
    }

    /**
     * grant_type=client_credentials&client_id=X, or grant_type=refresh_token&refresh_token=Y&client_id=X
     * in the query string. Reply: access_token, refresh_token.
     */
    static void token(Store store, Request r) throws JSONException {
        String clientId = r.query("client_id");
        if (!CLIENT_IDS.contains(clientId) || "refresh_token".equals(r.query("grant_type"))
                && !clientId.equals(store.refreshTokens.remove(r.query("refresh_token")))) {
            r.status(401);
            return;
        }
        Store.ClientToken t = store.newToken(clientId);
        r.ok(new JSONObject().put("access_token", t.token).put("refresh_token", t.refreshToken));
    }

    /** AuthenticationRequest: username (or e-mail), password. */
    static void login(Store store, Request r) throws JSONException {
        Store.User u = store.userByLogin(r.json().getString("username"));
        if (u == null || !u.password.equals(r.json().getString("password"))) {
            r.code(-1001);
        } else {
            r.ok(loginReply(store, u));
        }
    }

    /**
     * The login reply, read by the app as Session (sessionId) and User (username, community,
     * isAdmin, main_email, avatar), all at the top level.
     */
    static JSONObject loginReply(Store store, Store.User u) throws JSONException {
        return new JSONObject().put("sessionId", store.newSession(u)).put("username", u.username)
                .put("community", u.community).put("isAdmin", u.isAdmin).put("main_email", u.email).put("avatar", u.avatar);
    }

    /**
     * One endpoint for two calls: Authentication.Authenticate(facebookId, ...) sends the login
     * fields only; Profiles.DoCreateProfileFacebook sends the sign-up fields (name among them).
     */
    static void facebook(Store store, Request r) throws JSONException {
        if (r.json().has("name")) {
            createProfile(store, r, true);
            return;
        }
        Store.User u = store.userByFacebookId(r.json().getString("facebookId"));
        if (u == null) {
            r.code(-1012);
        } else {
            r.ok(loginReply(store, u));
        }
    }

    /** CreateProfileRequest or CreateProfileFacebookRequest. Success: 1000 with no other field. */
    static void createProfile(Store store, Request r, boolean facebook) throws JSONException {
        String email = r.field("email");
        String password = r.field("password");
        String cpfCnpj = Store.digits(r.field("cpf_cnpj"));
        String parentCpf = Store.digits(r.field("parent_cpf"));
        // The Facebook form may come without e-mail (token_for_business only) and hides the password.
        if (!(facebook && email.isEmpty()) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            r.code(-1007);
        } else if (!email.isEmpty() && store.userByEmail(email) != null) {
            r.code(-1009);
        } else if (!(facebook && password.isEmpty()) && !password.matches(PASSWORD_RULE)) {
            r.code(-1008);
        } else if (!cpfCnpj.isEmpty() && !validDocument(cpfCnpj)) {
            r.code(-1021);
        } else if (!cpfCnpj.isEmpty() && store.userByCpfCnpj(cpfCnpj) != null && !cpfCnpj.equals(parentCpf)) {
            // A minor signs up with the parent's CPF, which may serve several minors.
            r.code(-1022);
        } else {
            Store.User u = new Store.User();
            u.email = email;
            u.password = password;
            u.name = r.field("name");
            u.facebookId = facebook ? r.field("facebookId") : null;
            u.tokenForBusiness = facebook ? r.field("token_for_business") : null;
            u.cpfCnpj = cpfCnpj;
            u.community = cpfCnpj.length() == 14 ? 3 : 2;
            u.birthDate = r.field("birth_date");
            u.parentName = r.field("parent_name");
            u.parentEmail = r.field("parent_email");
            u.parentCpf = parentCpf;
            u.state = r.field("ufe_no");
            u.city = r.field("localidade");
            u.cep = r.field("cep");
            u.country = r.field("country");
            u.phone = r.field("phone1");
            u.localeCountry = r.field("localeCountry");
            store.addUser(u);
            r.ok();
        }
    }

    /** {"estados":[{"name":"S%C3%A3o+Paulo"}, ...]}: names URL-encoded, the app decodes them. */
    static void states(Store store, Request r) throws JSONException {
        JSONArray estados = new JSONArray();
        JSONArray states = store.seed.getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            estados.put(new JSONObject().put("name", Store.urlEncode(states.getJSONObject(i).getString("name"))));
        }
        r.ok(new JSONObject().put("estados", estados));
    }

    /** {"localidades":[...]}: the cities, URL-encoded, of the state the app names (its name), or of every state for "all". */
    static void cities(Store store, Request r) throws JSONException {
        JSONArray localidades = new JSONArray();
        JSONArray states = store.seed.getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            JSONObject state = states.getJSONObject(i);
            if (r.param("state").equals("all") || r.param("state").equals(state.getString("name"))) {
                JSONArray cities = state.getJSONArray("cities");
                for (int k = 0; k < cities.length(); k++) {
                    localidades.put(Store.urlEncode(cities.getString(k)));
                }
            }
        }
        r.ok(new JSONObject().put("localidades", localidades));
    }

    ////    HELPERS

    /** A CPF (11 digits) or CNPJ (14 digits) with right check digits, not all digits equal. */
    static boolean validDocument(String d) {
        if (!d.matches("[0-9]{11}|[0-9]{14}") || d.chars().distinct().count() == 1) {
            return false;
        }
        int[] weights = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };
        for (int check = d.length() - 2; check < d.length(); check++) {
            int sum = 0;
            for (int i = 0; i < check; i++) {
                // CPF: weights check+1 down to 2; CNPJ: the last check entries of weights.
                sum += (d.charAt(i) - '0') * (d.length() == 11 ? check + 1 - i : weights[weights.length - check + i]);
            }
            int rest = sum % 11;
            if (d.charAt(check) - '0' != (rest < 2 ? 0 : 11 - rest)) {
                return false;
            }
        }
        return true;
    }
}
