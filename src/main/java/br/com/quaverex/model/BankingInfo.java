/*
 * Read-only mapping of the saved bank data, with the strings as the server sent them and the
 * account type as a number. The key names differ from the update body (branchNr against
 * branchNumber, type against accountType), so values have to be copied field by field.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * The user's bank data, the "bank_data" object of the bank data reply. Callers read the strings
 * without null checks (holderName, holderCpfCnpj, branchNr, bankCode), so the reply carries them
 * all; a bankCode of "0" means no bank chosen yet.
 */
@JSONType
public class BankingInfo {
////    ATTRIBUTES
	@JSONAttribute (name = "holderName")
	private String holderName;

	@JSONAttribute (name = "holderCpfCnpj")
	private String holderCpfCnpj;

	@JSONAttribute (name = "bankCode")
	private String bankCode;

	@JSONAttribute (name = "branchNr")
	private String branchNr;

	/**
	 * Not among the strings that callers read without a null check.
	 */
	@JSONAttribute (name = "branchCd")
	private String branchCd;

	/**
	 * Kept as text like the other account strings, so any leading zeros the server sends stay as
	 * they are.
	 */
	@JSONAttribute (name = "accountNumber")
	private String accountNumber;

	/**
	 * The account type as the position in the account type spinner; 1 is sent on as "CC", any
	 * other value as "POUP".
	 */
	@JSONAttribute (name = "type")
	private int type;

////    METHODS
	public String getHolderName() {
		return holderName;
	}

	public String getHolderCpfCnpj() {
		return holderCpfCnpj;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBranchNr() {
		return branchNr;
	}

	public String getBranchCd() {
		return branchCd;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Example: 1 goes on as "CC", while 0 or 2 go on as "POUP"; the value reads 0 when the reply
	 * omits it.
	 */
	public int getType() {
		return type;
	}
}
