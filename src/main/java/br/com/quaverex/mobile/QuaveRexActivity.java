/*
 * Base activity for the app's screens. Its onCreate initializes the Facebook SDK, creates the
 * callbackManager that subclasses register with, caches the application object, and forces the
 * locale according to the build flavor. Credential and configuration access are forwarded to
 * QuaveRexApplication. RefreshToken wraps the Authentication refresh, and returnToLogin clears
 * stored session values and restarts at IntroActivity.
 */
package br.com.quaverex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.authentication.Token;
import br.com.quaverex.operations.Authentication;
import br.com.quaverex.operations.JSONAsyncTask;
import br.com.quaverex.util.Configuration;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import java.util.Locale;

public class QuaveRexActivity extends Activity {
	
	/**
	 * The callbackManager is only available after super.onCreate, so subclasses must call it
	 * before registering Facebook callbacks.
	 */
	CallbackManager callbackManager;
	QuaveRexApplication app;
	
	public Credential getCredential() 
	{
		return ((QuaveRexApplication) getApplication()).getCredential();	    		
    }
	
	public Configuration getConfiguration() 
	{
		return ((QuaveRexApplication) getApplication()).getConfiguration(this);
    }
	
	public void LoadStoredCredentials()
	{
		((QuaveRexApplication) getApplication()).LoadStoredCredentials();
	}

	public interface RefreshTokenHandler extends JSONAsyncTask.JSONFailAsyncHandler
	{
		public void success();
	}
	
	/**
	 * This needs a loaded credential, because the refresh token is read from getCredential.
	 */
	public void RefreshToken(final RefreshTokenHandler outerHandler)
	{
		Authentication.RefreshTokenHandler handler = new Authentication.RefreshTokenHandler() 
		{
			@Override
			public void fail(int reasonCode, Exception reason)
			{
				outerHandler.fail(reasonCode, reason);
			}

			@Override
			public void success(Token result) 
			{					    
				((QuaveRexApplication) getApplication()).RefreshToken(result);
				outerHandler.success();
			}
		};
		
		Authentication auth = new Authentication(this);
		auth.RefreshToken(getCredential().getToken().getRefreshToken(), handler);
	}
	
	public void returnToLogin()
	{
		getConfiguration().setOAuthToken("");
        getConfiguration().setSessionId("");
        getConfiguration().setCommunity(0);
        getConfiguration().setUsername("");
        getConfiguration().setRefreshToken("");
        getConfiguration().setIsAdmin(false);
        getConfiguration().setUserAvatar("");
        
        Intent intent = new Intent(this, IntroActivity.class);
		// CLEAR_TOP with NEW_TASK, together with finish, keeps the current screen from staying
		// reachable on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	// Build flavor check
	public static boolean isNewZealand()
	{
		// FLAVOR is "br" in this build, so this returns false and setLocale picks "pt".
		return BuildConfig.FLAVOR.equals("nz");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		                        
        super.onCreate(savedInstanceState);						
        
        FacebookSdk.sdkInitialize(getApplicationContext());
        
        callbackManager = CallbackManager.Factory.create();
        
        app = (QuaveRexApplication) getApplication();		
        setLocale();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{						
		super.onRestoreInstanceState(savedInstanceState);		
		app = (QuaveRexApplication) getApplication();
		// The locale is applied again on restore, alongside onCreate.
		setLocale();
	}
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    public void setLocale()
    {
    	if (Locale.getDefault().getLanguage().contains("en"))
    	{
    		
    	}
    	
    	String languageToLoad;
    					
		if (isNewZealand())
			languageToLoad = "en";
		else				
			languageToLoad = "pt";				 

		// The default locale and the resources configuration are both set, so getString returns
		// text in the chosen language. Because onCreate calls this before subclasses inflate their
		// layouts, those layouts pick up the language.
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);

		android.content.res.Configuration config = getResources().getConfiguration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
