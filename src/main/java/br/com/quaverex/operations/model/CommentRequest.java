/*
 * Same shape as CommentCallupRequest, with the int id named ideaId in place of callUpId; values
 * are stored and returned without checks.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class CommentRequest {

	@JSONAttribute(name="sessionId")
	private String sessionId;
	
	@JSONAttribute(name="text")
	private String text;
	
	/**
	 * Reads 0 when never set, since an int field cannot be null.
	 */
	@JSONAttribute(name="ideaId")
	private int ideaId;
	
	public CommentRequest() {

	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIdeaId() {
		return ideaId;
	}

	public void setIdeaId(int ideaId) {
		this.ideaId = ideaId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
}
