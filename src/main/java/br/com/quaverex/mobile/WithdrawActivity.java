/*
 * Runs the withdrawal screen: it reads the user's balance from the launching intent, loads their
 * stored bank details through Profiles, and on a button tap sends a withdrawal in two server
 * steps. A tap first checks the typed amount against the balance and a regional minimum, then
 * checks the loaded bank details locally. Only then does DoWithdrawValidation ask the server to
 * validate, and its success hands the returned net amount to DoWithdraw for the real request. The
 * bankinfo field must be filled by the load callback before any request is built, and the single
 * dialog field holds whichever progress dialog the callbacks must dismiss.
 */
package br.com.quaverex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quaverex.model.Bank;
import br.com.quaverex.model.BankingInfo;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Withdraw;
import br.com.quaverex.operations.model.WithdrawRequest;
import br.com.quaverex.operations.model.WithdrawValidationRequest;

public class WithdrawActivity extends QuaveRexActivity implements View.OnClickListener {
	/**
	 * Withdrawal ceiling taken from the "balance" extra; it stays 0 when no extras arrive, so
	 * every positive amount then fails the balance check.
	 */
	private int balance;
	private boolean isLoading = false;
	Bank[] bankList;
	BankingInfo bankinfo;
	/**
	 * Shared by the bank-info load and the withdrawal requests; each new progress dialog replaces
	 * the reference, and the matching callbacks dismiss it.
	 */
	ProgressDialog dialog;

	private TextView txtWithdrawTerms;
	private EditText txtWithdrawAmount; 
	private Button btnRequestWithDraw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable as the action bar icon leaves no visible icon next to the up
		// arrow enabled above.
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));		
		getActionBar().setIcon(colorDrawable);
		setContentView(R.layout.activity_withdraw);
		txtWithdrawTerms = (TextView) findViewById(R.id.txtWithdrawTerms);
		txtWithdrawAmount = (EditText) findViewById(R.id.txtWithdrawAmount);
		btnRequestWithDraw = (Button) findViewById(R.id.btnRequestWithDraw);		
		Bundle extras = this.getIntent()
				.getExtras();

		if (extras != null) {
			balance = extras.getInt("balance");
		}

		// The region decides which terms text is shown, and the same check later picks the minimum
		// amount and the request fields.
		if(isNewZealand()){
			txtWithdrawTerms.setText(getString(R.string.withdraw_message_nz));
		}else{
			txtWithdrawTerms.setText(getString(R.string.withdraw_message_br));
		}	
		btnRequestWithDraw.setOnClickListener(this);

		// Loading starts at once, so bank details are normally present before the user can submit.
		LoadMyBankingInfo();
	}

	/**
	 * Blocks the screen with an indeterminate progress dialog, then calls Profiles with the
	 * session id and token; the anonymous handler only forwards to the two callbacks below.
	 */
	private void LoadMyBankingInfo() {
		dialog = ProgressDialog.show(this, "",
				getString(R.string.bank_info_loading_message),
				true);
		dialog.show();
		Profiles pfopr = new Profiles(this);
		Profiles.LoadMyBankingInfoHandler loadMyBankingInfoHandler = new Profiles.LoadMyBankingInfoHandler() {				
			@Override
			public void success(BankingInfo info, Bank[] banks) {
				LoadMyBankingInfoSuccessCallback(info, banks);

			}

			@Override
			public void fail(int reasonCode, Exception reason) {
				LoadMyBankingInfoFailCallback(reasonCode);
			}
		};
		isLoading = true;
		pfopr.LoadMyBankingInfo(app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadMyBankingInfoHandler);
	}

	private void LoadMyBankingInfoSuccessCallback(BankingInfo info, Bank[] banks) {
		dialog.dismiss();
		isLoading = false;
		this.bankinfo = info;
		bankList = banks;				
	}

	/**
	 * Without bank details the screen cannot proceed, so the alert's button always finishes the
	 * activity, and it first sends the user to login when the failure code is CODE_NOT_LOGGED_IN.
	 */
	private void LoadMyBankingInfoFailCallback(final int reasonCode) {

		isLoading = false;
		dialog.dismiss();
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.bank_info_alert_title));
		alertDialog.setMessage(getString(R.string.bank_info_alert_fail_loading));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.bank_info_alert_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
							returnToLogin();
						}
						finish();
					}
				});
		alertDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up navigation just closes this screen; the item is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			// This ID represents the Home or Up button.
			this.finish();
		} 
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// An empty field leaves 0, which then fails the regional minimum rather than the balance
		// check.
		int withdrawAmount = 0;

		if(!txtWithdrawAmount.getText().toString().isEmpty()){
			try {
				withdrawAmount = Integer.parseInt(txtWithdrawAmount.getText().toString());
			} catch (NumberFormatException e) {
				// The field takes digits only, so this is more than an int holds: more than any
				// balance, which the balance check refuses.
				withdrawAmount = Integer.MAX_VALUE;
			}
		}

		// Parsing runs for any clicked view, but only the request button acts on the result.
		if (v == btnRequestWithDraw) {
			// Example: with balance 150 and 200 typed, the balance dialog appears showing 150 and
			// nothing is sent.
			if(withdrawAmount > balance){
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.withdraw_balance_title))
				.setMessage(getString(R.string.withdraw_balance_message, String.valueOf(balance)))
				.setNeutralButton(R.string.withdraw_balance_neutral, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
			}else{
				if(isNewZealand()){
					// New Zealand minimum is 100: 99 shows the minimum-amount alert, while 100
					// proceeds to validation.
					if(withdrawAmount >= 100)
						DoWithdrawValidation(withdrawAmount);
					else{
						new AlertDialog.Builder(this)
						.setTitle(getString(R.string.withdraw_balance_alert_title))
						.setMessage(getString(R.string.withdraw_balance_alert_message))
						.setNeutralButton(R.string.withdraw_balance_neutral, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
					}

				}else{
					// Every other region needs at least 200, shown with the same minimum-amount
					// alert.
					if(withdrawAmount >= 200)
						DoWithdrawValidation(withdrawAmount);
					else{
						new AlertDialog.Builder(this)
						.setTitle(getString(R.string.withdraw_balance_alert_title))
						.setMessage(getString(R.string.withdraw_balance_alert_message))
						.setNeutralButton(R.string.withdraw_balance_neutral, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
					}
				}
			}
		}
	}

	/**
	 * Holder name is required everywhere, CPF/CNPJ and branch number only outside New Zealand, and
	 * a bank code of 0 or a null account number fails in both regions; on failure it shows an
	 * alert and returns false, so the caller sends nothing.
	 */
	private boolean ValidateBankInfo(){
		boolean isValidInfo=true;
		if(bankinfo.getHolderName().equalsIgnoreCase(""))
			isValidInfo = false;
		else 
			if(!isNewZealand()){
				if(bankinfo.getHolderCpfCnpj().equalsIgnoreCase("") || bankinfo.getBranchNr().equalsIgnoreCase(""))
					isValidInfo = false;
			}
		// The int bank code is compared as text, so a code of 0 becomes "0" and counts as no bank
		// chosen.
		if((String.valueOf(bankinfo.getBankCode()).equalsIgnoreCase("0") || bankinfo.getAccountNumber()==null))
			isValidInfo = false;

		if(!isValidInfo){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.withdraw_alert_title))
			.setMessage(getString(R.string.withdraw_fail_empty_bankinfo_message))
			.setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}
		return isValidInfo;
	}

	/**
	 * Builds the final request from the same bank fields as the validation request, plus the net
	 * amount the server returned during validation.
	 */
	private void DoWithdraw(int amount, double netAmount){

		WithdrawRequest request = new WithdrawRequest();

		request.setSessionId(getCredential().getSession().getSessionId());
		request.setValue(amount);
		request.setIsAccountHolder("false");
		request.setNet(netAmount);

		// A null account number is sent as an empty string rather than left unset.
		if(bankinfo.getAccountNumber() != null)
			request.setAccountNumber(bankinfo.getAccountNumber());
		else
			request.setAccountNumber("");
		if(String.valueOf(bankinfo.getBankCode()).equalsIgnoreCase("0")){
			request.setBankCode("");
		}
		else 
			request.setBankCode(String.valueOf(bankinfo.getBankCode()));
		// New Zealand requests carry only account type "1" besides the common fields; holder name,
		// CPF/CNPJ and branch data are set only in the other branch.
		if(isNewZealand()){
			request.setAccountType("1");
		}
		else{ 
			request.setHolderName(bankinfo.getHolderName());
			request.setHolderCpfCnpj(bankinfo.getHolderCpfCnpj());
			request.setBranchNumber(bankinfo.getBranchNr());
			if(bankinfo.getBranchCd() != null)
				request.setBranchCode(bankinfo.getBranchCd());
			else
				request.setBranchCode("");
			// Type 1 maps to "CC" and any other value to "POUP".
			if(bankinfo.getType() == 1)
				request.setAccountType("CC");
			else
				request.setAccountType("POUP");
		}

		Withdraw.DoWithdrawHandler handler = new Withdraw.DoWithdrawHandler() {
			@Override
			public void success(boolean success) {
				// A reply with success false is mapped to code -1, which no special case matches,
				// so the generic failure alert is shown.
				if(success)
					DoWithdrawSuccessCallback();
				else
					DoWithdrawFailCallback(-1);
			}

			@Override
			public void fail(int reasonCode, Exception reason) {
				DoWithdrawFailCallback(reasonCode);
			}
		};

		Withdraw wOpr = new Withdraw(this);
		wOpr.DoWithdraw(request, app.getCredential().getToken().getToken(), handler);
	}

	private void DoWithdrawValidation(final int amount){
		// The progress dialog opened here stays up through both server calls; the withdrawal
		// callbacks dismiss it.
		if(ValidateBankInfo()){
			dialog = ProgressDialog.show(this, "",
					getString(R.string.withdraw_alert_loading),
					true);
			dialog.show();

			WithdrawValidationRequest request = new WithdrawValidationRequest();

			request.setSessionId(getCredential().getSession().getSessionId());
			request.setValue(amount);
			request.setIsAccountHolder("false");
			request.setHolderName(bankinfo.getHolderName());

			if(bankinfo.getAccountNumber() != null)
				request.setAccountNumber(bankinfo.getAccountNumber());
			else
				request.setAccountNumber("");
			if(String.valueOf(bankinfo.getBankCode()).equalsIgnoreCase("0")){
				request.setBankCode("");
			}
			else 
				request.setBankCode(String.valueOf(bankinfo.getBankCode()));
			if(isNewZealand()){
				request.setAccountType("1");
			}
			else{
				request.setHolderCpfCnpj(bankinfo.getHolderCpfCnpj());
				request.setBranchNumber(bankinfo.getBranchNr());
				if(bankinfo.getBranchCd() != null)
					request.setBranchCode(bankinfo.getBranchCd());
				else
					request.setBranchCode("");
				if(bankinfo.getType() == 1)
					request.setAccountType("CC");
				else
					request.setAccountType("POUP");
			}

			Withdraw.DoWithdrawValidationHandler handler = new Withdraw.DoWithdrawValidationHandler() {
				@Override
				public void success(boolean success, double netAmount) {
					// Only a successful validation triggers the real withdrawal, using the
					// original amount and the server's net figure.
					if(success)
						DoWithdraw(amount, netAmount);
					else
						DoWithdrawFailCallback(-1);
				}

				@Override
				public void fail(int reasonCode, Exception reason) {
					DoWithdrawFailCallback(reasonCode);
				}
			};

			Withdraw wOpr = new Withdraw(this);
			wOpr.DoWithdrawValidation(request, app.getCredential().getToken().getToken(), handler);
		}
	}
	/**
	 * The result is set to RESULT_OK only when the user acknowledges this dialog, and the activity
	 * closes right after.
	 */
	private void DoWithdrawSuccessCallback() {
		dialog.dismiss();
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.withdraw_confirm_title))
		.setMessage(getString(R.string.withdraw_confirm_message))
		.setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(Activity.RESULT_OK);
				finish();
			}})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}

	/**
	 * Missing-holder-info reuses the local bank-details message, and an invalid value reuses the
	 * minimum-amount message. Every other code shows the generic failure, and CODE_NOT_LOGGED_IN
	 * additionally goes to login. Unlike a load failure, none of these branches finishes the
	 * screen.
	 */
	private void DoWithdrawFailCallback(final int reasonCode) {
		dialog.dismiss();

		if(reasonCode == ReturnCodes.CODE_WITHDRAWAL_MISSING_HOLDER_INFO){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.withdraw_fail_title))
			.setMessage(getString(R.string.withdraw_fail_empty_bankinfo_message))
			.setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();	
		} else if(reasonCode == ReturnCodes.CODE_WITHDRAWAL_INVALID_VALUE){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.withdraw_balance_alert_title))
			.setMessage(getString(R.string.withdraw_balance_alert_message))
			.setNeutralButton(R.string.withdraw_balance_neutral, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();	
		}
		else{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.withdraw_fail_title))
			.setMessage(getString(R.string.withdraw_fail_message))
			.setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
						returnToLogin();
					}
				}})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();	
		}
	}	
}
