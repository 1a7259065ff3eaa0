package br.com.quaverex.authentication;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

import java.util.Date;

/**
 * <p>This class represents the session object of the authentication
 * mechanism, holding the session id and its timeout.</p>
 */
@JSONType
public class Session
{
////    ATTRIBUTES
    @JSONAttribute( name = "sessionId" )
    private String sessionId;
    /**
     * Mapped from JSON. isValid treats it as an absolute expiry instant compared with the device
     * clock, not as a duration.
     */
    @JSONAttribute( name = "sessionTimeout" )
    private Date sessionTimeout;

////    METHODS
    public String getSessionId()
    {
        return this.sessionId;
    }
    
    public void setSessionId( String sessionId )
    {
        this.sessionId = sessionId;
    }
    
    public Date getSessionTimeout()
    {
        return this.sessionTimeout;
    }
    
    public void setSessionTimeout( Date sessionTimeout )
    {
        this.sessionTimeout = sessionTimeout;
    }
    
    /**
     * A session is valid when it has a non-empty id and has not timed out.
     * 
     * @return true if the session is valid.
     */
    public boolean isValid()
    {
        if( this.sessionId != null && this.sessionId.length() > 0 )
        {
            // Reached only with a non-empty id, and the timeout must then be non-null. The session
            // counts as expired at the exact millisecond of the timeout.
            return this.sessionTimeout.getTime() > System.currentTimeMillis();
        }
        return false;
    }
}
