/*
 * Lets the signed-in user view and edit their profile, with all server work done by asynchronous
 * Profiles calls whose handlers feed the success and fail callback methods below. onCreate binds
 * the form and starts two loads: the profile, and either the state list or, when isNewZealand() is
 * true, the full city list. These can finish in either order, so the isLoading flags and the
 * current and selected fields decide which callback applies the spinner selections. Saving goes
 * through onClick: if a photo path is held, the photo is uploaded first and its upload id is
 * attached to the profile update; otherwise the update is sent directly. The birth-date text
 * drives an under-18 check that swaps the CPF/CNPJ panel for the parent panel and adds parent data
 * to the request.
 */
package br.com.quaverex.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quaverex.model.Estado;
import br.com.quaverex.model.Profile;
import br.com.quaverex.model.UploadedFile;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.model.UpdateProfileRequest;
import br.com.quaverex.util.ImageLoaderHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditProfileActivity extends QuaveRexActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener{
	
	
	/**
	 * Bundle key under which mCurrentPhotoPath survives activity recreation, so a camera result
	 * delivered to a new instance still finds its file.
	 */
	private final static String CAPTURED_PHOTO_PATH_KEY = "mCurrentPhotoPath";
	private final static String CAPTURED_PHOTO_URI_KEY = "mCapturedImageURI";

	
	
	/**
	 * Values read from the loaded profile. They are kept so that a state or city list arriving
	 * after the profile can still select them; currentGender 1 selects the first gender item,
	 * anything else the second.
	 */
	private int currentGender = -1;
	private String currentState = "";
	private String currentCity = "";
	private String currentDistrict = "";
	/**
	 * Each flag is true from its request's start until its success callback, so whichever of the
	 * profile and the lists arrives last applies the selection.
	 */
	private boolean isLoadingProfile = false;
	private boolean isLoadingStates = false;
	private boolean isLoadingCities = false;
	/**
	 * Kept so LoadMyProfileSuccessCallback can look up the profile's state position once the
	 * states have loaded.
	 */
	ArrayAdapter<String> stateAdapter;

	Profile profile;
	ProgressDialog dialog;
	/**
	 * Spinner choices recorded by onItemSelected and sent in the update request; selectedGender is
	 * 1 for a male label, 2 otherwise, -1 before any selection.
	 */
	private int selectedGender = -1;
	private String selectedState = "";
	private String selectedCity = "";
	/**
	 * -1 means no photo has been uploaded; the upload success handler sets it before calling
	 * DoUpdateProfile, which then adds the image fields to the request.
	 */
	private int uploadId = -1;
	
	private String birthDate;
	
	ImageView imgUser;
	TextView lblUsername;
	EditText txtName, txtEmail, txtAnniversary, txtCPFCNPJ ,txtAddress, txtNumber, txtAddressObs, txtZip, txtPhone, txtMobilePhone, txtAbout, txtLink;
	LinearLayout pnlParentCPF,pnlUnderAge,pnlCPFCNPJ,pnlState;
	EditText txtParentCPF, txtParentEmail ,txtParentName;
	Spinner spnGender, spnState, spnCity;
	
	Button btnChangePassword, btnUpdateProfile;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Up navigation is handled in onOptionsItemSelected, which finishes the activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable replaces the action bar icon so none is visible.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        
        setContentView(R.layout.activity_edit_profile);
        
        imgUser = (ImageView)findViewById(R.id.imgUser);
        lblUsername = (TextView)findViewById(R.id.lblUsername);
        txtName = (EditText)findViewById(R.id.txtName);
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        txtAnniversary = (EditText)findViewById(R.id.txtAnniversary);
        txtCPFCNPJ = (EditText)findViewById(R.id.txtCPFCNPJ);
        pnlParentCPF = (LinearLayout)findViewById(R.id.pnlParentCPF);
        spnGender = (Spinner)findViewById(R.id.spnGender);
        spnState = (Spinner)findViewById(R.id.spnState);
        spnCity = (Spinner)findViewById(R.id.spnCity);
        txtAddress = (EditText)findViewById(R.id.txtAddress);
        txtNumber = (EditText)findViewById(R.id.txtNumber);
        txtAddressObs = (EditText)findViewById(R.id.txtAddressObs);
        txtZip = (EditText)findViewById(R.id.txtZip);
        txtPhone = (EditText)findViewById(R.id.txtPhone);
        txtMobilePhone = (EditText)findViewById(R.id.txtMobilePhone);
        txtAbout = (EditText)findViewById(R.id.txtAbout);
        txtLink = (EditText)findViewById(R.id.txtLink);
        
        pnlCPFCNPJ = (LinearLayout)findViewById(R.id.pnlCPFCNPJ);
        pnlState = (LinearLayout)findViewById(R.id.pnlState);
        pnlUnderAge = (LinearLayout)findViewById(R.id.pnlUnderAge);
        txtParentName = (EditText)findViewById(R.id.txtParentName);
        txtParentCPF = (EditText)findViewById(R.id.txtParentCPF);        
        txtParentEmail = (EditText)findViewById(R.id.txtParentEmail);
        
        btnChangePassword = (Button)findViewById(R.id.btnChangePassword);
        btnUpdateProfile = (Button)findViewById(R.id.btnUpdateProfile);
        
        // The birth-date field gets both a click and a focus listener: the first tap gives it
        // focus and opens the picker through onFocusChange, and later taps while it is focused go
        // through onClick.
        btnChangePassword.setOnClickListener(this);
        btnUpdateProfile.setOnClickListener(this);
        txtAnniversary.setOnClickListener(this);
        txtAnniversary.setOnFocusChangeListener(this);
        imgUser.setOnClickListener(this);
        
        spnGender.setOnItemSelectedListener(this);
        spnState.setOnItemSelectedListener(this);
        spnCity.setOnItemSelectedListener(this);
        
        // Stays hidden until a birth date shows the user is under 18.
        pnlUnderAge.setVisibility(View.GONE);
        
        // The branch fixes which lists load: all cities with no state panel, or states first, with
        // cities following each state selection.
        if (this.isNewZealand())
        {
      	  pnlCPFCNPJ.setVisibility(View.GONE);
      	  pnlState.setVisibility(View.GONE);
      	  loadAllCities();
        }
        else
        {
      	  pnlCPFCNPJ.setVisibility(View.VISIBLE);
      	  pnlState.setVisibility(View.VISIBLE); 
      	  loadStates();
        }
        
        
        //Load current user information (profile)
        LoadMyProfile();
        
    }
    /**
     * The home button finishes the activity, but the item is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if(item.getItemId() == android.R.id.home) {
        	finish();
        }
            
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Requests the state list; its names fill spnState in loadStatesSuccessCallback.
     */
    private void loadStates()
    {
        Profiles pfopr = new Profiles(this);

      	Profiles.LoadStatesHandler loadStatesHandler = new Profiles.LoadStatesHandler()
        {
      		@Override
      		public void fail(int reasonCode, Exception reason) {
      			// A state-list failure reuses the profile-load alert, whose button closes the
      			// activity.
      			LoadMyProfileFailCallback(reasonCode);
      		}
  
      		@Override
      		public void success(Estado[] states) {
      		
      			loadStatesSuccessCallback(states);

      		}
        };
        
        this.isLoadingStates = true;
        pfopr.LoadStates(loadStatesHandler, this.getCredential().getToken().getToken());
    	
    }
    
    /**
     * Each state name arrives URL-encoded and is decoded as UTF-8, so "Rio+Grande" becomes "Rio
     * Grande"; if decoding throws, that entry stays null.
     */
    private void loadStatesSuccessCallback(Estado[] states)
    {
        String statesString[] = new String[states.length];
        
        for (int i = 0; i < states.length; i++) {
        	try {
				statesString[i] = java.net.URLDecoder.decode(states[i].getName(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
		}
        
        stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, statesString);
        spnState.setAdapter(stateAdapter);
        
        this.isLoadingStates = false;
        
		// When the profile is already loaded, its state is selected here; if the profile is still
		// loading, LoadMyProfileSuccessCallback selects it instead.
		if (!this.isLoadingProfile && !this.currentState.isEmpty())
		{
			spnState.setSelection(stateAdapter.getPosition(this.currentState));
		}

    }
    
    /**
     * Requests the cities of one state; it is called for the profile's state and again for each
     * state the user selects.
     */
    private void loadCities(String state)
    {
        Profiles pfopr = new Profiles(this);

      	Profiles.LoadCitiesHandler loadCitiesHandler = new Profiles.LoadCitiesHandler()
        {
      		@Override
      		public void fail(int reasonCode, Exception reason) {
      			LoadMyProfileFailCallback(reasonCode);
      		}
  
     		@Override
     		public void success(String[] cities) {
     			loadCitiesSuccessCallback(cities);

     		}
        };
        
        this.isLoadingCities = true;
        pfopr.LoadCities(state, this.getCredential().getToken().getToken(),loadCitiesHandler);
    	
    }
    
    /**
     * Requests every city with no state filter; used on the isNewZealand() path, where no state
     * panel is shown.
     */
    private void loadAllCities()
    {
        Profiles pfopr = new Profiles(this);

      	Profiles.LoadCitiesHandler loadCitiesHandler = new Profiles.LoadCitiesHandler()
        {
      		@Override
      		public void fail(int reasonCode, Exception reason) {
      			LoadMyProfileFailCallback(reasonCode);
      		}
  
     		@Override
     		public void success(String[] cities) {
     			loadCitiesSuccessCallback(cities);
     		}
        };
        
        pfopr.LoadAllCities(this.getCredential().getToken().getToken(), loadCitiesHandler);
    	
    }
    
    /**
     * Decodes the URL-encoded city names and replaces the city adapter, which discards any earlier
     * city selection, so the profile's city must be reselected here.
     */
    private void loadCitiesSuccessCallback(String[] cities)
    {
        String citiesString[] = new String[cities.length];
        
        for (int i = 0; i < cities.length; i++){
			try {
				citiesString[i] = java.net.URLDecoder.decode(cities[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				

			}
		}
        
        this.isLoadingCities = false; 
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, citiesString);
		spnCity.setAdapter(adapter);
		
		if (isNewZealand())
		{
			if (!this.isLoadingProfile && !this.currentCity.isEmpty())
			{
				spnCity.setSelection(adapter.getPosition(currentCity));
			}
		}
		else
		{
			// Outside isNewZealand(), the profile's city is reselected only when the list belongs
			// to the profile's state. For example, with profile state "SP" and the user switching
			// to "RJ", the RJ list loads without reselection and shows its first city.
			if (!this.isLoadingProfile && this.selectedState.equalsIgnoreCase(currentState) && !this.currentCity.isEmpty())
			{
				spnCity.setSelection(adapter.getPosition(currentCity));
			}
		} 
    	
    }
    
    /**
     * Shows an indeterminate progress dialog, then requests the profile with the session id and
     * token; the dialog is dismissed by either callback.
     */
    public void LoadMyProfile(){
    	this.dialog = ProgressDialog.show(this, "", getString(R.string.edit_profile_loading_message),true);
    	this.dialog.show();

        Profiles pfopr = new Profiles(this);
        
        Profiles.LoadMyProfileHandler loadMyProfileHandler = new Profiles.LoadMyProfileHandler()
        {
			@Override
			public void fail(int reasonCode, Exception reason) {
				LoadMyProfileFailCallback(reasonCode);
			}

			@Override
			public void success(Profile profile) {
				LoadMyProfileSuccessCallback(profile);
			}
        };
        
        this.isLoadingProfile = true;
        pfopr.LoadMyProfile(app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadMyProfileHandler);
    }
    
    /**
     * Reads the birth date from the text field, not from the profile, so it reflects the latest
     * picker choice. The age is the difference in years, reduced by one when this year's birthday
     * has not yet come. For example, with birth day 20 of month 8 and today day 10 of month 8, a
     * year difference of 18 gives 17, so the result is true. Empty or unparseable text yields
     * false.
     */
    private boolean isUnderAge()
    {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		boolean toReturn = false;
		
		try {
			Date convertedDate = sdf.parse(txtAnniversary.getText().toString());

			Calendar dob = Calendar.getInstance();  
			dob.setTime(convertedDate); 

			Calendar today = Calendar.getInstance(); 

			//calculates the age
			int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

			if(today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
			{
				age--;  
			}
			else if(today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) 
					&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) 
			{
				age--; 
			}

			if (age < 18)
				toReturn = true; 
			else
				toReturn = false;


		} catch (ParseException e) {
			

			toReturn = false;
		}  
    	
    	
    	return toReturn;
    }
    
    /**
     * Fills the form from the loaded profile and clears isLoadingProfile before any selection
     * logic, so list callbacks arriving later will apply the profile's state and city.
     */
    private void LoadMyProfileSuccessCallback(Profile profile){
    	this.profile = profile;
		
		this.isLoadingProfile = false;
		
		// Without a photo, the layout's default image stays.
		if (profile.getPhoto() == null || profile.getPhoto().isEmpty())
		{
			
		}
		else
		{
			ImageLoaderHelper imgHelper = new ImageLoaderHelper(this);
			// Every '-' in the stored photo path becomes '/' before loading; the website value at
			// the setText on txtLink gets the same conversion.
			imgHelper.DisplayImage(profile.getPhoto().replace('-', '/'),imgUser);
		}
		
		lblUsername.setText(profile.getUsername());
		txtName.setText(profile.getName());
		
		// Only the first of the user's e-mails is shown.
		if (profile.getUser_emails()!=null && profile.getUser_emails().length>0)
		{
			txtEmail.setText(profile.getUser_emails()[0].getEmail());
		}
		
		// The date is written in the same dd/MM/yyyy pattern that isUnderAge parses, so the check
		// below reads the value just set.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ROOT);
		
		if (profile.getBirth_date() != null)
		{
			txtAnniversary.setText(sdf.format(profile.getBirth_date()));
			
		    // An under-age user sees the parent panel, pre-filled from the profile, in place of
		    // the CPF/CNPJ panel.
		    if (isUnderAge())
		    {
		    	pnlUnderAge.setVisibility(View.VISIBLE);
		  	  	pnlCPFCNPJ.setVisibility(View.GONE);
		    	
		    	txtParentCPF.setText(this.profile.getParent_cpf());
		    	
				txtParentEmail.setText(this.profile.getParent_email());
				txtParentName.setText(this.profile.getParent_name());
		    }
		}
		
		
		txtCPFCNPJ.setText(profile.getUser_cpf_cnpj());
		
		// Applied to spnGender near the end of this method.
		this.currentGender = profile.getGender();
		
		txtLink.setText(profile.getWebsite().replace('-', '/'));
		
		if (profile.getUser_address()!=null)
		{
			txtAddress.setText(profile.getUser_address().getLogradouro());
			txtNumber.setText(profile.getUser_address().getNumero());
			txtAddressObs.setText(profile.getUser_address().getComplemento());
			txtZip.setText(profile.getUser_address().getCep());
			txtPhone.setText(profile.getUser_address().getPhone1());
			txtMobilePhone.setText(profile.getUser_address().getPhone2());
			
			currentCity = profile.getUser_address().getLocalidade();
			
			if (!isNewZealand())
			{
				currentState = profile.getUser_address().getUfe_no();
							
				// If the states are already loaded and the user has not already picked this state,
				// it is selected now; otherwise loadStatesSuccessCallback selects it later. This
				// check runs before the null fallback below, so a missing state selects nothing.
				if (!this.isLoadingStates && currentState!=null)
				{
					if (!this.selectedState.equalsIgnoreCase(this.currentState)){
						int position = stateAdapter.getPosition(currentState);
						spnState.setSelection(position);
					}
				}
				
			    // A missing state falls back to a fixed state code so loadCities always gets a
			    // value.
			    if (currentState==null)
			    {
			    	currentState="AC";
			    }
			    		
			    // Reloads cities now that isLoadingProfile is false, so loadCitiesSuccessCallback
			    // can reselect currentCity.
			    loadCities(this.currentState);
			}
			else
			{
				// The full city list is fetched again for the same reason: its callback can now
				// reselect the profile's city.
				loadAllCities();				
				pnlParentCPF.setVisibility(View.GONE);
				pnlCPFCNPJ.setVisibility(View.GONE);
			}
			
		}
		
		// Gender 1 maps to item 0 and everything else to item 1, matching the labels
		// onItemSelected turns back into 1 and 2.
		if (this.currentGender == 1)
		{
			spnGender.setSelection(0);
		}
		else
		{
			spnGender.setSelection(1);
		}
		
		
		if (profile.getBio_abstract()!= null)
		{
			// The one-argument decode uses the platform's default encoding.
			txtAbout.setText(URLDecoder.decode(profile.getBio_abstract()));
		}
		// The progress dialog closes only after every field has been set.
		this.dialog.dismiss();
    }
    /**
     * Shared by the profile, state and city loads. The alert's button finishes the activity in
     * every case; a not-logged-in code first calls returnToLogin.
     */
    private void LoadMyProfileFailCallback(final int reasonCode){
    	this.dialog.dismiss();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.edit_profile_alert_title));
        alertDialog.setMessage(getString(R.string.edit_profile_alert_fail_loading));
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,getString(R.string.edit_profile_alert_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	 dialog.dismiss();    
            	 if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN)
          		{
          			EditProfileActivity.this.returnToLogin();
          		}
            	EditProfileActivity.this.finish();
            }
        });
       
        alertDialog.show();
    }
    
    /**
     * For an under-age user, the parent's CPF is copied into the CPF/CNPJ field, so setCpf below
     * sends the parent's number.
     */
    public void DoUpdateProfile(){
    	
    	if (isUnderAge())
    	{
    		txtCPFCNPJ.setText(txtParentCPF.getText());
    	}
    	
    	// On failure, ValidateForm has already shown its alert and nothing is sent.
    	if (ValidateForm()){
    	
	        
	        Profiles pfopr = new Profiles(this);
	        
	        Profiles.DoUpdateProfileHandler doUpdateProfileHandler = new Profiles.DoUpdateProfileHandler()
	        {
				@Override
				public void fail(int reasonCode, Exception reason) {
					DoUpdateProfileFailCallback();
				}

				@Override
				public void success() {
					DoUpdateProfileSuccessCallback();
				}
	        	
	        };
	        
	        UpdateProfileRequest request = new UpdateProfileRequest();
	        request.setGender(selectedGender);
	        request.setCidade(selectedCity);
	        // Only the non-isNewZealand() path sends a state and, for minors, a parent CPF; the
	        // country text differs by branch.
	        if (!isNewZealand())
	        {
	        	request.setUfe_no(this.selectedState);
	        	request.setCountry("Brasil");
	        	if (isUnderAge())
	        	{
	        		request.setParent_cpf(this.txtParentCPF.getText().toString());
	        	}
	        }
	        else
	        {
	        	request.setCountry("New Zealand");
	        }
	        
	        request.setName(txtName.getText().toString());
	        request.setBio_abstract(txtAbout.getText().toString());
	        
	        // The dd/MM/yyyy field text is reformatted to yyyy-MM-dd'T'HH:mm:ss'Z' with a zero
	        // time; if it does not parse, no birth date is set on the request.
	        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
			
			try {
				Date convertedDate = sdf.parse(txtAnniversary.getText().toString());
				request.setBirth_date(sdf2.format(convertedDate));
			} catch (ParseException e) {
			
			}
	        
			
			if (isUnderAge())
			{
				request.setParentName(txtParentName.getText().toString());
				request.setParentEmail(txtParentEmail.getText().toString());
			}
			
	        request.setCpf(txtCPFCNPJ.getText().toString());
	        request.setPhone1(txtPhone.getText().toString());
	        request.setPhone2(txtMobilePhone.getText().toString());
	        request.setUser_address_bairro(currentDistrict);
	        request.setUser_address_cep(txtZip.getText().toString());
	        request.setUser_address_complemento(txtAddressObs.getText().toString());
	        request.setUser_address_logradouro(txtAddress.getText().toString());
	        request.setUser_address_numero(txtNumber.getText().toString());
	        request.setWebsite(txtLink.getText().toString());
	        request.setSessionId(this.getCredential().getSession().getSessionId());
	        
	        // Image fields are added only after a successful photo upload has stored its id.
	        if (uploadId != -1)
	        {
	        	request.setContent_type("image");
	        	request.setUploadId(uploadId);
	        	request.setContent_for("profile");
	        }
	        
	        // When called from the upload success handler, the upload's progress dialog is still
	        // showing and is reused. A new one is opened only if none exists or the old one was
	        // closed.
	        if (dialog != null && !dialog.isShowing())
	        {
		        this.dialog = ProgressDialog.show(this, "", getString(R.string.edit_profile_updating_message),true);
		        this.dialog.show();
	        }
	        else if(dialog == null)
	        {
		        this.dialog = ProgressDialog.show(this, "", getString(R.string.edit_profile_updating_message),true);
		        this.dialog.show();
	        }
    		
	        pfopr.DoUpdateProfile(request, this.getCredential().getToken().getToken(), doUpdateProfileHandler);
            
            
            
    	}
    }  
    
    /**
     * Validates, opens a progress dialog and uploads the file at mCurrentPhotoPath. On success,
     * the returned upload id is stored and DoUpdateProfile runs, validating again and reusing the
     * open dialog; on failure, the update-failure alert is shown.
     */
    public void DoUploadProfilePhoto(){
    	
    	if (ValidateForm()){
    	
	       
	        Profiles pfopr = new Profiles(this);
	        
	        Profiles.DoUploadProfilePictureHandler doUploadProfilePictureHandler = new Profiles.DoUploadProfilePictureHandler()
	        {
				@Override
				public void fail(int reasonCode, Exception reason) {
					DoUpdateProfileFailCallback();
				}

				@Override
				public void success(UploadedFile uploadedFile) {
					uploadId = uploadedFile.getUploadId();
					DoUpdateProfile();
				}
	        	
	        };
	        
	        this.dialog = ProgressDialog.show(this, "", getString(R.string.edit_profile_updating_message),true);
	        this.dialog.show();    		
    		
	        // The held path is a plain file path from the camera or the gallery query, so it is
	        // wrapped as a file URI.
	        Uri uri = Uri.fromFile(new File(this.mCurrentPhotoPath));
	        
	        pfopr.DoUploadProfilePicture(uri, this.getCredential().getSession().getSessionId(), this.getCredential().getToken().getToken(), doUploadProfilePictureHandler);
            
            
            
    	}
    }
    
    /**
     * Both branches set RESULT_OK and finish when the alert is dismissed; they differ only in the
     * message, which is the under-age one when there is no parental consent and the birth date is
     * under 18.
     */
    private void DoUpdateProfileSuccessCallback(){
    	 dialog.dismiss();
    	 
    	 if (!profile.getParentalConsent() && isUnderAge())
    	 {
    	 	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
         	alertDialog.setTitle(getString(R.string.edit_profile_alert_title));
            alertDialog.setMessage(getString(R.string.edit_profile_alert_success_underage));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,getString(R.string.edit_profile_alert_button), new DialogInterface.OnClickListener() {
            	
            public void onClick(DialogInterface dialog, int which) {
            	 dialog.dismiss();  
            	 Intent resultIntent = new Intent();
         		
            	 EditProfileActivity.this.setResult(RESULT_OK,resultIntent);
         		
            	 EditProfileActivity.this.finish();

            }
            });
        
            alertDialog.show();
    	 }
    	 else
    	 {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
         	alertDialog.setTitle(getString(R.string.edit_profile_alert_title));
            alertDialog.setMessage(getString(R.string.edit_profile_alert_success_message));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,getString(R.string.edit_profile_alert_button), new DialogInterface.OnClickListener() {
            	
            public void onClick(DialogInterface dialog, int which) {
            	 dialog.dismiss();  
            	 Intent resultIntent = new Intent();
         		
            	 EditProfileActivity.this.setResult(RESULT_OK,resultIntent);
         		
            	 EditProfileActivity.this.finish();

            }
            });
        
            alertDialog.show();
    	 }
    }
    
    /**
     * Unlike the load failure, this alert leaves the activity open so the user can retry.
     */
    private void DoUpdateProfileFailCallback(){
    	dialog.dismiss();
    	 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
         alertDialog.setTitle(getString(R.string.edit_profile_alert_title));
         alertDialog.setMessage(getString(R.string.edit_profile_alert_fail_message));
         alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,getString(R.string.edit_profile_alert_button), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
             	 dialog.dismiss();                    
             }
             });
        
            alertDialog.show();
    }
    
    /**
     * Runs the checks in order, and each check is guarded by isValid, so only the first missing
     * field is reported. Name, e-mail and birth date are always required; then zip is required
     * under isNewZealand(), otherwise CPF/CNPJ unless the user is under age.
     */
    private boolean ValidateForm(){
    	boolean isValid = true;
    	String alertMessage = "";
    	
    	if (isValid && txtName.getText().toString().isEmpty()){
    		alertMessage = getResources().getString(R.string.edit_profile_alert_empty_name);
    		isValid=false;
    	}
    	
    	if (isValid && txtEmail.getText().toString().isEmpty()){
    		alertMessage = getResources().getString(R.string.edit_profile_alert_empty_email);
        	isValid=false;
    	}
    	
    	if (isValid && txtAnniversary.getText().toString().isEmpty()){
    		alertMessage = getResources().getString(R.string.edit_profile_alert_empty_birthday);
        	isValid=false;
    	}
    	
    	if (isNewZealand())
    	{
    		if (isValid && txtZip.getText().toString().isEmpty()){
        		alertMessage = getResources().getString(R.string.edit_profile_alert_empty_zip);
            	isValid=false;
        	}
    	}
    	else
    	{
			if (isValid && txtCPFCNPJ.getText().toString().isEmpty() && !isUnderAge()){
				alertMessage = getResources().getString(R.string.edit_profile_alert_empty_cpf_cnpj);
		    	isValid=false;
			}
    	}
    	
    	// The title and button text here are fixed strings, not string resources.
    	if (isValid == false)
    	{
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
             alertDialog.setTitle("Atenção");
             alertDialog.setMessage(alertMessage);
             alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                 	 dialog.dismiss();                    
                 }
                 });
            
                alertDialog.show();
    	}


    	return isValid;
    }
    /**
     * Saving takes the upload-first path whenever a photo path is held; an empty path sends the
     * profile update alone.
     */
    @Override
	public void onClick(View v) {
		
		if (v == btnChangePassword)
		{
			Intent intent = new Intent(EditProfileActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
		}
		else if (v == btnUpdateProfile)
		{
			if (!mCurrentPhotoPath.isEmpty())
			{
				DoUploadProfilePhoto();
			}
			else
			{
				DoUpdateProfile();
			}
		}
		else if(v == txtAnniversary)
		{
			// Id 0 makes onCreateDialog build the date picker.
			showDialog(0);
		}
		else if(v == imgUser)
		{
			openImageSourceDialog();
		}
	}
   
    /**
     * A state selection records the state and reloads its cities; this also happens when the
     * profile callbacks select a state programmatically.
     */
    @Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
			
		if (arg0 == spnState)
		{
			selectedState = arg0.getItemAtPosition(arg2).toString();
			loadCities(selectedState);		
		}
		if (arg0 == spnCity)
		{
			selectedCity = arg0.getItemAtPosition(arg2).toString();
		}
		if (arg0 == spnGender)
		{
			// The label text is matched in either language, so the mapping depends on the
			// spinner's entries rather than their position.
			if (arg0.getItemAtPosition(arg2).toString().equalsIgnoreCase("masculino") || arg0.getItemAtPosition(arg2).toString().equalsIgnoreCase("male"))
			{
				selectedGender = 1;
			}
			else
			{
				selectedGender = 2;
			}
		}
	}
									
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
		
	}
	/**
	 * The picker opens on today's date, not on the current field value.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Calendar calendario;	
		int ano, mes, dia;

		// pega a data atual
		calendario = Calendar.getInstance();
		ano = calendario.get(Calendar.YEAR);
		mes = calendario.get(Calendar.MONTH);
		dia = calendario.get(Calendar.DAY_OF_MONTH);

		Dialog dialog = null;

		switch (id) {
		case 0:
				dialog = new DatePickerDialog(this, mDateSetListener, ano,
				mes, dia);
			
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}
	
	/**
	 * Formats the picked date as dd/MM/yyyy and then re-runs the under-age check to toggle the
	 * panels.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	
	 new DatePickerDialog.OnDateSetListener() {
	
	
	 public void onDateSet(DatePicker view, int year, int monthOfYear,
	
	 int dayOfMonth) {
	
	 // DatePicker months are zero-based, so index 2 becomes month 3.
	 int month = monthOfYear + 1;
	
		String dia;
		String mes;
		String ano;
		
		// Day and month are padded to two digits, so day 5 and month 3 give "05/03/…", the form
		// that isUnderAge and DoUpdateProfile parse.
		if (dayOfMonth >= 10)
		{
			dia = String.valueOf(dayOfMonth);
		}
		else
		{
			dia = "0" + String.valueOf(dayOfMonth);
		}
		
		if (month >= 10)
		{
			mes = String.valueOf(month);
		}
		else
		{
			mes = "0" + String.valueOf(month);
		}
		
		if (year > 10)
		{
			ano = String.valueOf(year);
		}
		else
		{
			ano = "0" + String.valueOf(year);
		}
		
		String data = dia + "/" + mes + "/" + ano;
		txtAnniversary.setText(data);
		
		// Under isNewZealand() neither the parent CPF nor the CPF/CNPJ panel is shown; otherwise a
		// minor's parent CPF replaces the user's CPF/CNPJ panel.
		if (isUnderAge())
		{
			pnlUnderAge.setVisibility(View.VISIBLE);
			if (isNewZealand())
			{
				txtParentCPF.setVisibility(View.GONE);
				pnlParentCPF.setVisibility(View.GONE);
				pnlCPFCNPJ.setVisibility(View.GONE);
			}
			else
			{
				txtParentCPF.setVisibility(View.VISIBLE);
				pnlParentCPF.setVisibility(View.VISIBLE);
				pnlCPFCNPJ.setVisibility(View.GONE);
			}
			
		}
		else
		{
			pnlUnderAge.setVisibility(View.GONE);
			if (isNewZealand())
			{
				pnlCPFCNPJ.setVisibility(View.GONE);
			}
			else
			{
				pnlCPFCNPJ.setVisibility(View.VISIBLE);
			}
			
		}
		
	
	 }
	
	 };
	 
		/**
		 * Opens the date picker when the birth-date field gains focus, since the first tap on an
		 * unfocused field only moves focus.
		 */
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			
			if(view == txtAnniversary && hasFocus==true)
			{
				showDialog(0);
			}
		}
		
		/**
		 * REQUEST_IMAGE_CAPTURE and REQUEST_TAKE_PHOTO share the value 1; onActivityResult tests
		 * REQUEST_TAKE_PHOTO.
		 */
		static final int REQUEST_IMAGE_CAPTURE = 1;
		static final int REQUEST_IMAGE_GALLERY = 2;
		/**
		 * An empty string means there is no new photo. createImageFile or a gallery pick sets the
		 * path; a cancelled capture or a gallery item without a file path resets it to empty.
		 */
		private String mCurrentPhotoPath = "";
		static final int REQUEST_TAKE_PHOTO = 1;
		private boolean hasChangedPhoto = false;
		
		
		/**
		 * First re-displays any held photo, then offers three choices by index: 0 opens the
		 * gallery, 1 the camera, and 2 dismisses.
		 */
		private void openImageSourceDialog(){
			
			if (!mCurrentPhotoPath.isEmpty())
			{
				Uri uri = Uri.parse("file:" + mCurrentPhotoPath);
				Bitmap captureBmp;
				try {
					captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					imgUser.setImageBitmap(captureBmp);
				} catch (IOException e) {
					
				}
			}
			
			
			final CharSequence[] items = { 
					getString(R.string.create_idea_alert_image_file), 
					getString(R.string.create_idea_alert_image_record), 
					getString(R.string.create_idea_alert_image_cancel) 
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.create_idea_alert_image_title));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			   
				@Override
				public void onClick(DialogInterface dialog, int item) {
					
					if (item == 0){
						startImageGalleryIntent();
					}
					else if (item == 1){
						startCameraIntent();
					}
					else{
						dialog.dismiss();
					}
					
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
	       
		}
		
		/**
		 * Runs only if some activity can handle the capture intent. The target file is created
		 * first, which sets mCurrentPhotoPath, and its URI is passed as EXTRA_OUTPUT so the camera
		 * writes the full image there; if the file cannot be created, no capture starts.
		 */
		private void startCameraIntent() {
			final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException ex) {
					
				}
				if (photoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					        Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
				}
			}
		}
		
		private void startImageGalleryIntent() {
			Intent i = new Intent(
		            Intent.ACTION_PICK,
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    startActivityForResult(i, REQUEST_IMAGE_GALLERY);
		}
		
		/**
		 * createTempFile adds random characters between the prefix and ".jpg", so two files made
		 * within the same second still get different names. The absolute path is stored for the
		 * upload.
		 */
		private File createImageFile() throws IOException {
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File storageDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File image = File
					.createTempFile(imageFileName, ".jpg", storageDir);

			mCurrentPhotoPath = image.getAbsolutePath();

			return image;

		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// A successful capture has written to the file made by createImageFile, so it is shown
			// from mCurrentPhotoPath.
			if (requestCode == REQUEST_TAKE_PHOTO && resultCode== RESULT_OK)
	        {
		        	
	        	try {
	        		final Uri imageUri = Uri.parse("file:" + mCurrentPhotoPath);
					Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
					imgUser.setImageBitmap(imageBitmap);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				}
		else if (requestCode == REQUEST_TAKE_PHOTO)
		{
			// Cancelled: the empty file createImageFile made is no photo to upload.
			mCurrentPhotoPath = "";
		}
		    
		else if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
		    // The picked content URI is resolved to a file path through the DATA column of its
		    // first row, because the upload takes a file path.
		    Uri selectedImage = data.getData();
		    String[] filePathColumn = { MediaStore.Images.Media.DATA };

		    Cursor cursor = getContentResolver().query(selectedImage,
		            filePathColumn, null, null, null);
		    cursor.moveToFirst();

		    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		    mCurrentPhotoPath = cursor.getString(columnIndex);
		    cursor.close();
		    // An item with no local file (one kept only in the cloud) has no path to upload.
		    if (mCurrentPhotoPath == null)
		    	mCurrentPhotoPath = "";
		    
		    // With an empty path, decodeFile yields null and the image view is cleared.
		    imgUser.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
		}
	    }
		/**
		 * Saves the photo path so a camera result delivered to a recreated activity still knows
		 * which file was written.
		 */
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
		    super.onSaveInstanceState(savedInstanceState);

		    // Save the current picture's filename
		    if (mCurrentPhotoPath != null) {
		        savedInstanceState.putString(CAPTURED_PHOTO_PATH_KEY, mCurrentPhotoPath);
		    }

		    super.onSaveInstanceState(savedInstanceState);
		}
		
		/**
		 * Restores the path saved above, leaving the empty default when the key is absent.
		 */
		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
		    super.onRestoreInstanceState(savedInstanceState);
		    
		    if (savedInstanceState.containsKey(CAPTURED_PHOTO_PATH_KEY)) {
		        mCurrentPhotoPath = savedInstanceState.getString(CAPTURED_PHOTO_PATH_KEY);
		    }

		    super.onRestoreInstanceState(savedInstanceState);

		}
}
