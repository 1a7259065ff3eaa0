/*
 * Names one comment by its int id together with a session id, in a bean that declares no
 * constructor and so gets Java's default public no-argument one.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class DeleteCommentRequest {

	@JSONAttribute(name="comment_id")
	private int comment_id;
	
	@JSONAttribute(name="sessionId")
	private String sessionId;

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	
}
