// Stand-in for the app's JSON backend (test code only): the shared follow graph.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Who follows whom, by username (compared ignoring case). API:
 * <pre>
 *   Follows f = Follows.of(store);
 *   f.follow(a, b); f.unfollow(a, b);  // a starts / stops following b
 *   f.follows(a, b)                    // true when a follows b
 *   f.followers(b)                     // usernames (lower case) following b, oldest first
 *   f.followeds(a)                     // usernames (lower case) a follows, oldest first
 * </pre>
 */
public final class Follows {

    /** "a b" pairs (lower case): a follows b, in the order they were made. */
    private final Set<String> pairs = new LinkedHashSet<String>();

    public static Follows of(Store s) {
        return s.area("follows", Follows::new);
    }

    public void follow(String a, String b) {
        pairs.add(key(a, b));
    }

    public void unfollow(String a, String b) {
        pairs.remove(key(a, b));
    }

    public boolean follows(String a, String b) {
        return pairs.contains(key(a, b));
    }

    public List<String> followers(String b) {
        return others(b, 1);
    }

    public List<String> followeds(String a) {
        return others(a, 0);
    }

    /** The other side of every pair that has name on the given side (0 follower, 1 followed). */
    private List<String> others(String name, int side) {
        List<String> list = new ArrayList<String>();
        for (String p : pairs) {
            String[] ab = p.split(" ");
            if (ab[side].equals(name.toLowerCase(Locale.ROOT))) {
                list.add(ab[1 - side]);
            }
        }
        return list;
    }

    private static String key(String a, String b) {
        return a.toLowerCase(Locale.ROOT) + " " + b.toLowerCase(Locale.ROOT);
    }
}
