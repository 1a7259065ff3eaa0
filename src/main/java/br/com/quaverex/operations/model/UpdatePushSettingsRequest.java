/*
 * Write-only body holding the session and six push flags, read only by the serializer.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Push settings update. The flag keys are the same as in PushSettings.
 */
@JSONType
public class UpdatePushSettingsRequest {

////    ATTRIBUTES
	@JSONAttribute(name="sessionId")
	private String sessionId;

	/**
	 * All six flags are primitive booleans that read false unless set, so a caller that sets only
	 * one of them leaves the other five false in the body.
	 */
	@JSONAttribute(name="sns_commented_idea")
	private boolean sns_commented_idea;

	@JSONAttribute(name="sns_new_follower")
	private boolean sns_new_follower;

	@JSONAttribute(name="sns_receive_comment_idea")
	private boolean sns_receive_comment_idea;

	/**
	 * Covers creative support received.
	 */
	@JSONAttribute(name="sns_receive_creative_support")
	private boolean sns_receive_creative_support;

	/**
	 * Covers direct messages received.
	 */
	@JSONAttribute(name="sns_receive_direct_message")
	private boolean sns_receive_direct_message;

	/**
	 * Covers mentions inside comments.
	 */
	@JSONAttribute(name="sns_mention_comment")
	private boolean sns_mention_comment;

////    METHODS
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSns_commented_idea(boolean sns_commented_idea) {
		this.sns_commented_idea = sns_commented_idea;
	}

	public void setSns_new_follower(boolean sns_new_follower) {
		this.sns_new_follower = sns_new_follower;
	}

	public void setSns_receive_comment_idea(boolean sns_receive_comment_idea) {
		this.sns_receive_comment_idea = sns_receive_comment_idea;
	}

	public void setSns_receive_creative_support(boolean sns_receive_creative_support) {
		this.sns_receive_creative_support = sns_receive_creative_support;
	}

	public void setSns_receive_direct_message(boolean sns_receive_direct_message) {
		this.sns_receive_direct_message = sns_receive_direct_message;
	}

	public void setSns_mention_comment(boolean sns_mention_comment) {
		this.sns_mention_comment = sns_mention_comment;
	}
}
