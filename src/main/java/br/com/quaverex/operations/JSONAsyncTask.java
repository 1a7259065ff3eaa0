/*
 * Performs one JSON HTTP request on a background thread and gives the outcome to subclass
 * callbacks on the UI thread. The constructors choose a base server URL from resources according
 * to QuaveRexActivity.isNewZealand() and set the endpoint, method and bearer token. The setters
 * adjust content type, parameters, timeout and URL, and must run before execute. doInBackground
 * builds either a raw string body or form-encoded pairs, sends a GET or a POST, and parses a 200
 * response into a JSONObject; every other outcome is captured in mError. onPostExecute then calls
 * onSuccess or onFailure, but not both.
 */
package br.com.quaverex.operations;

import android.content.res.Resources;
import android.os.AsyncTask;

import br.com.quaverex.exception.HttpRequestException;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public abstract class JSONAsyncTask extends
		AsyncTask<Void, Void, JSONObject> {
	
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;
	
	public static final String CONTENT_TYPE_FORM_ENCODED = "application/x-www-form-urlencoded";
	public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Failure details passed to onFailure. A non-200 response fills in the status code, headers,
     * body bytes and an HttpRequestException. An encoding or transport error sets only the
     * exception, so statusCode stays 0.
     */
    public class JSONHttpStatusError {
		
		private int statusCode;
		private Header[] headers;
		private byte[] content;
		private Exception exception;
		
		public int getStatusCode() {
			return statusCode;
		}
		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
		public Header[] getHeaders() {
			return headers;
		}
		public void setHeaders(Header[] headers) {
			this.headers = headers;
		}
		public byte[] getContent() {
			return content;
		}
		public void setContent(byte[] content) {
			this.content = content;
		}
		public Exception getException() {
			return exception;
		}
		public void setException(Exception exception) {
			this.exception = exception;
		}
	}
	
	/**
	 * Error callback shared by the operation handlers. Callers pass RC_UNAUTHORIZED for a 401 and
	 * RC_ERROR for other failures, though a server result code can also arrive here.
	 */
	public interface JSONFailAsyncHandler {
		public static final int RC_UNAUTHORIZED = 1;
		public static final int RC_ERROR = 99;
		
		public void fail(int code, Exception ex);
	}
	
	public abstract void onSuccess(JSONObject result);

	public abstract void onFailure(JSONHttpStatusError error);
	
	private int mMethod = METHOD_GET;
	
	/**
	 * Because this field is static, every constructor call and every setURL overwrite the base URL
	 * for all tasks, including ones already created but not yet run.
	 */
	private static String URL = null;
	
	private String mEndPoint = "";
	
	private Map<String, String> mParameters;
	
	private String mToken = null;
	
	/**
	 * Milliseconds, used for both the connection timeout and the socket read timeout.
	 */
	private Integer mTimeout = 30000;
	
	private JSONHttpStatusError mError;
	
	/**
	 * Form encoding is the default. Callers that send a raw JSON body set CONTENT_TYPE_JSON
	 * themselves.
	 */
	private String mContentType = CONTENT_TYPE_FORM_ENCODED;
	
		public JSONAsyncTask(Resources resources,
			String endPoint) {
		super();
		if (QuaveRexActivity.isNewZealand()) {
			URL = resources.getString(R.string.server_url_nz);
		} else {
			URL = resources.getString(R.string.server_url);
		}
		this.mEndPoint = endPoint;
	}

	/**
	 * Only METHOD_POST produces a POST; any other method value is sent as a GET.
	 */
	public JSONAsyncTask(Resources resources, String endPoint, int method) {
		this(resources,endPoint);
		this.mMethod = method;
	}
	
	public JSONAsyncTask(Resources resources, String endPoint, int method, String token) {
		this(resources,endPoint,method);
		mToken = token;
	}
	
	public void setMethod(int method) {
		mMethod = method;
	}
	
	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}
	
	public void setParameters(Map<String, String> parameters) {
		this.mParameters = parameters;
	}
	
	public void setToken(String token) {
		this.mToken = token;
	}
	
	public void setURL(String url) {
		URL = url;
	}
	
	public void setTimeout(Integer timeout) {
		this.mTimeout = timeout;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		if (mError == null)
			onSuccess(result);
		else
			onFailure(mError);
	}

	@Override
	protected final JSONObject doInBackground(Void... arg0) {
		HttpClient client = new DefaultHttpClient();
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		StatusLine status;
		HttpEntity ent = null;
		int method = mMethod;
		HttpUriRequest httpm = null;
		
				String url = URL + mEndPoint;
				List<BasicNameValuePair> values = null;

				try {
					// With no parameters, ent stays null, so a POST has no body and a GET has no
					// query string.
					if (mParameters != null && !mParameters.isEmpty()) {
						// a single entry with a null key is sent as the raw request body
						if ((mParameters.size() == 1) && (mParameters.containsKey(null))) {
							ent = new StringEntity(mParameters.get(null), HTTP.UTF_8);
						} else {
							// Otherwise each map entry becomes a form pair, in the map's iteration
							// order; for example, {a=1, b=x y} encodes as a=1&b=x+y.
							values = new ArrayList<BasicNameValuePair>();
							for (String k : mParameters.keySet()) {
								values.add(new BasicNameValuePair(k, mParameters.get(k)));
							}
							ent = new UrlEncodedFormEntity(values, HTTP.UTF_8);
						}
					}
				} catch (UnsupportedEncodingException encodingEx) {
					mError = new JSONHttpStatusError();
					mError.setException(encodingEx);
					return null;
				}
				
				// The entity is attached only for POST. A GET carries the form pairs in the query
				// string instead.
				if (METHOD_POST == method) {
					httpm = new HttpPost(url);
					((HttpPost) httpm).setEntity(ent);
				} else {
					String urlParams = "";
					if ((values != null) && (!values.isEmpty())) {
						urlParams = "?" + URLEncodedUtils.format(values, HTTP.UTF_8);
					}
					httpm = new HttpGet(url + urlParams);
				}

				// Timeouts are set on this request's own parameters, so they apply per task.
				HttpParams params = httpm.getParams();
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mTimeout);
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, mTimeout);
				
				httpm.setHeader("Accept", "application/json");
				// The Content-type header is sent for GET requests as well.
				httpm.setHeader("Content-type", mContentType);
				
                               if (mToken != null && mToken.trim().length() > 0) {
                                    httpm.setHeader("Authorization", "Bearer " + mToken);
                                }
		try {
				HttpResponse response = client.execute(httpm);
				status = response.getStatusLine();
				
				is = response.getEntity().getContent();
				baos = new ByteArrayOutputStream();
				byte[] b = new byte[256];
				int read;
				while ((read = is.read(b)) > -1) {
					baos.write(b, 0, read);
				}
				if (200 == status.getStatusCode()) {
					// Every '/' in the text becomes '-' before parsing, so a value "a/b" reaches
					// onSuccess as "a-b".
					return new JSONObject(new String(baos.toByteArray()).replace(
							'/', '-'));
				} else {
					mError = new JSONHttpStatusError();
					mError.setStatusCode(status.getStatusCode());
					mError.setHeaders(response.getAllHeaders());
					mError.setContent(baos.toByteArray());
					// The exception carries the status code and the full request URL, endpoint
					// included.
					mError.setException(new HttpRequestException(status.getStatusCode(), url));
				}
		} catch (Exception e) {
			mError = new JSONHttpStatusError();
			mError.setException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
			} catch (IOException e) {}
			}
			
			if (baos != null) {
				try {
					baos.close();
			} catch (IOException e) {}
			}
			
			// The parameter reference is cleared after every attempt, whether it succeeded or
			// failed.
			mParameters = null;
		}
		return null;
	}
	
	/**
	 * Starts the task with no arguments. As with AsyncTask.execute, it belongs on the UI thread
	 * and may be called once per instance.
	 */
	public void execute() {
		super.execute((Void[]) null);
	}
	
}
