/*
 * Pairs a session id with idList, which is held as one String rather than a collection, so this
 * class neither splits nor checks its contents.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class MarkAsReadRequest {

	@JSONAttribute(name="idList")
	private String idList;
	
	@JSONAttribute(name="sessionId")
	private String sessionId;

	public String getIdList() {
		return idList;
	}

	public void setIdList(String idList) {
		this.idList = idList;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
