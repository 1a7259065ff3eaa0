package br.com.quaverex.exception;

/**
 * <p>This class represents an Java exception fired by an unsuccessful http
 * request. The exception carries the http code as well as the requested URL.</p>
 *
 */
public class HttpRequestException extends Exception
{
////    CONSTANTS
    private static final long serialVersionUID = -1228563594806681485L;
    
////    ATTRIBUTES
    private int mHttpStatusCode = 0;
    /**
     * Both defaults are replaced by the only constructor; url is stored as given, so it may be
     * null.
     */
    private String mUrl = "";
    
////    METHODS
    /**
     * <p>Creates a new HTTP request exception.</p>
     * 
     * @param httpStatusCode
     * @param url The URL which request has failed.
     */
    public HttpRequestException( int httpStatusCode, String url )
    {
        // The message is fixed here. The setters below change the fields but not getMessage(). For
        // example, 404 and "/x" give "HTTP Status code: 404 @ /x".
        super( "HTTP Status code: " + httpStatusCode + " @ " + url );
        this.mHttpStatusCode = httpStatusCode;
        this.mUrl = url;
    }

    /**
     * <p>Get the request exception http status code.</p>
     * 
     * @return int HTTP status code, default is zero (0).
     */
    public int getmHttpStatusCode()
    {
        return mHttpStatusCode;
    }

    /**
     * <p>Set the request exception http status code.</p>
     * 
     * @param mHttpStatusCode int HTTP status code, default is zero (0).
     */
    public void setmHttpStatusCode( int mHttpStatusCode )
    {
        this.mHttpStatusCode = mHttpStatusCode;
    }

    /**
     * Get the request exception URL.
     * 
     * @return String URL.
     */
    public String getmUrl()
    {
        return mUrl;
    }

    /**
     * Set the request exception URL.
     * 
     * @param mUrl String URL.
     */
    public void setmUrl( String mUrl )
    {
        this.mUrl = mUrl;
    }
}
