/*
 * Wraps an array of ProfileSearchResult entries under the JSON key "hit"; the array is stored and
 * returned by reference and is null until set.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class ProfileSearchHit {

	public ProfileSearchResult[] getHit() {
		return hit;
	}

	public void setHit(ProfileSearchResult[] hit) {
		this.hit = hit;
	}
	
	@JSONAttribute (name = "hit", collectionArrayClass = ProfileSearchResult.class)
	private ProfileSearchResult[] hit;
}
