/*
 * Carries a session id, a comment text and the numeric id it targets, as a bean whose setters
 * store values and whose getters return them unchanged.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class CommentCallupRequest {

	@JSONAttribute(name="sessionId")
	private String sessionId;
	
	@JSONAttribute(name="text")
	private String text;
	
	/**
	 * An int, so an unset id reads 0 rather than null.
	 */
	@JSONAttribute(name="callUpId")
	private int callUpId;
	
	public CommentCallupRequest() {

	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCallUpId() {
		return callUpId;
	}

	public void setCallUpId(int callUpId) {
		this.callUpId = callUpId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
}
