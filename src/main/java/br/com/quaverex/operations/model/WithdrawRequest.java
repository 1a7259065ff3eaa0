/*
 * Extends the validation body with the net value the server answered, so one object carries the
 * whole withdrawal.
 */
package br.com.quaverex.operations.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * Withdrawal body, sent after WithdrawValidationRequest: the same fields plus the net value the
 * server answered to it.
 */
@JSONType
public class WithdrawRequest extends WithdrawValidationRequest {

////    ATTRIBUTES
	@JSONAttribute(name="net")
	private double net;

////    METHODS
	public void setNet(double net) {
		this.net = net;
	}
}
