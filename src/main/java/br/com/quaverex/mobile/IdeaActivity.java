package br.com.quaverex.mobile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.holders.IdeaItemHolder;
import br.com.quaverex.model.Idea;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;

/**
 * Shows one idea, loaded by the id in the "ideaId" extra. The content panel stays hidden until a
 * load succeeds.
 */
public class IdeaActivity extends QuaveRexActivity implements View.OnClickListener {
	
	Idea idea;	
	ProgressBar pgLoading;
	
	LinearLayout pnlContent;
	private LinearLayout pnlError;
	
	Button btnReadMore;		
	TextView txtIdeaTitle;
	TextView txtIdeaDescription;
	
	private Button btnErrorRetry;
		
	private static int REQUEST_COMMENT_IDEA = 2;
	private int ideaId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
				
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));        	
		setContentView(R.layout.activity_idea);		
		
		pnlContent = (LinearLayout) findViewById(R.id.pnlContent);
		// Kept hidden until LoadIdeaSuccessCallback fills the views, so an unfilled layout is
		// never shown.
		pnlContent.setVisibility(View.GONE);
		
		pnlError = (LinearLayout) findViewById(R.id.pnlError);
		
		btnErrorRetry = (Button) findViewById(R.id.btnErrorRetry);		
		btnErrorRetry.setOnClickListener(this);		
		
		// Load the ideaId from the Intent
	    Bundle extras = getIntent().getExtras();
	    
	    // Without extras there is no id to load, so the activity closes at once.
	    if (extras != null) 
	    {	
	    	// getInt returns 0 when the key is absent from the extras.
	    	ideaId = extras.getInt("ideaId");
	    	
	    	txtIdeaTitle = (TextView) findViewById(R.id.txtIdeaTitle);
	    	txtIdeaDescription = (TextView) findViewById(R.id.txtIdeaDescription);
	    	btnReadMore = (Button) findViewById(R.id.btnReadMore);
			pgLoading = (ProgressBar) findViewById(R.id.pgLoading);
			
			btnReadMore.setOnClickListener(this);
	    	pgLoading.setVisibility(View.VISIBLE);
	    	LoadIdea(ideaId);	    			    
	    } 
	
	    else 
	    	finish();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle item selection
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	        	finish();	        
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Check which request we're responding to
		if (requestCode == REQUEST_COMMENT_IDEA) 
		{
			// Make sure the request was successful
			if (resultCode == RESULT_OK) 
			{	
				// After a successful return for REQUEST_COMMENT_IDEA the idea is fetched again, so
				// the screen shows fresh data.
				LoadIdea(ideaId);
			}			
		}
	}

	// Load the Idea with the informed ID.
	private void LoadIdea(int ideaId)
	{		
		// The error panel is hidden at the start of every attempt, including retries. Callers are
		// responsible for showing the progress bar.
		pnlError.setVisibility(View.GONE);
		
		Timeline timeline = new Timeline(this);				
		
		Timeline.LoadIdeaHandler loadIdeaHandler = new Timeline.LoadIdeaHandler()
		{			
			@Override
			public void fail(int reasonCode, Exception reason) 
			{
				LoadIdeaFailCallback(reasonCode); 
			}

			@Override
			public void success(Idea idea) 
			{
				LoadIdeaSuccessCallback(idea);
			}
		};
		
		// The application's credential must already hold a session and a token here. The result
		// arrives through the two callbacks above.
		timeline.LoadIdea(ideaId, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadIdeaHandler);		
	}
	
	// Method that is called when the idea 
	// is full loaded and there is content to be displayed.
	private void LoadIdeaSuccessCallback(Idea idea)
	{	
		pgLoading.setVisibility(View.GONE);
		this.idea = idea;
		
		txtIdeaTitle.setText(idea.getTitle());
		
		if (idea.getDescription() != null)
		{
			// Descriptions under 300 characters are shown whole and Read More is hidden. Longer
			// ones show the first 300 characters of their text plus "...". For example, a
			// 450-character plain description shows characters 0 to 299 and the Read More button.
			if (idea.getDescription().length() < 300)
			{
				Spanned desc = Html.fromHtml(idea.getDescription());
				
				txtIdeaDescription.setText(desc);
				btnReadMore.setVisibility(View.GONE);										
			}
			else
			{
				// The cut is taken on the parsed text, so it never falls inside a tag or entity.
				Spanned resumedText = Html.fromHtml(idea.getDescription());
				
				Spanned desc = (Spanned) TextUtils.concat(resumedText.subSequence(0, Math.min(300, resumedText.length())), "...");
												
				txtIdeaDescription.setText(desc);								
				btnReadMore.setVisibility(View.VISIBLE);										
			}
		}
		else
			txtIdeaDescription.setVisibility(View.GONE);
		
		
		new IdeaItemHolder(getWindow().getDecorView(), idea, this, true);
		
		
		pnlContent.setVisibility(View.VISIBLE);
	}
	
	// Method that is called when there is an error when 
	// loading the idea.
	private void LoadIdeaFailCallback(int reasonCode)
	{
		pgLoading.setVisibility(View.GONE);
		pnlError.setVisibility(View.VISIBLE);
		
		// -1000 sends the user to login, and returnToLogin clears the stored credentials. The
		// error panel is already visible at this point.
		if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN)		
		{
			returnToLogin();		
		}
	}
	
	// Handles clicks on the read-more and retry buttons.
	@Override
	public void onClick(View v) 
	{		
		if (v == btnReadMore) 
		{
			Intent intent = new Intent(this, PlaybackActivity.class);
	    	// idea is assigned in LoadIdeaSuccessCallback, which is also where this button is made
	    	// visible. The full description is passed as "path", with mediaType 4 and type "idea".
	    	intent.putExtra("path", idea.getDescription());
	    	intent.putExtra("id", idea.getId());
	    	intent.putExtra("mediaType", 4);
	    	intent.putExtra("type", "idea");
	    	intent.putExtra("title", idea.getTitle());	
	    	
	    	startActivity(intent);
		}
		else if (v == btnErrorRetry)
		{
			// The fail callback hid the progress bar, so it is shown again before retrying.
			pgLoading.setVisibility(View.VISIBLE);
			LoadIdea(ideaId);
		}
	}
}
