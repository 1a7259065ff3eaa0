/*
 * Write-only body that moves credits to a target.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Support transfer: value credits to the target of kind donationTarget ("idea") with the given id.
 * return_total_supporters asks the server to answer the idea's new supporter count.
 */
@JSONType
public class TransferRequest {

////    ATTRIBUTES
	@JSONAttribute(name="sessionId")
	private String sessionId;

	@JSONAttribute(name="id")
	private int id;

	@JSONAttribute(name="donationTarget")
	private String donationTarget;

	/**
	 * Whole credits, the same unit as Balance's int balance; for example 10 sends a value of 10.
	 */
	@JSONAttribute(name="value")
	private int value;

	/**
	 * Reads false unless set, so the supporter count is asked for only when a caller sets it.
	 */
	@JSONAttribute(name="return_total_supporters")
	private boolean return_total_supporters;

////    METHODS
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDonationTarget(String donationTarget) {
		this.donationTarget = donationTarget;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setReturn_total_supporters(boolean return_total_supporters) {
		this.return_total_supporters = return_total_supporters;
	}
}
