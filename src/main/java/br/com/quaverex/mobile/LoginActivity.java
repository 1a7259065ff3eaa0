/*
 * Signs a user in with a username and password or through a Facebook login, then stores the
 * resulting credential and opens MainActivity. On the Facebook path, the LoginButton callback asks
 * the Graph API for the user's fields, graphcallback copies facebookId, email and
 * token_for_business into fields, and getToken fetches an app Token whose success handler calls
 * DoLogin. DoLogin validates the form, blocks re-entry with runningTask, and makes sure a GCM
 * registration id exists; registerInGcm calls DoLogin again once it finishes. It then calls
 * Authentication with either the form fields or the Facebook fields plus the token, and the
 * success and fail callbacks dismiss the shared progress dialog and clear runningTask.
 */
package br.com.quaverex.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.authentication.Token;
import br.com.quaverex.exception.JSONParserFailureException;
import br.com.quaverex.model.FacebookUser;
import br.com.quaverex.operations.Authentication;
import br.com.quaverex.operations.GraphAPI;
import br.com.quaverex.operations.JSONAsyncTask;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.parser.JSONParser;
import br.com.quaverex.util.gcm.GcmManager;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;

public class LoginActivity extends QuaveRexActivity implements View.OnClickListener {
	/**
	 * Shared progress dialog: getToken, DoLogin and the callbacks all read or replace it, so a
	 * later show overwrites the reference held by an earlier step.
	 */
	ProgressDialog dialog;
	private EditText mTxtLogin = null;
	private EditText mTxtPassword = null;
	
	private Button mLoginButton = null;

	private Button mRegisterButton = null;

	private Button mForgotPassButton = null;

	private String mGcmRegId;
	private boolean isPlayServicesEnabled = false;
	private String gcmError = "";
	/**
	 * An empty facebookId means a username and password login; once graphcallback sets it,
	 * validateForm and DoLogin switch to the Facebook path for the rest of this activity's life.
	 */
	private String facebookId = "";
	private String email = "";
	private String token_for_business = "";
	
	Token token;

	LoginButton loginButton;

	public boolean runningTask = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.activity_login);

		// Logging out on creation means the Facebook button starts from a signed-out state, so a
		// session left over from an earlier run does not trigger the callback by itself.
		callFacebookLogout();

		mLoginButton = (Button) findViewById(R.id.btnLogin);

		mRegisterButton = (Button) findViewById(R.id.btnRegister);

		mForgotPassButton = (Button) findViewById(R.id.btnForgotPass);

		mTxtLogin = (EditText) findViewById(R.id.txtLogin);
		mTxtPassword = (EditText) findViewById(R.id.txtPassword);

		loginButton = (LoginButton) findViewById(R.id.btnFbLoginReal);

		// The email permission is requested so that the Graph call below can return the email
		// field that graphcallback checks.
		loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email"));

		final GraphRequest.Callback graphcallback = new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {

				JSONParser parser = new JSONParser();

				try {
					FacebookUser fbUser = (FacebookUser) parser.parse(
							response.getJSONObject(), FacebookUser.class);

					token_for_business = fbUser.getToken_for_business();
					email = fbUser.getEmail();
					facebookId = fbUser.getId();

					// The login goes on only if the Graph response gave a non-empty email or
					// token_for_business. For example, a user who declined email and has no
					// business token gets the permissions alert, which also logs them out of
					// Facebook.
					if ((email != null && !email.isEmpty())
							|| (token_for_business != null && !token_for_business
									.isEmpty())) {

						if (token_for_business != null
								&& !token_for_business.isEmpty()) {
							getToken();
						}
						else
						{
							getToken();
						}

					} else {
						alertFacebookPermissions();
					}

				} catch (JSONParserFailureException e) {
				}
			}
		};

		loginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Bundle bundle = new Bundle();
						// These field names match the getters that graphcallback reads from the
						// parsed FacebookUser.
						bundle.putString("fields",
								"token_for_business, name, email, id");
						GraphAPI graphs = new GraphAPI();
						graphs.GetUserInfo(graphcallback, bundle);
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {

					}
				});
	}

	private void alertFacebookPermissions() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				LoginActivity.this).create();
		alertDialog.setTitle(getString(R.string.alert_error_title));
		alertDialog.setMessage(getString(R.string.alert_error_fb_login_message));
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.alert_error_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callFacebookLogout();
					}
				});
		alertDialog.show();
	}

	public static void callFacebookLogout() {

		LoginManager.getInstance().logOut();
	}

	private void getToken() {
		// A new ProgressDialog is created when there is none or the existing one is hidden; if one
		// is already showing, it is left as is.
		if (dialog != null && !dialog.isShowing()) {
			dialog = ProgressDialog.show(LoginActivity.this, "",
					getString(R.string.register_loading_message), true);
			dialog.show();
		} else if (dialog == null) {
			dialog = ProgressDialog.show(LoginActivity.this, "",
					getString(R.string.register_loading_message), true);
			dialog.show();
		}

		Authentication.TokenHandler tokenHandler = new Authentication.TokenHandler() {
			@Override
			public void fail(int reasonCode, Exception reason) {
				dialog.dismiss();
				showErrorMessage(true);
			}

			@Override
			public void success(Token token, String username, String password) {
				dialog.dismiss();
				setToken(token);
				// With the token stored by setToken, DoLogin can take the Facebook branch that
				// needs a non-null token.
				DoLogin(null);
			}
		};

		Authentication auth = new Authentication(LoginActivity.this);
		auth.GetToken(tokenHandler);
	}

	private void showErrorMessage(final boolean doClose) {
		AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
				.create();
		alertDialog.setTitle(getString(R.string.alert_error_title));
		alertDialog.setMessage(getString(R.string.alert_error_message));
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.alert_error_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (doClose) {
							finish();
						}
					}
				});
		alertDialog.show();
	}

	private void setToken(Token token) {
		this.token = token;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			callFacebookLogout();
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	public void DoLogin(View view) {
		// validateForm shows its own alert on failure, so nothing else happens here when it
		// returns false.
		if (validateForm()) 
		{
			// runningTask blocks a second submit while a login is in flight. It is reset on every
			// exit path: authentication fail or success, and the end of GCM registration.
			if (runningTask)
				return;
			
			runningTask = true;

			int statusCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this);
			// isPlayServicesEnabled is set again on every attempt, so a value left by onResume
			// does not decide whether GCM registration runs.
			if (statusCode == ConnectionResult.SUCCESS) {
				isPlayServicesEnabled = true;
			} else {
				
				// Login still continues below, so runningTask stays set. With Play Services off,
				// GCM registration is skipped and authentication runs with whatever id GcmManager
				// returned.
				isPlayServicesEnabled = false;
				Log.e("statuscode", "" + statusCode);
				if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
							statusCode, this, 0);
					if (dialog != null) {
						dialog.show();
					}
				} else {
					Toast.makeText(this, "Google Play Services n\ufffdo encontrado",
							Toast.LENGTH_LONG).show();
				}

			}

			// Check if GCM configuration is set
			mGcmRegId = GcmManager.getRegistrationId(this);
			// Registration runs only when no id is stored and Play Services is available.
			// Otherwise authentication starts at once, even if the id is empty.
			if (mGcmRegId.isEmpty() && isPlayServicesEnabled) {
				registerInGcm();
			} else {
				Authentication.AuthenticationHandler handler = new Authentication.AuthenticationHandler() {
					private Context mContext = LoginActivity.this;

					@Override
					public void fail(int reasonCode, Exception reason) {
						runningTask = false;
						AuthenticateFailCallback(reasonCode);
					}

					@Override
					public void success(Credential result) {
						AuthenticateSuccessCallback(result);
					}
				};
				Authentication auth = new Authentication(this);

				// This dialog is the one that AuthenticateSuccessCallback and
				// AuthenticateFailCallback later dismiss.
				dialog = ProgressDialog.show(LoginActivity.this, "",
						getString(R.string.login_alert_loading), true);
				dialog.show();

				// A password login sends the form text. A Facebook login needs the app token from
				// getToken first, so without one it fetches the token instead of authenticating.
				if (facebookId.isEmpty()) {
					auth.Authenticate(mTxtLogin.getText().toString(),
							mTxtPassword.getText().toString(), mGcmRegId,					
							handler);
				} else {
					if (token != null) {
						auth.Authenticate(facebookId, token_for_business,
								email, mGcmRegId, handler, token);
					} else {
						getToken();
					}
				}
			}
		}
	}

	private boolean validateForm() {
		boolean isValid = true;
		String alertMessage = "";

		// Facebook logins skip the field checks because the text fields are not used on that path.
		if (!facebookId.isEmpty()) {
			return true;
		} else {
			// The username is checked before the password, so only one message is shown. For
			// example, with both fields empty, the user sees the username prompt.
			if (mTxtLogin.getText().toString().isEmpty()) {
				isValid = false;
				alertMessage = getString(R.string.login_alert_username);
			}

			else if (mTxtPassword.getText().toString().isEmpty()) {
				isValid = false;
				alertMessage = getString(R.string.login_alert_password);
			}

			if (!isValid) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						LoginActivity.this).create();
				alertDialog.setTitle(getString(R.string.login_alert_title));
				alertDialog.setMessage(alertMessage);
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.login_alert_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}

			return isValid;
		}
	}

	private void AuthenticateFailCallback(int reasonCode) {

		runningTask = false;
		
		if (dialog != null) {
			dialog.dismiss();
		}

		AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
				.create();
		// The message depends on the reason code and the login type. Code -1001 or
		// CODE_PROFILE_NOT_FOUND on a Facebook login gives the Facebook failure text; -1001 on a
		// password login gives the login-failed text; for example, CODE_PROFILE_NOT_FOUND on a
		// password login falls through to the general message.
		if ((reasonCode == -1001 || reasonCode == ReturnCodes.CODE_PROFILE_NOT_FOUND) && !facebookId.isEmpty()) {
			alertDialog.setMessage(getString(R.string.login_alert_login_fb_failed));
		} else if (reasonCode == -1001 && facebookId.isEmpty()) {
			alertDialog.setMessage(getString(R.string.login_alert_login_failed));
		} else {
			alertDialog.setMessage(getString(R.string.login_alert_login));
		}

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.login_alert_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Logging out of Facebook when the alert is closed lets the user start the
						// Facebook login again from the button.
						callFacebookLogout();
					}
				});
		alertDialog.show();
	}

	private void AuthenticateSuccessCallback(Credential result) {
		
		runningTask = false;
		
		// dialog is always set at the point in DoLogin that starts authentication, which is the
		// only way this callback is reached.
		dialog.dismiss();
		
        QuaveRexApplication app = (QuaveRexApplication) getApplication();         
        // The in-memory credential is what other activities read through
        // QuaveRexActivity.getCredential, for example when IdeaActivity loads an idea.
        app.setCredential(result);
        
        // Each field is also persisted through Configuration so that
        // QuaveRexApplication.LoadStoredCredentials can rebuild the same credential later.
        app.getConfiguration(this).setSessionId(result.getSession().getSessionId());
        app.getConfiguration(this).setOAuthToken(result.getToken().getToken());      
        app.getConfiguration(this).setRefreshToken(result.getToken().getRefreshToken());
        app.getConfiguration(this).setCommunity(result.getUser().getCommunity());
        app.getConfiguration(this).setUsername(result.getUser().getUsername());
        app.getConfiguration(this).setIsAdmin(result.getUser().getIsAdmin());
        app.getConfiguration(this).setUserEmail(result.getUser().getMain_email());
        app.getConfiguration(this).setUserAvatar(result.getUser().getAvatar());      
        
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with NEW_TASK removes any activities above an existing MainActivity, so the
		// back stack does not return to this login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		runningTask = false;
		finish();
		

	}

	public void DoRegister(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	public void DoForgotPass(View view) {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}

	/*
	 * Check that Google Play Services is available
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (statusCode != ConnectionResult.SUCCESS) {
			Log.e("statuscode", "" + statusCode);
			if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
				isPlayServicesEnabled = false;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
				this, 0);
				if (dialog != null) {
					dialog.show();
				}
			} else {			
				Toast.makeText(this, "Google Play Services nao encontrado",
				Toast.LENGTH_LONG).show();

			}
		} 
	}

	private void registerInGcm() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result;
				try {
					// This runs off the UI thread. Any exception is caught, and its message is
					// kept in gcmError for onPostExecute to show.
					mGcmRegId = GcmManager.register(LoginActivity.this);
					Log.d("MM", "Device registered, registration ID=" + mGcmRegId);
					
					
					
					result = true;
				} catch (Exception ex) {
					Log.e("MM", "Error :" + ex.getMessage());
					gcmError = ex.getMessage();
					result = false;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				// runningTask must be cleared before DoLogin is called again; otherwise its
				// re-entry guard would return at once and the login would never finish.
				runningTask = false;
				
				if (result) {																			
						DoLogin(null);					
				} else {
					// Toasts must be shown on the UI thread
					Toast.makeText(LoginActivity.this, "Erro: " + gcmError, Toast.LENGTH_LONG).show();
					// Passing the failure to AuthenticateFailCallback dismisses any dialog and
					// shows the alert that the reason code selects.
					AuthenticateFailCallback(JSONAsyncTask.JSONFailAsyncHandler.RC_ERROR);
				}
			}
		}.execute();
	}	

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to callbackManager so that the LoginButton callback registered in
		// onCreate receives the Facebook login outcome.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
