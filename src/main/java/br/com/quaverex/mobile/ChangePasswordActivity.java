/*
 * Lets the signed-in user change their password. The send button runs validadeForm, which shows
 * the first failing check's message in an alert, and only a fully valid form is sent.
 * sendChangePasswordRequest shows a modal progress dialog and passes the old, new and confirmation
 * passwords, with the session id and token, to Profiles.DoChangePassword. Both callbacks dismiss
 * that dialog and show an alert; success closes the screen once the alert is acknowledged, while a
 * not-logged-in failure then returns to login.
 */
package br.com.quaverex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.util.SequenceValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends QuaveRexActivity implements View.OnClickListener {
	
	EditText txtOldPassword;
	EditText txtNewPassword;
	EditText txtNewPasswordConfirmation;
	Button btnSendPassword;
	
	/**
	 * Created by sendChangePasswordRequest and dismissed by whichever callback runs.
	 */
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setIcon( new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		setContentView(R.layout.activity_change_password);
		
		txtOldPassword = (EditText)findViewById(R.id.txtOldPassword);
		txtNewPassword = (EditText)findViewById(R.id.txtNewPassword);
		txtNewPasswordConfirmation = (EditText)findViewById(R.id.txtNewPasswordConfirmation);
			
		btnSendPassword = (Button)findViewById(R.id.btnSendPassword);
		btnSendPassword.setOnClickListener(this);
		
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		// The up button closes the screen, and the item still goes to the superclass.
		if (id == android.R.id.home){
			finish();
		}
		
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {		
		// Because && short-circuits, validation and its alert run only for the send button.
		if (v==btnSendPassword && validadeForm())
		{
			sendChangePasswordRequest();
		}
		
	}
	
	private boolean validadeForm()
	{
		// Checks run in a fixed order: empty old, empty new, empty confirmation, mismatch,
		// disallowed characters, sequence, then equality with the e-mail. Each later check is
		// guarded by isValid, so only the first failure's message is kept.
		boolean isValid = true;
		String message = "";
		
		if (txtOldPassword.getText().toString().isEmpty())
		{
			message = getString(R.string.change_password_alert_oldempty);
			isValid = false;
		}	
		
		if (isValid && txtNewPassword.getText().toString().isEmpty())
		{
			message = getString(R.string.change_password_alert_newempty);
			isValid = false;
		}		
		
		if (isValid && txtNewPasswordConfirmation.getText().toString().isEmpty())
		{
			message = getString(R.string.change_password_alert_confirmempty);
			isValid = false;
		}	
		
		// compareTo is a case-sensitive, exact comparison, so "Abc1" and "abc1" count as
		// different.
		if (isValid && txtNewPassword.getText().toString().compareTo(txtNewPasswordConfirmation.getText().toString())!=0)
		{
			message = getString(R.string.change_password_alert_invalid);
			isValid = false;
		}
		
		if (isValid && txtNewPassword.getText().toString().compareTo(txtNewPasswordConfirmation.getText().toString())==0)
		{
			// The new password must consist only of ASCII letters, digits and ! @ # $ % & *.
			// matches() requires the whole string to fit, so "abc 123" fails because of the space.
			Pattern p = Pattern.compile("([A-Za-z0-9\\!\\@\\#\\$\\%\\&\\*]+)");
			Matcher m = p.matcher(txtNewPassword.getText().toString());
			
			if (!m.matches())
			{
				message = getString(R.string.change_password_alert_rules);
				isValid = false;
			}
			
			// A password that SequenceValidator reports as a sequence gets the same rules message
			// as one with disallowed characters.
			if (isValid && SequenceValidator.isSequence(txtNewPassword.getText().toString(),1))
			{
				message = getString(R.string.change_password_alert_rules);
				isValid = false;
			}
			
			// A password exactly equal to the account's main e-mail is refused with its own
			// message; the check is case-sensitive.
			if (isValid && txtNewPassword.getText().toString().compareTo(getCredential().getUser().getMain_email())==0)
			{
				message = getString(R.string.change_password_weak_password2);
				isValid = false;
			}
		}
		
		if (!isValid)
		{
	
			// One alert, titled and with a single neutral button that only dismisses it, reports
			// whichever message was set.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.change_password_alert_title));
			alertDialog.setMessage(message);
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.change_password_alert_button),new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
			     }
			});
			
			alertDialog.show();
		}
		
		
		return isValid;
	}
	
	private void sendChangePasswordRequest()
	{
		// Indeterminate dialog with an empty title; it stays up until one of the callbacks
		// dismisses it.
		dialog = ProgressDialog.show(this, "", getString(R.string.change_password_alert_loading), true);
		dialog.show();
				
		Profiles pforp = new Profiles(this);
		
		Profiles.DoChangePasswordHandler handler = new Profiles.DoChangePasswordHandler(){

			@Override
			public void success() {

				SendChangePasswordRequestSuccessCallback();
			}

			@Override
			public void fail(int reasonCode, Exception reason) {

				SendChangePasswordRequestFailCallback(reasonCode);
			}

			
		
		};
		
		String oldpassword = txtOldPassword.getText().toString();
		String newpassword = txtNewPassword.getText().toString();
		String newPasswordConfirmation = txtNewPasswordConfirmation.getText().toString();
		
		// The confirmation is sent along with the new password.
		pforp.DoChangePassword(oldpassword, newpassword, newPasswordConfirmation, getCredential().getSession().getSessionId(), getCredential().getToken().getToken(), handler);
	}
	
	/**
	 * reasonCode is final so the alert's listener can read it; the redirect to login happens only
	 * after the user dismisses the alert.
	 */
	private void SendChangePasswordRequestFailCallback(final int reasonCode)
	{
		dialog.dismiss();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.change_password_alert_title));
		alertDialog.setMessage(getString(R.string.change_password_alert_fail));
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.change_password_alert_button),new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN)
		        {
		        	returnToLogin();
		        }
		     }
		});
		
		alertDialog.show();
	}
	
	/**
	 * The activity finishes only when the user acknowledges the success alert.
	 */
	private void SendChangePasswordRequestSuccessCallback()
	{
		dialog.dismiss();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.change_password_alert_title));
		alertDialog.setMessage(getString(R.string.change_password_alert_success));
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.change_password_alert_button),new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        finish();
		     }
		});
		
		alertDialog.show();
	}

	
	
}
