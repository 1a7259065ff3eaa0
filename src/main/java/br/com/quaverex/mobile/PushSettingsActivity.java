/*
 * Shows the user's push notification preferences as checkboxes and saves them back to the server.
 * onCreate binds the views and starts a load through PushNotifications, whose handler fills the
 * boxes on success or shows an error alert on failure. Pressing save reads the boxes into an
 * UpdatePushSettingsRequest and sends it with the session id and token from getCredential(). A
 * successful save shows an alert whose button closes the screen, while a failed save shows one
 * that only closes itself. Each request shows a progress dialog that the handler dismisses before
 * any alert appears.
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
import android.widget.CheckBox;

import br.com.quaverex.model.PushSettings;
import br.com.quaverex.operations.PushNotifications;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.model.UpdatePushSettingsRequest;

public class PushSettingsActivity extends QuaveRexActivity implements View.OnClickListener {
	
	/**
	 * Each box mirrors one boolean flag of PushSettings, using the pairings written out in
	 * LoadPushSettingsSuccessCallback and updatePushSettings.
	 */
	CheckBox chkComment;
	CheckBox chkSupport;
	CheckBox chkMutualComment;
	CheckBox chkFollow;
	CheckBox chkMutualCallupComment;
	CheckBox chkMention;
	CheckBox chkMessage;
	Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Home-as-up makes the android.R.id.home item that onOptionsItemSelected handles, and the
		// transparent drawable keeps the action bar free of an icon.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.activity_push_settings);
		chkComment = (CheckBox) findViewById(R.id.chkComment);
		chkSupport = (CheckBox) findViewById(R.id.chkSupport);
		chkMutualComment = (CheckBox) findViewById(R.id.chkMutualComment);
		chkFollow = (CheckBox) findViewById(R.id.chkFollow);
		chkMutualCallupComment = (CheckBox) findViewById(R.id.chkMutualCallupComment);
		chkMention = (CheckBox) findViewById(R.id.chkMention);
		chkMessage = (CheckBox) findViewById(R.id.chkMessage);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		// Loading starts only after every box is bound, because the success callback writes
		// straight into the checkbox fields.
		this.loadPushSettings();
	}	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen without saving, so changed boxes are discarded; the item
		// is still passed on to super.
		if (item.getItemId() == android.R.id.home) 
			this.finish();
		
		return super.onOptionsItemSelected(item);
	}
	
    private void loadPushSettings(){
    	
    	// The indeterminate spinner stays up until one of the handler's two methods dismisses it.
    	ProgressDialog dialog = ProgressDialog.show(PushSettingsActivity.this, "", getString(R.string.push_alert_loading_message), true);
		dialog.show();
		// Copied to a final local so the anonymous handler can reach it.
		final ProgressDialog diag = dialog;
		
		final PushNotifications popr = new PushNotifications(this);
		PushNotifications.LoadPushSettingsHandler handler = new PushNotifications.LoadPushSettingsHandler() {
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				diag.dismiss();
				LoadPushSettingsFailCallback(reasonCode);
			}
			
			@Override
			public void success(PushSettings settings) {
				diag.dismiss();
				LoadPushSettingsSuccessCallback(settings);
			}
		};
		
		// The session id and token come from the current credential, and the result arrives only
		// through the handler, not as a return value.
		popr.LoadPushSettings(getCredential().getSession().getSessionId(), getCredential().getToken().getToken(), handler);		
    }
    
    private void LoadPushSettingsFailCallback(int reasonCode){
    	AlertDialog alertDialog = new AlertDialog.Builder(PushSettingsActivity.this).create();
		alertDialog.setTitle(getString(R.string.push_alert_error_loading_title));
		alertDialog.setMessage(getString(R.string.push_alert_error_loading_message));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.push_alert_error_loading_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only a not-logged-in failure sends the user back to login, after the alert
                    // is closed; other codes just leave the screen open.
                    if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN)
                    	returnToLogin();
                }

			});
		alertDialog.show();
    }
    
    /**
     * Copies each server flag into its box, so the user's edits start from the stored values.
     */
    private void LoadPushSettingsSuccessCallback(PushSettings settings){
    	chkComment.setChecked(settings.getSns_commented_idea());
    	chkMention.setChecked(settings.getSns_mention_comment());
    	chkFollow.setChecked(settings.getSns_new_follower());
    	chkMutualComment.setChecked(settings.getSns_receive_comment_idea());
    	chkSupport.setChecked(settings.getSns_receive_creative_support());
    	chkMessage.setChecked(settings.getSns_receive_direct_message());
    }
    
    private void updatePushSettings(){
    	
    	ProgressDialog dialog = ProgressDialog.show(PushSettingsActivity.this, "", getString(R.string.push_alert_saving_message), true);
		dialog.show();
		final ProgressDialog diag = dialog;
		
		final PushNotifications popr = new PushNotifications(this);
		PushNotifications.UpdatePushSettingsHandler     handler = new PushNotifications.UpdatePushSettingsHandler() {
			
			@Override
			public void success() {
				diag.dismiss();
				UpdatePushSettingsSuccessCallback();
				
			}
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				diag.dismiss();
				UpdatePushSettingsFailCallback();
				
			}
		};
		
		// The request is built from the boxes' state at the moment save is pressed, so it sends
		// exactly what the user sees.
		UpdatePushSettingsRequest request = new UpdatePushSettingsRequest();
		request.setSessionId(getCredential().getSession().getSessionId());
		request.setSns_commented_idea(chkComment.isChecked());
		request.setSns_mention_comment(chkMention.isChecked());
		request.setSns_new_follower(chkFollow.isChecked());
		request.setSns_receive_comment_idea(chkMutualComment.isChecked());
		request.setSns_receive_creative_support(chkSupport.isChecked());
		request.setSns_receive_direct_message(chkMessage.isChecked());
		
		// Unlike the load, the session id travels inside the request and only the token is passed
		// alongside it.
		popr.UpdatePushSettings(request, getCredential().getToken().getToken(), handler);		
    	
    }
	
   /**
    * Dismissing this alert leaves the screen open with the boxes unchanged, so the user can press
    * save again.
    */
   private void UpdatePushSettingsFailCallback(){
	    	AlertDialog alertDialog = new AlertDialog.Builder(PushSettingsActivity.this).create();
			alertDialog.setTitle(getString(R.string.push_alert_error_saving_title));
			alertDialog.setMessage(getString(R.string.push_alert_error_saving_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.push_alert_error_saving_btn), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }

				});
			alertDialog.show();
    }
   
	/**
	 * Closing this alert also finishes the activity, since the settings were stored.
	 */
	private void UpdatePushSettingsSuccessCallback(){
    	AlertDialog alertDialog = new AlertDialog.Builder(PushSettingsActivity.this).create();
		alertDialog.setTitle(getString(R.string.push_alert_save_success_title));
		alertDialog.setMessage(getString(R.string.push_alert_save_success_message));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.push_alert_save_success_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                	finish();
                }

			});
		alertDialog.show();
    }


	@Override
	public void onClick(View view) {
	   // Only the save button is registered with this listener in onCreate.
	   if (view == btnSave) updatePushSettings();	
	}
}
