package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.SearchQuery;

/** The rules of the search stand-in's structured queries, in the form operations.CloudSearch writes them. */
public class SearchQueryTest {

    @Test
    public void quotedTermsTakeEscapedQuotesAndBackslashes() {
        // CloudSearch turns the typed d'Ávila into d\'Ávila, and mar\ into mar\\.
        SearchQuery q = SearchQuery.parse("(or (near field=name distance=10 boost=3 'd\\'Ávila')(near field=bio_abstract distance=10 'mar\\\\'))");
        assertTrue(q.matches(doc("name", "Joana D'Avila", "bio_abstract", "")));
        assertFalse(q.matches(doc("name", "Joana Avila", "bio_abstract", "")));
        assertTrue(q.matches(doc("name", "", "bio_abstract", "o mar")));
        // Unescaped, the quote would end the term and the rest would not parse.
        assertParseFails("(near field=name distance=10 'd'Ávila')");
    }

    @Test
    public void filtersExcludeDocumentsWithOtherValues() {
        SearchQuery q = SearchQuery.parse("(and is_dev:0(and domains:1(or (near field=name distance=10 'ana'))))");
        assertTrue(q.matches(doc("is_dev", 0, "domains", Collections.singletonList(1), "name", "Ana")));
        assertFalse(q.matches(doc("is_dev", 1, "domains", Collections.singletonList(1), "name", "Ana")));
        assertFalse(q.matches(doc("is_dev", 0, "domains", Collections.singletonList(10), "name", "Ana")));
    }

    @Test
    public void hitsRankByBoostThenPageByStartAndSize() {
        SearchQuery q = SearchQuery.parse("(or (near field=bio_abstract distance=10 'mar')(near field=name distance=10 boost=3 'mar'))");
        Map<String, Object> bio1 = doc("name", "Ana", "bio_abstract", "o mar");
        Map<String, Object> bio2 = doc("name", "Bia", "bio_abstract", "mar azul");
        Map<String, Object> name = doc("name", "Mar Dias", "bio_abstract", "");
        Map<String, Object> none = doc("name", "Caio", "bio_abstract", "serra");
        List<Map<String, Object>> docs = Arrays.asList(bio1, none, bio2, name);
        assertEquals(Arrays.asList(name, bio1, bio2), q.hits(docs, 0, 15));
        assertEquals(Arrays.asList(bio1), q.hits(docs, 1, 1));
    }

    private static void assertParseFails(String query) {
        try {
            SearchQuery.parse(query);
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("parsed: " + query);
    }

    private static Map<String, Object> doc(Object... pairs) {
        Map<String, Object> d = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            d.put((String) pairs[i], pairs[i + 1]);
        }
        return d;
    }
}
