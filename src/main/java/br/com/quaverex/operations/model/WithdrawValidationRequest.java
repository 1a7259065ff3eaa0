/*
 * Write-only body for checking a withdrawal; WithdrawRequest extends it for the withdrawal itself,
 * so keys added here appear in both.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Withdrawal check body; the server answers the net value ("net"). accountType is "CC" or "POUP"
 * ("1" in New Zealand). The holder and branch fields left unset in New Zealand are not sent.
 */
@JSONType
public class WithdrawValidationRequest {

////    ATTRIBUTES
	@JSONAttribute(name="sessionId")
	private String sessionId;

	/**
	 * Whole credits, the amount requested.
	 */
	@JSONAttribute(name="value")
	private int value;

	/**
	 * A string, not a boolean, so it goes out as whatever text the caller sets.
	 */
	@JSONAttribute(name="isAccountHolder")
	private String isAccountHolder;

	/**
	 * With ignoreNulls, a holder field left null is dropped from the body instead of being sent as
	 * null.
	 */
	@JSONAttribute(name="holderName", ignoreNulls=true)
	private String holderName;

	@JSONAttribute(name="holderCpfCnpj", ignoreNulls=true)
	private String holderCpfCnpj;

	/**
	 * Without ignoreNulls, unlike the holder and branch fields, so a null here is not dropped.
	 */
	@JSONAttribute(name="bankCode")
	private String bankCode;

	@JSONAttribute(name="branchNumber", ignoreNulls=true)
	private String branchNumber;

	@JSONAttribute(name="branchCode", ignoreNulls=true)
	private String branchCode;

	@JSONAttribute(name="accountNumber")
	private String accountNumber;

	/**
	 * Text rather than the int spinner position: 1 becomes "CC" and any other position "POUP".
	 */
	@JSONAttribute(name="accountType")
	private String accountType;

////    METHODS
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setIsAccountHolder(String isAccountHolder) {
		this.isAccountHolder = isAccountHolder;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public void setHolderCpfCnpj(String holderCpfCnpj) {
		this.holderCpfCnpj = holderCpfCnpj;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBranchNumber(String branchNumber) {
		this.branchNumber = branchNumber;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
