// Stand-in for the app's JSON backend (test code only): portfolio, personal info, edit profile, follow, followers and following, change password.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile endpoints, over the accounts of {@link Store}, {@link Ideas} and {@link Follows}.
 * All need a session. Codes answered (statusArray, HTTP 200): POST /api/user/change_password with
 * a wrong old password -1008.
 */
public final class ProfileRoutes {

    /** followedStatus and follow_status of a profile the viewer follows (0: does not). */
    private static final int FOLLOWING = 1;

    private ProfileRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        s.userRoute("GET", "/api/portfolio/{username}/p", (r, u) -> portfolio(store, r, u));
        s.userRoute("GET", "/api/user/personal_info", (r, u) -> personalInfo(r, u));
        s.userRoute("POST", "/api/user/update", (r, u) -> update(store, r, u));
        s.userRoute("GET", "/api/user/followers/{username}/{start}/{size}", (r, u) -> follows(store, r, u, "followers"));
        s.userRoute("GET", "/api/user/followeds/{username}/{start}/{size}", (r, u) -> follows(store, r, u, "followeds"));
        // FollowRequest / UnfollowRequest: username. Follow answers follow_status.
        s.userRoute("POST", "/api/user/follow", (r, u) -> {
            String other = r.json().getString("username");
            if (!Follows.of(store).follows(u.username, other)) {
                NotificationRoutes.notify(store, other, NotificationRoutes.CODE_NEW_FOLLOWER, u.username, null, 0);
            }
            Follows.of(store).follow(u.username, other);
            r.ok(new JSONObject().put("follow_status", FOLLOWING));
        });
        s.userRoute("POST", "/api/user/unfollow", (r, u) -> {
            Follows.of(store).unfollow(u.username, r.json().getString("username"));
            r.ok();
        });
        // ChangePasswordRequest: oldpassword, newpassword (the screen checks the rules and the confirmation).
        s.userRoute("POST", "/api/user/change_password", (r, u) -> {
            if (!u.password.equals(r.json().getString("oldpassword"))) {
                r.code(-1008);
            } else {
                u.password = r.json().getString("newpassword");
                r.ok();
            }
        });
    }

    /**
     * A profile as lists show it (the app's model.Profile names): username, photo,
     * followedStatus (whether viewer follows it).
     */
    static JSONObject profileThumb(Store store, Store.User p, Store.User viewer) throws JSONException {
        return new JSONObject().put("username", p.username).put("photo", p.avatar)
                .put("followedStatus", Follows.of(store).follows(viewer.username, p.username) ? FOLLOWING : 0);
    }

    /**
     * Reply: portfolio {profile, ideas (newest first), callUps (those the user runs),
     * total_followers, total_followeds, followedStatus}.
     */
    static void portfolio(Store store, Request r, Store.User viewer) throws JSONException {
        Store.User u = store.userByName(r.param("username"));
        JSONObject state = store.state(u.state);
        JSONObject profile = profileThumb(store, u, viewer).put("name", u.name).put("avatar", u.avatar)
                .put("bio_abstract", u.bio).put("sign_date", u.createdAt).put("community", u.community)
                .put("user_address", new JSONObject().put("localidade", u.city)
                        .put("sigla_uf", state == null ? "" : state.getString("uf")).put("pais", u.country));
        if (u == viewer) {
            profile.put("user_emails", emails(u));
        }
        JSONArray ideas = new JSONArray();
        for (JSONObject i : Ideas.of(store).newestFirst()) {
            if (u.username.equalsIgnoreCase(i.getString("author"))) {
                ideas.put(Ideas.of(store).view(i));
            }
        }
        JSONArray callups = new JSONArray();
        for (JSONObject c : CallupRoutes.all(store)) {
            if (u.username.equalsIgnoreCase(c.getString("author_username"))) {
                callups.put(CallupRoutes.view(store, c, r));
            }
        }
        Follows f = Follows.of(store);
        r.ok(new JSONObject().put("portfolio", new JSONObject().put("profile", profile).put("ideas", ideas)
                .put("callUps", callups).put("total_followers", f.followers(u.username).size())
                .put("total_followeds", f.followeds(u.username).size())
                .put("followedStatus", profile.getInt("followedStatus"))));
    }

    /**
     * The session's own profile at the top level of the reply, in the app's model.Profile names,
     * for the edit screen. bio_abstract is URL-encoded (the screen decodes it).
     */
    static void personalInfo(Request r, Store.User u) throws JSONException {
        r.ok(new JSONObject().put("username", u.username).put("name", u.name).put("user_emails", emails(u))
                .put("birth_date", u.birthDate).put("user_cpf_cnpj", u.cpfCnpj).put("gender", u.gender)
                .put("website", u.website).put("bio_abstract", Store.urlEncode(u.bio)).put("photo", u.avatar)
                .put("parent_cpf", u.parentCpf).put("parent_name", u.parentName).put("parent_email", u.parentEmail)
                .put("user_address", new JSONObject().put("logradouro", u.street).put("numero", u.number)
                        .put("complemento", u.complement).put("cep", u.cep).put("phone1", u.phone)
                        .put("phone2", u.phone2).put("localidade", u.city).put("ufe_no", u.state)));
    }

    /** UpdateProfileRequest: stores what the edit screen sends; the upload uploadId names becomes the picture. */
    static void update(Store store, Request r, Store.User u) throws JSONException {
        JSONObject body = r.json();
        u.name = r.field("name");
        u.bio = r.field("bio_abstract");
        u.cpfCnpj = Store.digits(r.field("cpf"));
        u.community = u.cpfCnpj.length() == 14 ? 3 : 2;
        if (!r.field("birth_date").isEmpty()) {
            u.birthDate = r.field("birth_date");
        }
        // The parent's fields come for a minor only; parent_cpf and ufe_no outside New Zealand only.
        if (body.has("parentName")) {
            u.parentName = r.field("parentName");
            u.parentEmail = r.field("parentEmail");
        }
        if (body.has("parent_cpf")) {
            u.parentCpf = Store.digits(r.field("parent_cpf"));
        }
        if (body.has("ufe_no")) {
            u.state = r.field("ufe_no");
        }
        u.city = r.field("cidade");
        u.country = r.field("country");
        u.cep = r.field("user_address.cep");
        u.phone = r.field("phone1");
        u.phone2 = r.field("phone2");
        u.gender = body.getInt("gender");
        u.website = r.field("website");
        u.street = r.field("user_address.logradouro");
        u.number = r.field("user_address.numero");
        u.complement = r.field("user_address.complemento");
        UploadRoutes.Upload picture = UploadRoutes.byId(store, body.optInt("uploadId"));
        if (picture != null) {
            u.avatar = picture.url();
        }
        r.ok();
    }

    /** key "followers" or "followeds" of {username}: {size} of them from offset {start}, oldest first. */
    static void follows(Store store, Request r, Store.User viewer, String key) throws JSONException {
        Follows f = Follows.of(store);
        String name = r.param("username");
        JSONArray list = new JSONArray();
        for (String p : r.page(key.equals("followers") ? f.followers(name) : f.followeds(name))) {
            list.put(profileThumb(store, store.userByName(p), viewer));
        }
        r.ok(new JSONObject().put(key, list));
    }

    private static JSONArray emails(Store.User u) throws JSONException {
        JSONArray list = new JSONArray();
        if (!u.email.isEmpty()) {
            list.put(new JSONObject().put("email", u.email));
        }
        return list;
    }
}
