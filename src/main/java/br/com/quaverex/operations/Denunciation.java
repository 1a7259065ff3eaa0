/*
 * Sends a denunciation to the server as a JSON POST and reports whether the server accepted it.
 * DoDenunciation fills a DenunciationRequest from its arguments and from string resources,
 * serializes it with JSONParser, and gives the JSON text to a JSONAsyncTask as the raw request
 * body. When the request finishes, a first status entry whose code equals ReturnCodes.CODE_SUCCESS
 * gives success(true) and any other code gives success(false). Parse errors and HTTP errors go to
 * fail with RC_ERROR.
 */
package br.com.quaverex.operations;

import android.content.Context;

import br.com.quaverex.mobile.R;
import br.com.quaverex.operations.model.DenunciationRequest;
import br.com.quaverex.parser.JSONParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Denunciation {
	
	/**
	 * Result callback: success gets the server's accept or reject verdict, and the inherited fail
	 * receives transport or parse errors.
	 */
	public interface DoDenunciationHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		void success(boolean accepted);
	}

	private Context mContext;
	
	public Denunciation(Context context) {
		mContext = context;
	}
	
	public void DoDenunciation(String defendant
							 , int denunciation_type
							 , int target_id
							 , String description 
							 , String sessionId
							 , String token 
							 , DoDenunciationHandler handler) {
		
		
		String url = mContext.getString(R.string.endpoint_denunciation);

		DenunciationRequest mRequest = new DenunciationRequest();
		mRequest.setSessionId(sessionId);
		mRequest.setDefendant(defendant);
		mRequest.setTarget_id(target_id);
		mRequest.setDenunciation_type(denunciation_type);
		// Target type is always 2 here and, unlike most fields, is not taken from the caller.
		mRequest.setTarget_type(2);
		mRequest.setDescription(description);
		mRequest.setTarget_name(mContext.getString(R.string.denunciation_target_name));
		mRequest.setPlatform_name(mContext.getString(R.string.denunciation_platform_name));
		
		JSONParser mParser = new JSONParser();
		
		JSONObject jsonObject = mParser.serialize(mRequest);

		// a single entry with a null key is sent as the raw request body
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(null, jsonObject.toString());
		
		// The token is passed on so that JSONAsyncTask adds a Bearer Authorization header when the
		// token is not blank.
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(),url,JSONAsyncTask.METHOD_POST,token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONArray arr = result.getJSONArray("statusArray");
					// Only the first status entry is read. An empty statusArray, or a missing
					// array, throws JSONException and ends in fail with RC_ERROR.
					JSONObject json = arr.getJSONObject(0);
					if(json.getInt("code") == ReturnCodes.CODE_SUCCESS)
						handler.success(true);
					else {
						handler.success(false);
					}
				} catch (JSONException ex) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR,ex);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				handler.fail(JSONFailAsyncHandler.RC_ERROR,error.getException());
			}
		};

		// Both setters must run before execute, because doInBackground reads the content type and
		// the parameters when it builds the request.
		jsonTask.setContentType(JSONAsyncTask.CONTENT_TYPE_JSON);
		jsonTask.setParameters(params);
		jsonTask.execute();
	}
}
