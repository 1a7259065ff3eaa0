/*
 * Read-only mapping of the four requested Graph fields, all kept as strings, so the id is never
 * turned into a number here.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * The Graph /me reply asked for with the fields "token_for_business, name, email, id". Any of
 * them may be missing and then reads null.
 */
@JSONType
public class FacebookUser {
////    ATTRIBUTES
	@JSONAttribute (name = "id")
	private String id;

	@JSONAttribute (name = "name")
	private String name;

	@JSONAttribute (name = "email")
	private String email;

	/**
	 * The field and its getter keep the Graph key's underscore spelling.
	 */
	@JSONAttribute (name = "token_for_business")
	private String token_for_business;

////    METHODS
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getToken_for_business() {
		return token_for_business;
	}
}
