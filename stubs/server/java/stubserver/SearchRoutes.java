// Stand-in for the app's search service (test code only): profile and idea search over the stand-in's users and ideas.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /search/profiles and /search/ideas (R.string.search_url, search_ideas_url), as
 * operations.CloudSearch calls them: q (a structured query, see {@link SearchQuery}), size, start.
 * No token. Reply: {"hits":{"hit":[{"fields":{...}}]}}, fields being the whole document.
 * <p>
 * The documents are made from the stand-in's state at each request:
 * <ul>
 * <li>Profile (every account): username, name, photo (the avatar URL, "" for none), bio_abstract,
 * localidade (city), is_dev 0 (no account here is a developer's), domains [the account's domain].</li>
 * <li>Idea (every idea of {@link Ideas}, newest first): the stored idea's fields (title,
 * description, image_url, content_type, ...), is_dev 0, domain (the author's), community 1 (the
 * community id the app sends at every login and sign-up).</li>
 * </ul>
 * Domain: 10 for an account signed up from New Zealand (localeCountry NZ), else 1 (Brazil), the
 * values CloudSearch asks for in each country.
 */
public final class SearchRoutes {

    private SearchRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        s.route("GET", "/search/profiles", r -> answer(r, profiles(store)));
        s.route("GET", "/search/ideas", r -> answer(r, ideas(store)));
    }

    static void answer(Request r, List<Map<String, Object>> docs) throws JSONException {
        JSONArray hit = new JSONArray();
        for (Map<String, Object> d : SearchQuery.parse(r.query("q"))
                .hits(docs, Integer.parseInt(r.query("start")), Integer.parseInt(r.query("size")))) {
            hit.put(new JSONObject().put("fields", new JSONObject(d)));
        }
        r.json(200, new JSONObject().put("hits", new JSONObject().put("hit", hit)));
    }

    static List<Map<String, Object>> profiles(Store store) {
        List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
        for (Store.User u : store.users.values()) {
            Map<String, Object> d = new HashMap<String, Object>();
            d.put("username", u.username);
            d.put("name", u.name);
            d.put("photo", u.avatar);
            d.put("bio_abstract", u.bio);
            d.put("localidade", u.city);
            d.put("is_dev", 0);
            d.put("domains", Collections.singletonList(domain(u)));
            docs.add(d);
        }
        return docs;
    }

    static List<Map<String, Object>> ideas(Store store) throws JSONException {
        List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
        for (JSONObject idea : Ideas.of(store).newestFirst()) {
            Map<String, Object> d = new HashMap<String, Object>();
            for (Iterator<String> names = idea.keys(); names.hasNext(); ) {
                String name = names.next();
                d.put(name, idea.get(name));
            }
            d.put("is_dev", 0);
            d.put("domain", domain(store.userByName(idea.getString("author"))));
            d.put("community", 1);
            docs.add(d);
        }
        return docs;
    }

    static int domain(Store.User u) {
        return "NZ".equals(u.localeCountry) ? 10 : 1;
    }
}
