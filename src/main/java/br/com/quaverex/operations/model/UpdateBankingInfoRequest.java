/*
 * Write-only body that saves bank data. Its keys differ from BankingInfo's: branchNumber and
 * branchCode here against branchNr and branchCd there, and accountType against type. A form
 * prefilled from BankingInfo therefore has to map each value to its new name.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Bank data update. accountType is the position in the account type spinner.
 */
@JSONType
public class UpdateBankingInfoRequest {

////    ATTRIBUTES
	@JSONAttribute(name="sessionId")
	private String sessionId;

	@JSONAttribute(name="holderName")
	private String holderName;

	@JSONAttribute(name="holderCpfCnpj")
	private String holderCpfCnpj;

	@JSONAttribute(name="bankCode")
	private String bankCode;

	/**
	 * Takes the value read from BankingInfo's branchNr.
	 */
	@JSONAttribute(name="branchNumber")
	private String branchNumber;

	@JSONAttribute(name="branchCode")
	private String branchCode;

	@JSONAttribute(name="accountNumber")
	private String accountNumber;

	/**
	 * Sent as the spinner position number; for example, position 1 goes out as 1 here but as "CC"
	 * in WithdrawValidationRequest.
	 */
	@JSONAttribute(name="accountType")
	private int accountType;

////    METHODS
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
}
