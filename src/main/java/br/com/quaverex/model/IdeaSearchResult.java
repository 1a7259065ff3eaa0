/*
 * Extends SearchResult with a fields member that holds one Idea, bound to the JSON key "fields".
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class IdeaSearchResult extends SearchResult {

	public Idea getFields() {
		return fields;
	}

	public void setFields(Idea fields) {
		this.fields = fields;
	}
	
	@JSONAttribute (name = "fields")
	private Idea fields;
}
