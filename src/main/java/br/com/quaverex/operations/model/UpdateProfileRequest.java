/*
 * Carries a profile update keyed by a session id: personal, contact, address, document, content,
 * bio and guardian fields plus an upload id. The address parts are separate flat String fields
 * whose annotation names contain a dot, such as user_address.cep, while the Java names use an
 * underscore. Setters store and getters return values with no checks, and no constructor is
 * declared, so Java supplies a public no-argument one.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class UpdateProfileRequest {

	@JSONAttribute(name="sessionId")
	private String sessionId;
	
	/**
	 * birth_date is a String here, as in the creation requests, so no date format is parsed or
	 * checked at this point.
	 */
	@JSONAttribute(name="birth_date")
	private String birth_date;
	
	@JSONAttribute(name="phone2")
	private String phone2;

	@JSONAttribute(name="phone1")
	private String phone1;

	@JSONAttribute(name="name")
	private String name;
	
	/**
	 * gender and uploadId are ints, so they read 0 when not set; through these getters a caller
	 * cannot tell an explicit 0 from an absent value.
	 */
	@JSONAttribute(name="gender")
	private int gender;
	
	@JSONAttribute(name="content_for")
	private String content_for;
	
	/**
	 * The name string carries a dot, but the field is a single flat String and the class holds no
	 * nested address object; the same pattern covers numero, bairro, cep and logradouro.
	 */
	@JSONAttribute(name="user_address.complemento")
	private String user_address_complemento;
	
	@JSONAttribute(name="user_address.numero")
	private String user_address_numero;
	
	@JSONAttribute(name="user_address.bairro")
	private String user_address_bairro;
	
	@JSONAttribute(name="user_address.cep")
	private String user_address_cep;
	
	@JSONAttribute(name="user_address.logradouro")
	private String user_address_logradouro;
	
	/**
	 * Named cpf here, whereas both profile creation requests carry cpf_cnpj with ignoreNulls=true;
	 * this field's annotation has no ignoreNulls.
	 */
	@JSONAttribute(name="cpf")
	private String cpf;
	
	/**
	 * A String here, while CreateIdeaRequest keeps its contentType as an int.
	 */
	@JSONAttribute(name="content_type")
	private String content_type;
	
	/**
	 * ufe_no and the three guardian fields are the only ones in this class marked
	 * ignoreNulls=true.
	 */
	@JSONAttribute(name="ufe_no", ignoreNulls=true)
	private String ufe_no;
	
	@JSONAttribute(name="bio_abstract")
	private String bio_abstract;
	
	@JSONAttribute(name="website")
	private String website;
	
	@JSONAttribute(name="country")
	private String country;
	
	@JSONAttribute(name="cidade")
	private String cidade;
	
	@JSONAttribute(name="uploadId")
	private int uploadId;
	
	/**
	 * The keys parentName and parentEmail are camel case, while the creation requests use
	 * parent_name and parent_email; parent_cpf keeps the underscore in all three classes.
	 */
	@JSONAttribute(name="parentName", ignoreNulls=true)
	private String parentName;
	
	@JSONAttribute(name="parentEmail", ignoreNulls=true)
	private String parentEmail;
	
	@JSONAttribute(name="parent_cpf", ignoreNulls=true)
	private String parent_cpf;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getBirth_date() {
		return birth_date;
	}

	public void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getContent_for() {
		return content_for;
	}

	public void setContent_for(String content_for) {
		this.content_for = content_for;
	}

	public String getUser_address_complemento() {
		return user_address_complemento;
	}

	public void setUser_address_complemento(String user_address_complemento) {
		this.user_address_complemento = user_address_complemento;
	}

	public String getUser_address_numero() {
		return user_address_numero;
	}

	public void setUser_address_numero(String user_address_numero) {
		this.user_address_numero = user_address_numero;
	}

	public String getUser_address_bairro() {
		return user_address_bairro;
	}

	public void setUser_address_bairro(String user_address_bairro) {
		this.user_address_bairro = user_address_bairro;
	}

	public String getUser_address_cep() {
		return user_address_cep;
	}

	public void setUser_address_cep(String user_address_cep) {
		this.user_address_cep = user_address_cep;
	}

	public String getUser_address_logradouro() {
		return user_address_logradouro;
	}

	public void setUser_address_logradouro(String user_address_logradouro) {
		this.user_address_logradouro = user_address_logradouro;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getUfe_no() {
		return ufe_no;
	}

	public void setUfe_no(String ufe_no) {
		this.ufe_no = ufe_no;
	}

	public String getBio_abstract() {
		return bio_abstract;
	}

	public void setBio_abstract(String bio_abstract) {
		this.bio_abstract = bio_abstract;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public int getUploadId() {
		return uploadId;
	}

	public void setUploadId(int uploadId) {
		this.uploadId = uploadId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentEmail() {
		return parentEmail;
	}

	public void setParentEmail(String parentEmail) {
		this.parentEmail = parentEmail;
	}

	public String getParent_cpf() {
		return parent_cpf;
	}

	public void setParent_cpf(String parent_cpf) {
		this.parent_cpf = parent_cpf;
	}
}
