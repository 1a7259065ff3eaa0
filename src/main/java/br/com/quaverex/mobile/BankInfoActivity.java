/*
 * Loads, edits and saves the user's bank account details. onCreate hides or shows form panels by
 * region and starts LoadMyBankingInfo, whose success callback fills the fields and the bank
 * spinner. Choosing a spinner entry sets selectedBank, which the save path requires. Pressing save
 * runs ValidateForm and, if it passes, sends an UpdateBankingInfoRequest through Profiles, and the
 * outcome is reported in an alert. The one ProgressDialog field is shared by the load and the
 * save, and each callback dismisses it. A load failure or a save success closes the screen once
 * its alert is acknowledged.
 */
package br.com.quaverex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quaverex.model.Bank;
import br.com.quaverex.model.BankingInfo;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.model.UpdateBankingInfoRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BankInfoActivity extends QuaveRexActivity implements View.OnClickListener,
	AdapterView.OnItemSelectedListener {

    private boolean isLoading = false;
    /**
     * Filled by the load's success callback before the spinner gets its adapter, so onItemSelected
     * can index into it.
     */
    Bank[] bankList;
    ProgressDialog dialog;
    Button btnSave;
    Spinner spnBank;
    Spinner spnAccountType;
    CheckBox chkExpemption;
    EditText txtHolderName;
    EditText txtHolderCPFCNPJ;
    EditText txtAccountNumber;
    EditText txtBranchCode;
    EditText txtBranchNumber;
    EditText txtIRDNumber;
    EditText txtBankCode;

    LinearLayout pnlCPFCNPJ;
    LinearLayout pnlAccountAgency;
    LinearLayout pnlAcccountDigit;
    LinearLayout pnlAccountType;
    LinearLayout pnlIRDNumber;
    TextView lblDetails;
    BankingInfo info;
    /**
     * Set only from spinner selections and null until the spinner reports one; ValidateForm
     * refuses to save while it is null.
     */
    Bank selectedBank = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	getActionBar().setDisplayHomeAsUpEnabled(true);
	getActionBar().setIcon(
		new ColorDrawable(getResources().getColor(
			android.R.color.transparent)));
	setContentView(R.layout.activity_bank_info);

	spnBank = (Spinner) findViewById(R.id.spnBank);
	btnSave = (Button) findViewById(R.id.btnSave);
	txtHolderName = (EditText) findViewById(R.id.txtHolderName);
	txtHolderCPFCNPJ = (EditText) findViewById(R.id.txtHolderCPFCNPJ);
	txtBankCode = (EditText) findViewById(R.id.txtBankCode);
	txtBranchNumber = (EditText) findViewById(R.id.txtBranchNumber);
	txtBranchCode = (EditText) findViewById(R.id.txtBranchCode);
	txtAccountNumber = (EditText) findViewById(R.id.txtAccountNumber);
	spnAccountType = (Spinner) findViewById(R.id.spnAccountType);
	pnlCPFCNPJ = (LinearLayout) findViewById(R.id.pnlCPFCNPJ);
	pnlAccountAgency = (LinearLayout) findViewById(R.id.pnlAccountAgency);
	pnlAcccountDigit = (LinearLayout) findViewById(R.id.pnlAcccountDigit);
	pnlAccountType = (LinearLayout) findViewById(R.id.pnlAccountType);
	pnlIRDNumber = (LinearLayout) findViewById(R.id.pnlIRDNumber);
	chkExpemption = (CheckBox) findViewById(R.id.chkExpemption);
	txtIRDNumber = (EditText) findViewById(R.id.txtIRDNumber);

	// New Zealand hides the CPF/CNPJ, agency, account digit and account type panels, and other
	// regions show them. The IRD number panel and the exemption checkbox are hidden in both
	// branches.
	if (isNewZealand()) {
	    pnlCPFCNPJ.setVisibility(View.GONE);
	    pnlAccountAgency.setVisibility(View.GONE);
	    pnlAcccountDigit.setVisibility(View.GONE);
	    pnlAccountType.setVisibility(View.GONE);
	    pnlIRDNumber.setVisibility(View.GONE);
	    chkExpemption.setVisibility(View.GONE);
	} else {
	    pnlCPFCNPJ.setVisibility(View.VISIBLE);
	    pnlAccountAgency.setVisibility(View.VISIBLE);
	    pnlAcccountDigit.setVisibility(View.VISIBLE);
	    pnlAccountType.setVisibility(View.VISIBLE);
	    pnlIRDNumber.setVisibility(View.GONE);
	    chkExpemption.setVisibility(View.GONE);

	}

	btnSave.setOnClickListener(this);
	spnBank.setOnItemSelectedListener(this);
	LoadMyBankingInfo();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	if (item.getItemId() == android.R.id.home) {
	    finish();
	}
	return super.onOptionsItemSelected(item);
    }

    private void LoadMyBankingInfo() {
	// A modal, indeterminate dialog with an empty title; it stays up until one of the load
	// callbacks dismisses it.
	dialog = ProgressDialog.show(this, "",
		getString(R.string.bank_info_loading_message), true);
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
	pfopr.LoadMyBankingInfo(app.getCredential().getSession().getSessionId(),
		app.getCredential().getToken().getToken(), loadMyBankingInfoHandler);

    }

    /**
     * Fills every text field from the loaded info, including the ones hidden for New Zealand, then
     * builds the bank spinner.
     */
    private void LoadMyBankingInfoSuccessCallback(BankingInfo info, Bank[] banks) {
	dialog.dismiss();
	isLoading = false;
	this.info = info;
	this.bankList = banks;
	txtHolderName.setText(info.getHolderName());
	txtAccountNumber.setText(info.getAccountNumber());
	txtBranchNumber.setText(info.getBranchNr());
	txtBranchCode.setText(info.getBranchCd());
	txtHolderCPFCNPJ.setText(info.getHolderCpfCnpj());
	txtBankCode.setText(String.valueOf(info.getBankCode()));
	// The account type is stored as a spinner position, and DoUpdateBankingInfo sends the selected
	// position back, so the type values and the spinner order must stay aligned.
	spnAccountType.setSelection(info.getType());

	String[] bankNames = new String[banks.length];
	// This local shadows the field: it only chooses the initial spinner position, and the field
	// itself is set only by onItemSelected.
	Bank selectedBank = null;
	int selectedIndex = 0;

	// bank names arrive URL-encoded; the spinner shows them decoded
	for (int i = 0; i < banks.length; i++) {
	    try {
		// Java guarantees UTF-8 support, so the empty catch below is not expected to run; if it
		// did, that entry's name would stay null and its code match would be skipped.
		bankNames[i] = URLDecoder.decode(banks[i].getName(), "UTF-8");
		// Codes match case-insensitively, and if several banks match, the last one wins. Example:
		// a stored code "x1" selects a bank listed as "X1".
		if (info.getBankCode().equalsIgnoreCase(banks[i].getCode())) {
		    selectedBank = banks[i];
		    selectedIndex = i;
		}
	    } catch (UnsupportedEncodingException e) {
	    }
	}

	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, bankNames);
	spnBank.setAdapter(adapter);
	// With no matching code the first bank is preselected, so the user still ends up with a bank
	// once the spinner reports position 0.
	if (selectedBank != null) {
	    spnBank.setSelection(selectedIndex);
	} else {
	    spnBank.setSelection(0);
	}

    }

    /**
     * reasonCode is final so that the alert's button handler can check it later.
     */
    private void LoadMyBankingInfoFailCallback(final int reasonCode) {
	isLoading = false;
	dialog.dismiss();
	android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
		.create();
	alertDialog.setTitle(getString(R.string.bank_info_alert_title));
	alertDialog.setMessage(getString(R.string.bank_info_alert_fail_loading));
	alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
		getString(R.string.bank_info_alert_button),

		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Every load failure closes the screen after the alert; the not-logged-in code also
			// routes to login first.
			if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
			    returnToLogin();
			}

			finish();
		    }
		});
	alertDialog.show();
    }

    /**
     * When the form is incomplete nothing happens beyond the validation alert. Otherwise the
     * request is built from the current field values and sent with the credential token.
     */
    private void DoUpdateBankingInfo() {
	if (ValidateForm()) {
    	    Profiles pfopr = new Profiles(BankInfoActivity.this);
    	    Profiles.DoUpdateBankingInfoHandler handler = new Profiles.DoUpdateBankingInfoHandler() {
    		@Override
    		public void success() {
    		    DoUpdateBankingInfoSuccessCallback();
    		}

    		@Override
    		public void fail(int reasonCode, Exception reason) {
    		    DoUpdateBankingInfoFailCallback(reasonCode);
    		}
    	    };

    	    UpdateBankingInfoRequest request = new UpdateBankingInfoRequest();
    	    request.setSessionId(getCredential().getSession().getSessionId());
    	    request.setHolderName(txtHolderName.getText().toString());
    	    request.setAccountNumber(txtAccountNumber.getText().toString());
    	    request.setAccountType(spnAccountType.getSelectedItemPosition());
    	    // ValidateForm has already rejected a null selectedBank, so on this path the bank code
    	    // is always set.
    	    if (selectedBank != null) {
    		request.setBankCode(selectedBank.getCode());
    	    }

    	    // Branch and tax-id values are sent in every region, including New Zealand where their
    	    // panels are hidden; there they carry whatever the load filled in.
    	    request.setBranchNumber(txtBranchNumber.getText().toString());
    	    request.setBranchCode(txtBranchCode.getText().toString());
    	    request.setHolderCpfCnpj(txtHolderCPFCNPJ.getText().toString());

    	    // The dialog is left as it is if it is still showing; otherwise a new one opens with
    	    // the updating message. Both save callbacks dismiss it.
    	    if (dialog != null) {
    		if (!dialog.isShowing()) {
    		    dialog = ProgressDialog.show(
    			    BankInfoActivity.this,
    			    "",
    			    getString(R.string.bank_info_updating_message),
    			    true);
    		    dialog.show();
    		}
    	    } else {
    		dialog = ProgressDialog.show(BankInfoActivity.this, "",
    			getString(R.string.bank_info_updating_message), true);
    		dialog.show();
    	    }
    	    pfopr.DoUpdateBankingInfo(request, getCredential().getToken()
    		    .getToken(), handler);
    	}
	
    }

    /**
     * Checks run in a fixed order, and the isValid guard stops at the first failure. Every failure
     * uses the same incomplete-form message, so only pass or fail matters. Outside New Zealand the
     * tax id and branch number are also required. Branch code and account type are never checked.
     * Example: a New Zealand user with an empty tax id but a name, an account number and a chosen
     * bank passes.
     */
    private boolean ValidateForm() {
	boolean isValid = true;
	String alertMessage = "";

	if (!isNewZealand()) {
	    // isEmpty rejects only a zero-length entry, so spaces alone count as filled.
	    if (isValid && txtHolderCPFCNPJ.getText().toString().isEmpty()) {

		alertMessage = this.getResources().getString(
			R.string.banking_info_alert_incomplete);
		isValid = false;
	    }
	    if (isValid && txtBranchNumber.getText().toString().isEmpty()) {
		alertMessage = this.getResources().getString(
			R.string.banking_info_alert_incomplete);
		isValid = false;
	    }

	}

	if (isValid && txtHolderName.getText().toString().isEmpty()) {
	    alertMessage = this.getResources().getString(
		    R.string.banking_info_alert_incomplete);
	    isValid = false;
	}
	if (isValid && txtAccountNumber.getText().toString().isEmpty()) {
	    alertMessage = this.getResources().getString(
		    R.string.banking_info_alert_incomplete);
	    isValid = false;
	}

	if (isValid && selectedBank == null) {
	    alertMessage = this.getResources().getString(
		    R.string.banking_info_alert_incomplete);
	    isValid = false;
	}

	if (!isValid) {
	    android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
		    .create();
	    alertDialog.setTitle(this.getResources().getString(
		    R.string.banking_info_alert_title));
	    alertDialog.setMessage(alertMessage);
	    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, this
		    .getResources().getString(R.string.banking_info_alert_btn),

	    new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();

		}
	    });
	    alertDialog.show();
	}

	return isValid;
    }

    /**
     * Acknowledging the success alert returns RESULT_OK to the caller and closes the screen.
     */
    private void DoUpdateBankingInfoSuccessCallback() {
	dialog.dismiss();

	android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
		.create();
	alertDialog.setTitle(getString(R.string.bank_info_alert_title));
	alertDialog.setMessage(getString(R.string.bank_info_alert_success_message));
	alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
		getString(R.string.bank_info_alert_button),

		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			Intent resultIntent = new Intent();

			setResult(RESULT_OK, resultIntent);
			finish();

		    }
		});
	alertDialog.show();

    }

    /**
     * A save failure keeps the screen open so the user can correct the form and save again; the
     * invalid CPF/CNPJ code gets its own message.
     */
    private void DoUpdateBankingInfoFailCallback(int reasonCode) {
	dialog.dismiss();

	android.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
		.create();
	alertDialog.setTitle(getString(R.string.bank_info_alert_title));
	if (reasonCode == ReturnCodes.CODE_INVALID_CPFCNPJ) {
	    alertDialog.setMessage(getString(R.string.bank_info_alert_cpfcnpj_fail_message));
	} else {
	    alertDialog.setMessage(getString(R.string.bank_info_alert_fail_message));
	}
	alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
		getString(R.string.bank_info_alert_button),

		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		});
	alertDialog.show();
    }

    @Override
    public void onClick(View view) {
	if (view == btnSave) {
	    DoUpdateBankingInfo();
	}
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
	    long id) {
	// Only selections from the bank spinner are handled, and an out-of-range position leaves
	// selectedBank as it was.
	if (adapterView == spnBank) {
	    // spinner positions match the order of bankList
	    if (position >= 0 && position < bankList.length) {
		selectedBank = bankList[position];
	    }

	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
