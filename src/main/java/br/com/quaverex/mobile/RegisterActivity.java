/*
 * Registers a new user, either from typed credentials or from the name, email and id that a
 * Facebook login returns, and then sends a create-profile request to the server. onCreate binds
 * the views and switches the layout between the New Zealand form and the Brazilian form. It also
 * hooks up the Facebook login and asks for an auth token. Once the token arrives, states are
 * loaded for Brazil or all cities for New Zealand, and picking a state loads that state's cities.
 * DoRegister runs ValidateForm, builds a typed or a Facebook request depending on whether
 * facebookId is set, and sends the server's answer to the success or fail callback. The birth
 * date, read through isUnderAge, toggles the parent panel and the extra required fields, while
 * community, token, the selections and the one shared progress dialog tie these steps together.
 */
package br.com.quaverex.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quaverex.authentication.Token;
import br.com.quaverex.exception.JSONParserFailureException;
import br.com.quaverex.model.Estado;
import br.com.quaverex.model.FacebookUser;
import br.com.quaverex.operations.Authentication;
import br.com.quaverex.operations.GraphAPI;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.model.CreateProfileFacebookRequest;
import br.com.quaverex.operations.model.CreateProfileRequest;
import br.com.quaverex.parser.JSONParser;
import br.com.quaverex.util.DocumentValidator;
import br.com.quaverex.util.SequenceValidator;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Activity for user to register as a new user.
 *
 */
public class RegisterActivity extends QuaveRexActivity
    implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

	Button btnRegister;
	LinearLayout pnlAdditionalInfo;
	LinearLayout pnlOptions;
	LinearLayout pnlUnderAge;
	EditText txtName;
	EditText txtEmail;
	EditText txtConfirmEmail;
	EditText txtPassword;
	EditText txtConfirmPassword;
	EditText txtCPF;
	EditText txtCNPJ;
	EditText txtAnniversary;
	EditText txtParentName;
	EditText txtParentCPF;
	EditText txtParentEmail;
	EditText txtPostcode;
	LoginButton loginButton;
	RadioButton rdCPF;
	RadioButton rdCNPJ;
	Spinner spnState;
	Spinner spnCity;
	TextView txtUseTerms;
	/**
	 * Set by setToken when GetToken succeeds; loadStates, loadCities, loadAllCities and DoRegister
	 * all read token.getToken(), so they rely on it being set first.
	 */
	Token token;
	CheckBox chkTerms;
	/**
	 * One progress dialog shared by token loading, list loading and registration; each success or
	 * fail path dismisses whichever dialog this field currently points to.
	 */
	ProgressDialog dialog;
	
	/**
	 * Holds -1 (not chosen) until something changes it. It becomes 2 for New Zealand or the CPF
	 * radio button, and 3 for the CNPJ radio button. The document checks in ValidateForm branch on
	 * 2 and 3.
	 */
	private int community = -1;
	/**
	 * Displayed text of the chosen state spinner row, empty until a selection; ValidateForm
	 * requires it only on the Brazilian form.
	 */
	private String selectedState = "";
	/**
	 * Displayed text of the chosen city row; ValidateForm requires it on both forms.
	 */
	private String selectedCity = "";
	/**
	 * Non-empty once fillForm has loaded a Facebook profile; that skips the email and password
	 * checks in ValidateForm and makes DoRegister send the Facebook request. Only onClick clears
	 * it again.
	 */
	private String facebookId = "";
	/**
	 * Email taken from the Graph response, stored as "" when Facebook returns none, so DoRegister
	 * can call isEmpty on it.
	 */
	private String email = "";
	/**
	 * Business token from the Graph response; fillForm uses it to decide which fields to hide, and
	 * DoRegister copies it into the Facebook request.
	 */
	private String token_for_business = "";

    /* (non-Javadoc)
	 * @see br.com.quaverex.mobile.QuaveRexActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set action bar icon and the up navigation enabled
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Replaces the action bar icon with a transparent drawable, so only the up arrow is
		// visible.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		// Set the contentView
        setContentView(R.layout.activity_register);
        
        // Reference the views
        txtName = (EditText)findViewById(R.id.txtName);
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        txtConfirmEmail = (EditText)findViewById(R.id.txtConfirmEmail);
        txtPassword = (EditText)findViewById(R.id.txtPassword);
        txtConfirmPassword = (EditText)findViewById(R.id.txtConfirmPassword);
        txtCPF = (EditText)findViewById(R.id.txtCPF);
        txtCNPJ = (EditText)findViewById(R.id.txtCNPJ);
        txtAnniversary = (EditText)findViewById(R.id.txtAnniversary);
        txtParentName = (EditText)findViewById(R.id.txtParentName);
        txtParentCPF = (EditText)findViewById(R.id.txtParentCPF);
        txtParentEmail = (EditText)findViewById(R.id.txtParentEmail);
        rdCPF = (RadioButton)findViewById(R.id.rdCPF);
        rdCNPJ = (RadioButton)findViewById(R.id.rdCNPJ);
        spnState = (Spinner)findViewById(R.id.spnState);
        spnCity = (Spinner)findViewById(R.id.spnCity);
        chkTerms = (CheckBox)findViewById(R.id.chkTerms);
        btnRegister = (Button)findViewById(R.id.btnRegister);
        pnlAdditionalInfo = (LinearLayout)findViewById(R.id.pnlAdditionalInfo);
        pnlOptions = (LinearLayout)findViewById(R.id.pnlOptions);
        pnlUnderAge = (LinearLayout)findViewById(R.id.pnlUnderAge);
        txtUseTerms = (TextView)findViewById(R.id.txtUseTerms);
        txtPostcode = (EditText)findViewById(R.id.txtPostcode);
        
        // Listen to events
        spnState.setOnItemSelectedListener(this);
        spnCity.setOnItemSelectedListener(this);
        // Tapping the terms text opens UserTermsActivity through onClick.
        txtUseTerms.setOnClickListener(this);
        
        // If New Zealand then community is 2. 
        // Hide not required fields
        if(QuaveRexActivity.isNewZealand())
        {
        	// Presetting community to 2 on the New Zealand form makes the parent name and email
        	// checks in ValidateForm apply to minors, and keeps the birthday required, because
        	// those checks test community == 2 or != 3.
        	community = 2;
        	pnlAdditionalInfo.setVisibility(View.VISIBLE);
        	txtPostcode.setVisibility(View.VISIBLE);
        	txtCNPJ.setVisibility(View.GONE);
            txtCPF.setVisibility(View.GONE);
        	txtParentCPF.setVisibility(View.GONE);
        	spnState.setVisibility(View.GONE);
        	// Hiding pnlOptions hides the CPF and CNPJ radio buttons, so the community value of 2
        	// set above cannot be changed on this form.
        	pnlOptions.setVisibility(View.GONE);
        }
        else {
        	// On the Brazilian form the extra fields stay hidden until a radio button is checked;
        	// onCheckedChanged shows them again.
        	pnlAdditionalInfo.setVisibility(View.GONE);
        	txtPostcode.setVisibility(View.GONE);
        	txtCNPJ.setVisibility(View.VISIBLE);
            txtCPF.setVisibility(View.VISIBLE);
            txtParentCPF.setVisibility(View.VISIBLE);
            spnState.setVisibility(View.VISIBLE);
            pnlOptions.setVisibility(View.VISIBLE);
        }
        
        // Hide the Parent info panel by default
        pnlUnderAge.setVisibility(View.GONE);
        
        // Add event handler
        txtAnniversary.setOnClickListener(this);
        // Both listeners call showDialog(0), so the date picker opens on the tap that gives the
        // field focus and also on later taps while it already has focus.
        txtAnniversary.setOnFocusChangeListener(this);
        loginButton= (LoginButton) findViewById(R.id.btnFbLoginReal);
        // onClick only acts on this button when a Facebook profile is already loaded, and then
        // returns the form to typed registration.
        loginButton.setOnClickListener(this);
        // The email permission is what allows the Graph response to carry an email, which fillForm
        // checks before anything else.
        loginButton.setReadPermissions(Arrays.asList("public_profile","user_friends","email"));
        rdCPF.setOnCheckedChangeListener(this);
        rdCNPJ.setOnCheckedChangeListener(this);
        
        // Parses the Graph JSON into a FacebookUser and hands it to fillForm; if parsing throws,
        // the form is left as it was.
        GraphRequest.Callback graphcallback = new GraphRequest.Callback() {
			
			public void onCompleted(GraphResponse response) {
				JSONParser parser = new JSONParser();
				
				try {
					FacebookUser fbUser = (FacebookUser) parser.parse(response.getJSONObject(), FacebookUser.class);
					fillForm(fbUser);
				} catch (JSONParserFailureException e) {
					
				}
				
			}
		};
        
        
        // After a successful login, requests the user's fields from Graph, and the result arrives
        // in graphcallback; an error or a cancel changes nothing on the form.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			
			public void onSuccess(LoginResult loginResult) {
				Bundle bundle = new Bundle();
				// These four fields are the ones FacebookUser is read for in fillForm: name,
				// email, id and token_for_business.
				bundle.putString("fields", "token_for_business, name, email, id");
				GraphAPI graphs = new GraphAPI();
				
				graphs.GetUserInfo(graphcallback, bundle);
			}
			
			public void onError(FacebookException exception) {
				
			}
			
			public void onCancel() {
				
			}
		});
        
        // Load token
        getToken();
        
        // Logs out any Facebook session left from before and shows the email and password fields,
        // so each visit starts in typed-registration mode.
        callFacebookLogout();
		
	} // end of onCreate()
	
	/**
	 * Picks one of three cases. With no email and no business token it shows the permissions
	 * alert. With an email but no token it fills name and both email fields and hides the password
	 * fields. With a token it hides the email and password fields and fills only the name, and the
	 * email stays in the field for DoRegister.
	 */
	private void fillForm(FacebookUser user) {
		
		// A null email becomes "", so the first test below only needs isEmpty for the email part.
		email    = user.getEmail() == null ? "" : user.getEmail();
		token_for_business = user.getToken_for_business();
		
		if( (email == null || email.isEmpty()) && ((token_for_business == null || token_for_business.isEmpty()))){
			alertFacebookPermissions();
		} else if( token_for_business == null || token_for_business.isEmpty()){
			
			txtEmail.setText(email);
			txtConfirmEmail.setText(email);
			txtName.setText(user.getName());
			// Setting facebookId here is what switches DoRegister to the Facebook request and
			// relaxes ValidateForm.
			facebookId = user.getId();

			txtPassword.setVisibility(View.GONE);
			txtConfirmPassword.setVisibility(View.GONE);
			
		} else { // token_for_business has a value
			
			txtEmail.setVisibility(View.GONE);
			txtConfirmEmail.setVisibility(View.GONE);
			txtPassword.setVisibility(View.GONE);
			txtConfirmPassword.setVisibility(View.GONE);
			txtName.setText(user.getName());
			facebookId = user.getId();
			
		}
		
	}
	
	/**
	 * Makes the four credential fields visible and logs out of the Facebook SDK. It is called from
	 * onCreate, the up button, the permissions alert and onDestroy, and it leaves facebookId
	 * untouched.
	 */
	public void callFacebookLogout() {
		
		//expose fields again
		txtEmail.setVisibility(View.VISIBLE);
		txtConfirmEmail.setVisibility(View.VISIBLE);
		txtPassword.setVisibility(View.VISIBLE);
		txtConfirmPassword.setVisibility(View.VISIBLE);
		
		LoginManager.getInstance().logOut();
	}

	/**
	 * Shown when Facebook returned neither an email nor a business token; closing it logs out, so
	 * the user can retry or type their details.
	 */
	private void alertFacebookPermissions() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle( getString( R.string.alert_error_title ) );
		alertDialog.setMessage( getString( R.string.alert_error_fb_register_message ) );
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
    			 getString( R.string.alert_error_btn), 
    			 new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callFacebookLogout();
					}
		});
		
		alertDialog.show();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow logs out of Facebook before closing the screen.
        if (itemId == android.R.id.home) {
        	callFacebookLogout();
        	finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Reuses the progress dialog if it is already showing, otherwise shows a new one, then asks
     * for a token. On success the lists start loading and their callbacks dismiss the dialog; on
     * failure the error alert closes the activity.
     */
    private void getToken()
    {
    	if(dialog != null && !dialog.isShowing()) {
    		dialog = ProgressDialog.show(this, "", getString(R.string.register_loading_message), true);
            dialog.show();
    	}
    	else if(dialog == null) {
    		dialog = ProgressDialog.show(this, "", getString(R.string.register_loading_message), true);
            dialog.show();
    	}
    	
    	Authentication.TokenHandler tokenHandler = new Authentication.TokenHandler() {
			@Override
			public void fail(int reasonCode, Exception reason) {
				dialog.dismiss();
				showErrorMessage(true);
			}
			
			@Override
			public void success(Token token, String username, String password) {
				// The token is stored before loading lists, because every loader passes
				// token.getToken() to Profiles.
				setToken(token);
				// New Zealand has no state spinner, so every city is loaded at once; Brazil loads
				// states first and gets cities per state later.
				if(QuaveRexActivity.isNewZealand())
		    	{
					loadAllCities();
		    	}
				else {
					
					loadStates();    	
				}
			}
		};
		
		Authentication auth = new Authentication(this);
		auth.GetToken(tokenHandler);
    }
    
    private void setToken(Token token)
    {
    	this.token = token;
    }
    
    /**
     * doClose is true for failures while loading the token and lists, where the form cannot be
     * used and the screen finishes, and false for registration errors, so the user can correct the
     * form and retry.
     */
    private void showErrorMessage(final boolean doClose)
    {
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle( getString( R.string.alert_error_title ) );
		alertDialog.setMessage( getString( R.string.alert_error_message ) );
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
    			 getString( R.string.alert_error_btn), 
    			 new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(doClose)
							RegisterActivity.this.finish();
					}
				});
		
		alertDialog.show();
    }
    
    /**
     * Load state names
     */
    private void loadStates()
    {
    	Profiles pfopr = new Profiles(this);
    	
    	Profiles.LoadStatesHandler handler = new Profiles.LoadStatesHandler() {
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				dialog.dismiss();
				showErrorMessage(true);
			}
			
			@Override
			public void success(Estado[] states) {
				loadStatesSuccessCallback(states);
			}
		};
		
    	// Result arrives in the handler above; a failure closes the screen through
    	// showErrorMessage(true).
    	pfopr.LoadStates(handler, token.getToken());
    }
    
    /**
     * callback function for successful load of states
     * @param states
     */
    private void loadStatesSuccessCallback(Estado[] states)
    {
    	String[] stateNames = new String[states.length];
    	for(int i=0; i<states.length; i++)
    	{
    		try {
				stateNames[i] = URLDecoder.decode(states[i].getName(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stateNames);
    	// When a spinner receives items it reports its initial selection, so onItemSelected fires
    	// for the first state, which sets selectedState and loads that state's cities.
    	spnState.setAdapter(adapter);
    	// Ends the loading dialog opened in getToken once the states are on screen.
    	dialog.dismiss();
    }
    
    /**
     * Load city names for a specified UF
     * @param uf
     */
    private void loadCities(String uf)
    {
      	Profiles pfopr = new Profiles(this);
    	Profiles.LoadCitiesHandler handler = new Profiles.LoadCitiesHandler() {
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				dialog.dismiss();
				showErrorMessage(true);
			}
			
			@Override
			public void success(String[] cities) {
				loadCitiesSuccessCallback(cities);
			}
		};
    	
		// Failure here also closes the screen, the same as a failed state load.
		pfopr.LoadCities(uf, token.getToken(), handler);
    }
    
    /**
     * New Zealand path: asks for every city without a state filter and fills the same city spinner
     * through loadCitiesSuccessCallback.
     */
    private void loadAllCities()
    {
      	Profiles pfopr = new Profiles(this);
    	Profiles.LoadCitiesHandler handler = new Profiles.LoadCitiesHandler() {
			
			@Override
			public void fail(int reasonCode, Exception reason) {
				dialog.dismiss();
				showErrorMessage(true);
			}
			
			@Override
			public void success(String[] cities) {
				loadCitiesSuccessCallback(cities);
			}
		};
    	
		pfopr.LoadAllCities(token.getToken(), handler);
    }
    
    /**
     * callback function for city names
     * @param cities
     */
    private void loadCitiesSuccessCallback(String[] cities)
    {
    	// Decodes each URL-encoded city name the same way as the states. Setting a new adapter
    	// replaces the old list, and the spinner's new first row becomes selectedCity through
    	// onItemSelected.
    	String[] cityNames = new String[cities.length];
    	for(int i=0; i<cities.length; i++)
    	{
    		try {
    			cityNames[i] = URLDecoder.decode(cities[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityNames);
    	spnCity.setAdapter(adapter);
    	// Also runs after each later state change, when the dialog may already be dismissed.
    	dialog.dismiss();
    }
    
    /**
     * Event handler for register button
     * @param v
     */
    public void DoRegister(View v)
    {
    	// sdf reads the dd/MM/yyyy text that onDateSet writes. sdf2 writes the form sent to the
    	// server, so a birthday parsed at local midnight becomes yyyy-MM-ddT00:00:00Z with the Z
    	// written as a plain character.
    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    	try {
    		// For minors the parent's CPF is copied into the user's CPF field before validation,
    		// so the CPF checks in ValidateForm and the cpf_cnpj value sent both use the parent's
    		// number.
    		if(isUnderAge())
        		txtCPF.setText(txtParentCPF.getText());
    		
    		
    		// On failure ValidateForm has already shown its own alert, and nothing is sent.
    		if(ValidateForm()) {
    			// Replaces the dialog reference, so the create-profile callbacks dismiss this
    			// registering dialog.
    			dialog = ProgressDialog.show(this, "", getString(R.string.register_registering_message), true);
                dialog.show();
                
                // A company (CNPJ) has no birthday field, so it sends none.
                Date convertedDate = community == 3 ? null : sdf.parse(txtAnniversary.getText().toString());
        		
        		Profiles pfopr = new Profiles(this);
        		Profiles.DoCreateProfileHandler handler = new Profiles.DoCreateProfileHandler() {
					
					@Override
					public void fail(int reasonCode, Exception reason) {
						DoCreateProfileFailCallback(reasonCode);
					}
					
					@Override
					public void success() {
						DoCreateProfileSuccessCallback();
					}
				};
        
				// An empty facebookId means typed registration; otherwise the Facebook request
				// below is built.
				if(facebookId.isEmpty()) {
        		
	        		CreateProfileRequest request = new CreateProfileRequest();
	        		
	        		
	        		if(!QuaveRexActivity.isNewZealand()) {
	        			// Sends the displayed text of the selected state row as the state value.
	        			request.setUfe_no(spnState.getSelectedItem().toString());
	        			// Community 2 (CPF) sends the CPF field; any other value, which
	        			// ValidateForm only lets through as 3 (CNPJ), sends the CNPJ field.
	        			if (community == 2){
	        				request.setCpf_cnpj(txtCPF.getText().toString());
	        			} else {
	        				request.setCpf_cnpj(txtCNPJ.getText().toString());
	        			}
	        			request.setCountry("Brasil");
	        			request.setLocaleCountry("BR");
	        			request.setLocaleLanguage("pt");
	        			if(isUnderAge())
	        	    		request.setParent_cpf(txtParentCPF.getText().toString());
	        			
	        		} else {
	        			request.setCountry("New Zealand");
	        			request.setLocaleCountry("NZ");
	        			request.setLocaleLanguage("en");
	        		}
	        		// Parent name and email go out for minors on both forms, while parent CPF is
	        		// set only on the Brazilian form above.
	        		if(isUnderAge()) {
	            		request.setParent_name(txtParentName.getText().toString());
	            		request.setParent_email(txtParentEmail.getText().toString());
	            	}
	        		// Terms acceptance is sent as true because ValidateForm refuses the form
	        		// unless chkTerms is checked.
	        		request.setTou_accepted(true);
	        		request.setStatus(1);
	        		request.setPlatform(1);
	        		request.setEmail(txtEmail.getText().toString());
	        		request.setPassword(txtPassword.getText().toString());
	        		request.setConfirmPassword(txtConfirmPassword.getText().toString());
	        		request.setName(txtName.getText().toString());
	        		request.setRememberme(true);
	        		request.setCommunity(1);
	        		// A null date, which happens only for CNPJ, sends no birth date instead of
	        		// formatting one.
	        		request.setBirth_date(convertedDate == null ? null : sdf2.format(convertedDate));
	        		// On the Brazilian form the postcode field is hidden, and whatever text it
	        		// holds is sent.
	        		request.setCep(txtPostcode.getText().toString());
	        		// Sends the displayed text of the selected city row.
	        		request.setLocalidade(spnCity.getSelectedItem().toString());
	        		
	        		pfopr.DoCreateProfile(request, token.getToken(), handler);
        		
        		} else {
        			// Facebook path: it carries the same country, document and parent fields as
        			// the typed request, plus the Facebook identity.
        			CreateProfileFacebookRequest request = new CreateProfileFacebookRequest();
        			
        		
					if(!QuaveRexActivity.isNewZealand()) {
	        			request.setUfe_no(spnState.getSelectedItem().toString());
	        			if (community == 2){
	        				request.setCpf_cnpj(txtCPF.getText().toString());
	        			} else {
	        				request.setCpf_cnpj(txtCNPJ.getText().toString());
	        			}
	        			if(isUnderAge())
	        	    		request.setParent_cpf(txtParentCPF.getText().toString());
	        			request.setCountry("Brasil");
	        			request.setLocaleCountry("BR");
	        			request.setLocaleLanguage("pt");
	        			
	        		} else {
	        			request.setCountry("New Zealand");
	        			request.setLocaleCountry("NZ");
	        			request.setLocaleLanguage("en");
	        		}
	        		if(isUnderAge()) {
	            		request.setParent_name(txtParentName.getText().toString());
	            		request.setParent_email(txtParentEmail.getText().toString());
	            	}
        			
        			// When Facebook gave only a business token, no email is set. Otherwise both
        			// the email and the token go out, so the else branch also covers an email with
        			// an empty token.
        			if(email.isEmpty() && !token_for_business.isEmpty()) {
        				request.setToken_for_business(token_for_business);
            		} else {
            			request.setEmail(email);
            			request.setToken_for_business(token_for_business);
            		}
        			
        			request.setTou_accepted(true);
	        		request.setStatus(1);
	        		request.setPlatform(1);
	        		request.setCep(txtPostcode.getText().toString());
	        		request.setFacebookId(facebookId);
	        		request.setNewuser(true);
	        		// The password fields may be hidden after fillForm; their current text is sent
	        		// as it stands.
	        		request.setPassword(txtPassword.getText().toString());
	        		request.setConfirmPassword(txtConfirmPassword.getText().toString());
	        		request.setName(txtName.getText().toString());
	        		request.setRememberme(true);
	        		request.setCommunity(1);
	        		request.setBirth_date(convertedDate == null ? null : sdf2.format(convertedDate));
	        		request.setLocalidade(spnCity.getSelectedItem().toString());
        			
	        		pfopr.DoCreateProfileFacebook(request, token.getToken(), handler);
        		}
    		}
    	} catch (ParseException e) {
    		dialog.dismiss();
    		showErrorMessage(false);
		}
    	
    	
    }
    
    /**
     * Success callback of DoCreateProfile()
     */
    private void DoCreateProfileSuccessCallback()
    {
    	// Dismisses the registering dialog before the result alert appears.
    	dialog.dismiss();
    	// Display a success message
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle( getString( R.string.register_success_title ) );
		// The message depends on the age read from the birthday field at this moment, so minors
		// get a separate success text.
		if(!isUnderAge())
			alertDialog.setMessage( getString( R.string.register_success_message ) );
		else
			alertDialog.setMessage( getString( R.string.register_success_underage ) );
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
    			 getString( R.string.register_success_button), 
    			 new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Registration is done, so closing the alert also finishes the screen.
						RegisterActivity.this.finish();
					}
				});
    
		alertDialog.show();
    }
    
    /**
     * Fail callback of DoCreateProfile()
     * @param reasonCode
     */
    private void DoCreateProfileFailCallback(int reasonCode)
    {
    	// Dismisses the registering dialog first, whatever the code is.
    	dialog.dismiss();
    	// Maps each known server code to its own message; every one of these alerts only closes
    	// itself, leaving the form filled so the user can correct it. Any other code falls through
    	// to the general error, which also keeps the screen open.
    	if(reasonCode == ReturnCodes.CODE_INVALID_CPFCNPJ) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle( getString( R.string.register_fail_cpf_title ) );
			alertDialog.setMessage( getString( R.string.register_fail_cpf_message ) );
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
	    			 getString( R.string.register_fail_cpf_button), 
	    			 new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			alertDialog.show();
			
    	} else if(reasonCode == ReturnCodes.CODE_CPFCNPJ_ALREADY_USED) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle(getString(R.string.register_fail_cpf_title));
    		alertDialog.setMessage(getString(R.string.register_fail_cpf_used));
    		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
    				getString(R.string.register_fail_cpf_button),
    				new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
    		
    		alertDialog.show();
    		
    	} else if(reasonCode == ReturnCodes.CODE_PROFILE_EXISTS) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle(getString(R.string.register_fail_cpf_title));
    		alertDialog.setMessage(getString(R.string.register_fail_email_used));
    		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
    				getString(R.string.register_fail_cpf_button),
    				new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
    		
    		alertDialog.show();
    		
    	} else if(reasonCode == ReturnCodes.CODE_INVALID_EMAIL) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle(getString(R.string.register_fail_cpf_title));
    		alertDialog.setMessage(getString(R.string.register_fail_email_invalid));
    		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
    				getString(R.string.register_fail_cpf_button),
    				new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
    		
    		alertDialog.show();
    		
    	} else if(reasonCode == ReturnCodes.CODE_INVALID_PASSWORD) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle(getString(R.string.register_fail_cpf_title));
    		alertDialog.setMessage(getString(R.string.register_fail_password_invalid));
    		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
    				getString(R.string.register_fail_cpf_button),
    				new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
    		
    		alertDialog.show();
    		
    	} else {
    		// Throw a general error message
    		showErrorMessage(false);
    	}
    }
    
    /**
     * Check for an under age user
     * @return
     */
    private boolean isUnderAge()
    {
    	// Starts as true and turns false when the computed age is 18 or more, or when the birthday
    	// text does not parse, so an empty birthday counts as an adult.
    	boolean underAge = true;
    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    	
    	try {
			Date convertedDate = sdf.parse(txtAnniversary.getText().toString());
			Calendar dob = Calendar.getInstance();  
			dob.setTime(convertedDate); 
			Calendar today = Calendar.getInstance();  
			
			// The year difference is reduced by one when this year's birthday has not come yet.
			// For example, someone whose 18th birthday is later this month gets 18, then the same
			// month with a smaller day gives 17, so they count as a minor.
			int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
			
			if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
			{
				age--;  
			} 
			else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
			{
				age--;
			}
			
			if(age >= 18)
				underAge = false;
		} catch (ParseException e) {
			// An empty or badly formatted birthday leaves the parent fields optional and the
			// parent panel hidden.
			underAge = false;
		}
    	
    	return underAge;
    }
    
    /**
     * Validation of user entry
     */
    private boolean ValidateForm()
    {
    	// Every check below starts with isValid, so the first failing rule sets the message and
    	// the later ones are skipped; only that one message is shown.
    	boolean isValid = true;
    	String alertMessage = "";
    	
    	// Check for required fields
    	if(isValid && txtEmail.getText().toString().isEmpty() && facebookId.isEmpty()) {
    		alertMessage = getString(R.string.register_empty_email);
    		isValid = false;
    	}
    	if(isValid && txtConfirmEmail.getText().toString().isEmpty() && facebookId.isEmpty()) {
    		alertMessage = getString(R.string.register_empty_email_confirm);
    		isValid = false;
    	}
    	if(isValid && facebookId.isEmpty() && txtPassword.getText().toString().isEmpty()) {
    		alertMessage = getString(R.string.register_empty_password);
    		isValid = false;
    	}
    	if(isValid && facebookId.isEmpty() && txtConfirmPassword.getText().toString().isEmpty()) {
    		alertMessage = getString(R.string.register_empty_password_confirm);
    		isValid = false;
    	}
    	
    	// Runs only when both password fields are filled, so an empty field is reported by the
    	// checks above instead.
    	if(isValid && facebookId.isEmpty() && !txtPassword.getText().toString().isEmpty() && !txtConfirmPassword.getText().toString().isEmpty() && txtPassword.getText().toString().compareTo(txtConfirmPassword.getText().toString()) != 0)
    	{
    		alertMessage = getString(R.string.register_password_invalid);
    		isValid = false;
    	}
    	
    	// Check for password strength
    	if(isValid && facebookId.isEmpty() && !txtPassword.getText().toString().isEmpty() && !txtConfirmPassword.getText().toString().isEmpty() && txtPassword.getText().toString().compareTo(txtConfirmPassword.getText().toString()) == 0)
    	{
    		// matches() must cover the whole password, so any character outside letters, digits
    		// and !@#$%&* (a space or a dash, for example) makes it count as weak.
    		Pattern p = Pattern.compile("([A-Za-z0-9\\!\\@\\#\\$\\%\\&\\*]+)");  
            Matcher m = p.matcher(txtPassword.getText().toString());  
            if (!m.matches()) {
            	alertMessage = getString(R.string.register_weak_password);
            	isValid = false;
            }
    	}
    	
    	
    	// A password that SequenceValidator.isSequence reports as a sequence, with argument 1, is
    	// also refused as weak.
    	if(isValid && facebookId.isEmpty() && !txtPassword.getText().toString().isEmpty() && SequenceValidator.isSequence(txtPassword.getText().toString(), 1)) {
    		alertMessage = getString(R.string.register_weak_password);
    		isValid = false;
    	}
    		
    	// Runs with or without Facebook, but only when both email fields hold text, so it compares
    	// the two only when both are filled.
    	if(isValid && !txtEmail.getText().toString().isEmpty() && !txtConfirmEmail.getText().toString().isEmpty() && txtEmail.getText().toString().compareTo(txtConfirmEmail.getText().toString()) != 0) {
    		alertMessage = getString(R.string.register_email_invalid);
    		isValid = false;
    	}
    	
    	// Refuses a password equal to the email.
    	if(isValid && facebookId.isEmpty() && !txtEmail.getText().toString().isEmpty() && !txtPassword.getText().toString().isEmpty() && txtEmail.getText().toString().compareTo(txtPassword.getText().toString()) == 0) {
			alertMessage = getString(R.string.register_weak_password2);
    		isValid = false;
    	}
    	
    	// Also refuses a password found anywhere in the email, ignoring case; for example the
    	// password "Abc12" against an email starting "abc12".
    	if(isValid && facebookId.isEmpty() && !txtEmail.getText().toString().isEmpty() && !txtPassword.getText().toString().isEmpty() && txtEmail.getText().toString().toLowerCase().contains(txtPassword.getText().toString().toLowerCase())) {
			alertMessage = getString(R.string.register_weak_password2);
    		isValid = false;
    	}
    	
    	// New Zealand only needs a postcode here. Brazil needs a community choice, a valid CPF or
    	// CNPJ, a state and, for minors, a valid parent CPF.
    	if(isNewZealand())
    	{
    		if(isValid && txtPostcode.getText().toString().isEmpty())
        	{
        		alertMessage = getString(R.string.register_empty_postcode);
        		isValid = false;
        	}
    	}
    	else 
    	{
	    	// -1 means neither the CPF nor the CNPJ radio button has been checked.
	    	if(isValid && community == -1)
	    	{
	    		alertMessage = getString(R.string.register_empty_community);
	    		isValid = false;
	    	}
	    	if(isValid && community == 2 && txtCPF.getText().toString().isEmpty())
	    	{
	    		alertMessage = getString(R.string.register_empty_cpf);
	    		isValid = false;
	    	}
	    	// DocumentValidator decides validity; the empty case is reported by the check before
	    	// this one.
	    	if(isValid && community == 2 && !txtCPF.getText().toString().isEmpty() && !DocumentValidator.isCPF(txtCPF.getText().toString()))
	    	{
	    		alertMessage = getString(R.string.register_invalid_cpf);
	    		isValid = false;
	    	}
	    	if(isValid && community == 3 && txtCNPJ.getText().toString().isEmpty())
	    	{
	    		alertMessage = getString(R.string.register_empty_cnpj);
	    		isValid = false;
	    	}
	    	if(isValid && community == 3 && !txtCNPJ.getText().toString().isEmpty() && !DocumentValidator.isCNPJ(txtCNPJ.getText().toString()))
	    	{
	    		alertMessage = getString(R.string.register_invalid_cnpj);
	    		isValid = false;
	    	}
	    	if(isValid && selectedState.isEmpty())
	    	{
	    		alertMessage = getString(R.string.register_empty_state);
	    		isValid = false;
	    	}
	    	// For minors DoRegister has already copied this number into the CPF field, so the CPF
	    	// checks above saw the same value.
	    	if(isValid && community == 2 && isUnderAge() && txtParentCPF.getText().toString().isEmpty())
	    	{
	    		alertMessage = getString(R.string.register_empty_parent_cpf);
	    		isValid = false;
	    	}
	    	if(isValid && community == 2 && isUnderAge() && !DocumentValidator.isCPF(txtParentCPF.getText().toString()))
	    	{
	    		alertMessage = getString(R.string.register_parent_cpf_invalid);
	    		isValid = false;
	    	}
    	}
    	
    	// Required on both forms; it is set when a city row is selected.
    	if(isValid && selectedCity.isEmpty())
    	{
    		alertMessage = getString(R.string.register_empty_city);
    		isValid = false;
    	}
    	if(isValid && txtName.getText().toString().isEmpty()) 
    	{
    		alertMessage = getString(R.string.register_empty_name);
    		isValid = false;
    	}
    	// CNPJ hides the birthday field, so it is required for every other community value.
    	if(isValid && community != 3 && txtAnniversary.getText().toString().isEmpty())
    	{
    		alertMessage = getString(R.string.register_empty_birthday);
    		isValid = false;
    	}
    	// Also applies on the New Zealand form, where community is fixed at 2.
    	if(isValid && community == 2 && isUnderAge() && txtParentName.getText().toString().isEmpty())
    	{
    		alertMessage = getString(R.string.register_empty_parent_name);
    		isValid = false;
    	}
    	if(isValid && community == 2 && isUnderAge() && txtParentEmail.getText().toString().isEmpty())
    	{
    		alertMessage = getString(R.string.register_empty_parent_email);
    		isValid = false;
    	}
    	// The parent email only has to contain "@".
    	if(isValid && community == 2 && isUnderAge() && !txtParentEmail.getText().toString().contains("@"))
    	{
    		alertMessage = getString(R.string.register_parent_email_invalid);
    		isValid = false;
    	}
    	if(isValid && !chkTerms.isChecked())
    	{
    		alertMessage = getString(R.string.register_empty_terms);
    		isValid = false;
    	}

    	// Shows only the first failure found, in a dialog that just closes itself.
    	if(!isValid)
    	{
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle(getString(R.string.register_alert_title));
    		alertDialog.setMessage(alertMessage);
    		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
    			 getString( R.string.register_alert_button), 
    			 new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
    		alertDialog.show();
    	}
    		
    	return isValid;
    }
    
    /**
     * event handler after user clicks something on the page
     */
    @Override
	public void onClick(View v) {
		// Views are matched by reference, because one listener serves the terms text, the birthday
		// field and the Facebook button.
		if(v == txtUseTerms) {
			Intent intent = new Intent(this, UserTermsActivity.class);
			startActivity(intent);
		} else if(v == txtAnniversary) {
			// id 0 is the only id onCreateDialog turns into a date picker.
			showDialog(0);
		} else if (v == loginButton){
			// Clicking the login button with a Facebook profile loaded clears facebookId and shows
			// the credential fields again, switching back to typed registration; any text already
			// in the fields stays.
			if (!facebookId.isEmpty()){
				facebookId = "";
				txtPassword.setVisibility(View.VISIBLE);
				txtConfirmPassword.setVisibility(View.VISIBLE);
				txtEmail.setVisibility(View.VISIBLE);
				txtConfirmEmail.setVisibility(View.VISIBLE);
			}
		}
	}
    
    /**
     * Datepicker dialog function
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
		final Calendar calendario = Calendar.getInstance(); //recupera a data de hoje
		int ano, mes, dia;
		ano = calendario.get(Calendar.YEAR);
		mes = calendario.get(Calendar.MONTH);
		dia = calendario.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = null;
		// Only id 0 builds a dialog; any other id returns null.
		switch (id) 
		{
			case 0:
            	// Android's showDialog builds the dialog through this method once per id and then
            	// reuses it, so the picker starts at the date on which it was first created.
            	dialog = new DatePickerDialog(this, mDateSetListener, ano, mes, dia);
            	break;
		}
		return dialog;
    }
    
    /**
     * Datepicker dialog callback function
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
    {
        @Override
         public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
              String dayString;
              String monthString;
              String yearString;
              // DatePicker months run from 0 to 11, so one is added to get the calendar month.
              monthOfYear++;
              
              // Pads the day and month to two digits to match the dd/MM/yyyy pattern that
              // isUnderAge and DoRegister parse; for example day 7 with month index 2 becomes
              // "07/03/".
              if(dayOfMonth >= 10) { dayString = String.valueOf(dayOfMonth); } else { dayString = "0" + String.valueOf(dayOfMonth); }
              if(monthOfYear >= 10) { monthString = String.valueOf(monthOfYear); } else { monthString = "0" + String.valueOf(monthOfYear); }
              if(year > 10) { yearString = String.valueOf(year); } else { yearString = "0" + String.valueOf(year); }
              
              String data = 
                   (dayString + "/").
                   concat((monthString + "/")).
                   concat((yearString)).
                   toString();
              
              txtAnniversary.setText(data);
              // A minor gets the parent panel. On the Brazilian CPF form the minor's own CPF field
              // is hidden too, since DoRegister fills it from the parent CPF.
              if(isUnderAge()) {
            	  pnlUnderAge.setVisibility(View.VISIBLE);
                  if(community == 2 && !QuaveRexActivity.isNewZealand()) {
                	  txtCPF.setVisibility(View.GONE);
                  }
              } else {
                  pnlUnderAge.setVisibility(View.GONE);
                  if(community == 2 && !QuaveRexActivity.isNewZealand())
                	  txtCPF.setVisibility(View.VISIBLE);
              }
              
         };
    };

    /**
     * event handler whent focus on an element changes
     */
	@Override
    public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus opens the picker; losing focus does nothing.
		if(v == txtAnniversary && hasFocus)
		{
			showDialog(0);
		}
	}
	
	/**
	 * event handler when an item of the spinner was selected
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
		// The row views come from simple_list_item_1, which is why the cast to TextView holds for
		// both spinners.
		if(adapter == spnState)
		{
			selectedState = ((TextView)v).getText().toString();
			// Each state change reloads the city list, and the new first city then becomes
			// selectedCity.
			loadCities(selectedState);
		}
		
		if(adapter == spnCity)
		{
			selectedCity = ((TextView)v).getText().toString();
		}
	}
	
	/**
	 * event handler when no item is selected in spinner
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		
	}
	
	/**
	 * event handler when a radio button is checked or unchecked
	 */
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Checking either radio button reveals the extra fields that were hidden on the Brazilian
		// form.
		if(isChecked)
		{
			pnlAdditionalInfo.setVisibility(View.VISIBLE);
		}
		
		// The button that gets unchecked also reports a change, and the isChecked test ignores it,
		// so only the newly checked option sets community.
		if(rdCPF == v && isChecked)
		{
			txtCPF.setVisibility(View.VISIBLE);
			txtCNPJ.setVisibility(View.GONE);
			txtAnniversary.setVisibility(View.VISIBLE);
			community = 2;
		}
		
		if(rdCNPJ == v && isChecked)
		{
			txtCPF.setVisibility(View.GONE);
			txtCNPJ.setVisibility(View.VISIBLE);
			// The CNPJ choice hides the birthday field, matching ValidateForm and DoRegister,
			// which do not require or send a birthday for community 3.
			txtAnniversary.setVisibility(View.GONE);
			community = 3;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    
        // Passes the login result to the Facebook callback manager, which then calls the callback
        // registered on loginButton.
        callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Ends any Facebook session opened on this screen before it is destroyed.
		callFacebookLogout();
		super.onDestroy();
	}
	
}
