/*
 * Read-only mapping of the transactions reply that the parser fills by key name, with no setters.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * The transactions reply: the current balance in whole credits and one page of transactions.
 * The balance is an int because it is handed to WithdrawActivity as an int extra.
 */
@JSONType
public class Balance {
////    ATTRIBUTES
	@JSONAttribute (name = "balance")
	private int balance;

	/**
	 * collectionArrayClass tells the parser to build a Transaction for each entry of the JSON
	 * array.
	 */
	@JSONAttribute (name = "transactions", collectionArrayClass = Transaction.class)
	private Transaction[] transactions;

////    METHODS
	public int getBalance() {
		// Whole credits, for example 150; fractions cannot be held.
		return balance;
	}

	/**
	 * Null when the reply carried no transactions array.
	 */
	public Transaction[] getTransactions() {
		return transactions;
	}
}
