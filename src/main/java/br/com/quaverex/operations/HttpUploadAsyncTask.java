/*
 * Uploads one file as the body of an HTTP POST on a background thread and turns a 200 response
 * into a JSONObject. The constructor picks the base URL from resources according to
 * QuaveRexActivity.isNewZealand() and stores the endpoint and token. doInBackground runs
 * uploadFile, which records any failure in mError instead of throwing. onPostExecute then calls
 * onSuccess with the parsed result when mError is null, or onFailure with the error otherwise, so
 * a subclass sees exactly one of the two.
 */
package br.com.quaverex.operations;

import android.content.res.Resources;
import android.os.AsyncTask;

import br.com.quaverex.exception.HttpRequestException;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class HttpUploadAsyncTask extends
		AsyncTask<Void, Void, JSONObject> {

	String URL;

	String endPoint;

	String contentType;
        String mToken = null;

	Exception mError;
	File file;
	int serverResponseCode = 0;

	public abstract void onSuccess(JSONObject result);

	public abstract void onFailure(Exception error);

	public HttpUploadAsyncTask(Resources resources, File file, String endPoint, String contentType, String token) {
		super();
		this.file = file;
		if (QuaveRexActivity.isNewZealand()) {
			this.URL = resources.getString(R.string.upload_url_nz);
		} else {
			this.URL = resources.getString(R.string.upload_url);
		}
		this.endPoint = endPoint;
		this.contentType = contentType;
		mToken = token;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(Void... arg0) {
		return uploadFile();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (mError == null)
			onSuccess(result);
		else
			onFailure(mError);
	}

	@SuppressWarnings("deprecation")
	private final JSONObject uploadFile() {

		// A missing path or a directory fails early with "No file", and no request is sent.
		if (!file.isFile()) {
			mError = new Exception("No file");
			return null;
		}

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL + endPoint);

			// The file is streamed with its length declared up front, so the request carries a
			// Content-Length and the file is not first read into memory.
			InputStreamEntity reqEntity = new InputStreamEntity(
					new FileInputStream(file), file.length());
			reqEntity.setContentType("application/octet-stream");
			httppost.setHeader("Accept", "application/json");
                        // The Authorization header is added only when the token has non-whitespace
                        // content. A null or blank token sends the request without it.
                        if (mToken != null && mToken.trim().length() > 0) {
                            httppost.setHeader("Authorization", "Bearer " + mToken);
                        }
			httppost.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(httppost);
			StatusLine status = response.getStatusLine();
			InputStream is;
			ByteArrayOutputStream baos;
			// Only status 200 counts as success. Any other code, including other 2xx codes,
			// becomes an HttpRequestException with the code and reason phrase, and the body is
			// left unread.
			if (200 == status.getStatusCode()) {
				is = response.getEntity().getContent();
				baos = new ByteArrayOutputStream();
				byte[] b = new byte[256];
				int read;
				while ((read = is.read(b)) > -1) {
					baos.write(b, 0, read);
				}
				// The body is decoded with the platform default charset, and every '/' becomes '-'
				// before parsing, so a value "a/b" arrives as "a-b".
				return new JSONObject(new String(baos.toByteArray()).replace('/',
						'-'));
			} else {
				mError = new HttpRequestException(status.getStatusCode(), status.getReasonPhrase());
			}
		} catch (Exception e) {
			e.printStackTrace();
			mError = e;
		}
		return null;
	}
}
