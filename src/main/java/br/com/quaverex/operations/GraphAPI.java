/*
 * Runs an asynchronous Facebook Graph GET on /me with the current access token, passing the
 * caller's parameters and delivering the response to the given callback.
 */
package br.com.quaverex.operations;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public class GraphAPI {
	
	public void GetUserInfo(GraphRequest.Callback graphcallback, Bundle parameters){
		
		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me",
				parameters,
				HttpMethod.GET,
				graphcallback
		);
		request.executeAsync();
	}

}
