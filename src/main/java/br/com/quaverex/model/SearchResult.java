package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONType;

/**
 * Base of one search hit. IdeaSearchResult and ProfileSearchResult add the "fields" object of
 * their own type; the parser reads annotated fields of this class as well.
 */
@JSONType
public class SearchResult {
}
