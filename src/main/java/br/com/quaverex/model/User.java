/*
 * Mutable mapping of the logged-in user. The parser fills it from the login reply, and the setters
 * let stored values be copied back when the credential is rebuilt, so each field has its own
 * getter and setter.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * The logged-in user, read from the top level of the login reply (next to sessionId and
 * sessionTimeout) and rebuilt from Configuration by LoadStoredCredentials.
 */
@JSONType
public class User {
////    ATTRIBUTES
	@JSONAttribute (name = "username")
	private String username;

	/**
	 * Reads 0 until assigned.
	 */
	@JSONAttribute (name = "community")
	private int community;

	/**
	 * The getter is named getIsAdmin instead of isAdmin, which keeps the stored key name in the
	 * accessor.
	 */
	@JSONAttribute (name = "isAdmin")
	private boolean isAdmin;

	@JSONAttribute (name = "main_email")
	private String main_email;

	/**
	 * The avatar address as the server sent it.
	 */
	@JSONAttribute (name = "avatar")
	private String avatar;

////    METHODS
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	public int getCommunity() {
		return community;
	}
	/**
	 * Any int is accepted without a range check.
	 */
	public void setCommunity(int community) {
		this.community = community;
	}

	public boolean getIsAdmin() {
		return isAdmin;
	}
	/**
	 * Defaults to false, so a user rebuilt without this value is not an admin.
	 */
	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getMain_email() {
		return main_email;
	}
	public void setMain_email(String main_email) {
		this.main_email = main_email;
	}

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
