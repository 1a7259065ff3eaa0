/*
 * Holds the two OAuth token strings mapped from the token reply by their JSON key names, and the
 * setters let a caller fill in or replace either value.
 */
package br.com.quaverex.authentication;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

/**
 * <p>This class represents the OAuth token of the authentication mechanism, read from the
 * /oauth/token reply (client_credentials and refresh_token grants) under the OAuth key names.</p>
 */
@JSONType
public class Token
{
////    ATTRIBUTES
    @JSONAttribute( name = "access_token" )
    private String token;

    /**
     * Kept next to the access token so the pair can be renewed through the refresh_token grant.
     */
    @JSONAttribute( name = "refresh_token" )
    private String refreshToken;

////    METHODS
    public String getToken()
    {
        return this.token;
    }

    public void setToken( String token )
    {
        this.token = token;
    }

    public String getRefreshToken()
    {
        return this.refreshToken;
    }

    public void setRefreshToken( String refreshToken )
    {
        this.refreshToken = refreshToken;
    }
}
