// Stand-in for the app's search service (test code only): the structured query language the app's searches use, parsed and matched.
package stubserver;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A structured query as operations.CloudSearch builds it, e.g.
 * {@code (and is_dev:0(and domains:1(or (near field=name distance=10 boost=3 'ana')...)))}:
 * <ul>
 * <li>{@code (and E...)}: every E matches; {@code (or E...)}: at least one matches.</li>
 * <li>{@code (near field=F distance=N boost=B 'text')}: every word of text occurs in the text field F,
 * all within a stretch of at most N other words (order free). Words are compared without case and
 * accents; an apostrophe inside a word belongs to it. In 'text', a backslash takes the next
 * character as it is ({@code \'} a quote, {@code \\} a backslash).</li>
 * <li>{@code field:value} (value plain, up to a space or parenthesis, or 'quoted'): a filter; the
 * document's field equals value (numbers compared as numbers), or, for a list field, holds it.</li>
 * </ul>
 * A document is a map of field name to String, Number or a Collection of them. Each matching near
 * adds its boost (default 1) to the document's score; {@link #hits} ranks by score.
 */
public final class SearchQuery {

    private final Node root;

    private SearchQuery(Node root) {
        this.root = root;
    }

    /** Parses q; throws IllegalArgumentException, naming the place, when q does not parse. */
    public static SearchQuery parse(String q) {
        Parser p = new Parser(q);
        Node n = p.expression();
        p.skipSpace();
        if (p.pos < p.text.length()) {
            throw p.error("text after the query");
        }
        return new SearchQuery(n);
    }

    public boolean matches(Map<String, Object> doc) {
        return root.score(doc) >= 0;
    }

    /**
     * The matching documents, best score first (equal scores in the given order), from index start,
     * at most size of them.
     */
    public <D extends Map<String, Object>> List<D> hits(List<D> docs, int start, int size) {
        List<D> found = new ArrayList<D>();
        for (D d : docs) {
            if (matches(d)) {
                found.add(d);
            }
        }
        found.sort(Comparator.comparingDouble(d -> -root.score(d)));
        return new ArrayList<D>(found.subList(Math.min(start, found.size()), Math.min(found.size(), start + size)));
    }

    ////    EXPRESSIONS

    /** A score of at least 0 for a match, -1 for none. */
    private interface Node {
        double score(Map<String, Object> doc);
    }

    /** (and ...): every child matches; (or ...): at least one does. The score adds those of the matching children. */
    private static final class Group implements Node {
        final boolean and;
        final List<Node> children = new ArrayList<Node>();

        Group(boolean and) {
            this.and = and;
        }

        public double score(Map<String, Object> doc) {
            double sum = 0;
            boolean any = false;
            for (Node n : children) {
                double s = n.score(doc);
                if (s >= 0) {
                    sum += s;
                    any = true;
                } else if (and) {
                    return -1;
                }
            }
            return and || any ? sum : -1;
        }
    }

    private static final class Near implements Node {
        String field;
        int distance;
        double boost = 1;
        List<String> words;

        public double score(Map<String, Object> doc) {
            Object v = doc.get(field);
            if (v == null || words.isEmpty()) {
                return -1;
            }
            List<String> text = words(v.toString());
            int window = words.size() + distance;
            for (int i = 0; i < text.size(); i++) {
                List<String> stretch = text.subList(i, Math.min(text.size(), i + window));
                if (stretch.containsAll(words)) {
                    return boost;
                }
            }
            return -1;
        }
    }

    private static final class Filter implements Node {
        String field;
        String value;

        public double score(Map<String, Object> doc) {
            Object v = doc.get(field);
            if (v instanceof Collection) {
                for (Object o : (Collection<?>) v) {
                    if (same(o)) {
                        return 0;
                    }
                }
                return -1;
            }
            return v != null && same(v) ? 0 : -1;
        }

        private boolean same(Object o) {
            if (o instanceof Number) {
                try {
                    return ((Number) o).doubleValue() == Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            return value.equals(String.valueOf(o));
        }
    }

    /** The words of a text: lower case, accents dropped, split at anything but letters, digits and inner apostrophes. */
    static List<String> words(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<String>();
        for (String w : plain.split("[^\\p{L}\\p{N}']+")) {
            w = w.replaceAll("^'+|'+$", "");
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    ////    PARSER

    private static final class Parser {
        final String text;
        int pos;

        Parser(String text) {
            this.text = text;
        }

        Node expression() {
            skipSpace();
            if (pos >= text.length()) {
                throw error("expression expected");
            }
            if (text.charAt(pos) == '(') {
                pos++;
                skipSpace();
                String op = name();
                Node n;
                if (op.equals("and") || op.equals("or")) {
                    Group g = new Group(op.equals("and"));
                    for (skipSpace(); !at(')'); skipSpace()) {
                        g.children.add(expression());
                    }
                    n = g;
                } else if (op.equals("near")) {
                    Near near = new Near();
                    for (skipSpace(); !at(')'); skipSpace()) {
                        if (at('\'')) {
                            near.words = words(quoted());
                            continue;
                        }
                        String option = name();
                        expect('=');
                        String value = plain();
                        if (option.equals("field")) {
                            near.field = value;
                        } else if (option.equals("distance")) {
                            near.distance = Integer.parseInt(value);
                        } else if (option.equals("boost")) {
                            near.boost = Double.parseDouble(value);
                        } else {
                            throw error("unknown option " + option);
                        }
                    }
                    n = near;
                } else {
                    throw error("unknown operator " + op);
                }
                expect(')');
                return n;
            }
            Filter f = new Filter();
            f.field = name();
            expect(':');
            f.value = at('\'') ? quoted() : plain();
            return f;
        }

        void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        boolean at(char c) {
            if (pos >= text.length()) {
                throw error("')' expected");
            }
            return text.charAt(pos) == c;
        }

        void expect(char c) {
            if (!at(c)) {
                throw error("'" + c + "' expected");
            }
            pos++;
        }

        /** A field, option or operator name. */
        String name() {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            if (pos == start) {
                throw error("name expected");
            }
            return text.substring(start, pos);
        }

        /** An unquoted value: up to a space or parenthesis. */
        String plain() {
            int start = pos;
            while (pos < text.length() && "() \t\r\n'".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            if (pos == start) {
                throw error("value expected");
            }
            return text.substring(start, pos);
        }

        /** A 'quoted' string; a backslash takes the next character as it is. */
        String quoted() {
            expect('\'');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error("unclosed quote");
                }
                char c = text.charAt(pos++);
                if (c == '\'') {
                    return sb.toString();
                }
                if (c == '\\') {
                    if (pos >= text.length()) {
                        throw error("unclosed quote");
                    }
                    c = text.charAt(pos++);
                }
                sb.append(c);
            }
        }

        IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + pos + " in: " + text);
        }
    }
}
