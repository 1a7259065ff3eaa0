/*
 * Handles the wallet calls: paging the user's transactions into a Balance, submitting a withdrawal
 * and asking endpoint_withdraw_values for a net amount. Each method starts an anonymous
 * JSONAsyncTask and returns at once, with results coming back through a handler's success or the
 * fail inherited from JSONFailAsyncHandler. The two POSTs serialize a caller-built request object
 * with JSONParser, send it as a JSON body and read the status from the first statusArray entry;
 * the GET puts sessionId in the query string and maps HTTP 401 to RC_UNAUTHORIZED.
 */
package br.com.quaverex.operations;

import android.content.Context;

import br.com.quaverex.exception.AuthenticationFailureException;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Balance;
import br.com.quaverex.operations.model.WithdrawRequest;
import br.com.quaverex.operations.model.WithdrawValidationRequest;
import br.com.quaverex.parser.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Withdraw {
	
	/**
	 * Used for getResources(), handed to every task, and for getString() lookups of the endpoint
	 * paths.
	 */
	private Context mContext;

    public Withdraw(Context context) {
    	
        mContext = context;
        
    }

    /**
     * Turns the page number into an item offset of 15 per page, e.g. page 2 gives start 30 and
     * "/mytransactions/15/30?sessionId=...", so page 0 is the first page; this differs from the
     * page-number paths used in Timeline.
     */
    public void LoadMyTransactions(String sessionId, int page,String token, LoadMyTransactionsHandler handler){
        int start = page * 15;
        String url = "/mytransactions/15/" + start + "?sessionId=" + sessionId;

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // The whole reply is parsed as Balance with no status check; any exception,
                    // including a parse failure, becomes RC_ERROR.
                    JSONParser parser = new JSONParser();
                    Balance balance = (Balance) parser.parse(result, Balance.class);
                    handler.success(balance);

                } catch (Exception e) {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                // A 401 becomes RC_UNAUTHORIZED with a new AuthenticationFailureException; every
                // other transport error passes the task's exception under RC_ERROR.
                if (401 == error.getStatusCode()) {
                    handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                } else {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                }
            }
        };

        jsonTask.execute();
    }

    /**
     * The caller builds the WithdrawRequest; this method only serializes it and posts it to
     * endpoint_withdraw.
     */
    public void DoWithdraw(WithdrawRequest request, String token, DoWithdrawHandler handler){

        String url = mContext.getString(R.string.endpoint_withdraw);

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(request);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        // On success the handler always receives true; a refused withdrawal never
                        // calls success(false) but goes through fail with the server code.
                        handler.success(true);

                    } else {
                        handler.fail(resultcode, null);
                    }

                } catch (JSONException e) {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                // Every transport failure, 401 included, is reported as RC_ERROR.
                handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
            }
        };

        jsonTask.setContentType("application/json");
        jsonTask.setParameters(params);
        jsonTask.execute();
    }

    /**
     * Posts the caller's WithdrawValidationRequest to endpoint_withdraw_values and, on success,
     * returns the reply's "net" value.
     */
    public void DoWithdrawValidation(WithdrawValidationRequest request, String token, DoWithdrawValidationHandler handler){

        String url = mContext.getString(R.string.endpoint_withdraw_values);

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(request);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        // A success reply without a numeric "net" throws JSONException and ends in
                        // RC_ERROR, so success is only called once the amount has been read.
                        double netAmount = result.getDouble("net");
                        handler.success(true, netAmount);

                    } else {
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
    
    //--------------------------------------------------------------------------------------------------
	// Interfaces.
	//--------------------------------------------------------------------------------------------------
	
	public interface LoadMyTransactionsHandler extends JSONAsyncTask.JSONFailAsyncHandler {
        public void success(Balance balance);
	}
    
    public interface DoWithdrawHandler extends JSONAsyncTask.JSONFailAsyncHandler {
        public void success(boolean value);
    }
    
    public interface DoWithdrawValidationHandler extends JSONAsyncTask.JSONFailAsyncHandler {
        /**
         * canWithdraw is always true when called from DoWithdrawValidation; a refusal arrives as
         * fail with the server code.
         */
        public void success(boolean canWithdraw, double netAmount);
    }

}
