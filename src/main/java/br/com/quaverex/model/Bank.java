/*
 * Read-only pair of code and name filled by the parser from one banks entry.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * One entry of the "banks" array. The name arrives URL-encoded; callers decode it. The code is
 * matched, ignoring case, against BankingInfo's bankCode.
 */
@JSONType
public class Bank {
////    ATTRIBUTES
	@JSONAttribute (name = "code")
	private String code;

	@JSONAttribute (name = "name")
	private String name;

////    METHODS
	public String getCode() {
		// Kept as text, so the caller's ignore-case comparison with bankCode is a string match.
		return code;
	}

	public String getName() {
		return name;
	}
}
