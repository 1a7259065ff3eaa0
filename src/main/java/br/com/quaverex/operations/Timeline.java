/*
 * Wraps the idea-related server calls: timeline pages, single ideas, the showcase, supporters and
 * comments, plus supporting, commenting, editing, creating, uploading, thumbnail lookup and
 * deleting. Every method builds a URL or a JSON body, creates an anonymous JSONAsyncTask
 * (HttpUploadAsyncTask for uploads) overriding onSuccess and onFailure, and calls execute, so it
 * returns at once and the outcome reaches the caller's handler later. GET calls put sessionId in
 * the query string; POST calls put it in a request object that JSONParser serializes into the
 * body. The only shared state is the Context used for resources and endpoint strings.
 */
package br.com.quaverex.operations;

import android.content.Context;
import android.net.Uri;

import br.com.quaverex.exception.AuthenticationFailureException;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Comment;
import br.com.quaverex.model.Idea;
import br.com.quaverex.model.Profile;
import br.com.quaverex.model.Transaction;
import br.com.quaverex.model.UploadedFile;
import br.com.quaverex.operations.model.CommentRequest;
import br.com.quaverex.operations.model.CreateIdeaRequest;
import br.com.quaverex.operations.model.DeleteCommentRequest;
import br.com.quaverex.operations.model.DeleteIdeaRequest;
import br.com.quaverex.operations.model.EditIdeaRequest;
import br.com.quaverex.operations.model.GetIdeaThumbRequest;
import br.com.quaverex.operations.model.TransferRequest;
import br.com.quaverex.parser.JSONParser;
import br.com.quaverex.util.ApiStatusHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state, so one instance can start several calls at once; each call's handler
 * is captured only by its own anonymous task.
 */
public class Timeline {

    /**
     * Used for getResources(), handed to every task, and for getString() lookups of the POST
     * endpoint paths, so it must be set before any call.
     */
    private Context mContext = null;

    /**
     * Stores the context as given; no call is made until one of the Load or Do methods runs.
     */
    public Timeline(Context context) {
        mContext = context;
    }

    /**
     * Requests one timeline page with sessionId and fixed ideaSize=p and callSize=p query values;
     * page goes into the path as given, e.g. page 3 outside the isNewZealand branch gives
     * "/timeline/2/1/3/10?sessionId=...&ideaSize=p&callSize=p".
     */
    public void LoadIdeas(int page, String sessionId, String token, LoadIdeasHandler handler){

        String url;

        // The two branches differ only in the third path segment, 10 versus 1; everything else in
        // the URL is the same.
        if (QuaveRexActivity.isNewZealand()) {
            url  = "/timeline/2/10/"+page+"/10"+ "?sessionId=" + sessionId + "&ideaSize=p&callSize=p";
        }else{
            url  = "/timeline/2/1/"+page+"/10"+ "?sessionId=" + sessionId + "&ideaSize=p&callSize=p";
        }

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // The status is taken through ApiStatusHelper rather than read directly, and
                    // any code other than CODE_SUCCESS goes to fail with that code and no
                    // exception.
                    int resultcode = ApiStatusHelper.GetApiStatus(result);

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        // A missing "timeline" key throws JSONException and is reported with the
                        // success code itself plus the exception, so a handler cannot tell success
                        // from the code alone; a value that is not an array raises
                        // ClassCastException and reaches the outer catch as RC_ERROR instead.
                        try {
                            JSONParser parser = new JSONParser();
                            Idea[] ideas = (Idea[]) parser.parse((JSONArray) result.get("timeline"), Idea.class);
                            handler.success(ideas);
                        } catch (JSONException e) {
                            handler.fail(resultcode, e);
                        }

                    } else {
                        handler.fail(resultcode, null);
                    }

                } catch (Exception e) {
                    // Any other exception, including one thrown from inside handler.success, is
                    // reported here as RC_ERROR, so a handler may see fail after success.
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                // HTTP 401 becomes RC_UNAUTHORIZED with a new AuthenticationFailureException so
                // callers can tell an authentication failure apart; every other transport error
                // passes the task's own exception under RC_ERROR.
                if (401 == error.getStatusCode()) {
                    handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
                } else {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
                }
            }
        };

        // execute starts the request and returns immediately; the handler is called later from
        // onSuccess or onFailure.
        jsonTask.execute();
    }

    /**
     * Fetches one idea from "/idea/{ideaId}", e.g. id 42 gives "/idea/42?sessionId=...", and hands
     * it back after rewriting its description.
     */
    public void LoadIdea(int ideaId, String sessionId, String token, LoadIdeaHandler handler){

        String url = "/idea/"+ideaId+"?sessionId=" + sessionId;

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = ApiStatusHelper.GetApiStatus(result);

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        JSONParser parser = new JSONParser();
                        // getJSONObject throws JSONException when "idea" is missing; here that
                        // falls into the single outer catch as RC_ERROR, unlike LoadIdeas, which
                        // reports the same gap with the result code.
                        Idea idea = (Idea) parser.parse(result.getJSONObject("idea"), Idea.class);
                        // Every "-" in the description becomes "/", e.g. "a-b-c" becomes "a/b/c";
                        // the null check keeps ideas without a description from throwing.
                        if(idea.getDescription()!= null){
                            idea.setDescription(idea.getDescription().replace("-", "/"));
                        }
                        handler.success(idea);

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

        jsonTask.execute();
    }

    /**
     * Loads a showcase page with fixed segments 15 and p after the page, e.g. page 2 gives
     * "/showcase/2/15/p?sessionId=...".
     */
    public void LoadShowcase(int page, String sessionId, String token, LoadShowcaseHandler handler){

        String url  = "/showcase/"+page+"/15/p" + "?sessionId=" + sessionId;

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = ApiStatusHelper.GetApiStatus(result);

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        try {
                            JSONParser parser = new JSONParser();
                            // Items come from "ideaThumbs" but are parsed as Idea, and errors are
                            // mapped the same way as in LoadIdeas: a missing key reports the
                            // success code with the exception.
                            Idea[] ideas = (Idea[]) parser.parse((JSONArray) result.get("ideaThumbs"), Idea.class);
                            handler.success(ideas);
                        } catch (JSONException e) {
                            handler.fail(resultcode, e);
                        }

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

        jsonTask.execute();
    }

    /**
     * Requests "/idea_supporters/{ideaId}/15/{page}", e.g. idea 7 page 0 gives
     * "/idea_supporters/7/15/0?sessionId=..."; the fixed 15 comes before the page here, the
     * reverse of LoadIdeaComments.
     */
    public void LoadIdeaSupporters(int ideaId, int page, String sessionId, String token, LoadIdeaSupportersHandler handler){

        String url = "/idea_supporters/" + ideaId + "/15/" + page + "?sessionId=" + sessionId;

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // No status code is checked: the body is parsed straight from "profileThumbs",
                    // so a non-success reply without that key, or with a non-array value, ends in
                    // RC_ERROR with the exception rather than the server's code.
                    JSONParser parser = new JSONParser();
                    Profile[] profiles = (Profile[]) parser.parse((JSONArray) result.get("profileThumbs"), Profile.class);
                    handler.success(profiles);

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

    /**
     * Requests "/idea/comments/{ideaId}/{page}/15", e.g. idea 7 page 1 gives
     * "/idea/comments/7/1/15?sessionId=...".
     */
    public void LoadIdeaComments(int ideaId, int page, String sessionId, String token, LoadIdeaCommentsHandler handler){

        String url = "/idea/comments/" + ideaId + "/" + page + "/15?sessionId=" + sessionId;

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = ApiStatusHelper.GetApiStatus(result);

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        // When the reply succeeds but lacks a "comments" key, success is called
                        // with null rather than fail, so handlers must accept a null array.
                        try {
                            JSONParser parser = new JSONParser();
                            Comment[] comments = (Comment[]) parser.parse((JSONArray) result.get("comments"), Comment.class);
                            handler.success(comments);
                        } catch (JSONException e) {
                            handler.success(null);
                        }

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

        jsonTask.execute();
    }

    /**
     * Posts a transfer of amount toward idea ideaId to the endpoint_transfer path, asking for the
     * total supporters count back, and parses the whole reply into a Transaction.
     */
    public void DoSupportIdea(int ideaId, int amount, String sessionId, String token, DoSupportIdeaHandler handler){

        String url = mContext.getString(R.string.endpoint_transfer);

        TransferRequest mRequest = new TransferRequest();
        mRequest.setReturn_total_supporters(true);
        mRequest.setId(ideaId);
        // The target type is the fixed string "idea", and ideaId is sent as the generic id
        // alongside it.
        mRequest.setDonationTarget("idea");
        mRequest.setSessionId(sessionId);
        mRequest.setValue(amount);

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(mRequest);

        // The whole serialized JSON body is stored as the single entry under a null key, which
        // HashMap allows, and reaches the task through setParameters together with the
        // application/json content type; every POST in this class uses the same pattern.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // The status is read directly from the first element of "statusArray"; a
                    // missing or empty array throws JSONException, which the outer catch reports
                    // as RC_ERROR.
                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        // The whole reply, not a nested key, is parsed as the Transaction; any
                        // parsing failure is reported with the success code and the exception.
                        try {
                            JSONParser parser = new JSONParser();
                            Transaction transaction = (Transaction) parser.parse(result, Transaction.class);
                            handler.success(transaction);
                        } catch (Exception e) {
                            handler.fail(resultcode, e);
                        }

                    } else {
                        handler.fail(resultcode, null);
                    }

                } catch (JSONException e) {
                    // Only JSONException is caught at this level; other exceptions raised outside
                    // the inner try propagate out of onSuccess.
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                // Unlike the GET calls, a 401 is not singled out: every transport failure,
                // whatever its status, is reported as RC_ERROR.
                handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
            }
        };

        jsonTask.setContentType("application/json");
        jsonTask.setParameters(params);
        jsonTask.execute();
    }

    public void DoCommentIdea(int ideaId, String comment, String sessionId, String token, DoCommentIdeaHandler handler){

        // The text is URL-encoded before going into the JSON body, e.g. "hi there!" becomes
        // "hi+there%21"; the one-argument encode uses the platform default charset.
        String escapedComment = URLEncoder.encode(comment);

        String url = mContext.getString(R.string.endpoint_comment);

        CommentRequest mRequest = new CommentRequest();
        mRequest.setIdeaId(ideaId);
        mRequest.setSessionId(sessionId);
        mRequest.setText(escapedComment);

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(mRequest);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        // success always receives null here, so the Comment parameter of
                        // DoCommentIdeaHandler is never filled by this method.
                        handler.success(null);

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

    /**
     * Sends a new title and description for idea ideaId to endpoint_update_idea, passing both as
     * given with no encoding or rewriting; success carries no data.
     */
    public void DoUpdateIdea(int ideaId, String title, String description, String sessionId, String token, DoUpdateIdeaHandler handler) {

        String url = mContext.getString(R.string.endpoint_update_idea);

        EditIdeaRequest mRequest = new EditIdeaRequest();
        mRequest.setId(ideaId);
        mRequest.setSessionId(sessionId);
        mRequest.setTitle(title);
        mRequest.setDescription(description);

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(mRequest);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        handler.success();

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

    /**
     * Creates an idea from the given fields; callUpId and uploadId of -1 mean leave unset, so
     * their setters are skipped and the serialized request keeps whatever default
     * CreateIdeaRequest holds.
     */
    public void DoCreateIdea(String title, String description, int callUpId, int contentType, int uploadId, String contentUrl, String sessionId, String token, DoCreateIdeaHandler handler){

        String url = mContext.getString(R.string.endpoint_create_idea);

        CreateIdeaRequest mRequest = new CreateIdeaRequest();
        if(callUpId != -1){
            mRequest.setCallUpId(callUpId);
        }
        mRequest.setSessionId(sessionId);
        mRequest.setTitle(title);
        mRequest.setDescription(description);
        mRequest.setContentType(contentType);
        // contentType and contentUrl are always set, even when an uploadId is also given.
        mRequest.setContentUrl(contentUrl);

        if(uploadId!=-1){
            mRequest.setUploadId(uploadId);
        }

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(mRequest);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // This POST reads the status through ApiStatusHelper and catches any
                    // Exception, unlike the other POSTs here that read statusArray directly and
                    // catch only JSONException.
                    int resultcode = ApiStatusHelper.GetApiStatus(result);

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        handler.success();

                    } else {
                        handler.fail(resultcode, null);
                    }

                } catch (Exception e) {
                    handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
                }
            }

            @Override
            public void onFailure(JSONHttpStatusError error) {
                // As with the other POSTs, a 401 is not singled out; all transport failures are
                // reported as RC_ERROR.
                handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
            }
        };

        jsonTask.setContentType("application/json");
        jsonTask.setParameters(params);
        jsonTask.execute();
    }

    /**
     * Uploads a local file through HttpUploadAsyncTask, describing it in the query string, and
     * parses the whole reply JSON into UploadedFile.
     */
    public void DoUploadIdeaContent(Uri fileUri, int type, String contentType, String sessionId, String token, DoUploadIdeaContentHandler handler){

        // The File is built from the Uri's string form, so the name and length come from that
        // string as a path; File.length returns 0 for a path that does not exist, which is then
        // sent as fileSize=0.
        File file = new File(fileUri.toString());

        // For a file "photo 1.jpg" of 2048 bytes with contentType image/jpeg and type 1, the query
        // carries
        // fileName=photo+1.jpg&fileSize=2048&contentType=image%2Fjpeg&type=idea&mediaType=1.
        String url = "/upload" + "?sessionId=" + sessionId + "&fileName=" + URLEncoder.encode(file.getName()) + "&fileSize=" + String.valueOf(file.length()) + "&contentType=" + URLEncoder.encode(contentType) + "&type=idea"+ "&mediaType=" + String.valueOf(type);

        HttpUploadAsyncTask uploadTask = new HttpUploadAsyncTask(mContext.getResources(), file, url, contentType, token) {

            @Override
            public void onSuccess(JSONObject result) {

                try {
                    JSONParser parser = new JSONParser();
                    UploadedFile uploaded = (UploadedFile) parser.parse(result, UploadedFile.class);
                    // Any parse failure, or an exception from inside handler.success, is reported
                    // as RC_ERROR with that exception.
                    handler.success(uploaded);
                } catch (Exception e) {
                    handler.fail(JSONAsyncTask.JSONFailAsyncHandler.RC_ERROR, e);
                }

            }

            @Override
            public void onFailure(Exception error) {
                // Upload failures arrive as a plain Exception with no HTTP status, so they are
                // always reported as RC_ERROR.
                handler.fail(JSONAsyncTask.JSONFailAsyncHandler.RC_ERROR, error);
            }
        };

        uploadTask.execute();
    }

    /**
     * Asks endpoint_idea_thumb for a thumbnail of videoUrl, sending the URL as the request name
     * with the content type fixed at 2.
     */
    public void DoGetIdeaThumb(String videoUrl, String sessionId, String token, DoGetIdeaThumbHandler handler){

        String url = mContext.getString(R.string.endpoint_idea_thumb);

        GetIdeaThumbRequest mRequest = new GetIdeaThumbRequest();
        mRequest.setSessionId(sessionId);
        mRequest.setContentType(2);
        mRequest.setName(videoUrl);

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(mRequest);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        // Every "-" in temp_url becomes "/", the same rewrite LoadIdea applies to
                        // descriptions, e.g. "x-y" becomes "x/y"; a missing temp_url throws
                        // JSONException and ends in RC_ERROR.
                        String resultUrl = result.getString("temp_url").replace("-", "/");
                        handler.success(resultUrl);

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

    /**
     * Posts the idea id, via setIdea_id, and the session to endpoint_delete_idea; success carries
     * no data and failures follow the same statusArray and RC_ERROR rules as the other POSTs.
     */
    public void DoDeleteIdea(int ideaId, String sessionId, String token, DoDeleteIdeaHandler handler) {

        String url = mContext.getString(R.string.endpoint_delete_idea);

        DeleteIdeaRequest mRequest = new DeleteIdeaRequest();
        mRequest.setIdea_id(ideaId);
        mRequest.setSessionId(sessionId);

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(mRequest);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        handler.success();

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

    /**
     * Posts the comment id, via setComment_id, and the session to endpoint_delete_comment; success
     * carries no data and all transport failures become RC_ERROR.
     */
    public void DoDeleteComment(int commentId, String sessionId, String token, DoDeleteCommentHandler handler) {

        String url = mContext.getString(R.string.endpoint_delete_comment);

        DeleteCommentRequest mRequest = new DeleteCommentRequest();
        mRequest.setComment_id(commentId);
        mRequest.setSessionId(sessionId);

        JSONParser mParser = new JSONParser();
        JSONObject jsonObject = mParser.serialize(mRequest);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(null, jsonObject.toString());

        JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");

                    if (resultcode == ReturnCodes.CODE_SUCCESS) {

                        handler.success();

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

    /**
     * Each handler interface adds only a typed success to the fail(code, exception) inherited from
     * JSONFailAsyncHandler; the code given to fail is a server status, RC_ERROR or
     * RC_UNAUTHORIZED.
     */
    public interface LoadIdeasHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        public void success(Idea[] ideas);

    }

    public interface LoadIdeaHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        public void success(Idea idea);

    }

    public interface LoadShowcaseHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        public void success(Idea[] ideas);

    }

    public interface LoadIdeaSupportersHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        public void success(Profile[] profiles);

    }

    public interface LoadIdeaCommentsHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        /**
         * comments may be null when a successful reply lacks a "comments" key.
         */
        public void success(Comment[] comments);

    }

    public interface DoSupportIdeaHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        public void success(Transaction transaction);

    }

    public interface DoCommentIdeaHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        /**
         * DoCommentIdea always calls this with null.
         */
        public void success(Comment comment);

    }

    public interface DoUpdateIdeaHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        public void success();

    }

    public interface DoCreateIdeaHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        public void success();

    }

    public interface DoUploadIdeaContentHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        /**
         * Receives the reply parsed whole as UploadedFile; no status code is checked before the
         * call.
         */
        void success(UploadedFile uploadedFile);

    }

    public interface DoDeleteIdeaHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        void success();

    }

    public interface DoDeleteCommentHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        void success();

    }

    public interface DoGetIdeaThumbHandler extends JSONAsyncTask.JSONFailAsyncHandler {

        /**
         * Receives temp_url after its "-" characters have been turned into "/".
         */
        public void success(String url);

    }

}
