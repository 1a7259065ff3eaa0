/*
 * Runs the form for composing an idea: a title, a description and an optional attachment, which is
 * an image from the gallery or camera, an audio file from the gallery or recorder, or a video link
 * with a fetched thumbnail. onCreate first asks Profiles whether the user's profile is configured,
 * and most failures end in an alert that closes the form. The chosen attachment is held in
 * contentType plus the static path fields, which the source dialogs, onActivityResult and the
 * thumbnail callback keep updating. Submitting validates the form and hands every value back to
 * the calling activity through setResult instead of sending anything itself.
 */
package br.com.quaverex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.ImageLoaderHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateIdeaActivity extends QuaveRexActivity implements View.OnClickListener, View.OnFocusChangeListener {

	TextView lblPublishType;
	TextView txtCallupTitle;
	ImageButton btnPicture;
	ImageButton btnAudio;
	ImageButton btnVideo;
	ImageView imgRemoveAttachment;
	EditText txtTitle;
	EditText txtDescription;
	EditText txtLink;
	ImageView imgPreview;
	Button btnCreateIdea;
	LinearLayout pnlLink;
	LinearLayout pnlAudioInfo;
	RelativeLayout pnlPreview;
	TextView txtAudioTime;
	ProgressBar pgThumb;

	/**
	 * Modal spinner shown while the profile check runs; both profile callbacks dismiss it.
	 */
	ProgressDialog dialog;
	/**
	 * Set true when the profile request starts and cleared by either profile callback.
	 */
	private boolean isLoading = false;

	/**
	 * -1 means the idea is not tied to a callup; onCreate hides the callup title in that case.
	 */
	int callupId = -1;
	String callupTitle;
	/**
	 * Kind of idea being built: 5 is the default and needs a description, 3 needs
	 * mCurrentPhotoPath, 1 needs mCurrentAudioPath, and 2 needs a YouTube or Vimeo link;
	 * validateForm and DoUploadContent branch on these values.
	 */
	int contentType = 5;
	/**
	 * Request codes route results in onActivityResult; each source has its own code, so a
	 * cancelled pick can be reverted for the right button.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_IMAGE_GALLERY = 2;
	static final int REQUEST_AUDIO_CAPTURE = 3;
	static final int REQUEST_AUDIO_GALLERY = 4;
	/**
	 * Static, so the value is shared by every instance of this activity; onCreate clears it for
	 * each new form.
	 */
	static String mCurrentPhotoPath = "";
	/**
	 * Same value as REQUEST_IMAGE_CAPTURE, so the camera result started with this code is handled
	 * by the capture branch of onActivityResult.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;
	static String mCurrentAudioPath = "";
	/**
	 * The file the camera was asked to write; it becomes mCurrentPhotoPath once a photo is taken.
	 * onCreate leaves it, so a form recreated while the camera is in front still finds the photo.
	 */
	static String mPendingPhotoPath = "";
	/**
	 * URL of the last fetched link thumbnail; when it is set, choosing the video button again
	 * shows it without a new request.
	 */
	static String mCurrentVideoThumbPath = "";
	/**
	 * Length of the recorded audio, read from the recorder's result; -1 until a recording returns.
	 */
	static int audioTime = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.activity_create_idea);

		Bundle extras = getIntent().getExtras();

		// The attachment state is static, so it is reset here; otherwise a new form would start
		// with the previous form's attachment.
		mCurrentPhotoPath = "";
		mCurrentAudioPath = "";
		mCurrentVideoThumbPath = "";
		audioTime = -1;
		
		lblPublishType = (TextView) findViewById(R.id.lblPublishType);
		txtCallupTitle = (TextView) findViewById(R.id.txtCallupTitle);
		btnPicture = (ImageButton) findViewById(R.id.btnPicture);
		btnAudio = (ImageButton) findViewById(R.id.btnAudio);
		btnVideo = (ImageButton) findViewById(R.id.btnVideo);
		imgRemoveAttachment = (ImageView) findViewById(R.id.imgRemoveAttachment);
		imgPreview = (ImageView) findViewById(R.id.imgPreview);
		txtLink = (EditText) findViewById(R.id.txtLink);
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		txtDescription = (EditText) findViewById(R.id.txtDescription);
		btnCreateIdea = (Button) findViewById(R.id.btnCreateIdea);
		pnlLink = (LinearLayout) findViewById(R.id.pnlLink);
		pnlAudioInfo = (LinearLayout) findViewById(R.id.pnlAudioInfo);
		pnlPreview = (RelativeLayout) findViewById(R.id.pnlPreview);
		txtAudioTime = (TextView) findViewById(R.id.txtAudioTime);
		pgThumb = (ProgressBar) findViewById(R.id.pgThumb);

		// Bundle.getInt gives 0 for a missing key, so extras without "callupId" yield 0, not -1,
		// and the callup label is shown.
		if (extras != null) {
			callupId = extras.getInt("callupId");
			callupTitle = extras.getString("callupTitle");
		}

		if (callupId != -1) {
			lblPublishType.setText(getString(R.string.create_idea_publishon_callup));
			txtCallupTitle.setText(callupTitle);
		} else {
			txtCallupTitle.setVisibility(View.GONE);
		}

		// Everything that belongs to an attachment starts hidden; onClick and onActivityResult
		// reveal the parts for the chosen type.
		pnlLink.setVisibility(View.GONE);
		pnlAudioInfo.setVisibility(View.GONE);
		imgPreview.setVisibility(View.GONE);
		pnlPreview.setVisibility(View.GONE);

		txtLink.setOnFocusChangeListener(this);
		btnPicture.setOnClickListener(this);
		btnAudio.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnCreateIdea.setOnClickListener(this);
		imgRemoveAttachment.setOnClickListener(this);

		// Runs last, so the views already exist when the callbacks dismiss the dialog or show
		// alerts.
		DoCheckProfileConfigured();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_create_idea, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The menu action takes the same path as the create button, so validation applies to both.
		if (id == R.id.action_create_idea) {
			DoUploadContent();
		}else if(id == android.R.id.home){
			finish();
		}

		return super.onOptionsItemSelected(item);
	}


	private void DoCheckProfileConfigured() {
		// show progress dialog
		dialog = ProgressDialog.show(this, "", getString(R.string.check_profile_loading_message), true);
		dialog.show();

		// Sends the credential's username, session id and token; the result arrives through the
		// handler, which calls one of the two callbacks below.
		Profiles pfopr = new Profiles(this);

		Profiles.DoCheckProfileConfiguredHandler handler = new Profiles.DoCheckProfileConfiguredHandler() {

			@Override
			public void fail(int reasonCode, Exception reason) {

				DoCheckProfileConfiguredFailCallback(reasonCode);
			}

			@Override
			public void success() {
				DoCheckProfileConfiguredSuccessCallback();
			}
		};

		isLoading = true;
		pfopr.DoCheckProfileConfigured(app.getCredential().getUser().getUsername(),
				app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), handler);
	}

	/**
	 * Dismisses the spinner and chooses an alert by reason code. Every alert's button closes the
	 * form, and it first calls returnToLogin when the code equals CODE_NOT_LOGGED_IN. Tracing the
	 * branches: CODE_NOT_AUTHORIZED gets the profile alert, CODE_PROFILE_INCOMPLETE with
	 * isNewZealand() false gets the incomplete-profile alert, and any other code gets the generic
	 * failure alert. The only case that shows nothing and leaves the form open is
	 * CODE_PROFILE_INCOMPLETE with isNewZealand() true.
	 */
	private void DoCheckProfileConfiguredFailCallback(final int reasonCode) {
		isLoading = false;
		// hide progress dialog
		dialog.dismiss();

		if (reasonCode == ReturnCodes.CODE_NOT_AUTHORIZED) {
			AlertDialog alertDialog = new AlertDialog.Builder(CreateIdeaActivity.this).create();
			alertDialog.setTitle(getString(R.string.check_profile_alert_title));
			alertDialog.setMessage(getString(R.string.check_profile_alert_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.check_profile_alert_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
								returnToLogin();
							}

							CreateIdeaActivity.this.finish();
						}
					});
			alertDialog.show();
		} else if (!isNewZealand() && reasonCode == ReturnCodes.CODE_PROFILE_INCOMPLETE) {
			AlertDialog alertDialog = new AlertDialog.Builder(CreateIdeaActivity.this).create();
			alertDialog.setTitle(getString(R.string.check_profile_alert_title));
			alertDialog.setMessage(getString(R.string.check_profile_incomplete_alert_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.check_profile_alert_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
								returnToLogin();
							}

							CreateIdeaActivity.this.finish();
						}
					});
			alertDialog.show();
		} else if (!isNewZealand() || reasonCode != ReturnCodes.CODE_PROFILE_INCOMPLETE) {
			AlertDialog alertDialog = new AlertDialog.Builder(CreateIdeaActivity.this).create();
			alertDialog.setTitle(getString(R.string.check_profile_fail_title));
			alertDialog.setMessage(getString(R.string.check_profile_fail_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.check_profile_fail_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
								returnToLogin();
							}

							CreateIdeaActivity.this.finish();
						}
					});
			alertDialog.show();
		}

	}

	/**
	 * On success the form simply becomes usable; nothing else changes.
	 */
	private void DoCheckProfileConfiguredSuccessCallback() {
		isLoading = false;
		// hide progress dialog
		dialog.dismiss();
	}

	/**
	 * Checks run in order, and each later check requires isValid, so only the first failing rule
	 * sets alertMessage and one alert shows it. For example, a link idea with an empty link
	 * reports the empty-link message, and the pattern check is skipped.
	 */
	private boolean validateForm() {
		boolean isValid = true;
		String alertMessage = "";

		if (isValid && txtTitle.getText().toString() == null || txtTitle.getText().toString().isEmpty()) {
			alertMessage = getString(R.string.create_idea_alert_empty_title);
			isValid = false;
		}

		// An image or audio chosen but no file picked (the chooser closed with back) is no content.
		if (isValid && (contentType == 3 && mCurrentPhotoPath.isEmpty() || contentType == 1 && mCurrentAudioPath.isEmpty())) {
			alertMessage = getString(R.string.create_idea_alert_empty_content);
			isValid = false;
		}

		if (isValid && contentType == 5 && (txtDescription.getText().toString() == null
				|| txtDescription.getText().toString().isEmpty())) {
			alertMessage = getString(R.string.create_idea_alert_empty_description);
			isValid = false;
		}

		if (isValid && contentType == 2 && (txtLink.getText().toString() == null
				|| txtLink.getText().toString().isEmpty())) {
			alertMessage = getString(R.string.create_idea_alert_empty_link);
			isValid = false;
		}

		if (isValid && contentType == 2 && txtLink.getText().toString() != null
				&& !txtLink.getText().toString().isEmpty()) {
			Pattern pYoutube = Pattern
					.compile("https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*", Pattern.CASE_INSENSITIVE);

			Matcher mYoutube = pYoutube.matcher(txtLink.getText().toString());

			Pattern pVimeo = Pattern
					.compile("(http://vimeo.com/[a-zA-Z0-9_-]+)|(http://vimeo.com/moogaloop.swf\\?clip_id=[a-zA-Z0-9_-]+)|(https://vimeo.com/[a-zA-Z0-9_-]+)|(https://vimeo.com/moogaloop.swf\\?clip_id=[a-zA-Z0-9_-]+)");
			Matcher mVimeo = pVimeo.matcher(txtLink.getText().toString());

			if (!mYoutube.matches() && !mVimeo.matches()) {
				alertMessage = getString(R.string.create_idea_alert_invalid_link);
				isValid = false;
			}
		}

		// Closing the alert only dismisses it; the form keeps its contents so the user can correct
		// them.
		if (!isValid) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.create_idea_alert_title));
			alertDialog.setMessage(alertMessage);
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.create_idea_alert_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});
			alertDialog.show();
		}

		return isValid;
	}

	/**
	 * Returns the form to the caller instead of uploading it. Nothing happens unless validation
	 * passes.
	 */
	private void DoUploadContent() {
		if (validateForm()) {
			Intent resultIntent = new Intent();

			Uri uri = null;

			// Only image and audio ideas carry a URI. The photo value is a plain file path from
			// the camera or the gallery's DATA column. For audio it is the recorder's returned URI
			// string or the gallery's file path.
			if (contentType == 3) {
				uri = Uri.parse(mCurrentPhotoPath);
				resultIntent.putExtra("contentUri", uri);
			} else if (contentType == 1) {
				uri = Uri.parse(mCurrentAudioPath);
				resultIntent.putExtra("contentUri", uri);
			}

			// For link and text ideas uri is still null here, so the result carries no data URI.
			resultIntent.setData(uri);
			resultIntent.putExtra("callupId", callupId);
			resultIntent.putExtra("contentType", contentType);
			resultIntent.putExtra("title", txtTitle.getText().toString());
			resultIntent.putExtra("description", txtDescription.getText().toString());
			resultIntent.putExtra("link", txtLink.getText().toString());
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * Any view other than the create button first resets all three type icons and hides the link,
	 * audio and image panels, and then shows only the parts for the view that was tapped.
	 */
	@Override
	public void onClick(View view) {

		if (view == btnCreateIdea) {
			DoUploadContent();
		} else {
			btnPicture.setImageResource(R.drawable.ic_btn_postar_imagem);
			btnAudio.setImageResource(R.drawable.ic_btn_postar_audio);
			btnVideo.setImageResource(R.drawable.ic_btn_postar_video);
			pnlLink.setVisibility(View.GONE);
			pnlAudioInfo.setVisibility(View.GONE);
			imgPreview.setVisibility(View.GONE);

			if (view == btnPicture) {
				openImageSourceDialog();
			} else if (view == btnAudio) {
				openAudioSourceDialog();
			} else if (view == btnVideo) {
				// Choosing video sets the type at once, while image and audio set it inside their
				// dialogs; the thumbnail request waits until the link field loses focus.
				contentType = 2;
				btnVideo.setImageResource(R.drawable.ic_btn_postar_video_select);
				pnlLink.setVisibility(View.VISIBLE);
				pnlPreview.setVisibility(View.GONE);
				// The keyboard mode is forced only when the link field actually took focus.
				if (txtLink.requestFocus()) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				
				//if there was a video thumbnail, show it.
				if(!mCurrentVideoThumbPath.isEmpty()){
					// Reuses the stored thumbnail URL, so no new request is made.
					DoGetIdeaThumbSuccessCallback(mCurrentVideoThumbPath);
				}
			} else if(view == imgRemoveAttachment){
				// Clears every path and the thumbnail, so validateForm then treats the idea as
				// type 5 and requires a description.
				contentType = 5;
				mCurrentVideoThumbPath = "";
				mCurrentAudioPath = "";
				mCurrentPhotoPath = "";
				pnlPreview.setVisibility(View.GONE);
				pnlLink.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets type 3 before the user picks a source. Closing the chooser with back therefore leaves
	 * type 3 with no photo, which validateForm rejects.
	 */
	private void openImageSourceDialog() {
		contentType = 3;
		btnPicture.setImageResource(R.drawable.ic_btn_postar_imagem_select);
		
		//if there was an image, show it.
		if (!mCurrentPhotoPath.isEmpty()){
			// A stored path has no scheme, so "file:" is added for the content resolver. If
			// loading fails the preview stays hidden and the dialog still opens.
			Uri uri = Uri.parse("file:" + mCurrentPhotoPath);
        	Bitmap captureBmp;
		    try {
		        captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

		        imgPreview.setImageBitmap(captureBmp);
		       
		        imgPreview.setVisibility(View.VISIBLE);
		        pnlPreview.setVisibility(View.VISIBLE);
			} catch (IOException e) {
			}
		}

		// Item order matters: index 0 is the gallery, 1 is the camera, and any other index is
		// cancel.
		CharSequence[] items = { getString(R.string.create_idea_alert_image_file),
				getString(R.string.create_idea_alert_image_record), getString(R.string.create_idea_alert_image_cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.create_idea_alert_image_title));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					startImageGalleryIntent();
				} else if (item == 1) {
					startCameraIntent();
				} else {
					
					// Cancel returns to type 5 only when no photo was chosen before, so an earlier
					// photo stays attached.
					if (mCurrentPhotoPath.isEmpty()){
						contentType = 5;
						btnPicture.setImageResource(R.drawable.ic_btn_postar_imagem);
						imgPreview.setVisibility(View.GONE);	
					}
					dialog.dismiss();
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * If no app handles image capture, nothing is started and no message is shown. A file that
	 * can't be created shows a toast and also starts nothing.
	 */
	private void startCameraIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				Toast.makeText(this, getString(R.string.alert_error_message), Toast.LENGTH_SHORT).show();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// With EXTRA_OUTPUT the camera writes to this file and the result intent carries
				// no image, so the capture branch reads mPendingPhotoPath instead.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	/**
	 * The gallery result has a content URI, which onActivityResult turns into a file path through
	 * the DATA column.
	 */
	private void startImageGalleryIntent() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, REQUEST_IMAGE_GALLERY);
	}

	/**
	 * Works like openImageSourceDialog, but for audio: the type is set before the choice, and an
	 * earlier recording's panel is shown again.
	 */
	private void openAudioSourceDialog() {
		contentType = 1;
		btnAudio.setImageResource(R.drawable.ic_btn_postar_audio_select);
		
		//if there was an audio, show it.
		if(!mCurrentAudioPath.isEmpty()){
			pnlPreview.setVisibility(View.VISIBLE);
			pnlAudioInfo.setVisibility(View.VISIBLE);
		}
		
		// Index 0 is the audio gallery, 1 is the in-app recorder, and any other index is cancel.
		CharSequence[] items = { getString(R.string.create_idea_alert_audio_file),
				getString(R.string.create_idea_alert_audio_record), getString(R.string.create_idea_alert_audio_cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.create_idea_alert_audio_title));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					startAudioGalleryIntent();
				} else if (item == 1) {
					startRecoderIntent();
				} else {
					
					// Cancel drops back to type 5 only when no audio was attached before.
					if(mCurrentAudioPath.isEmpty()){
						contentType = 5;
						btnAudio.setImageResource(R.drawable.ic_btn_postar_audio);
						pnlAudioInfo.setVisibility(View.GONE);
					}
					dialog.dismiss();
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void startAudioGalleryIntent() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, REQUEST_AUDIO_GALLERY);
	}

	/**
	 * RecordAudioActivity is expected to return the recording as the result's data URI and its
	 * length in the "audioTime" extra.
	 */
	private void startRecoderIntent() {
		Intent intent = new Intent(this, RecordAudioActivity.class);
		startActivityForResult(intent, REQUEST_AUDIO_CAPTURE);
	}

	/**
	 * Shows the thumbnail spinner and asks Timeline for a thumbnail of the current link text. A
	 * failure only hides the spinner, and success goes to DoGetIdeaThumbSuccessCallback.
	 */
	private void doRequestVideoThumb() {

		pgThumb.setVisibility(View.VISIBLE);

		Timeline tlopr = new Timeline(this);

		Timeline.DoGetIdeaThumbHandler handler = new Timeline.DoGetIdeaThumbHandler() {

			@Override
			public void fail(int reasonCode, Exception reason) {
				pgThumb.setVisibility(View.GONE);

			}

			@Override
			public void success(String temp_url) {
				DoGetIdeaThumbSuccessCallback(temp_url);

			}
		};

		// The session and token come from getCredential() here, while the profile check reads them
		// from app.getCredential().
		tlopr.DoGetIdeaThumb(txtLink.getText().toString(), getCredential().getSession().getSessionId(),
				getCredential().getToken().getToken(), handler);

	}

	/**
	 * Used both for a fresh server result and to show a stored thumbnail again; either way it
	 * stores the URL and loads it into imgPreview through ImageLoaderHelper.
	 */
	private void DoGetIdeaThumbSuccessCallback(String url) {
		pgThumb.setVisibility(View.GONE);

		mCurrentVideoThumbPath = url;

		ImageLoaderHelper imgHelper = new ImageLoaderHelper(this);
		imgHelper.DisplayImage(url, imgPreview);
		
		pnlPreview.setVisibility(View.VISIBLE);
		imgPreview.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// setLocale is called before any result is handled, so strings and formats below use the
		// app's locale.
		setLocale();
		// The camera wrote to the file chosen in createImageFile, so the path comes from
		// mPendingPhotoPath and not from data.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			mCurrentPhotoPath = mPendingPhotoPath;
			// Set here too, because a form recreated while the camera was in front starts as text.
			contentType = 3;
			try {
				Uri uri = Uri.parse("file:" + mCurrentPhotoPath);
				Bitmap captureBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

				imgPreview.setImageBitmap(captureBmp);
				imgPreview.setVisibility(View.VISIBLE);
				pnlPreview.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
			// Reads the picked item's file path from the DATA column; the path is what the preview
			// decodes and what DoUploadContent returns.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			mCurrentPhotoPath = cursor.getString(columnIndex);
			cursor.close();
			// An item with no local file (one kept only in the cloud) has no path to upload.
			if (mCurrentPhotoPath == null)
				mCurrentPhotoPath = "";
			contentType = 3;

			// An empty path decodes to no bitmap, so the preview panel shows with no image.
			imgPreview.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
			imgPreview.setVisibility(View.VISIBLE);
			pnlPreview.setVisibility(View.VISIBLE);
		} else if ((requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_GALLERY)
				&& resultCode != RESULT_OK) {
			// A cancelled camera or gallery result reverts to type 5, even if a photo was chosen
			// earlier.
			contentType = 5;
			btnPicture.setImageResource(R.drawable.ic_btn_postar_imagem);
			imgPreview.setVisibility(View.GONE);
		} else if (requestCode == REQUEST_AUDIO_CAPTURE && resultCode == RESULT_OK) {

			// The recorder's data URI is kept as a string and parsed back into a Uri by
			// DoUploadContent.
			mCurrentAudioPath = data.getData().toString();
			contentType = 1;

			Bundle extras = data.getExtras();
			if (extras != null) {
				audioTime = extras.getInt("audioTime");

				// audioTime is treated as milliseconds: 95000 gives 95000/1000/60 = 1 and
				// 95000/1000%60 = 35, and "1:35" is parsed and reformatted as "01:35".
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				try {
					Date date = sdf.parse(audioTime / 1000 / 60 + ":" + audioTime / 1000 % 60);

					txtAudioTime.setText(sdf.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			pnlAudioInfo.setVisibility(View.VISIBLE);
			pnlPreview.setVisibility(View.VISIBLE);
		} else if (requestCode == REQUEST_AUDIO_GALLERY && resultCode == RESULT_OK) {
			// Same path lookup as the image gallery branch, using the audio DATA column.
			Uri selectedAudio = data.getData();
			String[] filePathColumn = { MediaStore.Audio.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedAudio, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			mCurrentAudioPath = cursor.getString(columnIndex);
			cursor.close();
			// An item with no local file (one kept only in the cloud) has no path to upload.
			if (mCurrentAudioPath == null)
				mCurrentAudioPath = "";
			contentType = 1;

			pnlAudioInfo.setVisibility(View.VISIBLE);
			pnlPreview.setVisibility(View.VISIBLE);

		} else if ((requestCode == REQUEST_AUDIO_CAPTURE || requestCode == REQUEST_AUDIO_GALLERY)
				&& resultCode != RESULT_OK) {
			// A cancelled recording or audio pick reverts to type 5 and resets the audio icon.
			contentType = 5;
			btnAudio.setImageResource(R.drawable.ic_btn_postar_audio);
		}
	}

	/**
	 * createTempFile adds a unique part between the "JPEG_<timestamp>_" prefix and ".jpg", so two
	 * captures made within the same second still get different files.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);

		// Remember the path so the captured photo can be loaded afterwards
		mPendingPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * The thumbnail is requested only when the link field loses focus, is not empty, and matches
	 * one of the same two patterns that validateForm uses.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view == txtLink && !hasFocus && !txtLink.getText().toString().isEmpty()) {
			Pattern pYoutube = Pattern
					.compile("https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*", Pattern.CASE_INSENSITIVE);

			Matcher mYoutube = pYoutube.matcher(txtLink.getText().toString());

			Pattern pVimeo = Pattern
					.compile("(http://vimeo.com/[a-zA-Z0-9_-]+)|(http://vimeo.com/moogaloop.swf\\?clip_id=[a-zA-Z0-9_-]+)|(https://vimeo.com/[a-zA-Z0-9_-]+)|(https://vimeo.com/moogaloop.swf\\?clip_id=[a-zA-Z0-9_-]+)");
			Matcher mVimeo = pVimeo.matcher(txtLink.getText().toString());

			if (mYoutube.matches() || mVimeo.matches()) {
				doRequestVideoThumb();
			}
		}
	}
}
