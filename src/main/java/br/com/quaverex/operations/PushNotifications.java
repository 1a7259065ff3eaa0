/*
 * Wraps the server's notification-settings endpoint in two calls: one reads the settings with a
 * GET, the other writes them with a POST. Each call builds a JSONAsyncTask subclass whose
 * onSuccess and onFailure pass the outcome to a handler the caller supplies, so results arrive
 * through callbacks. The Context given at construction is the only shared state, and each task
 * receives its resources.
 */
package br.com.quaverex.operations;

import android.content.Context;

import br.com.quaverex.exception.JSONParserFailureException;
import br.com.quaverex.model.PushSettings;
import br.com.quaverex.operations.model.UpdatePushSettingsRequest;
import br.com.quaverex.parser.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifications {
	/**
	 * Both calls dereference this, so it must be non-null before either is used.
	 */
	private Context mContext = null;
	
	public interface LoadPushSettingsHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public abstract void success(PushSettings pushSettings);
	}
	
	public interface UpdatePushSettingsHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public abstract void success();
	}
	
	public PushNotifications(Context context) {
		mContext = context;
	}
	
	/**
	 * A reply that cannot be parsed into PushSettings is reported the same way as an HTTP failure,
	 * with RC_ERROR.
	 */
	public void LoadPushSettings(String sessionId, String token, final LoadPushSettingsHandler handler) {
		String url = "/user/notifications?sessionId=" + sessionId;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONParser parser = new JSONParser();
					PushSettings settings = (PushSettings)parser.parse(result, PushSettings.class);
					
					handler.success(settings);
				} catch (JSONParserFailureException e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());					
			}			
		};

		jsonTask.execute();
	}
	
	public void UpdatePushSettings(UpdatePushSettingsRequest request, String token, final UpdatePushSettingsHandler handler) {
		String url = "/user/notifications";
		
		JSONParser mParser = new JSONParser();
		JSONObject jsonObject = mParser.serialize(request);
		
		HashMap<String, String> params = new HashMap<String, String>();
		// The serialized request text is the single parameter value, stored under a null key,
		// which HashMap permits.
		params.put(null, jsonObject.toString());
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// Only the first status entry decides the outcome; an absent or empty
					// statusArray throws JSONException, which ends as RC_ERROR.
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					
					if (resultcode == ReturnCodes.CODE_SUCCESS) {
						handler.success();
					} else {
						// Any other server code, for example -1010, reaches the handler unchanged
						// and with no exception.
						handler.fail(resultcode, null);
					}
								
				} catch (JSONException e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());					
			}			
		};
		
		jsonTask.setContentType("application/json");
		jsonTask.setParameters(params);
		jsonTask.execute();
	}
}
