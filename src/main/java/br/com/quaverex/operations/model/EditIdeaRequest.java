/*
 * Write-only body for updating an idea, read only by the serializer.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Idea update body: the idea id with its new title and description.
 */
@JSONType
public class EditIdeaRequest {

////    ATTRIBUTES
	@JSONAttribute(name="sessionId")
	private String sessionId;

	/**
	 * Selects the idea to change; as a primitive int it reads 0 unless set.
	 */
	@JSONAttribute(name="id")
	private int id;

	@JSONAttribute(name="title")
	private String title;

	@JSONAttribute(name="description")
	private String description;

////    METHODS
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
