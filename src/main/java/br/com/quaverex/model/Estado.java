/*
 * Read-only mapping of a state name, the only field of each estados entry.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * One entry of the "estados" array. The name arrives URL-encoded; callers decode it.
 */
@JSONType
public class Estado {
////    ATTRIBUTES
	@JSONAttribute (name = "name")
	private String name;

////    METHODS
	public String getName() {
		return name;
	}
}
