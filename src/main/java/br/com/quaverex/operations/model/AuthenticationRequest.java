/*
 * Holds the fields of one login request as a mutable bean: a public no-argument constructor plus a
 * getter and setter for each field, with each field tagged by @JSONAttribute and the class by
 * @JSONType. Nothing here checks or transforms a value; each setter stores its argument and each
 * getter returns the stored field.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class AuthenticationRequest {

	@JSONAttribute(name="username")
	private String username;
	
	@JSONAttribute(name="password")
	private String password;
	
	/**
	 * Primitive, so it reads false until set and can never be null; the same holds for newuser,
	 * and platform and community read 0.
	 */
	@JSONAttribute(name="rememberme")
	private boolean rememberme;
	
	@JSONAttribute(name="remoteAddress")
	private String remoteAddress;
	
	@JSONAttribute(name="device_id")
	private String device_id;
	
	@JSONAttribute(name="token_for_business")
	private String token_for_business;
	
	@JSONAttribute(name="platform")
	private int platform;
	
	@JSONAttribute(name="facebookId")
	private String facebookId;
	
	@JSONAttribute(name="newuser")
	private boolean newuser;
	
	@JSONAttribute(name="community")
	private int community;
	
	/**
	 * The only field in this class whose annotation adds ignoreNulls=true; the others give just a
	 * name.
	 */
	@JSONAttribute(name="email", ignoreNulls=true)
	private String email;
		
	/**
	 * Left empty so that callers can create a blank instance and fill it through the setters.
	 */
	public AuthenticationRequest() {

	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setRememberme(boolean rememberme) {
		this.rememberme = rememberme;
	}

	public boolean getRememberme() {
		return rememberme;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getToken_for_business() {
		return token_for_business;
	}

	public void setToken_for_business(String token_for_business) {
		this.token_for_business = token_for_business;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public boolean getNewuser() {
		return newuser;
	}

	public void setNewuser(boolean newuser) {
		this.newuser = newuser;
	}

	public int getCommunity() {
		return community;
	}

	public void setCommunity(int community) {
		this.community = community;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
}
