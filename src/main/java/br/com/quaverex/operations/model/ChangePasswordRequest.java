/*
 * Write-only body for a password change. A caller sets the session and the three password strings,
 * and only the serializer reads them through their annotations, since the class has no getters.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Password change body. newpassword and its confirmation are sent as typed; the server compares
 * them.
 */
@JSONType
public class ChangePasswordRequest {

////    ATTRIBUTES
	@JSONAttribute(name="sessionId")
	private String sessionId;

	/**
	 * The current password, sent as typed so the server can check it.
	 */
	@JSONAttribute(name="oldpassword")
	private String oldpassword;

	@JSONAttribute(name="newpassword")
	private String newpassword;

	@JSONAttribute(name="newpassword_confirmation")
	private String newpassword_confirmation;

////    METHODS
	public void setSessionId(String sessionId) {
		// Identifies the session that is allowed to make the change.
		this.sessionId = sessionId;
	}

	public void setOldpassword(String oldpassword) {
		this.oldpassword = oldpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public void setNewpassword_confirmation(String newpassword_confirmation) {
		this.newpassword_confirmation = newpassword_confirmation;
	}
}
