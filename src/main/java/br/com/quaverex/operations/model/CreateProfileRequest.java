/*
 * Holds the inputs for creating a profile: email, name, password and its confirmation, contact and
 * locale fields, consent and status values, and optional guardian data. Each setter stores its
 * argument unchanged and each getter returns it, with no validation or cross-field checks. It
 * matches CreateProfileFacebookRequest field for field, except that it lacks facebookId, newuser
 * and token_for_business and its email carries no ignoreNulls.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class CreateProfileRequest {

	/**
	 * The annotation here gives only a name, without the ignoreNulls=true used on email in
	 * AuthenticationRequest and CreateProfileFacebookRequest.
	 */
	@JSONAttribute(name="email")
	private String email;
	
	@JSONAttribute(name="name")
	private String name;
	
	@JSONAttribute(name="localidade")
	private String localidade;
	
	@JSONAttribute(name="country")
	private String country;
	
	@JSONAttribute(name="password")
	private String password;
	
	/**
	 * Stored alongside password as a separate String; this class does not decide whether the two
	 * match.
	 */
	@JSONAttribute(name="confirmPassword")
	private String confirmPassword;
	
	@JSONAttribute(name="phone1")
	private String phone1;
	
	/**
	 * ufe_no and cpf_cnpj are the only non-parent fields in this class marked ignoreNulls=true.
	 */
	@JSONAttribute(name="ufe_no", ignoreNulls=true)
	private String ufe_no;
	
	@JSONAttribute(name="cpf_cnpj", ignoreNulls=true)
	private String cpf_cnpj;
	
	@JSONAttribute(name="localeCountry")
	private String localeCountry;
	
	@JSONAttribute(name="localeLanguage")
	private String localeLanguage;
	
	/**
	 * community, status and platform are ints, so each reads 0 when never set and cannot be null.
	 */
	@JSONAttribute(name="community")
	private int community;
	
	/**
	 * A boxed Boolean, so it has three states: true, false and null. A caller that unboxes it
	 * without a null check throws NullPointerException when it was never set.
	 */
	@JSONAttribute(name="tou_accepted")
	private Boolean tou_accepted;
	
	@JSONAttribute(name="status")
	private int status;
	
	/**
	 * A primitive boolean, so it defaults to false and never reads null, in contrast to
	 * tou_accepted.
	 */
	@JSONAttribute(name="rememberme")
	private boolean rememberme;
	
	@JSONAttribute(name="platform")
	private int platform;
	
	/**
	 * Kept as a String, so no date parsing or format check happens here.
	 */
	@JSONAttribute(name="birth_date")
	private String birth_date;
	
	@JSONAttribute(name="cep")
	private String cep;
	
	@JSONAttribute(name="parent_name", ignoreNulls=true)
	private String parent_name;
	
	@JSONAttribute(name="parent_email", ignoreNulls=true)
	private String parent_email;
	
	@JSONAttribute(name="parent_cpf", ignoreNulls=true)
	private String parent_cpf;
	
	/**
	 * Needed to create a blank instance that is then filled through the setters; no field is
	 * initialised here.
	 */
	public CreateProfileRequest() {

	}

	public String getLocaleCountry() {
		return localeCountry;
	}

	public void setLocaleCountry(String localeCountry) {
		this.localeCountry = localeCountry;
	}

	public String getLocaleLanguage() {
		return localeLanguage;
	}

	public void setLocaleLanguage(String localeLanguage) {
		this.localeLanguage = localeLanguage;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCpf_cnpj() {
		return cpf_cnpj;
	}

	public void setCpf_cnpj(String cpf_cnpj) {
		this.cpf_cnpj = cpf_cnpj;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getUfe_no() {
		return ufe_no;
	}

	public void setUfe_no(String ufe_no) {
		this.ufe_no = ufe_no;
	}

	public String getLocalidade() {
		return localidade;
	}

	public void setLocalidade(String localidade) {
		this.localidade = localidade;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public int getCommunity() {
		return community;
	}

	public void setCommunity(int community) {
		this.community = community;
	}

	public Boolean getTou_accepted() {
		return tou_accepted;
	}

	public void setTou_accepted(Boolean tou_accepted) {
		this.tou_accepted = tou_accepted;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public boolean getRememberme() {
		return rememberme;
	}

	public void setRememberme(boolean rememberme) {
		this.rememberme = rememberme;
	}

	public String getBirth_date() {
		return birth_date;
	}

	public void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	public String getParent_email() {
		return parent_email;
	}

	public void setParent_email(String parent_email) {
		this.parent_email = parent_email;
	}

	public String getParent_cpf() {
		return parent_cpf;
	}

	public void setParent_cpf(String parent_cpf) {
		this.parent_cpf = parent_cpf;
	}

}
