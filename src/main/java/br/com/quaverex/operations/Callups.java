/*
 * Loads callup lists, a single callup and its comments, and posts comments. Each call is one
 * JSONAsyncTask that carries the caller's token and session id, and the results go to typed
 * handlers. Listing reads the status through ApiStatusHelper and, outside the New Zealand setting,
 * keeps only callups whose getIsSameDomain is true. The load methods turn HTTP 401 into
 * RC_UNAUTHORIZED, while posting a comment reports every HTTP failure as RC_ERROR.
 */
package br.com.quaverex.operations;

import android.content.Context;

import br.com.quaverex.exception.AuthenticationFailureException;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Callup;
import br.com.quaverex.model.Comment;
import br.com.quaverex.operations.model.CommentCallupRequest;
import br.com.quaverex.parser.JSONParser;
import br.com.quaverex.util.ApiStatusHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Callups {
	private Context mContext = null;
	
	public interface LoadCallupsHandler extends JSONAsyncTask.JSONFailAsyncHandler {
    	
		public void success(Callup[] callups);
    }
	
	public interface LoadCallupHandler extends JSONAsyncTask.JSONFailAsyncHandler {
    	
		public void success(Callup callup);
    }
	
	
	public interface LoadCallupCommentsHandler extends JSONAsyncTask.JSONFailAsyncHandler {
    	
		public void success(Comment[] results);
    }
	
	public interface DoCommentCallupHandler extends JSONAsyncTask.JSONFailAsyncHandler {
    	
		public void success(Comment comment);
    }
	
	public Callups(Context context) {
		mContext = context;
	}
	
	public void LoadCallups(final int page, final String sessionId, final String token, final LoadCallupsHandler handler)
	{
		// The page size is fixed at 10 in the path. page and sessionId are inserted without URL
		// encoding.
		String url = "/callupthumbs/ongoing/10/"+page+"/p?sessionId="+sessionId;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) 
		{
      
        	@Override
            public void onSuccess(JSONObject result) 
			{
            	try
				{
            		int resultcode = ApiStatusHelper.GetApiStatus(result);
            		// A missing status counts as success, so a body with no status array is still
            		// parsed.
            		if (resultcode == ReturnCodes.CODE_SUCCESS || resultcode == ApiStatusHelper.STATUS_NOT_PRESENT) 
					{
            			try 
						{
            				JSONParser parser = new JSONParser();            
                            // A missing callUpThumbs key throws JSONException, which is caught
                            // below and reported as success(null), so handlers must accept a null
                            // array.
                            Callup[] callups = (Callup[])parser.parse((JSONArray)result.get("callUpThumbs"), Callup.class);
                            if (QuaveRexActivity.isNewZealand()){
                            	handler.success(callups);
                            }else{
                            	//keep only the calls from the same domain
                            	ArrayList<Callup> filteredCallups = new ArrayList<Callup>();
                            	// For example, three callups where only the second is same-domain
                            	// give a one-element array. If none match, the handler gets an
                            	// empty array, not null.
                            	for(int i=0;i<callups.length;i++){
                            		if(callups[i].getIsSameDomain()){
                            			filteredCallups.add(callups[i]); 
                            		}
                            	}
                            	handler.success(filteredCallups.toArray(new Callup[filteredCallups.size()]));
                            }
                            
						} 
            			catch(JSONException e) 
            			{
            				handler.success(null);
						}
					} 
            		else 
					{
						handler.fail(resultcode, null);
					}
            		
				} 
            	catch(Exception e) 
				{
            		// Errors other than JSONException, such as a failed cast or a throw from the
            		// handler, end here as RC_ERROR.
            		handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
            }

            @Override
            public void onFailure(JSONHttpStatusError error) 
            {
                if (401 == error.getStatusCode()) 
                {
                    handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                } 
                else 
                {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                }
            }
        };
        
        jsonTask.execute();
	}

	public void LoadCallup(int callupId, final String sessionId, final String token, final LoadCallupHandler handler) 
	{
		// callupId and sessionId go into the URL without encoding.
		String url = "/callup/"+callupId+"?sessionId="+sessionId;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) 
		{
			@Override
			public void onSuccess(JSONObject result) 
			{
				try 
				{
					JSONParser parser = new JSONParser();
					// If the callUp object is missing, parsing throws and ends in RC_ERROR, unlike
					// the list methods, which answer success(null).
					Callup callup = (Callup)parser.parse(result.getJSONObject("callUp"), Callup.class);
					// Every hyphen in the description becomes a slash, so a-b-c turns into a/b/c.
					// A null description is left as it is.
					if(callup.getDescription()!=null)
						callup.setDescription(callup.getDescription().replace("-", "/"));
					
					handler.success(callup);
				} 
				catch(Exception e) 
				{
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) 
			{
				if (401 == error.getStatusCode()) 
				{
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				} 
				else 
				{
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
				}
			}
		};

		jsonTask.execute();
	}

	public void LoadCallupComments(final int callupId, int page, final String sessionId, final String token, final LoadCallupCommentsHandler handler) 
	{
		// Comments come 15 per page. The path holds callupId, then page, then the fixed size 15.
		String url = "/callup/comments/"+callupId+"/"+page+"/15?sessionId="+sessionId;

		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {
			@Override
			public void onSuccess(JSONObject result) {
				// Unlike LoadCallups, STATUS_NOT_PRESENT is not accepted here; only CODE_SUCCESS
				// leads to parsing.
				int resultcode = ApiStatusHelper.GetApiStatus(result);
				if (resultcode == ReturnCodes.CODE_SUCCESS) {
					try {
			            JSONParser parser = new JSONParser();
			            
			            Comment[] comments = (Comment[])parser.parse((JSONArray)result.get("comments"), Comment.class);
			            
			            handler.success(comments);
					} catch(JSONException e) {
						// A missing comments key is reported as success(null), not as a failure.
						handler.success(null);
					}
				} else {
					handler.fail(resultcode, null);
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
	
	public void DoCommentCallup(int callUpId, String comment, final String sessionId, final String token, final DoCommentCallupHandler handler) 
	{
		String url = mContext.getString(R.string.endpoint_comment);
		
		 //encode comment
		 String escapedComment = URLEncoder.encode(comment);
		
		// The text is URL-encoded before it goes into the JSON body, so the server receives a b as
		// a+b.
		CommentCallupRequest mRequest = new CommentCallupRequest();
		mRequest.setCallUpId(callUpId);
		mRequest.setSessionId(sessionId);
		mRequest.setText(escapedComment);
		
		JSONParser mParser = new JSONParser(); 

		JSONObject jsonObject = mParser.serialize(mRequest);

		HashMap<String, String> params = new HashMap<String, String>();
		// The serialized request is the only entry, under a null key.
		params.put(null, jsonObject.toString());

		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// Code 1000 ends in success(null); any other code, or an unreadable status array,
					// leads to fail.
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if (resultcode == ReturnCodes.CODE_SUCCESS) {
						handler.success(null);
					} else {
						handler.fail(resultcode, null);
					}
				} catch(JSONException e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				// Every HTTP failure, 401 included, reaches the handler as RC_ERROR with the
				// task's exception.
				handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};

		jsonTask.setContentType("application/json");
		jsonTask.setParameters(params);

		jsonTask.execute();
	}

}
