/*
 * Wraps an array of IdeaSearchResult entries under the JSON key "hit"; the array is stored and
 * returned by reference and is null until set.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class IdeaSearchHit {

	public IdeaSearchResult[] getHit() {
		return hit;
	}

	public void setHit(IdeaSearchResult[] hit) {
		this.hit = hit;
	}
	
	@JSONAttribute (name = "hit", collectionArrayClass = IdeaSearchResult.class)
	private IdeaSearchResult[] hit;
}
