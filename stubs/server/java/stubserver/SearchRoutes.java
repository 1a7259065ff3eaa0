// Stand-in for the app's search service (test code only): profile and idea search over the stand-in's users and ideas.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /search/profiles and /search/ideas (R.string.search_url, search_ideas_url), as
 * operations.CloudSearch calls them: q (a structured query, see {@link SearchQuery}),
 * q.parser=structured, size (default 10), start (default 0), return (comma-separated fields).
 * No token. Reply: {"hits":{"found":N,"start":S,"hit":[{"id":"..","fields":{...}}]}}, fields
 * limited to those named in return that the document has. A query that does not parse, or another
 * q.parser: HTTP 400 {"error":{"message":...}}.
 * <p>
 * The documents are made from the stand-in's state at each request:
 * <ul>
 * <li>Profile (every account): id (its place in creation order, from 1), username, name, photo
 * (the avatar URL, "" for none), bio_abstract, localidade (city), uf (the state's UF), pais
 * (country), is_dev 0 (no account here is a developer's), domains [the account's domain].</li>
 * <li>Idea (every idea of {@link Ideas}, newest first): the stored idea's fields (title,
 * description, credit_amount, image_url, content_type, ...), total_comments and
 * total_supporters (the names the query's return list asks for) beside comment_count and
 * supporters_count (the names model.Idea reads; returned with them), is_dev 0, domain (the
 * author's), community 1 (the community id the app sends at every login and sign-up).</li>
 * </ul>
 * Domain: 10 for an account signed up from New Zealand (localeCountry NZ), else 1 (Brazil), the
 * values CloudSearch asks for in each country.
 */
public final class SearchRoutes {

    /** A field model.Idea reads, and the name the return list asks it by (both are answered). */
    private static final Map<String, String> RETURNED_WITH = new LinkedHashMap<String, String>();

    static {
        RETURNED_WITH.put("comment_count", "total_comments");
        RETURNED_WITH.put("supporters_count", "total_supporters");
    }

    private SearchRoutes() {
    }

    public static void register(final StubServer s) {
        s.route("GET", "/search/profiles", r -> answer(r, profiles(s.store())));
        s.route("GET", "/search/ideas", r -> answer(r, ideas(s.store())));
    }

    static void answer(Request r, List<Map<String, Object>> docs) throws JSONException {
        SearchQuery query;
        try {
            if (r.query("q.parser") != null && !"structured".equals(r.query("q.parser"))) {
                throw new IllegalArgumentException("only q.parser=structured is served");
            }
            query = SearchQuery.parse(r.query("q"));
        } catch (IllegalArgumentException e) {
            r.json(400, new JSONObject().put("error", new JSONObject().put("message", e.getMessage())));
            return;
        }
        int start = number(r.query("start"), 0);
        int size = number(r.query("size"), 10);
        List<String> wanted = r.query("return") == null
                ? null : Arrays.asList(r.query("return").split(","));
        List<Map<String, Object>> all = query.hits(docs, 0, Integer.MAX_VALUE);
        JSONArray hit = new JSONArray();
        for (Map<String, Object> d : query.hits(docs, start, size)) {
            JSONObject fields = new JSONObject();
            for (Map.Entry<String, Object> e : d.entrySet()) {
                String name = e.getKey();
                if (wanted == null || wanted.contains(name) || wanted.contains(RETURNED_WITH.get(name))) {
                    fields.put(name, e.getValue() instanceof List ? new JSONArray((List<?>) e.getValue()) : e.getValue());
                }
            }
            hit.put(new JSONObject().put("id", String.valueOf(d.get("id"))).put("fields", fields));
        }
        r.json(200, new JSONObject().put("hits",
                new JSONObject().put("found", all.size()).put("start", start).put("hit", hit)));
    }

    static List<Map<String, Object>> profiles(Store store) {
        List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
        int id = 0;
        for (Store.User u : store.users.values()) {
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("id", ++id);
            d.put("username", u.username);
            d.put("name", u.name);
            d.put("photo", u.avatar == null ? "" : u.avatar);
            d.put("bio_abstract", u.bio == null ? "" : u.bio);
            d.put("localidade", u.city == null ? "" : u.city);
            JSONObject state = store.state(u.state);
            d.put("uf", state == null ? "" : state.optString("uf"));
            d.put("pais", u.country == null ? "" : u.country);
            d.put("is_dev", 0);
            d.put("domains", Collections.singletonList(domain(u)));
            docs.add(d);
        }
        return docs;
    }

    static List<Map<String, Object>> ideas(Store store) throws JSONException {
        List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
        Ideas ideas = Ideas.of(store);
        for (JSONObject stored : ideas.newestFirst()) {
            JSONObject idea = ideas.view(stored, null);
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            for (Iterator<String> names = idea.keys(); names.hasNext(); ) {
                String name = names.next();
                if (!(idea.get(name) instanceof JSONArray)) {
                    d.put(name, idea.get(name));
                }
            }
            for (Map.Entry<String, String> e : RETURNED_WITH.entrySet()) {
                d.put(e.getValue(), idea.get(e.getKey()));
            }
            d.put("is_dev", 0);
            d.put("domain", domain(store.userByName(idea.optString("author"))));
            d.put("community", 1);
            docs.add(d);
        }
        return docs;
    }

    private static int domain(Store.User u) {
        return u != null && "NZ".equalsIgnoreCase(u.localeCountry) ? 10 : 1;
    }

    private static int number(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
