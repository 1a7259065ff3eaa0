/*
 * Obtains OAuth tokens and logs users in through asynchronous JSONAsyncTask requests, reporting
 * each outcome to a handler supplied by the caller. The constructor reads the login endpoint and
 * picks a client id by QuaveRexActivity.isNewZealand(). Password login shares mToken across calls:
 * when it is null, the method first fetches a client-credentials token, stores it and calls itself
 * again to post the login body with that token, while the Facebook path takes its token from the
 * caller and stores it too. A successful login is read from the first statusArray code and parsed
 * into ApiToken, Session and User, which are bundled into a Credential along with the token that
 * was sent.
 */
package br.com.quaverex.operations;

import android.content.Context;

import br.com.quaverex.authentication.ApiToken;
import br.com.quaverex.authentication.Credential;
import br.com.quaverex.authentication.Session;
import br.com.quaverex.authentication.Token;
import br.com.quaverex.exception.AuthenticationFailureException;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.User;
import br.com.quaverex.operations.model.AuthenticationRequest;
import br.com.quaverex.parser.JSONParser;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class Authentication {

    
    
    private Context mContext = null;
    /**
     * Token shared by this instance's logins: it is set by the token step of a password login or
     * by the Facebook Authenticate, and later password logins reuse it instead of calling
     * GetToken.
     */
    private Token mToken = null;
    private String endpoint_login;
    /**
     * Fixed at construction; GetToken and RefreshToken append it to the token URL.
     */
    private String client_id;

    
    /**
     * Each handler gets success or, through the inherited fail, a reason code and an exception.
     * Codes come either from the server's statusArray or from RC_UNAUTHORIZED and RC_ERROR.
     */
    public interface AuthenticationHandler extends JSONAsyncTask.JSONFailAsyncHandler {
    	
        public void success(Credential credential);
    }

    public interface RefreshTokenHandler extends JSONAsyncTask.JSONFailAsyncHandler {
    	
        public void success(Token token);
    }

    public interface TokenHandler extends JSONAsyncTask.JSONFailAsyncHandler {
    	
        /**
         * Hands the username and password back with the token, so a login that had to wait for a
         * token can continue with the same values.
         */
        public void success(Token token, String username, String password);
    }
    
    public Authentication(Context context) {
		mContext = context;
        endpoint_login = mContext.getResources().getString(R.string.endpoint_login);

        // The region flag is read only once, here, so an existing instance keeps the client id it
        // was built with.
        if (QuaveRexActivity.isNewZealand()) {
        	client_id = mContext.getResources().getString(R.string.client_id_nz);	
        }else{
        	client_id = mContext.getResources().getString(R.string.client_id);	
        }
        
	}

	
    public void GetToken(TokenHandler handler) {
        // The blank username and password are not sent; they are only echoed back to the handler.
        GetToken("","",handler);
    }

    public void GetToken(final String username, final String password, final TokenHandler handler) {
    	
		 
        // The client_credentials grant sends only the client id. The username and password never
        // go into this request and travel only to the handler.
        String url = "/oauth/token?grant_type=client_credentials&client_id="+client_id;

        // This constructor form takes no bearer token, unlike the login requests.
        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST) {
            @Override
            public void onSuccess(JSONObject result) {
                JSONParser parser = new JSONParser();
                // Any exception in this block, including one thrown by handler.success, is
                // reported through fail with RC_ERROR.
                try {
                    Token token = (Token)parser.parse(result, Token.class);
                    handler.success(token, username, password);
                } catch (Exception e) {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                // Only HTTP 401 maps to RC_UNAUTHORIZED with a new AuthenticationFailureException.
                // Every other status passes on the task's own exception.
                if (401 == error.getStatusCode()) {
                    handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                } else {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                }
            }
        };
        jsonTask.execute();

        return;
    }

    
    

    //////////////////////
    ///Facebook authentication method
    //////////////////////////
    public void Authenticate(String facebookId, String token_for_business, String email, String deviceId, final AuthenticationHandler handler, Token token) {
    	// Facebook login posts to endpoint_create_profile_fb with the caller's token, not with a
    	// token from GetToken.
    	String url = mContext.getString(R.string.endpoint_create_profile_fb);
    	
    	AuthenticationRequest mRequest = new AuthenticationRequest();
    	
    	//if the userinfo from facebook doesnt have a email account put token_for_business only
    	if((email == null || email.isEmpty()) && !(token_for_business.isEmpty())){
    		// When the email is null or empty and token_for_business is not empty, only that token
    		// is sent. Otherwise both are set, so with email "" and token_for_business "" the else
    		// branch still sends the empty email.
    		mRequest.setToken_for_business(token_for_business);
		  }else{
			  mRequest.setToken_for_business(token_for_business);
			  mRequest.setEmail(email);
		  }
    	
    	// Fixed request values: platform 1, remember-me on, an empty remote address, newuser false
    	// and community 1.
    	mRequest.setPlatform(1);
    	mRequest.setDevice_id(deviceId);
    	mRequest.setRememberme(true);
    	mRequest.setRemoteAddress("");
    	mRequest.setFacebookId(facebookId);
    	mRequest.setNewuser(false);    
    	mRequest.setCommunity(1);
    	
    
    	JSONParser mParser = new JSONParser(); 
        JSONObject jsonObject = mParser.serialize(mRequest);
        
        HashMap<String, String> params = new HashMap<String, String>();
        // The serialized request is the map's only entry, under a null key rather than a field
        // name.
        params.put(null, jsonObject.toString());
       
        
        
        //set token and bring token to callback
        mToken=token;
        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, mToken.getToken()) {

        	@Override
            public void onSuccess(JSONObject result) {
                try{
                    // The outcome is the code of the first statusArray element. A missing array or
                    // element throws and ends in RC_ERROR.
                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
                    if (resultcode == ReturnCodes.CODE_SUCCESS) {
                        JSONParser parser = new JSONParser();
                        // ApiToken, Session and User are each parsed from the same top-level
                        // result object.
                        ApiToken apitoken = (ApiToken)parser.parse(result, ApiToken.class);
                        Session session = (Session)parser.parse(result, Session.class);
                        User user = (User)parser.parse(result, User.class);

                        Credential cred = new Credential();
                        cred.setApiToken(apitoken);
                        cred.setSession(session);
                        cred.setUser(user);
                        // The token this request was sent with, whatever another call has set
                        // mToken to since.
                        cred.setToken(token);

                        handler.success(cred);
                    } else {
                        // Any code other than CODE_SUCCESS is passed on as the reason code, with
                        // no exception.
                        handler.fail(resultcode, null);
                    }
                }catch(Exception e){
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }
            
            @Override
            public void onFailure(JSONHttpStatusError error) {
                if (401 == error.getStatusCode()) {
                    handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                } else {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                }
            }

        };

        jsonTask.setContentType("application/json");
        jsonTask.setParameters(params);

        jsonTask.execute();
    }

    /**
     * Password login. On a new instance the first call goes mToken null, then GetToken, then
     * tokenHandler.success stores the token and calls this method again, which then sends the
     * login POST. Later calls go straight to the POST.
     */
    public void Authenticate(final String username, final String password, final String deviceId, final AuthenticationHandler handler) {
        TokenHandler tokenHandler = new TokenHandler() {
            public void success(Token token, String username, String password) {
                // The token must be stored before the call below, so that the repeated call finds
                // mToken set and sends the login instead of fetching another token.
                mToken = token;

                // These username and password are the values GetToken echoed back, which are the
                // ones this call was given.
                Authenticate(username, password, deviceId, handler);
            }

            public void fail(int reasonCode, Exception reason) {
                // A token failure reaches the caller with its own code and exception.
                handler.fail(reasonCode, reason);
            }
        };

        if (null == mToken) {
            GetToken(username, password, tokenHandler);
        } else {
            String url = endpoint_login;



            AuthenticationRequest mRequest = new AuthenticationRequest();
            // Credentials go in the JSON body, not the URL. Unlike the Facebook path, no community
            // or newuser value is set.
            mRequest.setUsername(username);
            mRequest.setPassword(password);
            mRequest.setPlatform(1);
            mRequest.setDevice_id(deviceId);
            mRequest.setRememberme(true);
            mRequest.setRemoteAddress("");
            JSONParser mParser = new JSONParser();

            JSONObject jsonObject = mParser.serialize(mRequest);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put(null, jsonObject.toString());

            // The Credential gets the token this request is sent with.
            final Token sentToken = mToken;
            JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, mToken.getToken()) {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                		int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
                		if (resultcode == ReturnCodes.CODE_SUCCESS) {
                			JSONParser parser = new JSONParser();
                            ApiToken apitoken = (ApiToken)parser.parse(result, ApiToken.class);
                            Session session = (Session)parser.parse(result, Session.class);
                            User user = (User)parser.parse(result, User.class);

                            Credential cred = new Credential();
                            cred.setApiToken(apitoken);
                            cred.setSession(session);
                            cred.setUser(user);
                            cred.setToken(sentToken);

                            handler.success(cred);
                		} else {
                			handler.fail(resultcode, null);
                		}
                    } catch (Exception e) {
                        handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                    }
                }

                @Override
                public void onFailure(JSONHttpStatusError error) {
                    if (401 == error.getStatusCode()) {
                        handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                    } else {
                        handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                    }
                }
            };

            jsonTask.setContentType("application/json");
            jsonTask.setParameters(params);

            jsonTask.execute();
        }

        return;
    }

    /**
     * Asks for a new token with the refresh_token grant. Failure codes as in GetToken: 1 with
     * AuthenticationFailureException for HTTP 401, 99 for anything else.
     */
    public void RefreshToken(String refreshToken, final RefreshTokenHandler handler) {

        // The refresh token is URL-encoded before it is appended, while client_id is appended as
        // it stands.
        String url = "/oauth/token?grant_type=refresh_token&client_id=" + client_id
                + "&refresh_token=" + URLEncoder.encode(refreshToken);

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Parsed the same way as in GetToken, but success receives only the new token.
                    Token token = (Token)new JSONParser().parse(result, Token.class);
                    handler.success(token);
                } catch (Exception e) {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                if (401 == error.getStatusCode()) {
                    handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                } else {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                }
            }
        };
        jsonTask.execute();
    }
	
}
