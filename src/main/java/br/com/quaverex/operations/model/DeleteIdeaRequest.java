/*
 * Names one idea by its int idea_id plus a session id; with no constructor declared, Java supplies
 * a public no-argument one, and idea_id reads 0 until set.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class DeleteIdeaRequest {

	@JSONAttribute(name="idea_id")
	private int idea_id;
	
	@JSONAttribute(name="sessionId")
	private String sessionId;

	public int getIdea_id() {
		return idea_id;
	}

	public void setIdea_id(int idea_id) {
		this.idea_id = idea_id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
