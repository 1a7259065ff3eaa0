/*
 * Shows one callup whose id comes from the launching intent: onCreate binds the views and calls
 * LoadCallup. LoadCallup asks Callups for the record, using the session id and token from the app
 * credential. The success callback keeps the Callup in a field and fills the title, description,
 * images, latest comment, money and date panels, formats and license. It then attaches the click
 * listeners and only after that reveals the content panel. The fail callback shows a retry panel,
 * or returns to login when the user is not logged in. Comment results reload the callup, and an
 * idea-creation result is passed on to this activity's own caller before it closes.
 */
package br.com.quaverex.mobile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.model.Callup;
import br.com.quaverex.model.Comment;
import br.com.quaverex.operations.Callups;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.util.ImageLoaderHelper;
import br.com.quaverex.util.RelativeDateFormatter;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CallupActivity extends QuaveRexActivity implements View.OnClickListener {
	private static int REQUEST_CREATE_IDEA = 1;

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult: 5 marks
	 * the comment screen, and 6 marks the idea-creation screen opened from the join button or the
	 * join menu item.
	 */
	private static int REQUEST_COMMENT_CALLUP = 5;
	private static int REQUEST_CREATE_IDEA_CALLUP=6;
	
	private LinearLayout pnlLastComment;
	private LinearLayout pnlContent;
	private LinearLayout pnlError;
	private LinearLayout pnlWhoJoins;
	private LinearLayout pnlFormats;
	private LinearLayout pnlLicense;
	private ProgressBar pgLoading;
	private Button btnErrorRetry;
	private GridLayout pnlSupported;
	private GridLayout pnlTotalAward;
	private GridLayout pnlAward;
	
	private GridLayout pnlSelected;

	private GridLayout pnlSelectionDate;
	
	
	
	private GridLayout pnlEndDate;
	
	private TextView txtDateComment;
	private TextView txtParticipants;
	private TextView txtEndingDate;
	private TextView txtSupported;
	private TextView txtTotal;
	private TextView txtSelectedCredit;
	private TextView txtSelectionDate;
	private TextView txtFormats;
	private TextView txtLicense;
	private TextView txtWhoJoins;
	
	private ImageView imgCallup;
	private ImageView imgAvatar;
	private ImageView imgAvatarComment;
	
	private TextView txtAuthor;
	private TextView txtTitle;
	private TextView txtDescription;
	private TextView txtCommentCount;
	
	private TextView txtAuthorComment;
	private TextView txtComment;
	
	
	private Button btnSeeAllComments;
	private Button btnComment;
	private Button btnJoin;
		
	/**
	 * Set only by the success callback, so it stays null until the first load finishes; the join
	 * menu item checks for that before using it.
	 */
	private Callup callup;
	/**
	 * Kept so that retry and returning comment results can reload the same callup.
	 */
	private int callupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
            	    
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setIcon( new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		setContentView(R.layout.activity_callup);
		
		pnlContent = (LinearLayout)findViewById(R.id.pnlContent);
		// Content stays hidden until the success callback has filled every view, so a half-filled
		// screen is not shown while loading.
		pnlContent.setVisibility(View.GONE);
		
		
		// Without extras there is no callup to show, so the activity finishes and the other views
		// are never looked up.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Bundle.getInt yields 0 when the key is absent, so an intent without "callupId"
        	// requests id 0.
        	callupId = extras.getInt("callupId");
        	
        	txtDescription = (TextView)findViewById(R.id.txtDescription);
        	txtTitle = (TextView)findViewById(R.id.txtTitle);
        	txtCommentCount = (TextView)findViewById(R.id.txtCommentCount);        	
        	imgAvatar = (ImageView)findViewById(R.id.imgAvatar);
        	imgCallup = (ImageView)findViewById(R.id.imgCallup);        	
        	txtAuthor = (TextView)findViewById(R.id.txtAuthor);
        	pgLoading = (ProgressBar)findViewById(R.id.pgLoading);
        	pnlError = (LinearLayout)findViewById(R.id.pnlError);
			btnErrorRetry = (Button)findViewById(R.id.btnErrorRetry);
			btnErrorRetry.setOnClickListener(this);
			
        	pnlLastComment = (LinearLayout)findViewById(R.id.pnlLastComment);
        	imgAvatarComment = (ImageView)findViewById(R.id.imgAvatarComment);
        	txtAuthorComment = (TextView)findViewById(R.id.txtAuthorComment);
        	txtComment = (TextView)findViewById(R.id.txtComment);
        	txtDateComment = (TextView)findViewById(R.id.txtDateComment);
        	btnSeeAllComments = (Button)findViewById(R.id.btnSeeAllComments);
        	btnComment = (Button)findViewById(R.id.btnComment);
        	btnJoin = (Button)findViewById(R.id.btnJoin);
        	
        	pnlAward = (GridLayout)findViewById(R.id.pnlAward);
        	txtSelectedCredit = (TextView)findViewById(R.id.txtSelectedCredit);
    	
        
        	pnlTotalAward = (GridLayout)findViewById(R.id.pnlTotalAward);
        	txtTotal = (TextView)findViewById(R.id.txtTotal);
            		
        
        	pnlEndDate = (GridLayout)findViewById(R.id.pnlEndDate);
        	txtEndingDate = (TextView)findViewById(R.id.txtEndingDate);
        
        	pnlSelected = (GridLayout)findViewById(R.id.pnlSelected);
        	txtParticipants = (TextView)findViewById(R.id.txtParticipants);   
        	
        	
        	pnlSupported = (GridLayout)findViewById(R.id.pnlSupported);
        	txtSupported = (TextView)findViewById(R.id.txtSupported);
        	
        	pnlSelectionDate = (GridLayout)findViewById(R.id.pnlSelectionDate);
        	txtSelectionDate = (TextView)findViewById(R.id.txtSelectionDate);   
        
        	
        	pnlFormats = (LinearLayout)findViewById(R.id.pnlFormats);
        	txtFormats = (TextView)findViewById(R.id.txtFormats);
        	
        	
        	pnlLicense = (LinearLayout)findViewById(R.id.pnlLicense);
        	txtLicense = (TextView)findViewById(R.id.txtLicense);
        	
        	pnlWhoJoins = (LinearLayout)findViewById(R.id.pnlWhoJoins);
        	txtWhoJoins = (TextView)findViewById(R.id.txtWhoJoins);        
        	// The load is started last because its callbacks use every view found above.
        	LoadCallup(callupId);
        }else{
        	finish();
        }
         
        
                
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful comment changes the count and the latest comment, so the whole callup is
		// fetched again.
		if (requestCode == REQUEST_COMMENT_CALLUP && resultCode == RESULT_OK)
		{
			LoadCallup(callupId);
		}
		else if(requestCode == REQUEST_CREATE_IDEA_CALLUP && resultCode==RESULT_OK)
		{
			// The created idea is not handled here: its Uri and fields are copied into a new
			// intent and returned to whoever started this activity, which then closes.
			Intent resultIntent = new Intent();
			
			Uri uri = data.getData();
			Bundle extras = data.getExtras();

			// If the returned intent has no extras, no result is set and this activity stays open.
			if (extras != null)
			{
				int pcallupId = extras.getInt("callupId");

				int pcontentType = extras.getInt("contentType");

				String ptitle = extras.getString("title");
				String pdescription = extras.getString("description");
				String plink = extras.getString("link");
				
				// The Uri is sent both as a "contentUri" extra and as the intent data, so the
				// receiver can read either one.
				resultIntent.putExtra("contentUri", uri);
				resultIntent.setData(uri);
				resultIntent.putExtra("callupId", pcallupId);
				resultIntent.putExtra("contentType", pcontentType);
				resultIntent.putExtra("title", ptitle);
				resultIntent.putExtra("description", pdescription);
				resultIntent.putExtra("link", plink);
				
				setResult(RESULT_OK,resultIntent);
	        	finish();
			}
			
		}
	}

	/**
	 * Renders the HTML and keeps only its plain text, dropping tags and decoding entities; used
	 * for the latest comment's body.
	 */
	public String stripHtml(String html) {
	    return Html.fromHtml(html).toString();
	}
	
	/**
	 * Called on create, on retry and after commenting. Each call shows the spinner, hides any
	 * earlier error and sends a new request with the current session id and token. The anonymous
	 * handler only forwards to the two callbacks below.
	 */
	public void LoadCallup(int callupId)
	{
		pgLoading.setVisibility(View.VISIBLE);
		pnlError.setVisibility(View.GONE);
		
		Callups clopr = new Callups(this);
		
		Callups.LoadCallupHandler loadCallupHandler = new Callups.LoadCallupHandler()
		{
			@Override
			public void fail(int reasonCode, Exception reason) {
				LoadCallupFailCallback(reasonCode);
			}

			@Override
			public void success(Callup callup) {
				LoadCallupSuccessCallback(callup);
			}
		};
		
		clopr.LoadCallup(callupId, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadCallupHandler);
	}
	
	private void LoadCallupSuccessCallback(Callup callup)
	{
		pgLoading.setVisibility(View.GONE);
		// Day/month/year pattern shared by the selection date and the end date.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()); 
		
		double totalValue;
		
		this.callup = callup;
		
		
		// Style blocks are removed together with their contents before rendering. [\s\S] lets a
		// match span line breaks, and the lazy +? stops at the first closing tag, so text between
		// two style blocks is kept.
		Spanned desc = Html.fromHtml(callup.getDescription().replaceAll("<style([\\s\\S]+?)</style>", ""));
	    
		txtDescription.setText(desc);
		txtTitle.setText(callup.getTitle());
		
		
		
		ImageLoaderHelper imgHelper = new ImageLoaderHelper(this);
		// Every '-' in a thumbnail path is replaced with '/' before it goes to the image loader;
		// the same conversion is applied to each image below.
		imgHelper.DisplayImage(callup.getAuthor_thumb().replace('-', '/'), imgAvatar);
		
		imgCallup.setVisibility(View.VISIBLE);
		imgHelper.DisplayImage(callup.getThumb_url().replace('-', '/'), imgCallup,true,R.drawable.ic_loading);

		txtAuthor.setText(callup.getAuthor_username());
		// A count of exactly one picks the singular string; every other count, zero included,
		// picks the plural one.
		if (callup.getComment_count() == 1)
		{
			txtCommentCount.setText(getString(R.string.callup_comment_text,String.valueOf( callup.getComment_count())));
		}else
		{
			txtCommentCount.setText(getString(R.string.callup_comments_text,String.valueOf( callup.getComment_count())));
		}
		
		NumberFormat format = null;
		// Amounts use New Zealand dollars when isNewZealand() holds and Brazilian reais otherwise;
		// this one format serves the support, total and award amounts.
		if (isNewZealand())
		{
			 format = NumberFormat.getCurrencyInstance(new Locale("en", "NZ"));
		}else
		{
			format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
		}
		
					
		// The last element of the comments array is the one shown as the latest comment, with its
		// author, avatar, plain text and a relative post time.
		if (callup.getComment_count() > 0)
		{
			Comment lastComment = callup.getComments()[callup.getComments().length - 1];
			imgHelper.DisplayImage(lastComment.getAvatarPicture().replace('-', '/'), imgAvatarComment);
			txtAuthorComment.setText(lastComment.getAuthor());
			txtComment.setText(stripHtml(lastComment.getText()).trim());
			RelativeDateFormatter dformatter = new RelativeDateFormatter(this);
			String post_date = dformatter.getRelativeDateString(lastComment.getPost_ts());
			txtDateComment.setText(post_date);
			btnSeeAllComments.setVisibility(View.VISIBLE);
			imgAvatarComment.setVisibility(View.VISIBLE);
			txtComment.setVisibility(View.VISIBLE);
			txtAuthorComment.setVisibility(View.VISIBLE);
			txtDateComment.setVisibility(View.VISIBLE);
		}
		else
		{
			// With no comments, the latest-comment block and its see-all button are hidden.
			btnSeeAllComments.setVisibility(View.GONE);		
			imgAvatarComment.setVisibility(View.GONE);
			txtComment.setVisibility(View.GONE);
			txtAuthorComment.setVisibility(View.GONE);
			txtDateComment.setVisibility(View.GONE);		
		}
	
		// Panels in this block are only ever set to GONE and never set back to VISIBLE, so a panel
		// hidden by one load stays hidden after later reloads.
		if (callup.getCreative_support() ==0)
		{
			pnlSupported.setVisibility(View.GONE);
		}else
		{
			
			
			txtSupported.setText(format.format(callup.getCreative_support()));
		}
		
		// Total = reserved support + award value × award quantity. For example, 500 reserved plus
		// 3 awards of 200 gives 1100. The support panel above shows a different field,
		// creative_support.
		totalValue = callup.getCreative_support_reserved() +(callup.getAward_value() * callup.getAward_qty() );
		if (totalValue == 0)
		{
			pnlTotalAward.setVisibility(View.GONE);
		}
		else
		{
			
			txtTotal.setText(format.format(totalValue));
		}
		
		// The award quantity is what is shown as the number of selected participants.
		if (callup.getAward_qty() ==0)
		{
			pnlSelected.setVisibility(View.GONE);
		}
		else
		{
			txtParticipants.setText(String.valueOf(callup.getAward_qty()));
		}
		
		
		
		// A missing selection date or end date hides its panel instead of formatting null.
		if (callup.getAward_ts() == null)
		{
			pnlSelectionDate.setVisibility(View.GONE);
		}
		else
		{
			txtSelectionDate.setText(sdf.format(callup.getAward_ts()));
		}
		
		if (callup.getEnd_ts() == null)
		{
			pnlEndDate.setVisibility(View.GONE);
		}
		else
		{
						
			txtEndingDate.setText(sdf.format(callup.getEnd_ts()));
		}
		
		// The per-award value gets its own panel, separate from the total computed above.
		if (callup.getAward_value() == 0)
		{
			pnlAward.setVisibility(View.GONE);
		}
		else
		{

			txtSelectedCredit.setText(format.format(callup.getAward_value()));		
		}
		
		
		boolean isText = false;
		
		String allowedMediaTypes = "";
		
		// Allowed media types arrive as comma-separated numeric codes. Each code's label is
		// appended in list order, with no separator added here, so "1,4,5" gives the audio label
		// followed by one text label. An entry that is not a plain integer, such as one with a
		// space, makes parseInt throw.
		String[] mediaTypes = this.callup.getAllowed_media_types().split(",");;
		
		for(int i=0; i < mediaTypes.length; i++)
		{
			int mediaType = Integer.parseInt(mediaTypes[i]);
			// Codes outside 1 to 5 add nothing to the list.
			if (mediaType == 1)
			{
				allowedMediaTypes += getResources().getString(R.string.callup_formats_audio);				
			}
			else if (mediaType == 2)
			{
				allowedMediaTypes +=getResources().getString(R.string.callup_formats_video);
			}
			else if (mediaType == 3)
			{
				allowedMediaTypes +=getResources().getString(R.string.callup_formats_image);
			}
			else if (mediaType == 4 || mediaType == 5)
			{
				// Both text types are listed only once
				if (!isText)
				{
					isText = true;
					allowedMediaTypes +=getResources().getString(R.string.callup_formats_text);
				}				
				
			}
			
		}
		
		
		
		txtFormats.setText(allowedMediaTypes);
		
		// License type 0 selects the first license string; every other value, not only 1, selects
		// the second.
		if (this.callup.getLicense_type() == 0)
		{
			txtLicense.setText(getResources().getString(R.string.callup_license_type1));
		}
		else
		{
			txtLicense.setText(getResources().getString(R.string.callup_license_type2));
		}
		
		txtWhoJoins.setText(getResources().getString(R.string.callup_who_joins));
		
		            
        // Listeners are attached only after a successful load, so these views do nothing while
        // callup is still null; the retry button was wired in onCreate instead.
        imgCallup.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        txtAuthor.setOnClickListener(this);
        btnSeeAllComments.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
            	    
		pnlContent.setVisibility(View.VISIBLE);
		
	}
	
	private void LoadCallupFailCallback(int reasonCode)
	{
		// Any failure shows the retry panel; a not-logged-in code also sends the user to login.
		pnlError.setVisibility(View.VISIBLE);
		pgLoading.setVisibility(View.GONE);
		if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN)
		{
			returnToLogin();
		}
	
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.callup, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result=false;
		
		int id = item.getItemId();
		// Like the join button, the join item acts only once the callup has loaded.
		if (id == R.id.action_join && callup != null) {
			
			// Same intent the join button builds; its result comes back under
			// REQUEST_CREATE_IDEA_CALLUP.
			Intent intent = new Intent(this, CreateIdeaActivity.class);
		    intent.putExtra("callupId", callup.getId());
		    intent.putExtra("callupTitle", callup.getTitle());
		    startActivityForResult(intent,REQUEST_CREATE_IDEA_CALLUP);
			result = true;
		}
		else
		{
			// The up button closes this screen, but the item is still passed to the superclass,
			// and that return value is used.
			if (id == android.R.id.home){
				finish();
			}
			result = super.onOptionsItemSelected(item);
		}
		
		
		
		return result;
	}
	@Override
	public void onClick(View v) {
		// Both comment buttons open the same comment screen with type "callup"; an OK result from
		// it triggers a reload.
		if (v==btnComment || v==btnSeeAllComments)
		{
			Intent intent = new Intent(this, CommentActivity.class);
		    intent.putExtra("callupId", callup.getId());
		    intent.putExtra("type", "callup");
		    startActivityForResult(intent,REQUEST_COMMENT_CALLUP);
		}
		else if (v==imgAvatar ||v==txtAuthor){
			// The author's profile is opened by username and no result is expected back.
			Intent intent = new Intent(this, AvatarActivity.class);
		    intent.putExtra("username", callup.getAuthor_username());
		    startActivity(intent);
		}		
		else if(v==imgCallup)
		{
			// Tapping the callup image does nothing
		}
		else if (v==btnJoin)
		{
			Intent intent = new Intent(this, CreateIdeaActivity.class);
		    intent.putExtra("callupId", callup.getId());
		    intent.putExtra("callupTitle", callup.getTitle());
		    startActivityForResult(intent,REQUEST_CREATE_IDEA_CALLUP);
		}
		else if (v == btnErrorRetry)
		{
			// Retry reloads the id stored in onCreate.
			LoadCallup(callupId);
		}
		
	}
}
