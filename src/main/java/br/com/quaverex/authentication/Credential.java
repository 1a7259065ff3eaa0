/*
 * Holds the authentication objects for one login (API token, token, session and user) as plain
 * mutable fields with getters and setters and no checks, so each one stays null until its setter
 * is called and any caller can replace it.
 */
package br.com.quaverex.authentication;

import br.com.quaverex.model.User;

public class Credential
{
////    ATTRIBUTES
    private ApiToken mApiToken;
    private Token mToken;
    private Session mSession;
    private User mUser;
    
////    METHODS
    public void setApiToken( ApiToken apiToken )
    {
        this.mApiToken = apiToken;
    }
    
    public ApiToken getApiToken()
    {
        return this.mApiToken;
    }
    
    public void setToken( Token token )
    {
        this.mToken = token;
    }
    
    public Token getToken()
    {
        return this.mToken;
    }
    
    public void setSession( Session session )
    {
        this.mSession = session;
    }
    
    public Session getSession()
    {
        return this.mSession;
    }
    
    public void setUser( User user )
    {
        this.mUser = user;
    }
    
    public User getUser()
    {
        return this.mUser;
    }
}
