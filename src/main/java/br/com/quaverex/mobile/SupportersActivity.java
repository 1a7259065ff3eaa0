/*
 * Shows a paged list of the profiles that support an idea whose id comes from the "ideaId" extra.
 * Page 0 loads at creation and on either retry button, while EndlessScrollListener asks for later
 * pages through the handler in append mode. Each load shows progress, hides the error and empty
 * panels, and calls Timeline.LoadIdeaSupporters with the session id and token of the app
 * credential. A successful append adds rows to the existing adapter. Otherwise a new adapter
 * replaces the list, and an empty or null response shows the empty panel.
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
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SupportersActivity extends QuaveRexActivity implements View.OnClickListener {
			
	private int ideaId;	
	private ListView lstSupporters;
	private ProgressBar pgLoading;
	private LinearLayout pnlError;	
	private Button btnErrorRetry;
	private LinearLayout pnlEmpty;
	private Button btnEmptyRetry;
	private TextView txtEmptyMessage;
	private SupportersAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent))); 
				
		setContentView(R.layout.activity_supporters);		
		
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
				
		Bundle bundle = getIntent().getExtras();
		
		lstSupporters = (ListView)findViewById(R.id.lstSupporters);
		pgLoading     = (ProgressBar)findViewById(R.id.pgLoading);
		pnlError      = (LinearLayout)findViewById(R.id.pnlError);
		btnErrorRetry = (Button)findViewById(R.id.btnErrorRetry);
		btnErrorRetry.setOnClickListener(this);
		pnlEmpty      = (LinearLayout)findViewById(R.id.pnlEmpty);
		btnEmptyRetry = (Button)findViewById(R.id.btnEmptyRetry);
		txtEmptyMessage = (TextView)findViewById(R.id.txtEmptyMessage);
		btnEmptyRetry.setOnClickListener(this);
		
		EndlessScrollListener.EndllessScrollHandler handler = new EndlessScrollListener.EndllessScrollHandler() {
			
			@Override
			public void load(int page, boolean addMode) {
				// Scroll paging forwards its page and addMode flag, always for the ideaId field
				// stored in onCreate.
				LoadSupporters(ideaId, page, addMode);
			}
		};
		
		//TODO: Validate if bundle param exists
		if (bundle != null) {
			// getInt yields 0 when the key is absent; without any extras, no scroll listener is
			// attached and nothing loads.
			ideaId = bundle.getInt("ideaId");
		
			lstSupporters.setOnScrollListener(new EndlessScrollListener(5, handler));
								
			LoadSupporters(ideaId, 0, false);				
		}	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {					
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	

	private void LoadSupporters(int ideaId, int pagenumber, final boolean isAddMode) {
		
		pgLoading.setVisibility(View.VISIBLE);
		pnlError.setVisibility(View.GONE);
		pnlEmpty.setVisibility(View.GONE);
		
		final Timeline timeline = new Timeline(SupportersActivity.this);
		
		Timeline.LoadIdeaSupportersHandler loadHandler = new Timeline.LoadIdeaSupportersHandler() {

			@Override
			public void fail(int reasonCode, Exception e) {
				LoadSupportersFailCallback(reasonCode, isAddMode);
			}

			@Override
			public void success(Profile[] response) {
				LoadSupportersSuccessCallback(response, isAddMode);
			}
		};
			
		// Session id and token come from the shared app credential, so a credential must already
		// be loaded.
		timeline.LoadIdeaSupporters(ideaId, pagenumber, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadHandler);			
	}
	
	
	private void LoadSupportersFailCallback(int reasonCode, boolean isAddMode) {
		
		//TODO: Show load error message or not.
		if (!isAddMode) {
			// The error panel appears only for a first-page load, so a failed later page leaves
			// the existing rows visible.
			pnlError.setVisibility(View.VISIBLE);
		}
		
		pgLoading.setVisibility(View.GONE);
		
		if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
			returnToLogin();
		}
	}
	
	
	private void LoadSupportersSuccessCallback(Profile[] response, boolean isAddMode) {
		pgLoading.setVisibility(View.GONE);
		
		if (response != null) {
			// The response is copied into a resizable ArrayList rather than kept as the fixed-size
			// Arrays.asList view.
			List<Profile> supporterList = new ArrayList<Profile>(Arrays.asList(response));

			if (isAddMode) {
				// An append that arrives before any adapter exists creates one, just as a first
				// load would.
				if (adapter != null) {
					adapter.addAll(supporterList);
					adapter.notifyDataSetChanged();					
				} else {
					adapter = new SupportersAdapter(SupportersActivity.this, supporterList);
					lstSupporters.setAdapter(adapter);
				}

			} else {
				adapter = new SupportersAdapter(SupportersActivity.this, supporterList);
				lstSupporters.setAdapter(adapter);

				// For an empty first page, the empty adapter still clears old rows and the empty
				// panel is then shown; an empty appended page shows nothing new.
				if (supporterList.isEmpty()) {
					showEmptyPanel();
				}
			}
		} else {
			// A null response shows the empty panel in both modes, even while appending to rows
			// already listed.
			showEmptyPanel();
		}
	}
	
	
	private void showEmptyPanel() {
		txtEmptyMessage.setText(R.string.supporters_empty_message);
		pnlEmpty.setVisibility(View.VISIBLE);					
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		// Both retry buttons restart from page 0 in replace mode, rebuilding the list from
		// scratch.
		if (v == btnErrorRetry) {		
			LoadSupporters(ideaId, 0, false);
		
		} else if (v == btnEmptyRetry) {
			LoadSupporters(ideaId, 0, false);
		}
	}	
}
