/*
 * Pairs one email string with an is_main flag, each bound to a JSON key of the same name, and
 * Profile holds these as its user_emails array.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class ProfileEmail {
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public boolean getIs_main() {
		return is_main;
	}
	public void setIs_main(boolean is_main) {
		this.is_main = is_main;
	}

	@JSONAttribute (name = "email")
	private String email;
	
	@JSONAttribute (name = "is_main")
	private boolean is_main;
}
