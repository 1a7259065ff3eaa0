/*
 * Sends a password reset request for the typed email address, which needs an API token first.
 * onCreate starts fetching a token without sending anything. A click sends at once if a token is
 * stored; otherwise it fetches again with doRequest set, so the send follows once the token
 * arrives. Sending shows a progress dialog, which the success and fail callbacks dismiss before
 * showing a result alert.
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

import br.com.quaverex.authentication.Token;
import br.com.quaverex.operations.Authentication;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;

/**
 * ForgotPassword Activity
 *
 */
public class ForgotPasswordActivity extends QuaveRexActivity implements View.OnClickListener {

	EditText txtEmail;
    Button btnSendPassword;
    ProgressDialog dialog;
    Token token;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        
        setContentView(R.layout.activity_forgot_password);
        
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        
        btnSendPassword = (Button)findViewById(R.id.btnSendPassword);
        btnSendPassword.setOnClickListener(this);
        
        getToken(false);
        
    }    
    
    /**
     * A token failure reuses the reset failure alert, so a failure of the eager fetch in onCreate
     * shows the fail message before the user has clicked anything.
     */
    private void getToken(final boolean doRequest){
    	Authentication.TokenHandler handler = new Authentication.TokenHandler() {
			
			@Override
			public void success(Token token, String username, String password) {
				// The username and password passed back with the token are ignored. Only the token
				// is kept, and later clicks then skip the fetch.
				setToken(token);
				
				if(doRequest){
					sendResetPasswordRequest();
				}
				
			}
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				SendResetPasswordRequestFailCallback(reasonCode);
			}
		};

		Authentication auth = new Authentication(this);
        auth.GetToken(handler);
    }
    
    private void setToken(Token token){
    	this.token = token;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onClick(View v) {

		if(v == btnSendPassword)
		{
			// The token stays null while the first fetch is still pending or after it failed, so a
			// click during that time starts another fetch.
			if (this.token == null){
				getToken(true);
			} else {
				sendResetPasswordRequest();
			}
			
		}
		
	}
	
	private void sendResetPasswordRequest(){

		// The progress dialog is stored in the field so the callbacks can dismiss it; each send
		// replaces the previous reference.
		this.dialog = ProgressDialog.show(this, "", this.getString(R.string.forgot_password_alert_loading), true);
        this.dialog.show();
        Profiles pforp = new Profiles(this);
        Profiles.DoForgotPasswordHandler handler = new Profiles.DoForgotPasswordHandler() {
			
			@Override
			public void success() {
				SendResetPasswordRequestSuccessCallback();
			}
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				// Reason code -1001 gets the same success alert as a real success.
				if (reasonCode == -1001){
					SendResetPasswordRequestSuccessCallback();
				} else {
					SendResetPasswordRequestFailCallback(reasonCode);
				}
			}
		};
		
		// The email text is sent exactly as typed; no format check happens here.
		pforp.DoResetPassword(txtEmail.getText().toString(), this.token.getToken(), handler);
		
	}
	
	private void SendResetPasswordRequestSuccessCallback(){
		// This is reached only from sendResetPasswordRequest's handler, after the dialog field has
		// been set.
		this.dialog.dismiss();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.forgot_password_alert_title));
		alertDialog.setMessage(getString(R.string.forgot_password_alert_success));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.forgot_password_alert_button), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  dialog.dismiss();
		      }
		});
		alertDialog.show();
	}
	
	private void SendResetPasswordRequestFailCallback(final int reasonCode){
		// the token request in onCreate can fail before any progress dialog exists
		if (this.dialog != null){
			this.dialog.dismiss();
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.forgot_password_alert_title));
		alertDialog.setMessage(getString(R.string.forgot_password_alert_fail));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.forgot_password_alert_button), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  dialog.dismiss();
		    	  // Unlike the other codes, not-logged-in leads to the login screen once the alert
		    	  // is dismissed.
		    	  if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN){
		    		  returnToLogin();
		    	  }
		      }
		});
		alertDialog.show();
	}

}
