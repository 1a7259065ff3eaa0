/*
 * Gathers the inputs for creating an idea as a plain bean with no validation: a session id, a
 * title and description, a content URL and three int fields.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class CreateIdeaRequest {

	@JSONAttribute(name="sessionId")
	private String sessionId;
	
	@JSONAttribute(name="title")
	private String title;
	
	@JSONAttribute(name="description")
	private String description;
	
	/**
	 * Stored as a String; nothing here checks that it parses as a URL.
	 */
	@JSONAttribute(name="contentUrl")
	private String contentUrl;
	
	/**
	 * uploadId, callUpId and contentType are primitives, so any left unset read 0; through these
	 * getters a caller cannot tell an explicit 0 from an absent value.
	 */
	@JSONAttribute(name="uploadId")
	private int uploadId;
	
	@JSONAttribute(name="callUpId")
	private int callUpId;
	
	@JSONAttribute(name="contentType")
	private int contentType;
	
	public CreateIdeaRequest() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public int getUploadId() {
		return uploadId;
	}

	public void setUploadId(int uploadId) {
		this.uploadId = uploadId;
	}

	public int getCallUpId() {
		return callUpId;
	}

	public void setCallUpId(int callUpId) {
		this.callUpId = callUpId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

}
