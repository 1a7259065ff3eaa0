/*
 * Lets the user report a target, whose id and name arrive as intent extras, by choosing one of
 * four reasons and adding a free-text description. Pressing the report button maps the checked
 * radio button to a type code and sends it through Denunciation, along with the description and
 * the current user's username, session id and token. A shared progress dialog is shown before
 * sending and dismissed by whichever callback fires. On success the screen closes after its alert;
 * a not-logged-in failure returns the user to login.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.quaverex.operations.Denunciation;
import br.com.quaverex.operations.ReturnCodes;

public class ReportActivity extends QuaveRexActivity implements View.OnClickListener {
	
	private Button btnReport;
	private RadioGroup rGrouReportType;
	private RadioButton rdCopy;	
	private RadioButton rdFake;		
	private RadioButton rdRemix;		
	private RadioButton rdAbusive;	
	private EditText txtDescription;
	private TextView txtTargetName;
	
	/**
	 * The id and name come from the extras, and denunciation_type holds the code 1 to 4 that
	 * onClick maps from the copy, fake, remix and abusive buttons.
	 */
	private int target_id;
	private String target_name;
	private int denunciation_type;
	
	/**
	 * A field rather than a local because the callbacks, not DoDenunciation, dismiss it.
	 */
	ProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.activity_report);
		
		Bundle extras = getIntent().getExtras();
		
		// Views are bound and the listener set only when extras exist; without them the layout
		// still shows, but nothing is wired to the button.
		if (extras != null) {
			target_id = extras.getInt("target_id");
			target_name = extras.getString("target_name");
			rGrouReportType = (RadioGroup) findViewById(R.id.rGrouReportType);
			rdCopy = (RadioButton) findViewById(R.id.rdCopy);
			rdFake = (RadioButton) findViewById(R.id.rdFake);
			rdRemix = (RadioButton) findViewById(R.id.rdRemix);
			rdAbusive = (RadioButton) findViewById(R.id.rdAbusive);
			btnReport = (Button) findViewById(R.id.btnReport);
			txtDescription = (EditText) findViewById(R.id.txtDescription);
			txtTargetName = (TextView) findViewById(R.id.txtTargetName);
			
			// The heading is the report_title string, a space and the target's name.
			txtTargetName.setText(getString(R.string.report_title) + " " + target_name);
			
			btnReport.setOnClickListener(this);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) 
			this.finish();
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v == btnReport){
			int selectedId = rGrouReportType.getCheckedRadioButtonId();
			// The value -1 means no button is checked, and then the previous type code stays as it
			// was.
			if (selectedId != -1){
				if (selectedId == rdCopy.getId())
					this.denunciation_type = 1;
				else if (selectedId == rdFake.getId())
					this.denunciation_type = 2;
				else if (selectedId == rdRemix.getId())
					this.denunciation_type = 3;
				else if (selectedId == rdAbusive.getId())
					this.denunciation_type = 4;
			}
			
			DoDenunciation();
		}
	
	}
	
	private void DoDenunciation(){

		
		dialog = ProgressDialog.show(ReportActivity.this, "", getString(R.string.report_sending_message), true);
		dialog.show();
		
		// The logged-in user's username is sent as defendant, read through app rather than
		// getCredential().
		String defendant = this.app.getCredential().getUser().getUsername();
		// These locals snapshot the fields at send time and shadow the fields of the same name.
		int denunciation_type = this.denunciation_type;
		int target_id = this.target_id;
		String description = txtDescription.getText().toString();
		

		Denunciation dopr = new Denunciation(this);
		Denunciation.DoDenunciationHandler handler = new Denunciation.DoDenunciationHandler() {
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				DoDenunciationFailCallback(reasonCode);
			}
			
			@Override
			public void success(boolean success) {
				DoDenunciationSuccessCallback();
			}
		};
		
		// The session id and token both come from the current credential, and the result arrives
		// only through the handler.
		dopr.DoDenunciation(defendant, denunciation_type, target_id, description, this.app.getCredential().getSession().getSessionId(), this.app.getCredential().getToken().getToken(), handler);
	
	} 
	
	private void DoDenunciationFailCallback(int reasonCode){
		// The progress dialog is dismissed here rather than in the handler, so it is gone before
		// the alert appears.
		dialog.dismiss();    	
		AlertDialog alertDialog = new AlertDialog.Builder(ReportActivity.this).create();
		alertDialog.setTitle(getString(R.string.report_alert_fail_title));
		alertDialog.setMessage(getString(R.string.report_alert_fail_message));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.report_alert_fail_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	// Only a not-logged-in failure goes to login after the alert closes; other
            	// failures leave the form filled for another try.
            	if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) 
					returnToLogin();
            }
        });
		alertDialog.show();
	}
	
    private void DoDenunciationSuccessCallback(){
    	dialog.dismiss(); 
    	
    	AlertDialog alertDialog = new AlertDialog.Builder(ReportActivity.this).create();
		alertDialog.setTitle(getString(R.string.report_alert_success_title));
		alertDialog.setMessage(getString(R.string.report_alert_success_message));
		
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.report_alert_success_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss(); 
            	// Closing the success alert ends the screen, since the report has been sent.
            	finish();
                
            }
        });
		alertDialog.show();
    }
}
