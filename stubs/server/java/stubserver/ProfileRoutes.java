// Stand-in for the app's JSON backend (test code only): portfolio, personal info, edit profile, followers and following, change password.
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile endpoints, over the accounts of {@link Store}, {@link Ideas} and {@link Follows}
 * (follow and unfollow themselves are in TimelineRoutes). All need a session
 * (StubServer.requireUser). Codes answered (statusArray, HTTP 200):
 * <ul>
 * <li>GET /api/portfolio/{username}/p, /api/user/followers/..., /api/user/followeds/...: unknown
 *     username -1012.</li>
 * <li>POST /api/user/update: empty name -1002, CPF/CNPJ invalid -1021, CPF/CNPJ of another account
 *     -1022.</li>
 * <li>POST /api/user/change_password: wrong old password -1008, new password against the rules or
 *     unlike its confirmation -1029.</li>
 * </ul>
 */
public final class ProfileRoutes {

    private ProfileRoutes() {
    }

    public static void register(final StubServer s) {
        s.route("GET", "/api/portfolio/{username}/p", r -> portfolio(s, r));
        s.route("GET", "/api/user/personal_info", r -> personalInfo(s, r));
        s.route("POST", "/api/user/update", r -> update(s, r));
        s.route("GET", "/api/user/followers/{username}/{start}/{size}", r -> follows(s, r, true));
        s.route("GET", "/api/user/followeds/{username}/{start}/{size}", r -> follows(s, r, false));
        s.route("POST", "/api/user/change_password", r -> changePassword(s, r));
    }

    /**
     * Reply: portfolio {profile, ideas (newest first), callUps (those the user runs),
     * total_followers, total_followeds, followedStatus (1 when the viewer follows the user)}.
     */
    static void portfolio(StubServer s, Request r) throws JSONException {
        Store.User viewer = s.requireUser(r);
        if (viewer == null) {
            return;
        }
        Store store = s.store();
        Store.User u = store.userByName(r.param("username"));
        if (u == null) {
            r.code(-1012);
            return;
        }
        Follows f = Follows.of(store);
        JSONObject profile = TimelineRoutes.profileThumb(store, u, viewer);
        profile.put("bio_abstract", u.bio);
        profile.put("sign_date", u.createdAt);
        profile.put("community", u.community);
        JSONObject st = store.state(u.state);
        profile.put("user_address", new JSONObject()
                .put("localidade", u.city == null ? "" : u.city)
                .put("sigla_uf", st == null ? "" : st.getString("uf"))
                .put("pais", u.country == null ? "" : u.country));
        if (u == viewer) {
            profile.put("user_emails", emails(u));
        }

        Ideas ideas = Ideas.of(store);
        JSONArray ideaList = new JSONArray();
        for (JSONObject i : ideas.newestFirst()) {
            if (u.username.equalsIgnoreCase(i.optString("author"))) {
                ideaList.put(ideas.view(i, viewer));
            }
        }
        JSONArray callups = new JSONArray();
        JSONArray seed = store.seed.optJSONArray("callups");
        for (int k = 0; seed != null && k < seed.length(); k++) {
            JSONObject c = seed.getJSONObject(k);
            if (u.username.equalsIgnoreCase(c.optString("author_username"))) {
                callups.put(CallupRoutes.view(store, c, CallupRoutes.domain(s, r), false, viewer));
            }
        }

        JSONObject p = new JSONObject();
        p.put("profile", profile);
        p.put("ideas", ideaList);
        p.put("callUps", callups);
        p.put("total_followers", f.followers(u.username).size());
        p.put("total_followeds", f.followeds(u.username).size());
        p.put("followedStatus", profile.getInt("followedStatus"));
        r.ok(new JSONObject().put("portfolio", p));
    }

    /**
     * The session's own profile at the top level of the reply, in the app's model.Profile names.
     * bio_abstract is URL-encoded (the edit screen decodes it).
     */
    static void personalInfo(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONObject p = new JSONObject();
        p.put("username", u.username);
        p.put("name", u.name == null ? "" : u.name);
        p.put("user_emails", emails(u));
        if (u.birthDate != null) {
            p.put("birth_date", u.birthDate);
        }
        p.put("user_cpf_cnpj", u.cpfCnpj);
        p.put("community", u.community);
        p.put("gender", extra(u, "gender", 0));
        p.put("website", extra(u, "website", ""));
        p.put("bio_abstract", Store.urlEncode(u.bio == null ? "" : u.bio));
        p.put("photo", u.avatar == null ? "" : u.avatar);
        p.put("avatar", u.avatar == null ? "" : u.avatar);
        p.put("sign_date", u.createdAt);
        p.put("parent_cpf", u.parentCpf == null ? "" : u.parentCpf);
        p.put("parent_name", u.parentName == null ? "" : u.parentName);
        p.put("parent_email", u.parentEmail == null ? "" : u.parentEmail);
        p.put("parentalConsent", false);
        JSONObject st = s.store().state(u.state);
        JSONObject a = new JSONObject();
        a.put("logradouro", extra(u, "logradouro", ""));
        a.put("numero", extra(u, "numero", ""));
        a.put("complemento", extra(u, "complemento", ""));
        a.put("bairro", extra(u, "bairro", ""));
        a.put("cep", u.cep == null ? "" : u.cep);
        a.put("phone1", u.phone == null ? "" : u.phone);
        a.put("phone2", extra(u, "phone2", ""));
        a.put("localidade", u.city == null ? "" : u.city);
        if (st != null) {
            a.put("ufe_no", st.getString("name"));
            a.put("sigla_uf", st.getString("uf"));
        }
        a.put("pais", u.country == null ? "" : u.country);
        p.put("user_address", a);
        r.ok(p);
    }

    /** UpdateProfileRequest: stores what the edit screen sends. */
    static void update(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        Store store = s.store();
        JSONObject body = r.json();
        String name = AccountRoutes.text(body, "name");
        String cpfCnpj = Store.digits(AccountRoutes.text(body, "cpf"));
        String parentCpf = Store.digits(AccountRoutes.text(body, "parent_cpf"));
        if (name.isEmpty()) {
            r.code(-1002);
            return;
        }
        if (!cpfCnpj.isEmpty()) {
            if (!(cpfCnpj.length() == 11 ? AccountRoutes.isCPF(cpfCnpj) : AccountRoutes.isCNPJ(cpfCnpj))) {
                r.code(-1021);
                return;
            }
            // A minor gives the parent's CPF, which may serve several minors.
            Store.User holder = store.userByCpfCnpj(cpfCnpj);
            if (holder != null && holder != u && !cpfCnpj.equals(parentCpf)) {
                r.code(-1022);
                return;
            }
        }
        u.name = name;
        u.bio = AccountRoutes.text(body, "bio_abstract");
        u.cpfCnpj = cpfCnpj;
        u.community = cpfCnpj.length() == 14 ? 3 : 2;
        if (!AccountRoutes.text(body, "birth_date").isEmpty()) {
            u.birthDate = AccountRoutes.text(body, "birth_date");
        }
        if (body.has("parent_cpf")) {
            u.parentCpf = parentCpf;
        }
        if (body.has("parentName")) {
            u.parentName = AccountRoutes.text(body, "parentName");
        }
        if (body.has("parentEmail")) {
            u.parentEmail = AccountRoutes.text(body, "parentEmail");
        }
        if (body.has("ufe_no")) {
            u.state = AccountRoutes.text(body, "ufe_no");
        }
        u.city = AccountRoutes.text(body, "cidade");
        u.country = AccountRoutes.text(body, "country");
        u.cep = AccountRoutes.text(body, "user_address.cep");
        u.phone = AccountRoutes.text(body, "phone1");
        u.extra.put("phone2", AccountRoutes.text(body, "phone2"));
        u.extra.put("gender", body.optInt("gender", 0));
        u.extra.put("website", AccountRoutes.text(body, "website"));
        u.extra.put("logradouro", AccountRoutes.text(body, "user_address.logradouro"));
        u.extra.put("numero", AccountRoutes.text(body, "user_address.numero"));
        u.extra.put("complemento", AccountRoutes.text(body, "user_address.complemento"));
        u.extra.put("bairro", AccountRoutes.text(body, "user_address.bairro"));
        r.ok();
    }

    /** followers (true) or followeds of {username}, from offset {start}, {size} of them, oldest first. */
    static void follows(StubServer s, Request r, boolean followers) throws JSONException {
        Store.User viewer = s.requireUser(r);
        if (viewer == null) {
            return;
        }
        Store store = s.store();
        Store.User u = store.userByName(r.param("username"));
        if (u == null) {
            r.code(-1012);
            return;
        }
        Follows f = Follows.of(store);
        List<String> names = followers ? f.followers(u.username) : f.followeds(u.username);
        int start = Math.max(0, r.paramInt("start", 0));
        int end = Math.min(names.size(), start + Math.max(0, r.paramInt("size", 15)));
        JSONArray list = new JSONArray();
        for (int i = start; i < end; i++) {
            Store.User p = store.userByName(names.get(i));
            if (p != null) {
                list.put(TimelineRoutes.profileThumb(store, p, viewer));
            }
        }
        r.ok(new JSONObject().put(followers ? "followers" : "followeds", list));
    }

    /** ChangePasswordRequest: oldpassword, newpassword, newpassword_confirmation. */
    static void changePassword(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONObject body = r.json();
        String newPassword = body.optString("newpassword", "");
        if (u.password == null || u.password.isEmpty() || !u.password.equals(body.optString("oldpassword", ""))) {
            r.code(-1008);
            return;
        }
        if (!newPassword.matches(AccountRoutes.PASSWORD_RULE) || !newPassword.equals(body.optString("newpassword_confirmation", ""))) {
            r.code(-1029);
            return;
        }
        u.password = newPassword;
        r.ok();
    }

    ////    HELPERS

    private static JSONArray emails(Store.User u) throws JSONException {
        JSONArray list = new JSONArray();
        if (u.email != null && !u.email.isEmpty()) {
            list.put(new JSONObject().put("email", u.email).put("is_main", true));
        }
        return list;
    }

    private static Object extra(Store.User u, String key, Object def) {
        Object v = u.extra.get(key);
        return v == null ? def : v;
    }
}
