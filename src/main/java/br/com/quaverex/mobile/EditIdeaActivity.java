/*
 * Lets the user edit an idea's title and description and save them through the Timeline service
 * layer. onCreate fills the two fields from the launching intent's extras and wires the save
 * button. A click validates the title, then sends the update with the stored credential's session
 * id and token, and the service answers through success or fail. Each outcome shows a one-button
 * alert, and the follow-up runs only when the user taps it: success finishes with RESULT_OK, and
 * fail goes to login only for a not-logged-in code.
 */
package br.com.quaverex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;

public class EditIdeaActivity extends QuaveRexActivity implements View.OnClickListener{
	
	EditText txtTitle;
	EditText txtDescription;
	Button btnSaveEdit;
	private int ideaId;
	private String title;
	private String description;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	    
		setContentView(R.layout.activity_edit_idea);
	
		Bundle extras = getIntent().getExtras();
		
		// Views are looked up and the save listener attached only inside this branch, so a launch
		// without extras leaves txtTitle null and the save button without a click listener.
		if(extras != null){
			
			// The idea id is kept for the update call, while title and description only prefill
			// the fields; the update sends whatever the fields hold at click time.
			ideaId = extras.getInt("ideaId");
			title = extras.getString("title");
			description = extras.getString("description");
			
			txtTitle = (EditText) findViewById(R.id.txtTitle);
			txtDescription = (EditText) findViewById(R.id.txtDescription);
			btnSaveEdit = (Button) findViewById(R.id.btnSaveEdit);
			
			txtTitle.setText(title);
			txtDescription.setText(description);
			
			btnSaveEdit.setOnClickListener(this);
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // Leaving through the home button never calls setResult, so the caller gets Android's
	        // default RESULT_CANCELED.
	        this.finish();
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	private void DoUpdateIdea() {
		
		// ValidateForm has already shown its own alert on failure, so this just stops before any
		// request.
		if (!ValidateForm()) { 
			return; 
		}
		
		//Handlers
		Timeline tlopr = new Timeline(this);
		Timeline.DoUpdateIdeaHandler handler = new Timeline.DoUpdateIdeaHandler() {
			
			@Override
			public void success() {
				DoUpdateIdeaSuccessCallback();
			}
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				DoUpdateIdeaFailCallback(reasonCode);
			}
		};
		
		//Call Service Layer
		tlopr.DoUpdateIdea(
				this.ideaId,
				this.txtTitle.getText().toString(),
				this.txtDescription.getText().toString(),
				this.getCredential().getSession().getSessionId(), 
				this.getCredential().getToken().getToken(), 
				handler);

	}
	
	private void DoUpdateIdeaSuccessCallback(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.edit_idea_alert_title_success));
		alertDialog.setMessage(getString(R.string.edit_idea_alert_message_success));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.edit_idea_alert_message_button), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  
		    	  dialog.dismiss();
		    	  Intent resultIntent = new Intent();
		    	  // The empty intent carries no data; RESULT_OK alone tells the caller the edit
		    	  // was saved.
		    	  setResult(RESULT_OK, resultIntent);
		    	  finish();
		    	  
		      }
		});
		alertDialog.show();
	}
	
	private void DoUpdateIdeaFailCallback(final int reasonCode){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.edit_idea_alert_title));
		// The message is the same for every reason code; only CODE_NOT_LOGGED_IN changes what
		// happens after the tap.
		alertDialog.setMessage(getString(R.string.edit_idea_alert_message));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.edit_idea_alert_message_button), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  
		    	  dialog.dismiss();
		    	  
		    	  if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN){
		    		  returnToLogin(); 
		    	  }
		    	  
		      }
		});
		alertDialog.show();
	}
	
	private boolean ValidateForm(){
		boolean isValid = true;
		String alertMessage = "";
		
		// Because && binds tighter than ||, this comes down to an empty-title check. isEmpty tests
		// length, so a title of only spaces passes, and the description is never checked.
		if (isValid && txtTitle.getText().toString() == null || txtTitle.getText().toString().isEmpty() ){
			alertMessage = getString(R.string.edit_idea_alert_title_empty);
			isValid = false;
		}
		
		if(!isValid){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.edit_idea_alert_title));
			alertDialog.setMessage(alertMessage);
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.edit_idea_alert_message_button), new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	  dialog.dismiss();
			      }
			});
			alertDialog.show();
		}
		
		return isValid;	
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnSaveEdit){
			DoUpdateIdea();
		}
	}

}
