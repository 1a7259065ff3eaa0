/*
 * Write-only body for reporting content. It names the reporting user, the kind of report, the
 * target by id, kind and name, and a free-text description, all read by the serializer through the
 * annotations.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Report of an idea. target_type is 2 for ideas; defendant is the reporting user's username.
 */
@JSONType
public class DenunciationRequest {

////    ATTRIBUTES
	@JSONAttribute(name="sessionId")
	private String sessionId;

	@JSONAttribute(name="defendant")
	private String defendant;

	/**
	 * A primitive int that reads 0 unless a caller sets it.
	 */
	@JSONAttribute(name="denunciation_type")
	private int denunciation_type;

	@JSONAttribute(name="target_id")
	private int target_id;

	/**
	 * Example: reporting idea 42 sets target_id to 42 and target_type to 2.
	 */
	@JSONAttribute(name="target_type")
	private int target_type;

	/**
	 * The target's display name, sent next to its id.
	 */
	@JSONAttribute(name="target_name")
	private String target_name;

	@JSONAttribute(name="platform_name")
	private String platform_name;

	/**
	 * Free text from the reporting user.
	 */
	@JSONAttribute(name="description")
	private String description;

////    METHODS
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setDefendant(String defendant) {
		this.defendant = defendant;
	}

	public void setDenunciation_type(int denunciation_type) {
		this.denunciation_type = denunciation_type;
	}

	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	public void setTarget_type(int target_type) {
		this.target_type = target_type;
	}

	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}

	public void setPlatform_name(String platform_name) {
		this.platform_name = platform_name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
