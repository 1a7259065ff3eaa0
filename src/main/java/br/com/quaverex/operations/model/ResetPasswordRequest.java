/*
 * Holds only the e-mail address with no sessionId, unlike the other request bodies, so it can be
 * built without a login.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Forgotten password body: only the e-mail address.
 */
@JSONType
public class ResetPasswordRequest {

////    ATTRIBUTES
	@JSONAttribute(name="email")
	private String email;

////    METHODS
	public void setEmail(String email) {
		this.email = email;
	}
}
