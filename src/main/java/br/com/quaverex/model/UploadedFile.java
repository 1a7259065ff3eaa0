/*
 * Read-only mapping of an upload reply.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * The reply of an upload: the id to pass on when creating an idea or updating a profile, and the
 * temporary address of the stored file (its '/' arrive as '-').
 */
@JSONType
public class UploadedFile {
////    ATTRIBUTES
	@JSONAttribute (name = "uploadId")
	private int uploadId;

	/**
	 * Example: a stored path a/b.png reads here as a-b.png, and this class does not convert it
	 * back.
	 */
	@JSONAttribute (name = "temp_url")
	private String temp_url;

////    METHODS
	public int getUploadId() {
		return uploadId;
	}

	public String getTemp_url() {
		return temp_url;
	}
}
