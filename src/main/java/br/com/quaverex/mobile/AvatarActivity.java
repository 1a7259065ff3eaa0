/*
 * Shows the profile of the user named by the "username" intent extra. onCreate binds the static
 * views and starts LoadProfilePortfolio, which passes the session id and token from the
 * application credential to a Profiles operation. The handler forwards the result to the fail or
 * success callback. The success callback stores the portfolio, fills a header view that is
 * inflated once into the list, and shows the ideas. onClick switches the list between ideas and
 * callups, opens the follower lists, retries the load, or toggles following. Follow state lives in
 * the portfolio's followed status and follower total, which the follow handlers change locally
 * after each successful call.
 */
package br.com.quaverex.mobile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.adapters.CallupsAdapter;
import br.com.quaverex.mobile.adapters.TimelineAdapter;
import br.com.quaverex.model.Callup;
import br.com.quaverex.model.Idea;
import br.com.quaverex.model.Portfolio;
import br.com.quaverex.model.Profile;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.util.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener, and onClick tells views apart by comparing references
 * with the stored fields, so every clickable view must be kept in a field.
 */
public class AvatarActivity extends QuaveRexActivity implements View.OnClickListener
{
////    attributes
    // Layout objects
    private View header;
    /**
     * This list holds both the profile header, added as a non-selectable header view, and the
     * current tab's items; its adapter is replaced on every tab change.
     */
    private ListView lstProfilePosts;
    private LinearLayout pnlProfile;
    private ProgressBar pgLoading;
    private LinearLayout pnlError;
    private Button btnErrorRetry;
    private LinearLayout pnlEmpty;
    private Button btnEmptyRetry;
    private TextView txtEmptyMessage;
    
    /**
     * Its credential supplies the session id and token for each portfolio load.
     */
    private QuaveRexApplication app;
    /**
     * Only the success callback sets this field, and the follow handlers read and change it. The
     * follow button gets its listener in that same callback, so the follow handlers can only run
     * after a load has succeeded.
     */
    private Portfolio portfolio;
    private Profile profile;
    /**
     * These arrays back the two tabs. For both null and empty arrays the code shows the empty
     * panel instead of items.
     */
    private Callup[] callups;
    private Idea[] ideas;
    
    // Header objects
    private ImageView imgAvatar;
    private ImageView imgCommunity;
    private TextView txtName;
    private TextView txtLocation;
    private TextView txtSignedOn;
    private TextView txtBio;
    private Button btnEditProfile;
    private Button btnFollowProfile;
    private TextView txtFollowers;
    private TextView lblFollowers;
    private TextView txtFollowing;
    private TextView lblFollowing;
    private GridLayout grdTabs;
    private Button btnCallupsTab;
    private Button btnPostsTab;
    /**
     * The name is kept from the launching intent so the retry buttons can reload the same profile.
     */
    String userName="";
    
////    methods
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        //habilita home do action bar
        this.getActionBar().setDisplayHomeAsUpEnabled( true );
        // A transparent drawable replaces the action bar icon, so only the up affordance is
        // visible.
        this.getActionBar().setIcon( new ColorDrawable( this.getResources().getColor( android.R.color.transparent ) ) );
        setContentView( R.layout.activity_avatar );
        
        Bundle extras = this.getIntent().getExtras();
        
        app = (QuaveRexApplication) this.getApplication();
        // setup static layout objects
        this.lstProfilePosts = (ListView) this.findViewById( R.id.lstProfilePosts );
        this.pgLoading = (ProgressBar) this.findViewById( R.id.pgLoading );

        this.pnlError = (LinearLayout) this.findViewById( R.id.pnlError );
        this.btnErrorRetry = (Button) this.findViewById( R.id.btnErrorRetry );
        // Both retry buttons go through onClick, which reloads using the stored userName.
        this.btnErrorRetry.setOnClickListener( this );

        this.pnlEmpty = (LinearLayout) this.findViewById( R.id.pnlEmpty );
        this.btnEmptyRetry = (Button) this.findViewById( R.id.btnEmptyRetry );
        this.txtEmptyMessage = (TextView) this.findViewById( R.id.txtEmptyMessage );
        this.btnEmptyRetry.setOnClickListener( this );
        this.pnlProfile = (LinearLayout) this.findViewById( R.id.pnlProfile );

        // Without extras there is no profile to load, so the activity finishes. If the extras lack
        // the key, getString yields null, and that null is passed on unchanged.
        if( extras != null )
        {
            this.userName = extras.getString( "username" );
            // do lazy load
            LoadProfilePortfolio(userName);
        }
        else
        {
        	// no username given, close the activity
        	this.finish();
        }
    }

    /**
     * The home (up) item only finishes the activity; the call still falls through to the
     * superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if( item.getItemId() == android.R.id.home )
        {
            this.finish();
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * This method queries the API for the profile portfolio.
     */
    public void LoadProfilePortfolio(String username)
    {
		// show loading and hide error and empty panels
		this.pgLoading.setVisibility(View.VISIBLE);
		// Both status panels are hidden before each request, so a retry from either one clears it.
		this.pnlError.setVisibility(View.GONE);
		this.pnlEmpty.setVisibility(View.GONE);
		
		// The light gray background marks the loading state until the success callback sets it to
		// white.
		this.pnlProfile.setBackgroundColor(this.getResources().getColor(R.color.lightgray));

		// create handler for the task complete
        Profiles pfopr = new Profiles(this);
        // This anonymous handler only forwards to the two private callbacks below, holding the
        // activity through AvatarActivity.this.
        Profiles.LoadProfilePortfolioHandler loadProfilePortfolioHandler = new Profiles.LoadProfilePortfolioHandler() 
        {
            @Override
            public void fail( int reasonCode, Exception reason )
            {
                // on fail make loading invisible and show error screen
                AvatarActivity.this.LoadProfilePortfolioFailCallback( reasonCode );
            }
            @Override
            public void success( Portfolio portfolio )
            {
                // on success make loading invisible and show profile
                AvatarActivity.this.LoadProfilePortfolioSuccessCallback( portfolio );
            }
        };

        // The session id and token are read from the application credential at call time, so both
        // the session and the token must already be set on it.
        pfopr.LoadProfilePortfolio(username,
        		this.app.getCredential().getSession().getSessionId(),
                this.app.getCredential().getToken().getToken(),
                loadProfilePortfolioHandler);

    }
    
    /**
     * The whole screen is replaced by the error panel. Only CODE_NOT_LOGGED_IN also leads to
     * returnToLogin; with any other code the user stays on the error panel and can retry.
     */
    private void LoadProfilePortfolioFailCallback( int reasonCode )
    {
        // hide loading and show error screen
        this.pgLoading.setVisibility( View.GONE );
        this.pnlProfile.setVisibility( View.GONE );
        this.lstProfilePosts.setVisibility( View.GONE );
        this.pnlError.setVisibility( View.VISIBLE );

        // session expired
        if( reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN )
        {
            this.returnToLogin();
        }
    }
    
    /**
     * This callback can run more than once through retry. So the header is inflated only the first
     * time, the header views are looked up again on each call, and the screen is rebuilt from the
     * new portfolio.
     */
    private void LoadProfilePortfolioSuccessCallback( Portfolio portfolio )
    {
        // hide loading and show profile
        this.pgLoading.setVisibility( View.GONE );
        this.pnlProfile.setVisibility( View.VISIBLE );
        this.lstProfilePosts.setVisibility( View.VISIBLE );
        this.pnlProfile.setBackgroundColor(this.getResources().getColor(R.color.white));
        
        this.profile = portfolio.getProfile();
        this.portfolio = portfolio;
        this.callups = portfolio.getCallUps();
        this.ideas = portfolio.getIdeas();

		LayoutInflater inflater = this.getLayoutInflater();
        
        // addHeaderView adds another header on every call, so this count check keeps a single
        // header across reloads.
        if( this.lstProfilePosts.getHeaderViewsCount() == 0 )
        {
            // Inflating against the list without attaching gives the header the list's layout
            // parameters.
            this.header = inflater.inflate( R.layout.fragment_profile_header, this.lstProfilePosts, false );
            // Passing false for isSelectable keeps the header out of item selection and clicks.
            this.lstProfilePosts.addHeaderView( this.header, null, false );
        }
        // get all header fragments to call functions on it
        
        this.imgAvatar = (ImageView) this.header.findViewById( R.id.imgAvatar );
        this.imgCommunity = (ImageView) this.header.findViewById( R.id.imgAvatar );
        
        this.txtName = (TextView) this.header.findViewById( R.id.txtName );
        this.txtLocation = (TextView) this.header.findViewById( R.id.txtLocation );
        this.txtSignedOn = (TextView) this.header.findViewById( R.id.txtSignedOn );
        this.txtBio = (TextView) this.header.findViewById( R.id.txtBio );
        
        this.btnEditProfile = (Button) this.header.findViewById( R.id.btnEditProfile );
        this.btnFollowProfile = (Button) this.header.findViewById( R.id.btnFollowProfile );
        
        this.btnCallupsTab = (Button) this.header.findViewById( R.id.btnCallupsTab );
        this.btnPostsTab = (Button) this.header.findViewById( R.id.btnPostsTab );
        
        this.txtFollowers = (TextView) this.header.findViewById( R.id.txtFollowers );
        this.lblFollowers = (TextView) this.header.findViewById( R.id.lblFollowers );
        this.txtFollowing = (TextView) this.header.findViewById( R.id.txtFollowing );
        this.lblFollowing = (TextView) this.header.findViewById( R.id.lblFollowing );
        this.grdTabs = (GridLayout) this.header.findViewById( R.id.grdTabs );
        
        if(this.profile.getCommunity()==2)
        {
        	
        }
              
        ImageLoaderHelper imgHelper = new ImageLoaderHelper(this);
        // Each '-' in the photo value is replaced by '/' before the image is loaded, so
        // "a-b-c.jpg" is requested as "a/b/c.jpg".
        imgHelper.DisplayImage(this.profile.getPhoto().replace('-', '/'), this.imgAvatar);
        
        this.txtName.setText( String.valueOf( this.profile.getName() ) );
        String localidade = this.profile.getUser_address().getLocalidade();
        String sigla_uf =  this.profile.getUser_address().getSigla_uf();
        String pais = this.profile.getUser_address().getPais();
        // The text is built as locality/state country, so "City", "ST" and "Country" give "City/ST
        // Country"; a null part shows as the text "null" through string concatenation.
        this.txtLocation.setText(localidade+ "/" + sigla_uf + " " + pais);

		// With Locale.ROOT the pattern gives a zero-padded day, month and two-digit year that does
		// not depend on the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ROOT);
        this.txtSignedOn.setText( this.getString( R.string.profile_label_signedon, sdf.format( this.profile.getSign_date() ) ) );
        this.txtBio.setText( this.profile.getBio_abstract() );
        
        // on the logged in user's own profile hide edit and follow buttons
        if( this.getCredential().getUser().getUsername().equalsIgnoreCase( this.profile.getUsername() ) )
        {
            // The signed-in username is compared case-insensitively with the profile's. On a
            // match, both edit and follow are hidden; otherwise they keep their layout visibility.
            this.btnEditProfile.setVisibility( View.GONE );
            this.btnFollowProfile.setVisibility( View.GONE );
        }
        
        // setup and show button
        this.setFollowButtonText();
        
        // Listeners are set again on every load, and each set replaces the earlier one, so
        // repeated loads do not stack click handling.
        this.btnFollowProfile.setOnClickListener( this );
        this.txtFollowers.setOnClickListener( this );
        this.lblFollowers.setOnClickListener( this );
        
        this.txtFollowing.setOnClickListener( this );
        this.lblFollowing.setOnClickListener( this );
        
        this.btnPostsTab.setOnClickListener( this );
        this.btnCallupsTab.setOnClickListener( this );
        
        // apply values of following/followers
        this.updateFollowerCount();
        // The following count comes straight from the portfolio. Unlike the follower count, the
        // follow actions never change it locally.
        this.txtFollowing.setText( String.valueOf( portfolio.getTotal_followeds() ) );
        this.txtEmptyMessage.setText( R.string.profile_empty_message );
        
        // The tab styling is reset to "posts selected" to match the ideas adapter set below, even
        // when the reload happens while the callups tab was active.
        this.btnCallupsTab.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_perfil_chamada, 0, 0, 0 );
        this.btnCallupsTab.setTextColor( this.getResources().getColor( R.color.darkgray ) );
        this.btnPostsTab.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_perfil_posts_select, 0, 0, 0 );
        this.btnPostsTab.setTextColor( this.getResources().getColor( R.color.lightblue ) );
        
        
        // show the tabs only when there are callups
        if(this.callups!=null && this.callups.length>0 )
        {
            // The tab bar appears only when there is at least one callup; otherwise only the ideas
            // list is reachable.
            this.grdTabs.setVisibility(View.VISIBLE);
            
        }else{
            this.grdTabs.setVisibility(View.GONE);
        }
        
        // setup adapter
        this.lstProfilePosts.setAdapter( new ArrayAdapter( this, 0, 0, new ArrayList() ) );
        // A placeholder empty adapter was set just before this; it is replaced here only when
        // ideas is not null.
        if( this.ideas != null )
        {
            // set up empty page
            if( this.ideas.length == 0 )
            {
                // An empty ideas array shows the empty panel, but the timeline adapter is still
                // set so the header stays in the list.
                this.pnlEmpty.setVisibility( View.VISIBLE );
            }
            
            // setup timeline adapter and show ideas
            TimelineAdapter adapter = new TimelineAdapter( this, Arrays.asList( this.ideas ) );
            this.lstProfilePosts.setAdapter( adapter );
        }
        else
        {
            // show empty screen
            this.pnlEmpty.setVisibility( View.VISIBLE );
            this.lstProfilePosts.setAdapter( new ArrayAdapter( this, 0, 0, new ArrayList() ) );
        }
    }
    
    @Override
    public void onClick( View v )
    {
        // Each branch matches one clicked view by reference; a click from any other view falls
        // through every branch and does nothing.
        if( v == this.txtFollowers || v == this.lblFollowers )
        {
            // go to followers list
            Intent intent = new Intent( this, FollowersActivity.class );
            intent.putExtra( "username", this.profile.getUsername() );
            // Passing false for "following" requests the accounts that follow this profile; the
            // next branch passes true to request the accounts it follows.
            intent.putExtra( "following", false );
            this.startActivity( intent );
        }
        else if( v == this.txtFollowing || v == this.lblFollowing )
        {
            // go to following list
            Intent intent = new Intent( this, FollowersActivity.class );
            intent.putExtra( "username", this.profile.getUsername() );
            intent.putExtra( "following", true );
            this.startActivity( intent );
        }
        else if( v == this.btnCallupsTab )
        {
            // set theme to callup
            this.btnCallupsTab.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_perfil_chamada_select, 0, 0, 0 );
            this.btnCallupsTab.setTextColor( this.getResources().getColor( R.color.lightblue ) );
            this.btnPostsTab.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_perfil_posts, 0, 0, 0 );
            this.btnPostsTab.setTextColor( this.getResources().getColor( R.color.darkgray ) );
            
            // Each tab switch sets the empty panel's visibility explicitly, so a panel left over
            // from the other tab does not stay on screen.
            if( this.callups != null )
            {
                if( this.callups.length == 0 )
                {
                    this.pnlEmpty.setVisibility( View.VISIBLE );
                }
                else
                {
                    this.pnlEmpty.setVisibility( View.GONE );
                }
                
                // The callups are copied into a new ArrayList, while the ideas tab passes the
                // fixed-size list view from Arrays.asList.
                List<Callup> callupList = new ArrayList<Callup>(Arrays.asList(callups));
                
                // setup callups adapter and show callups
                CallupsAdapter adapter = new CallupsAdapter( this, callupList );
                this.lstProfilePosts.setAdapter( adapter );
            }
            else
            {
                // For null callups, the empty message is reset and the empty panel is shown over a
                // placeholder adapter, so the old items disappear.
                this.txtEmptyMessage.setText( R.string.profile_empty_message );
                this.pnlEmpty.setVisibility( View.VISIBLE );
                this.lstProfilePosts.setAdapter( new ArrayAdapter( this, 0, 0, new ArrayList() ) );
            }
        }
        else if( v == this.btnPostsTab )
        {
            this.btnCallupsTab.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_perfil_chamada, 0, 0, 0 );
            this.btnCallupsTab.setTextColor( this.getResources().getColor( R.color.darkgray ) );
            this.btnPostsTab.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_perfil_posts_select, 0, 0, 0 );
            this.btnPostsTab.setTextColor( this.getResources().getColor( R.color.lightblue ) );
            
            // The same visibility rules as the callups tab apply here, so switching back to posts
            // after an empty callups tab hides the panel again when ideas exist.
            if( this.ideas != null )
            {
                if( this.ideas.length == 0 )
                {
                    this.pnlEmpty.setVisibility( View.VISIBLE );
                }
                else
                {
                    this.pnlEmpty.setVisibility( View.GONE );
                }
                
                // setup timeline adapter and show ideas
                TimelineAdapter adapter = new TimelineAdapter( this, Arrays.asList( this.ideas ) );
                this.lstProfilePosts.setAdapter( adapter );
            }
            else
            {
                this.txtEmptyMessage.setText( R.string.profile_empty_message );
                this.pnlEmpty.setVisibility( View.VISIBLE );
                this.lstProfilePosts.setAdapter( new ArrayAdapter( this, 0, 0, new ArrayList() ) );
            }
        }
        else if( v == this.btnFollowProfile )
        {
        	DoFollowOrUnfollow();
        }
        else if( v == this.btnErrorRetry || v == this.btnEmptyRetry )
        {
            // retry the portfolio get call
            this.LoadProfilePortfolio(this.userName);
        }
    }
    
    /**
     * The choice between follow and unfollow comes from the portfolio's followed status: 0 means
     * not following, and any other value means following. Both success handlers update the
     * portfolio locally instead of reloading it.
     */
    private void DoFollowOrUnfollow()
    {       
        Profiles popr = new Profiles(this);
        // handler for the follow call
        Profiles.DoFollowHandler handlerFollow = new Profiles.DoFollowHandler()
        {
            @Override
            public void fail( int reasonCode, Exception reason )
            {  
                AvatarActivity.this.DoFollowUnfollowFailCallback( reasonCode );
            }            
            @Override
            public void success( int followStatus )
            {
                // The follow handler stores the status returned by the call and adds one to the
                // follower total (10 becomes 11) before refreshing the button and the counter.
                AvatarActivity.this.portfolio.setFollowedStatus( followStatus );
                // update the follower count locally
                AvatarActivity.this.portfolio.setTotal_followers( AvatarActivity.this.portfolio.getTotal_followers() + 1 );

                // set the button text accordingly to success action
                AvatarActivity.this.setFollowButtonText();
                // update follower count
                AvatarActivity.this.updateFollowerCount();
            }
        };

        // handler for the unfollow call
        Profiles.DoUnfollowHandler handlerUnfollow = new Profiles.DoUnfollowHandler()
        {
            @Override
            public void fail( int reasonCode, Exception reason )
            {
                AvatarActivity.this.DoFollowUnfollowFailCallback( reasonCode );
            }
            // Unfollow success sets the status back to 0 and subtracts one from the follower total
            // (11 becomes 10), then refreshes the button and the counter.
            @Override
            public void success()
            {

                // success on unfollow, set local properties
                AvatarActivity.this.portfolio.setFollowedStatus( 0 );
                // update the follower count locally
                AvatarActivity.this.portfolio.setTotal_followers( AvatarActivity.this.portfolio.getTotal_followers() - 1 );

                // set the button text accordingly to success action
                AvatarActivity.this.setFollowButtonText();
                // update follower count
                AvatarActivity.this.updateFollowerCount();
            }
        };
        // if isn't following, then do follow
        if( this.portfolio.getFollowedStatus() == 0 )
        {
            // The target is the loaded profile's username; the session id and token come from the
            // inherited getCredential, not from the app field that the portfolio load uses.
            popr.DoFollow( profile.getUsername(),
                           this.getCredential().getSession().getSessionId(),
                           this.getCredential().getToken().getToken(),
                           handlerFollow );
        }
        // if  is following, then do stop follow
        else
        {
            popr.DoUnfollow( profile.getUsername(),
                             this.getCredential().getSession().getSessionId(),
                             this.getCredential().getToken().getToken(),
                             handlerUnfollow );
        }
    }
    
    /**
     * Failures with any other code leave the follow button and the counts unchanged, because no
     * local state was changed before the call.
     */
    private void DoFollowUnfollowFailCallback( int reasonCode )
    {
        // session expired
        if( reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN )
        {
            this.returnToLogin();
        }
    }
    
    /**
     * A status of 0 gives the white "follow" styling; any other value gives the green "following"
     * styling, matching the test in DoFollowOrUnfollow.
     */
    private void setFollowButtonText()
    {
        if( this.portfolio.getFollowedStatus() == 0 )
        {
            this.btnFollowProfile.setBackgroundResource( R.drawable.button_white);
            this.btnFollowProfile.setTextColor( this.getResources().getColor( R.color.darkgray ) );
            this.btnFollowProfile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_seguir, 0, 0, 0);
            this.btnFollowProfile.setText( this.getString( R.string.profile_btn_follow_text ) );
            
            
        }
        else
        {
            this.btnFollowProfile.setBackgroundResource( R.color.green);
            this.btnFollowProfile.setTextColor( this.getResources().getColor( R.color.white ) );
            this.btnFollowProfile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_seguindo, 0, 0, 0); 
            this.btnFollowProfile.setText( this.getString( R.string.profile_btn_following_text ) );
                       
        }
    }
    
    /**
     * The value is read from the portfolio each time, so it reflects the local changes made by the
     * follow and unfollow handlers.
     */
    private void updateFollowerCount()
    {
        this.txtFollowers.setText( String.valueOf( this.portfolio.getTotal_followers() ) );
    }
}
