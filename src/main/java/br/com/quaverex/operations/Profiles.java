/*
 * Runs the client's profile-related server calls: account creation, password reset and change,
 * profile and banking data, profile picture upload, state and city lists, and follower lists and
 * follow actions. Each public method builds a relative URL from a string resource or a literal
 * path and, for writes, serializes a request model with JSONParser into a single JSON body. It
 * then starts a JSONAsyncTask, or an HttpUploadAsyncTask for the picture, whose anonymous
 * onSuccess and onFailure overrides turn the reply into model objects and call the per-operation
 * handler interface declared at the bottom. The only shared state is the Context used for
 * resources; each call builds its own parser, map and task, so calls need no ordering between
 * them.
 */
package br.com.quaverex.operations;

import android.content.Context;
import android.net.Uri;

import br.com.quaverex.exception.AuthenticationFailureException;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Bank;
import br.com.quaverex.model.BankingInfo;
import br.com.quaverex.model.Estado;
import br.com.quaverex.model.Portfolio;
import br.com.quaverex.model.Profile;
import br.com.quaverex.model.UploadedFile;
import br.com.quaverex.operations.model.ChangePasswordRequest;
import br.com.quaverex.operations.model.CreateProfileFacebookRequest;
import br.com.quaverex.operations.model.CreateProfileRequest;
import br.com.quaverex.operations.model.FollowRequest;
import br.com.quaverex.operations.model.ResetPasswordRequest;
import br.com.quaverex.operations.model.UnfollowRequest;
import br.com.quaverex.operations.model.UpdateBankingInfoRequest;
import br.com.quaverex.operations.model.UpdateProfileRequest;
import br.com.quaverex.parser.JSONParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the Context, so one instance can issue any number of calls; none of the
 * methods return a value, and outcomes reach the caller only through the handler's success or its
 * inherited fail.
 */
public class Profiles {

	/**
	 * Read on every call, both for endpoint string resources and for the Resources handed to each
	 * task, so it must be set before any method runs; only the constructor sets it.
	 */
	private Context mContext = null;
	
	public Profiles(Context context) {
		mContext = context;
	}
	
	/**
	 * Posts the serialized request to the endpoint_create_profile_fb resource URL; success() is
	 * called only when the reply's first status code equals ReturnCodes.CODE_SUCCESS.
	 */
	public void DoCreateProfileFacebook(final CreateProfileFacebookRequest request, final String token, final DoCreateProfileHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_create_profile_fb);
		
		JSONParser mParser = new JSONParser();
		
		// The request is serialized here, before the task exists, so any change to the request
		// object after this call is not sent.
		JSONObject jsonObject = mParser.serialize(request);
		HashMap<String, String> params = new HashMap<String, String>();
		// The whole JSON document is the map's only entry, stored under a null key, which HashMap
		// accepts.
		params.put(null, jsonObject.toString());
		
		// Calls that send a body pass METHOD_POST here and set a content type and parameters before
		// execute. Calls that only read pass METHOD_GET and set neither.
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// The outcome is taken from the first element of the reply's statusArray; a
					// missing array, an empty array or a missing code raises JSONException and
					// ends in the catch below.
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
						handler.success();
					} else {
						handler.fail(resultcode, null);
					}
				} catch (JSONException e) {
					// A reply that parsed but lacks the expected status structure is reported with
					// the generic RC_ERROR code and the JSONException itself.
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				// Transport or HTTP-level failures collapse to RC_ERROR with the underlying
				// exception; unlike the GET loaders further down, a 401 is not singled out here.
				handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		
		jsonTask.setContentType("application/json");
		jsonTask.setParameters(params);
		
		jsonTask.execute();
	}
	
	/**
	 * Same flow as the Facebook variant above, differing only in the endpoint_create_profile
	 * resource and the CreateProfileRequest model; both report to DoCreateProfileHandler.
	 */
	public void DoCreateProfile(CreateProfileRequest request, final String token, final DoCreateProfileHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_create_profile);
		
		JSONParser mParser = new JSONParser();
		
		JSONObject jsonObject = mParser.serialize(request);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(null, jsonObject.toString());
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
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
	 * Wraps the single email value in a ResetPasswordRequest before serializing, so callers pass a
	 * plain string rather than a model.
	 */
	public void DoResetPassword(String email, final String token, final DoForgotPasswordHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_reset_password);
		
		ResetPasswordRequest mRequest = new ResetPasswordRequest();
		mRequest.setEmail(email);
		
		JSONParser mParser = new JSONParser();
		
		JSONObject jsonObject = mParser.serialize(mRequest);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(null, jsonObject.toString());
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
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
	 * Copies all four values into a ChangePasswordRequest; no comparison of the new password with
	 * its confirmation happens on this side, both are sent as given.
	 */
	public void DoChangePassword(String oldpassword, String newpassword, String newPasswordConfirmation, String sessionId, String token, final DoChangePasswordHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_change_password);
		
		ChangePasswordRequest mRequest = new ChangePasswordRequest();
		mRequest.setOldpassword(oldpassword);
		mRequest.setNewpassword(newpassword);
		mRequest.setNewpassword_confirmation(newPasswordConfirmation);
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
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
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
	 * A read-only check: GET to the endpoint_profile_configured resource with the username
	 * appended as a path segment, reporting only success or the server's non-success code.
	 */
	public void DoCheckProfileConfigured(String username, String sessionId, String token, final DoCheckProfileConfiguredHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_profile_configured);
		
		// The username is concatenated as-is, with no URL encoding, unlike the state in
		// LoadCities.
		url += "/" + username;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
						handler.success();
					} else {
						handler.fail(resultcode, null);
					}
				} catch (JSONException e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			// Failures here also become RC_ERROR without the 401-to-RC_UNAUTHORIZED mapping the
			// loaders use.
			@Override
			public void onFailure(JSONHttpStatusError error) {
				handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
	}
	
	/**
	 * Posts the serialized UpdateProfileRequest to the endpoint_update_profile resource; the reply
	 * is checked only for its status code, with no profile data parsed back.
	 */
	public void DoUpdateProfile(UpdateProfileRequest request, final String token, final DoUpdateProfileHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_update_profile);
		
		JSONParser mParser = new JSONParser();
		
		JSONObject jsonObject = mParser.serialize(request);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(null, jsonObject.toString());
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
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
	 * Uploads a local image through HttpUploadAsyncTask rather than JSONAsyncTask, and passes the
	 * parsed UploadedFile to the handler instead of checking a status code.
	 */
	public void DoUploadProfilePicture(Uri fileUri, String sessionId, final String token, final DoUploadProfilePictureHandler handler) {
		
		// The file is built from the URI's path, and its name and length go into the query
		// string.
		File file = new File(fileUri.getPath());
		
		// The content type is fixed as JPEG whatever the file's actual format, and it is used both
		// in the query string and for the task.
		String contentType = "image/jpeg";
		// Worked example: a file named "pic 1.jpg" of 2048 bytes gives
		// "/upload?sessionId=S&fileName=pic+1.jpg&fileSize=2048&contentType=image%2Fjpeg&type=profile&mediaType=3";
		// fileName and contentType are URL-encoded, sessionId is not, and File.length() yields 0
		// for a file that does not exist.
		String url = "/upload?sessionId=" + sessionId + "&fileName=" + URLEncoder.encode(file.getName()) + "&fileSize=" + String.valueOf(file.length()) +"&contentType=" + URLEncoder.encode(contentType) + "&type=profile&mediaType=3";
		HttpUploadAsyncTask uploadTask = new HttpUploadAsyncTask(mContext.getResources(), file, 
				url, 
				contentType, token) {

			@Override
			public void onSuccess(JSONObject result) {
				UploadedFile uploadFile;
				try {
					JSONParser parser = new JSONParser();
					// The whole reply object is mapped to UploadedFile; catching Exception rather
					// than only JSONException also covers a failed cast of the parser's result.
					uploadFile = (UploadedFile) parser.parse(result, UploadedFile.class);
					handler.success(uploadFile);
				} catch (Exception e) {
					handler.fail(JSONAsyncTask.JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			@Override
			public void onFailure(Exception error) {
				handler.fail(JSONAsyncTask.JSONFailAsyncHandler.RC_ERROR, error);
			}
		};
		uploadTask.execute();
		
	}
	
	/**
	 * Note the argument order, handler before token, which differs from every other method here;
	 * the path is a fixed literal rather than a string resource.
	 */
	public void LoadStates(final LoadStatesHandler handler, final String token) {
		
		String url = "/states/brasil";
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				// The outer catch handles non-JSON exceptions, such as a ClassCastException when
				// "estados" is not an array, or a runtime exception thrown from handler.success,
				// which then also triggers fail.
				try
				{
					int resultcode;
					try {
						resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
						if(resultcode == ReturnCodes.CODE_SUCCESS) {
							JSONParser parser = new JSONParser();
							// The parser is given the element class and the result is cast to an
							// array of it; a missing "estados" key throws JSONException into the
							// inner catch.
							Estado[] estados = (Estado[]) parser.parse((JSONArray)result.get("estados"), Estado.class);
							handler.success(estados);
						} else
							handler.fail(resultcode, null);
					} catch (JSONException e) {
						handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
					}
				} catch(Exception e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
				
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				// Only HTTP 401 is mapped to RC_UNAUTHORIZED with an
				// AuthenticationFailureException, which lets callers tell an expired login from
				// other errors; every other status becomes RC_ERROR.
				if(401 == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
		
	}
	
	/**
	 * Fetches the city names for one state; the state is URL-encoded into the path, so a value
	 * containing spaces or accents still forms a single segment.
	 */
	public void LoadCities(String state, final String token, final LoadCitiesHandler handler) {
		
		String url = "/cities/" + URLEncoder.encode(state);
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					
					int resultcode;
					try {
						resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
						if(resultcode == ReturnCodes.CODE_SUCCESS) {
							
							// City names come from the "localidades" array of the reply.
							JSONArray cidadesJson = (JSONArray)result.get("localidades");
							String[] cidades = null;
							int length = cidadesJson.length();
							if(cidadesJson != null) {
								cidades = new String[length];
								for(int i=0; i < length; i++) {
									// optString is used instead of getString, so an element that
									// is not a string is converted to text instead of throwing.
									cidades[i] = cidadesJson.optString(i);
								}
							}
							// An empty "localidades" array yields a zero-length array, not null,
							// passed to success.
							handler.success(cidades);
						} else
							handler.fail(resultcode, null);
					} catch (JSONException e) {
						handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
					}
				} catch(Exception e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
				
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				if(401 == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
		
	}
	
	/**
	 * Parses exactly like LoadCities and reports through the same LoadCitiesHandler; only the URL
	 * differs, taken from the endpoint_all_cities resource, with no state parameter.
	 */
	public void LoadAllCities(final String token, final LoadCitiesHandler handler) {
		
		String url = mContext.getResources().getString(R.string.endpoint_all_cities);
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					
					int resultcode;
					try {
						resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
						if(resultcode == ReturnCodes.CODE_SUCCESS) {
							
							JSONArray cidadesJson = (JSONArray)result.get("localidades");
							String[] cidades = null;
							int length = cidadesJson.length();
							if(cidadesJson != null) {
								cidades = new String[length];
								for(int i=0; i < length; i++) {
									cidades[i] = cidadesJson.optString(i);
								}
							}
							handler.success(cidades);
						} else
							handler.fail(resultcode, null);
					} catch (JSONException e) {
						handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
					}
				} catch(Exception e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
				
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				if(401 == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
		
	}
	
	/**
	 * Unlike most loaders, the reply's statusArray is never read; success depends only on the
	 * "portfolio" object being present and parseable.
	 */
	public void LoadProfilePortfolio(String userName, String sessionId, String token, final LoadProfilePortfolioHandler handler) {
		
		// Worked example: userName "someuser" and sessionId "S" give
		// "/portfolio/someuser/p?sessionId=S"; neither value is encoded.
		String url = "/portfolio/" + userName + "/p?sessionId=" + sessionId;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONParser parser = new JSONParser();
					Portfolio portfolio;
					// A missing "portfolio" key throws JSONException, caught below as RC_ERROR.
					portfolio = (Portfolio) parser.parse(result.getJSONObject("portfolio"), Portfolio.class);
					handler.success(portfolio);
				} catch (Exception e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				if(401 == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
		
	}

	/**
	 * Loads the signed-in user's profile using the session id alone; no username is sent.
	 */
	public void LoadMyProfile(String sessionId, String token, final LoadMyProfileHandler handler) {
		
		String url = "/user/personal_info?sessionId=" + sessionId;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONParser parser = new JSONParser();
					Profile profile;
					// The entire reply object, not a nested key, is mapped onto Profile, so any
					// status fields in the reply are simply part of the input to the parser.
					profile = (Profile) parser.parse(result, Profile.class);
					handler.success(profile);
				} catch (Exception e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				if(401 == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
		
	}
	
	/**
	 * Returns both the user's bank data and the list of banks in one reply, after checking the
	 * status code.
	 */
	public void LoadMyBankingInfo(String sessionId, String token, final LoadMyBankingInfoHandler handler) {
		
		String url = "/user/bank_data?sessionId=" + sessionId;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try
				{
					int resultcode;
					try {
						resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
						if(resultcode == ReturnCodes.CODE_SUCCESS) {
							JSONParser parser = new JSONParser();
							// One parser instance serves both conversions; "bank_data" must be an
							// object and "banks" an array, otherwise the JSONException or a cast
							// exception sends the call to fail.
							BankingInfo info = (BankingInfo)parser.parse(result.getJSONObject("bank_data"), BankingInfo.class);
							Bank[] banks = (Bank[]) parser.parse((JSONArray)result.get("banks"), Bank.class);
							// The handler receives both values together, so a reply missing either
							// part produces no success at all.
							handler.success(info, banks);
						} else
							handler.fail(resultcode, null);
					} catch (JSONException e) {
						handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
					}
				} catch(Exception e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
				
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				if(401 == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
		
	}
	
	/**
	 * Posts the serialized UpdateBankingInfoRequest to the endpoint_update_bank resource and
	 * checks only the reply's status code.
	 */
	public void DoUpdateBankingInfo(UpdateBankingInfoRequest mRequest, final String token, final DoUpdateBankingInfoHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_update_bank);
		
		JSONParser mParser = new JSONParser();
		
		JSONObject jsonObject = mParser.serialize(mRequest);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(null, jsonObject.toString());
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
						handler.success();
					} else {
						// Unlike the other write calls, a non-success code is reported together
						// with a new, empty Exception rather than null.
						handler.fail(resultcode, new Exception());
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
	 * Pages through followers in fixed pages of 15, with the zero-based page number turned into a
	 * start offset.
	 */
	public void LoadFollowers(String username, int page, String sessionId, String token, final LoadFollowersHandler handler) {
		
		// Worked example: page 0 gives start 0 and page 2 gives start 30, so the URL becomes
		// "/user/followers/someuser/30/15?sessionId=S".
		int start = 15 * page;
		
		String url = "/user/followers/" + username + "/" + start + "/15?sessionId=" + sessionId;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try
				{
					
					JSONParser parser = new JSONParser();
					// No status check is made; the reply must carry a "followers" array, which is
					// parsed to Profile objects.
					Profile[] profiles = (Profile[]) parser.parse((JSONArray)result.get("followers"), Profile.class);
					handler.success(profiles);
					
				} catch(Exception e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
				
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				if(401 == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
		
	}

	/**
	 * Same paging as LoadFollowers, 15 per page with start = 15 * page, but for the accounts the
	 * user follows.
	 */
	public void LoadFollowing(String username, int page, String sessionId, String token, final LoadFollowingHandler handler) {
		
		int start = 15 * page;
		
		// The path segment and the reply key are both "followeds", not "following".
		String url = "/user/followeds/" + username + "/" + start + "/15?sessionId=" + sessionId;
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_GET, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try
				{
					
					JSONParser parser = new JSONParser();
					Profile[] profiles = (Profile[]) parser.parse((JSONArray)result.get("followeds"), Profile.class);
					handler.success(profiles);
					
				} catch(Exception e) {
					handler.fail(JSONFailAsyncHandler.RC_ERROR, e);
				}
				
			}

			@Override
			public void onFailure(JSONHttpStatusError error) {
				if(401 == error.getStatusCode())
					handler.fail(JSONFailAsyncHandler.RC_UNAUTHORIZED, new AuthenticationFailureException());
				else
					handler.fail(JSONFailAsyncHandler.RC_ERROR, error.getException());
			}
		};
		jsonTask.execute();
		
	}

	
	/**
	 * Posts a FollowRequest carrying the session id and target username, and returns the server's
	 * follow_status integer on success.
	 */
	public void DoFollow(String username, String sessionId, String token, final DoFollowHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_follow);
		
		FollowRequest mRequest = new FollowRequest();
		mRequest.setSessionId(sessionId);
		mRequest.setUsername(username);
		
		JSONParser mParser = new JSONParser();
		
		JSONObject jsonObject = mParser.serialize(mRequest);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(null, jsonObject.toString());
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
						// follow_status is read only after a success code; if it is absent the
						// JSONException route reports RC_ERROR even though the status was success.
						int follow_status = result.getInt("follow_status");
						handler.success(follow_status);
					} else {
						// A non-success reply is reported as -1 with an empty Exception, so the
						// server's own code does not reach the handler here.
						handler.fail(-1, new Exception());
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
	 * Mirrors DoFollow with an UnfollowRequest and the endpoint_unfollow resource, but success
	 * carries no value.
	 */
	public void DoUnfollow(String username, String sessionId, String token, final DoUnfollowHandler handler) {
		
		String url = mContext.getString(R.string.endpoint_unfollow);
		
		UnfollowRequest mRequest = new UnfollowRequest();
		mRequest.setSessionId(sessionId);
		mRequest.setUsername(username);
		
		JSONParser mParser = new JSONParser();
		
		JSONObject jsonObject = mParser.serialize(mRequest);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(null, jsonObject.toString());
		
		JSONAsyncTask jsonTask = new JSONAsyncTask(mContext.getResources(), url, JSONAsyncTask.METHOD_POST, token) {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					int resultcode = result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
					if(resultcode == ReturnCodes.CODE_SUCCESS) {
						handler.success();
					} else {
						// As in DoFollow, any non-success code is reported as -1 with an empty
						// Exception rather than the server's code.
						handler.fail(-1, new Exception());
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
	 * Each handler interface extends JSONAsyncTask.JSONFailAsyncHandler, whose fail(code,
	 * exception) receives every error above, and adds one success method shaped to its call's
	 * payload.
	 */
	public interface DoForgotPasswordHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success();
	}
	
	public interface DoChangePasswordHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success();
	}
	
	public interface DoCheckProfileConfiguredHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success();
	}
	
	public interface DoCreateProfileHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success();
	}
	
	/**
	 * Receives the parsed Estado array from LoadStates.
	 */
	public interface LoadStatesHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(Estado[] states);
	}
	
	/**
	 * Shared by LoadCities and LoadAllCities; the array holds one name per element of the reply's
	 * "localidades" list.
	 */
	public interface LoadCitiesHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(String[] cities);
	}
	
	public interface LoadProfilePortfolioHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(Portfolio portfolio);
	}
	
	public interface LoadProfileByUsernameHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(Profile profile);
	}
	
	public interface LoadMyProfileHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(Profile profile);
	}
	
	public interface DoUpdateProfileHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success();
	}
	
	public interface DoUploadProfilePictureHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(UploadedFile uploadedFile);
	}
	
	/**
	 * success gets the user's own BankingInfo and the full Bank list in a single call.
	 */
	public interface LoadMyBankingInfoHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(BankingInfo info, Bank[] banks);
	}
	
	public interface DoUpdateBankingInfoHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success();
	}
	
	public interface LoadFollowersHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(Profile[] profiles);
	}

	public interface LoadFollowingHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(Profile[] profiles);
	}
	
	/**
	 * The integer is the server's follow_status value, passed through without interpretation.
	 */
	public interface DoFollowHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success(int follow_status);
	}
	
	public interface DoUnfollowHandler extends JSONAsyncTask.JSONFailAsyncHandler {
		public void success();
	}
	
}
