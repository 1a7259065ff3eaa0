/*
 * Holds six independent on/off flags, each bound to a JSON key of the same name, with plain
 * getters and setters. Every flag is a primitive boolean, so an unset flag reads false and cannot
 * be told apart from one that was explicitly turned off.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class PushSettings {

	/**
	 * The getters use the get prefix rather than is, which JavaBeans introspection also accepts
	 * for boolean properties.
	 */
	public boolean getSns_commented_idea() {
		return sns_commented_idea;
	}

	public void setSns_commented_idea(boolean sns_commented_idea) {
		this.sns_commented_idea = sns_commented_idea;
	}

	public boolean getSns_new_follower() {
		return sns_new_follower;
	}

	public void setSns_new_follower(boolean sns_new_follower) {
		this.sns_new_follower = sns_new_follower;
	}

	public boolean getSns_receive_comment_idea() {
		return sns_receive_comment_idea;
	}

	public void setSns_receive_comment_idea(boolean sns_receive_comment_idea) {
		this.sns_receive_comment_idea = sns_receive_comment_idea;
	}

	public boolean getSns_receive_creative_support() {
		return sns_receive_creative_support;
	}

	public void setSns_receive_creative_support(boolean sns_receive_creative_support) {
		this.sns_receive_creative_support = sns_receive_creative_support;
	}

	public boolean getSns_receive_direct_message() {
		return sns_receive_direct_message;
	}

	public void setSns_receive_direct_message(boolean sns_receive_direct_message) {
		this.sns_receive_direct_message = sns_receive_direct_message;
	}

	public boolean getSns_mention_comment() {
		return sns_mention_comment;
	}
	public void setSns_mention_comment(boolean sns_mention_comment) {
		this.sns_mention_comment = sns_mention_comment;
	}

	/**
	 * Each annotation name equals its field name, but renaming a field leaves the key unchanged
	 * unless the name value is edited too.
	 */
	@JSONAttribute (name = "sns_commented_idea")
	private boolean sns_commented_idea;
	
	@JSONAttribute (name = "sns_new_follower")
	private boolean sns_new_follower;
	
	@JSONAttribute (name = "sns_receive_comment_idea")
	private boolean sns_receive_comment_idea;
	
	@JSONAttribute (name = "sns_receive_creative_support")
	private boolean sns_receive_creative_support;
	
	@JSONAttribute (name = "sns_receive_direct_message")
	private boolean sns_receive_direct_message;
	
	/**
	 * Written as name= with no space, which Java treats the same as the other annotations.
	 */
	@JSONAttribute (name= "sns_mention_comment")
	private boolean sns_mention_comment;
}
