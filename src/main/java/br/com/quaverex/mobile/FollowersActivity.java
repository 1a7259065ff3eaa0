/*
 * Shows a paged list of profiles for a username: either its followers or the profiles it follows,
 * chosen by the "following" extra. onCreate reads both extras, loads page 0 and attaches an
 * endless scroll listener whose callback loads later pages in add mode. Both load paths hide the
 * error and empty panels, show the spinner, call the Profiles service and route into the same
 * success and fail callbacks. Those callbacks either replace the adapter for a first page or
 * append to it for later pages. The retry buttons on the error and empty panels reload page 0 from
 * scratch.
 */
package br.com.quaverex.mobile;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.adapters.SupportersAdapter;
import br.com.quaverex.model.Profile;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FollowersActivity
 * 
 * Display a list of followers, or of followed profiles, for a <username>.
 *
 */
public class FollowersActivity extends QuaveRexActivity implements View.OnClickListener {

	private String username;
	private boolean isFollowing;
	private ListView lstFollowers;
	private ProgressBar pgLoading;
	private LinearLayout pnlError;
	private Button btnErrorRetry;
	private SupportersAdapter adapter;
	private LinearLayout pnlEmpty;
	private Button btnEmptyRetry;
	private TextView txtEmptyMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	    
		setContentView(R.layout.activity_followers);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		
		lstFollowers = (ListView) findViewById(R.id.lstFollowers);
		pgLoading = (ProgressBar) findViewById(R.id.pgLoading);
		
		pnlError = (LinearLayout) findViewById(R.id.pnlError); 
		btnErrorRetry = (Button) findViewById(R.id.btnErrorRetry);
		btnErrorRetry.setOnClickListener(this);
		
		pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);
		btnEmptyRetry = (Button) findViewById(R.id.btnEmptyRetry);
		txtEmptyMessage = (TextView) findViewById(R.id.txtEmptyMessage);
		btnEmptyRetry.setOnClickListener(this);
		
		EndlessScrollListener.EndllessScrollHandler handler = new EndlessScrollListener.EndllessScrollHandler() {
			
			@Override
			public void load(int pageNumber, boolean isAddMode) {
				// The title is set again on every page load in following mode; in followers mode
				// the action bar keeps the title it already has.
				if (isFollowing){
					getActionBar().setTitle(getString(R.string.title_activity_following));
					LoadFollowing(username, pageNumber, isAddMode);
				} else {
					LoadFollowers(username, pageNumber, isAddMode);
				}	
			}
		};
		
		// The scroll listener and the first load happen only with extras, so without them the list
		// is never loaded.
		if(extras != null){
		
			this.username = extras.getString("username");
			this.isFollowing = extras.getBoolean("following");
			
			lstFollowers.setOnScrollListener(new EndlessScrollListener(5, handler));
			
			if (isFollowing){
				getActionBar().setTitle(getString(R.string.title_activity_following));
				LoadFollowing(username, 0, false);
			} else {
				LoadFollowers(username, 0, false);
			}
			
		}
		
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the options menu is empty and only the home button is handled.
		return true;
	}

	private void LoadFollowing(final String username, final int pagenumber, final boolean isAddMode) {
		//Display loader
		this.pgLoading.setVisibility(View.VISIBLE);
		this.pnlEmpty.setVisibility(View.GONE);
		this.pnlError.setVisibility(View.GONE);
		
		//Handlers
		Profiles pfopr = new Profiles(this);
		Profiles.LoadFollowingHandler loadFollowingHandler = new Profiles.LoadFollowingHandler() {
			
			@Override
			public void success(Profile[] followers) {
				// Following results reuse the followers callbacks, so the adapter, panels and
				// spinner are shared by both modes; showEmptyPanel picks its text from
				// isFollowing.
				FollowersActivity.this.LoadFollowersSuccessCallback(followers, isAddMode);
			}
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				FollowersActivity.this.LoadFollowersFailCallback(reasonCode, isAddMode);
			}
		};
		
		//Call Service Layer
		pfopr.LoadFollowing(username, pagenumber, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadFollowingHandler);
	}
	
	private void LoadFollowers(final String username, final int pagenumber, final boolean isAddMode){
		
		this.pnlError.setVisibility(View.GONE);
		this.pnlEmpty.setVisibility(View.GONE);
		
		this.pgLoading.setVisibility(View.VISIBLE);
		
		Profiles pfopr = new Profiles(this);
		Profiles.LoadFollowersHandler loadFollowersHandler = new Profiles.LoadFollowersHandler() {

			@Override
			public void success(Profile[] followers) {
				FollowersActivity.this.LoadFollowersSuccessCallback(followers, isAddMode);
				
			}
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				FollowersActivity.this.LoadFollowersFailCallback(reasonCode, isAddMode);
				
			}
		};
		
		pfopr.LoadFollowers(username, pagenumber, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadFollowersHandler);
		
	}
	
	private void LoadFollowersFailCallback(int reasonCode, boolean isAddMode){
		
		// A failed later page keeps the rows already shown and only hides the spinner; the error
		// panel with its retry button appears only when a first page fails.
		if (!isAddMode){
			this.pnlError.setVisibility(View.VISIBLE);
		}
		this.pgLoading.setVisibility(View.GONE);
		
		// Not-logged-in sends the user to login straight away, with no dialog, after the panels
		// are updated.
		if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN){
			returnToLogin();
		}
	}

	private void LoadFollowersSuccessCallback(Profile[] followers, boolean isAddMode){
		this.pgLoading.setVisibility(View.GONE);
		
		// A null array and an empty first page both show the empty panel. An empty array in add
		// mode appends nothing and shows no panel, so reaching the end of the list stays silent.
		if(followers != null){
			List<Profile> followerList = new ArrayList<Profile>(Arrays.asList(followers));

			if (!isAddMode)
			{
				this.adapter = new SupportersAdapter(this, followerList);
				this.lstFollowers.setAdapter(this.adapter);
				
				if (followerList.isEmpty()){
					showEmptyPanel();
				}
			
			} else {
				
				// If no adapter exists yet, for example because the first page failed, the first
				// successful later page builds one instead of appending.
				if (this.adapter != null){
					this.adapter.addAll(followerList);
					this.adapter.notifyDataSetChanged();
				} else {
					this.adapter = new SupportersAdapter(this, followerList);
					this.lstFollowers.setAdapter(this.adapter);
				}
			}
		} else {
			showEmptyPanel();
		}
	}
	
	private void showEmptyPanel(){
		if (isFollowing){
			txtEmptyMessage.setText(R.string.following_empty_message);
		} else {
			txtEmptyMessage.setText(R.string.followers_empty_message);
		}
		
		this.pnlEmpty.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Both retries restart at page 0 in replace mode, so a new adapter replaces the old list.
		if(v == btnErrorRetry || v == btnEmptyRetry){
			if (isFollowing){
				LoadFollowing(username, 0, false);
			} else {
				LoadFollowers(username, 0, false);
			}
		}
	}

}
