/*
 * Runs a search screen where the query submitted in the action-bar SearchView comes back through
 * onNewIntent as an ACTION_SEARCH intent. The query is kept in searchTerms and sent to CloudSearch
 * as either a profile or an idea search, as chosen by isProfile. The two tab buttons flip
 * isProfile, recolour themselves and re-run the stored query; the retry button re-runs it
 * unchanged. Each request shows the progress bar and hides the error panel. The matching success
 * callback installs a fresh adapter and reveals the list, while a failure hides the list, shows
 * the error panel and returns to login when the code is not-logged-in.
 */
package br.com.quaverex.mobile;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.quaverex.mobile.adapters.SearchIdeasAdapter;
import br.com.quaverex.mobile.adapters.SearchProfilesAdapter;
import br.com.quaverex.model.Idea;
import br.com.quaverex.model.Profile;
import br.com.quaverex.operations.CloudSearch;
import br.com.quaverex.operations.ReturnCodes;

public class SearchActivity extends QuaveRexActivity implements View.OnClickListener {
		
	private ListView lstSearchResults;
	private Button btnSearchProfiles;
	private Button btnSearchIdeas;
	private ProgressBar pgLoading;
	private LinearLayout pnlError;	
	private Button btnErrorRetry;
	/**
	 * Last query received from a search intent; the tab and retry buttons reuse it, and it stays
	 * null until the first search arrives.
	 */
	private String searchTerms;
	/**
	 * Selects which search DoSearch runs; true (profiles) is the starting tab and it is unboxed
	 * when passed along.
	 */
	private Boolean isProfile = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent))); 
				
		setContentView(R.layout.activity_search);
		
		lstSearchResults    = (ListView)findViewById(R.id.lstSearchResults);			
		btnSearchProfiles   = (Button)findViewById(R.id.btnSearchProfiles);
		btnSearchIdeas      = (Button)findViewById(R.id.btnSearchIdeas);
		
		// The list stays hidden until a success callback shows it, so neither rows nor the empty
		// text appear before the first search.
		lstSearchResults.setVisibility(View.GONE);
		
		btnSearchProfiles.setOnClickListener(this);
		btnSearchIdeas.setOnClickListener(this);
		
		pgLoading  = (ProgressBar)findViewById(R.id.pgLoading);
		pnlError   = (LinearLayout)findViewById(R.id.pnlError);
		btnErrorRetry    = (Button)findViewById(R.id.btnErrorRetry);
		btnErrorRetry.setOnClickListener(this);		
		
		isProfile = true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up arrow simply closes this activity; the call still falls through to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {					
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.search, menu);
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// Binds the SearchView to this component's searchable configuration, so submitted queries
		// are delivered back here as ACTION_SEARCH intents.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		// Other intents are ignored; the current isProfile field is passed, so a new query runs
		// against whichever tab is selected.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {					
			handleIntent(intent, isProfile);
		}
	}
	
	private void handleIntent(Intent intent, boolean isProfile) {

		String query = intent.getStringExtra(SearchManager.QUERY);
		searchTerms = query;
		
		DoSearch(query, isProfile);
	}
	
	
	private void DoSearch(String query, boolean isProfile) {
		
		// Nothing is searched before a query has been submitted.
		if (query == null) {
			return;
		}
		
		// Clears any earlier error and shows progress before the request; every callback hides the
		// progress bar again.
		pnlError.setVisibility(View.GONE);
		pgLoading.setVisibility(View.VISIBLE);
		
		// A new CloudSearch is made per request, and both handlers are built, but only the one
		// matching isProfile is passed on.
		CloudSearch search = new CloudSearch(this);
		
		CloudSearch.SearchProfilesHandler profilesHandler = new CloudSearch.SearchProfilesHandler() {

			@Override
			public void fail(int reasonCode, Exception reason) {
				SearchProfilesFailCallback(reasonCode);
			}

			@Override
			public void success(Profile[] response) {
				SearchProfilesSuccessCallback(response);
			}			
		};
		
		CloudSearch.SearchIdeasHandler ideasHandler = new CloudSearch.SearchIdeasHandler() {

			@Override
			public void fail(int reasonCode, Exception reason) {
				SearchIdeasFailCallback(reasonCode);
			}

			@Override
			public void success(Idea[] response) {
				SearchIdeasSuccessCallback(response);
			}			
		};
		
		if (isProfile) {
			search.SearchProfiles(query, profilesHandler);
		} else {
			search.SearchIdeas(query, 0, ideasHandler);	
		}		
	}
	
	private void SearchProfilesFailCallback(int reasonCode) {
		pnlError.setVisibility(View.VISIBLE);
		pgLoading.setVisibility(View.GONE);
		
		lstSearchResults.setVisibility(View.GONE);
		
		// The error panel is already shown; a not-logged-in code also sends the user back to
		// login.
		if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
			returnToLogin();
		}
	}
	
	private void SearchProfilesSuccessCallback(Profile[] response) {
		pgLoading.setVisibility(View.GONE);
		
		SearchProfilesAdapter profilesAdapter = new SearchProfilesAdapter(this, response);
		
		// android.R.id.empty is registered as the list's empty view, so the ListView shows the
		// search_empty text when the adapter has no rows.
		TextView emptyText = (TextView)findViewById(android.R.id.empty);
		emptyText.setText(getString(R.string.search_empty));
		lstSearchResults.setEmptyView(emptyText);
		lstSearchResults.setVisibility(View.VISIBLE);				
		// Each result set gets a new adapter, so switching tabs replaces profiles with ideas
		// instead of mixing them.
		lstSearchResults.setAdapter(profilesAdapter);
	}
	
	private void SearchIdeasFailCallback(int reasonCode) {
		pnlError.setVisibility(View.VISIBLE);
		pgLoading.setVisibility(View.GONE);
		
		lstSearchResults.setVisibility(View.GONE);
		
		if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
			returnToLogin();
		}
	}
	
	/**
	 * Same steps as the profile callback, but with a SearchIdeasAdapter.
	 */
	private void SearchIdeasSuccessCallback(Idea[] response) {
		pgLoading.setVisibility(View.GONE);
		
		SearchIdeasAdapter ideasAdapter = new SearchIdeasAdapter(this, response);
		
		TextView emptyText = (TextView)findViewById(android.R.id.empty);
		emptyText.setText(getString(R.string.search_empty));
		lstSearchResults.setEmptyView(emptyText);
		lstSearchResults.setVisibility(View.VISIBLE);				
		lstSearchResults.setAdapter(ideasAdapter);
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Buttons are matched by reference against the fields set in onCreate.
		if (v == btnSearchProfiles) {
			//Search profiles
			isProfile = true;
			btnSearchProfiles.setTextColor(getResources().getColor(R.color.midblue));
			btnSearchIdeas.setTextColor(getResources().getColor(R.color.darkgray));
			
			// Tab buttons re-run the stored query with the new type. Before any search intent has
			// arrived, searchTerms is still null and DoSearch sends nothing.
			DoSearch(searchTerms, isProfile);
		
		} else if (v == btnSearchIdeas) {
			//Search ideas
			isProfile = false;
			btnSearchProfiles.setTextColor(getResources().getColor(R.color.darkgray));
			btnSearchIdeas.setTextColor(getResources().getColor(R.color.midblue));
			
			DoSearch(searchTerms, isProfile);
			
		} else if (v == btnErrorRetry) {
			// Retry repeats the last query on the tab that is currently selected.
			DoSearch(searchTerms, isProfile);
		}
	}
}
