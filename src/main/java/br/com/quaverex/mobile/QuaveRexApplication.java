/*
 * Holds the one in-memory Credential shared by every activity. LoadStoredCredentials rebuilds it
 * from the Configuration values that LoginActivity persists after a successful login. RefreshToken
 * replaces the token both in memory and in storage, so a later rebuild returns the new one.
 */
package br.com.quaverex.mobile;

import android.app.Application;
import android.content.Context;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.authentication.Session;
import br.com.quaverex.authentication.Token;
import br.com.quaverex.model.User;
import br.com.quaverex.util.Configuration;

public class QuaveRexApplication extends Application 
{
	/**
	 * The credential stays null until setCredential or LoadStoredCredentials is called.
	 */
	private Credential credential;

	public Credential getCredential() 
	{
		return credential;
	}

	public void setCredential(Credential credential) 
	{
		this.credential = credential;
	}
	
	public void LoadStoredCredentials()
	{
		Token token = new Token();
		Session session = new Session();
		User user = new User();
		Configuration config = this.getConfiguration(this);
		
		token.setToken(config.getOAuthToken());
		token.setRefreshToken(config.getRefreshToken());
		
		session.setSessionId(config.getSessionId());
		
		user.setCommunity(config.getCommunity());
		user.setUsername(config.getUsername());
		user.setIsAdmin(config.getIsAdmin());
		user.setMain_email(config.getUserEmail());
		user.setAvatar(config.getUserAvatar());                
        
		credential = new Credential();
		credential.setUser(user);
		credential.setToken(token);
		credential.setSession(session);
	}
	
	public void RefreshToken(Token token)
	{
		// This requires credential to be non-null, so LoadStoredCredentials or setCredential must
		// have run first.
		credential.setToken(token);
		
		this.getConfiguration(this).setOAuthToken(token.getToken());
		this.getConfiguration(this).setRefreshToken(token.getRefreshToken());
	}
	
	public Configuration getConfiguration(Context context) 
	{
		// A new Configuration is built on every call, so callers that chain several setters each
		// get a separate instance.
		return new Configuration(context);
	}
	
	@Override
	public void onCreate() 
	{		                        
        super.onCreate();
        Context context = this.getApplicationContext();
        if (context != null) 
        {
        }
	}
}
