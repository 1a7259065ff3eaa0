/*
 * Extends SearchResult with a fields member that holds one Profile, bound to the JSON key
 * "fields".
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class ProfileSearchResult extends SearchResult {

	public Profile getFields() {
		return fields;
	}

	public void setFields(Profile fields) {
		this.fields = fields;
	}
	
	@JSONAttribute (name = "fields")
	private Profile fields;
}
