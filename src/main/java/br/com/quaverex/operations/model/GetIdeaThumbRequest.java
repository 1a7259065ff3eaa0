/*
 * Write-only body asking for a thumbnail of a link, read only by the serializer.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Thumbnail request for a video link; name is the link as typed and contentType is 2 (video).
 */
@JSONType
public class GetIdeaThumbRequest {

////    ATTRIBUTES
	@JSONAttribute(name="sessionId")
	private String sessionId;

	@JSONAttribute(name="name")
	private String name;

	/**
	 * Reads 0 unless set, so a caller has to set 2 for a video link.
	 */
	@JSONAttribute(name="contentType")
	private int contentType;

////    METHODS
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
}
