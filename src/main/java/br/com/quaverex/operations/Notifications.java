/*
 * Fetches the count of new notifications and a page of the notification list, and marks
 * notifications as read, each through its own JSONAsyncTask. The two loads are GET requests with
 * the session id in the query string. Mark-as-read serializes a MarkAsReadRequest to JSON and
 * POSTs it as the raw body. Responses are parsed in onSuccess and given to the matching handler,
 * and parse errors go to fail with RC_ERROR. Both loads map an HTTP 401 to RC_UNAUTHORIZED with an
 * AuthenticationFailureException, while mark-as-read reports every HTTP failure as RC_ERROR.
 */
package br.com.quaverex.operations;

import android.content.Context;

import br.com.quaverex.exception.AuthenticationFailureException;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Notification;
import br.com.quaverex.operations.model.MarkAsReadRequest;
import br.com.quaverex.parser.JSONParser;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications {

	private Context mContext = null;

	public interface LoadNotificationsHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		void success(Notification[] notifications);
	}

	public interface LoadNotificationCountHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		void success(int notificationCount);
	}

	public interface MarkNotificationAsReadHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		void success();
	}

	public Notifications(Context context) {
		mContext = context;
	}

	public void LoadNotificationCount(String sessionId, String token, final LoadNotificationCountHandler handler) {

		// sessionId is concatenated without URL encoding, so it must contain only characters that
		// are valid in a query string.
		String url = "/notifications/new" + "?sessionId="+sessionId;

		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(),
				url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {

				try {
					// Reading the value through toString and parseInt accepts either a JSON number
					// or a numeric string. A missing key or non-integer text goes to fail with
					// RC_ERROR.
					int notificationCount = Integer.parseInt(result
							.get("total_new_notifications").toString());
					handler.success(notificationCount);

				} catch (Exception ex) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR,ex);
				}

			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				// Transport errors leave the status code at 0, so they fall through to RC_ERROR.
				if (HttpURLConnection.HTTP_UNAUTHORIZED == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED,new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR,error.getException());
			}
		};

		jsonTask.execute();
	}

	public void LoadNotifications(int page,
			String sessionId,
			String token,
			final LoadNotificationsHandler handler) {

		// The path holds a fixed "15" segment followed by the page number; page 2 gives
		// /notifications/15/2?sessionId=abc.
		String url  = "/notifications/" + "15"
				    + "/" + page
				    + "?sessionId=" + sessionId;

		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(),
				url, JSONAsyncTask.METHOD_GET,token) {

			@Override
			public void onSuccess(JSONObject result) {

				try {
					JSONParser mParser = new JSONParser();
					// If "notifications" is not a JSON array, the cast throws. That error, like
					// any parse error, reaches fail with RC_ERROR.
					Notification[] notifications = (Notification[]) mParser.parse(
							(JSONArray) result.get("notifications"),
							Notification.class);
					handler.success(notifications);
				} catch (Exception ex) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR,ex);
				}
			}
			
			@Override
			public void onFailure(JSONHttpStatusError error) {
				if (HttpURLConnection.HTTP_UNAUTHORIZED == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED,new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR,error.getException());
				
			}

		};
		jsonTask.execute();
	}

	public void MarkNotificationAsRead(String notificationIds,
			String sessionId, 
			String token,
			final MarkNotificationAsReadHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_read_notification);

		MarkAsReadRequest mRequest = new MarkAsReadRequest();
		mRequest.setIdList(notificationIds);
		mRequest.setSessionId(sessionId);

		JSONParser mParser = new JSONParser();

		JSONObject jsonObject = mParser.serialize(mRequest);

		HashMap<String, String> params = new HashMap<String, String>();
		// The null key makes JSONAsyncTask send this JSON text as the raw body rather than as form
		// fields.
		params.put(null,jsonObject.toString());
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(),url,JSONAsyncTask.METHOD_POST,token) {
			
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONArray arr = result.getJSONArray("statusArray");
					JSONObject json = arr.getJSONObject(0);
					int resultcode = json.getInt("code");
					// A code other than success is passed to fail as the code itself with a null
					// exception, so this handler can receive codes besides RC_UNAUTHORIZED and
					// RC_ERROR.
					if (resultcode == ReturnCodes.CODE_SUCCESS )
						handler.success();
					else
						handler.fail(resultcode,null);
				} catch (JSONException ex) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR,ex);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				// Unlike the two loads, this callback does not treat a 401 separately; every HTTP
				// failure is reported as RC_ERROR.
				handler.fail(JSONFailAsyncHandler.RC_ERROR,error.getException());
			}
		};
		jsonTask.setContentType(JSONAsyncTask.CONTENT_TYPE_JSON);
		jsonTask.setParameters(params);
		jsonTask.execute();

	}

}
