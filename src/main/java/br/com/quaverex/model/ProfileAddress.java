/*
 * Holds one postal address and two phone numbers as plain strings, each bound to a JSON key of the
 * same name, and Profile nests it as user_address. Every field, including numero and cep, is a
 * String, so leading zeros and non-digit characters are kept as given. No field is validated or
 * normalized, and all values stay null until set.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class ProfileAddress {

	public String getLocalidade() {
		return localidade;
	}
	public void setLocalidade(String localidade) {
		this.localidade = localidade;
	}

	public String getSigla_uf() {
		return sigla_uf;
	}
	public void setSigla_uf(String sigla_uf) {
		this.sigla_uf = sigla_uf;
	}

	public String getPais() {
		return pais;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}

	/**
	 * phone1 and phone2 are independent, and nothing here requires phone1 to be filled before
	 * phone2.
	 */
	public String getPhone1() {
		return phone1;
	}
	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getLogradouro() {
		return logradouro;
	}
	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getComplemento() {
		return complemento;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getUfe_no() {
		return ufe_no;
	}
	public void setUfe_no(String ufe_no) {
		this.ufe_no = ufe_no;
	}

	public String getPhone2() {
		return phone2;
	}
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	
	/**
	 * The fields are declared after all the accessors, and each annotation name equals its field
	 * name, for example "sigla_uf" for sigla_uf.
	 */
	@JSONAttribute (name = "localidade")
	private String localidade;
	
	@JSONAttribute (name = "sigla_uf")
	private String sigla_uf;
	
	@JSONAttribute (name = "pais")
	private String pais;
	
	@JSONAttribute (name = "phone1")
	private String phone1;
	
	@JSONAttribute (name = "numero")
	private String numero;
	
	@JSONAttribute (name = "logradouro")
	private String logradouro;
	
	@JSONAttribute (name = "bairro")
	private String bairro;
	
	@JSONAttribute (name = "complemento")
	private String complemento;
	
	@JSONAttribute (name = "cep")
	private String cep;

	@JSONAttribute (name = "ufe_no")
	private String ufe_no;

	@JSONAttribute (name = "phone2")
	private String phone2;
}
