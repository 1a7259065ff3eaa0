/*
 * Fills one idea's timeline row or detail layout and reacts to taps on it. Construction looks up
 * every view, hides the confirm and loading grids, then runs loadIdeaImages before loadIdeaData;
 * the second call also registers this object as click listener on the views. onClick tells views
 * apart by identity and either opens another screen, steps the support grids, or shows a popup
 * menu whose onMenuItemClick handles edit, delete and report. Support and delete requests go
 * through Timeline with the session id and token from the activity's credential and answer through
 * handler callbacks. A successful support writes new totals into the shared Idea and reruns
 * loadIdeaData.
 */
package br.com.quaverex.mobile.holders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quaverex.mobile.AvatarActivity;
import br.com.quaverex.mobile.CallupActivity;
import br.com.quaverex.mobile.CommentActivity;
import br.com.quaverex.mobile.EditIdeaActivity;
import br.com.quaverex.mobile.IdeaActivity;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.MainActivity;
import br.com.quaverex.mobile.PlaybackActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.ReportActivity;
import br.com.quaverex.mobile.SupportersActivity;
import br.com.quaverex.model.Comment;
import br.com.quaverex.model.Idea;
import br.com.quaverex.model.Transaction;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.ImageLoaderHelper;
import br.com.quaverex.util.RelativeDateFormatter;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Binds one Idea to a timeline row or detail view and handles its clicks and popup menu. The
 * context must be an QuaveRexActivity, because several paths cast it to reach the credential, the
 * window manager or startActivityForResult.
 */
public class IdeaItemHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	
	/**
	 * Request codes handed to startActivityForResult, so the hosting activity's result callback
	 * can tell which launched screen returned.
	 */
	private static int REQUEST_CREATE_IDEA_CALLUP = 6;
	private static int REQUEST_COMMENT_IDEA = 2;
	private static int REQUEST_EDIT_IDEA = 3;
	private static int REQUEST_EDIT_SUPPORTERS = 4;
	
	private ImageView imgCallup;
	private ImageView imgIdea;
	private ImageView imgAvatar;
	private ImageView imgAudioThumb;
	private ImageView imgBtnPlay;
	private Button btnSupport;
	private Button btnComment;
	private Button btnSeeAllComments;
	private Button btnContextMenu;
	private TextView txtTitle;
	private TextView txtAuthor;
	private TextView txtPostedOn;
	private TextView txtCommentCount;
	private TextView txtCreditAmount;
	private TextView txtIdeaTitlePreview;
	private TextView txtIdeaDescriptionPreview;
	private TextView txtReadMore;
	private TextView txtSupporterCount;
	private RelativeLayout pnlContentPreview;
	private LinearLayout pnlText;
	private LinearLayout pnlLastComment;
	private Button btnConfirmSupport;
	private Button btnCancelSupport;
	private GridLayout grdSupport;
	private GridLayout grdConfirmSupport;
	private GridLayout grdLoadingSupport;

	// Comment objects
	private ImageView imgAvatarComment;
	private TextView txtAuthorComment;
	private TextView txtComment;
	private TextView txtDateComment;
	
	/**
	 * The idea, context, lastComment and isDetail fields are shared by every click path and by
	 * both loading methods; the idea object is updated in place after a successful support.
	 */
	private Idea idea;
	private Context context;
	/**
	 * Set only in loadIdeaData when a comment preview is shown, and read by the comment avatar and
	 * author click branch.
	 */
	private Comment lastComment;
	
	/**
	 * False for a timeline row, true for the detail view; it picks image sizing, whether the text
	 * preview is filled, and whether a media tap plays the item or opens the detail screen.
	 */
	private boolean isDetail = false;
	
	/**
	 * Html.fromHtml parses the markup and toString keeps only the plain characters, so tags are
	 * dropped and entities come out as text.
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}
	
	public IdeaItemHolder(View rowView,Idea _idea,Context _context) {
		LoadIdea(rowView, _idea, _context, false);
	}
	
	public IdeaItemHolder(View rowView,Idea _idea,Context _context,boolean detail) {
		LoadIdea(rowView, _idea, _context, detail);
	}
	
	/**
	 * Both constructors end here; the order matters because loadIdeaImages hides btnSeeAllComments
	 * and loadIdeaData may show it again when there is more than one comment.
	 */
	private void LoadIdea(View rowView,Idea _idea,Context _context,boolean detail) {
		isDetail = detail;
		context = _context;
		idea = _idea;
		
    	txtTitle = (TextView)rowView.findViewById(R.id.txtTitle);
    	txtAuthor = (TextView)rowView.findViewById(R.id.txtAuthor);
    	txtPostedOn = (TextView)rowView.findViewById(R.id.txtPostedOn);
    	txtCreditAmount = (TextView)rowView.findViewById(R.id.txtCreditAmount);
    	txtSupporterCount = (TextView)rowView.findViewById(R.id.txtSupporterCount);
    	
    	imgCallup = (ImageView)rowView.findViewById(R.id.imgCallup);
		imgAvatar = (ImageView)rowView.findViewById(R.id.imgAvatar);
		imgIdea = (ImageView)rowView.findViewById(R.id.imgIdea);
		imgAudioThumb = (ImageView)rowView.findViewById(R.id.imgAudioThumb);
		imgBtnPlay = (ImageView)rowView.findViewById(R.id.imgBtnPlay);
		btnSupport = (Button)rowView.findViewById(R.id.btnSupport);
		btnComment = (Button)rowView.findViewById(R.id.btnComment);
		btnSeeAllComments = (Button)rowView.findViewById(R.id.btnSeeAllComments);
		btnContextMenu = (Button)rowView.findViewById(R.id.btnContextMenu);
		txtCommentCount = (TextView)rowView.findViewById(R.id.txtCommentCount);
		pnlContentPreview = (RelativeLayout)rowView.findViewById(R.id.pnlContentPreview);
		pnlLastComment = (LinearLayout)rowView.findViewById(R.id.pnlLastComment);
		pnlText = (LinearLayout)rowView.findViewById(R.id.pnlText);
		
		imgAvatarComment = (ImageView)rowView.findViewById(R.id.imgAvatarComment);
		txtAuthorComment = (TextView)rowView.findViewById(R.id.txtAuthorComment);
		txtComment = (TextView)rowView.findViewById(R.id.txtComment);
		txtDateComment = (TextView)rowView.findViewById(R.id.txtDateComment);
		txtIdeaTitlePreview = (TextView)rowView.findViewById(R.id.txtIdeaTitlePreview);
		txtIdeaDescriptionPreview = (TextView)rowView.findViewById(R.id.txtIdeaDescriptionPreview);
		txtReadMore = (TextView)rowView.findViewById(R.id.txtReadMore);
		btnConfirmSupport = (Button)rowView.findViewById(R.id.btnConfirmSupport);
		btnCancelSupport = (Button)rowView.findViewById(R.id.btnCancelSupport);
		grdSupport = (GridLayout)rowView.findViewById(R.id.grdSupport);
		grdConfirmSupport = (GridLayout)rowView.findViewById(R.id.grdConfirmSupport);
		grdLoadingSupport = (GridLayout)rowView.findViewById(R.id.grdLoadingSupport);
		
		// Of the three support grids only grdSupport starts visible; onClick and the support
		// handlers move the row between them.
		grdConfirmSupport.setVisibility(View.GONE);
		grdLoadingSupport.setVisibility(View.GONE);
		
		loadIdeaImages();
		loadIdeaData();
	}
	
	/**
	 * Dispatches on which view was tapped by comparing references with the fields filled in
	 * LoadIdea, so each branch must stay tied to a view that loadIdeaData registered.
	 */
	@Override
	public void onClick(View v) {
    	if (v==imgAvatar || v==txtAuthor) {
    		Intent avatarIntent = new Intent(context, AvatarActivity.class);
    		avatarIntent.putExtra("username", idea.getAuthor());
            context.startActivity(avatarIntent);
    	} else if (v==txtAuthorComment || v==imgAvatarComment) {
    		Intent avatarIntent = new Intent(context, AvatarActivity.class);
    		avatarIntent.putExtra("username", lastComment.getAuthor());
            context.startActivity(avatarIntent);
    	} else if (v==pnlText) {     		
    		if (!isDetail) {    		
	    		// Open idea detail
	    		Intent ideaIntent = new Intent(context, IdeaActivity.class);
	    		ideaIntent.putExtra("ideaId", idea.getId());
	    		context.startActivity(ideaIntent);    
    		}
    	} else if (v==imgIdea || v==imgAudioThumb) {
    		// In the detail view a media tap starts playback; from a timeline row it opens the
    		// detail screen like the text panel does.
    		if (isDetail) {    		
	 			// Play Item
	        	Intent intent = new Intent(context, PlaybackActivity.class);

	        	// Media type 3 plays its image URL, types 2 and 1 play the media URL, and any
	        	// other type passes the description as the path; URLs get every '-' turned into
	        	// '/', as the image loads do.
	        	if (idea.getMedia_type()==3) {
	        		intent.putExtra("path", idea.getImage_url().replace('-', '/'));
	        	} else if (idea.getMedia_type()==2) {
	        		intent.putExtra("path", idea.getMedia_url().replace('-', '/'));
	        	} else if (idea.getMedia_type()==1) {
	        		intent.putExtra("path", idea.getMedia_url().replace('-', '/'));
	        	} else {
	        		intent.putExtra("path", idea.getDescription());
	        	}
	        	intent.putExtra("title", idea.getTitle());
	        	intent.putExtra("id", idea.getId());
	        	intent.putExtra("mediaType", idea.getMedia_type());	        	
	        	intent.putExtra("type", "idea");
	        	
	        	context.startActivity(intent);
    		} else {
    			// Open idea detail
	    		Intent ideaIntent = new Intent(context, IdeaActivity.class);
	    		ideaIntent.putExtra("ideaId", idea.getId());
	    		context.startActivity(ideaIntent);
    		}
    	} else if (v==txtTitle) {
    		// Only a positive callup id opens the callup screen, started for a result with
    		// REQUEST_CREATE_IDEA_CALLUP.
    		if (idea.getCallUp_id()>0) {
    			// Load callup detail
    			Intent callupIntent = new Intent(context, CallupActivity.class);
    			callupIntent.putExtra("callupId", idea.getCallUp_id());
    			((QuaveRexActivity)context).startActivityForResult(callupIntent, REQUEST_CREATE_IDEA_CALLUP);
    		}
    	} else if (v==btnSupport) {
    		// First step of supporting: swap the support grid for the confirm grid, sending no
    		// request yet.
    		grdConfirmSupport.setVisibility(View.VISIBLE);
    		grdSupport.setVisibility(View.GONE);
    	} else if (v==btnConfirmSupport) {
    		// do support request
    		grdConfirmSupport.setVisibility(View.GONE);
    		grdLoadingSupport.setVisibility(View.VISIBLE);

    		// Supporting Idea
    		Timeline tlopr = new Timeline(context);
    		QuaveRexActivity activity = (QuaveRexActivity)context;

    		Timeline.DoSupportIdeaHandler handler = new Timeline.DoSupportIdeaHandler() {
				// On failure the loading grid is replaced by the support grid and only the reason
				// code is used further; the exception is not read.
				@Override
				public void fail(int reasonCode, Exception reason) {
					grdLoadingSupport.setVisibility(View.GONE);
	        		grdSupport.setVisibility(View.VISIBLE);
					SupportIdeaFailCallback(reasonCode);
				}

				@Override
				public void success(Transaction transaction) {
					// updateIdeaSupport already hides loading and shows grdSupport, then refreshes
					// the counts; the two lines after it keep the confirm grid hidden.
					updateIdeaSupport(transaction);
					grdConfirmSupport.setVisibility(View.GONE);
	        		grdSupport.setVisibility(View.VISIBLE);
				}
    		};

    		// The request carries the idea id, the literal 1, and the session id and token from
    		// the activity's credential; the result arrives only through the handler above.
    		tlopr.DoSupportIdea(idea.getId(), 1, activity.getCredential().getSession().getSessionId(), activity.getCredential().getToken().getToken(), handler);
    	} else if (v==btnCancelSupport) {
    		grdConfirmSupport.setVisibility(View.GONE);
    		grdSupport.setVisibility(View.VISIBLE);
    	} else if (v==btnComment || v==btnSeeAllComments) {
    		// Open idea comments
    		Intent commentIntent = new Intent(context, CommentActivity.class);
    		commentIntent.putExtra("ideaId", idea.getId());
    		commentIntent.putExtra("type", "idea");
    		((QuaveRexActivity)context).startActivityForResult(commentIntent, REQUEST_COMMENT_IDEA);
    	} else if (v==txtSupporterCount) {
    		Intent intent = new Intent(context, SupportersActivity.class);
    		intent.putExtra("ideaId", idea.getId());
    		context.startActivity(intent);
    	} else if (v==btnContextMenu) {
			PopupMenu popup = new PopupMenu(context, btnContextMenu);
			MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.context, popup.getMenu());
            
            // Item 2 is the third item as inflated, taken by position before any item is removed
            // below, and its whole title is colored red through a span.
            SpannableString s = new SpannableString(popup.getMenu().getItem(2).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            popup.getMenu().getItem(2).setTitle(s);
            
            popup.setOnMenuItemClickListener(this);
            popup.show();
            
            // Only the author or an admin may edit or delete; the author cannot report
            QuaveRexActivity activity = (QuaveRexActivity)context;
            // An author or admin keeps edit and delete, and the author alone also loses report; an
            // admin who is not the author keeps all three. Username and author are compared
            // ignoring case, so "Ana" and "ana" match.
            if (activity.getCredential().getUser().getUsername().compareToIgnoreCase(idea.getAuthor())==0 ||
        		activity.getCredential().getUser().getIsAdmin()) {
            	if (activity.getCredential().getUser().getUsername().compareToIgnoreCase(idea.getAuthor())==0) {
                	popup.getMenu().removeItem(R.id.action_report);
            	}
            } else {
            	popup.getMenu().removeItem(R.id.action_edit);
            	popup.getMenu().removeItem(R.id.action_delete);
            }
    	}
    }
	
    /**
     * Only an insufficient-balance code shows a dialog; any other code leaves the user with just
     * the restored support grid.
     */
    private void SupportIdeaFailCallback(int reasonCode) {
    	if (reasonCode==ReturnCodes.CODE_INSUFFICIENT_BALANCE) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();    		
            alertDialog.setTitle(context.getString(R.string.support_fail_title));
            alertDialog.setMessage(context.getString(R.string.support_fail_message));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.support_fail_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	dialog.dismiss();                      	
                        }
                    });
            alertDialog.show();
    	}
    }
	
    /**
     * Items are told apart by getOrder(), so the menu resource's order values must be 100, 101 and
     * 102 for these cases to run; any other order does nothing and still returns true, marking the
     * click handled.
     */
    public boolean onMenuItemClick(MenuItem item) {
    	
    	// Edit passes the current title and description so the edit screen starts with them, and
    	// is started for a result with REQUEST_EDIT_IDEA.
    	int order = item.getOrder();
    	
    	switch (order) {
	    	case 100: // Edit Idea
	    		Intent intent = new Intent(context, EditIdeaActivity.class);
	            intent.putExtra("ideaId", idea.getId());
	            intent.putExtra("title", idea.getTitle());
	            intent.putExtra("description", idea.getDescription());
	            ((QuaveRexActivity)context).startActivityForResult(intent, REQUEST_EDIT_IDEA);
	            break;
	    	case 101: // Delete Idea
        		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        		alertDialog.setTitle(context.getString(R.string.timeline_alert_delete_title));
        		alertDialog.setMessage(context.getString(R.string.timeline_alert_delete_message));
        		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.timeline_alert_delete_no),
	        			new DialogInterface.OnClickListener() {
        			    	public void onClick(DialogInterface dialog, int which) {
        			    		dialog.dismiss();
        			        }
        			    });
        		// Only the positive button sends the delete; the negative one just closes the
        		// dialog.
        		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.timeline_alert_delete_yes),
        			new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					// Delete idea by id
            				Timeline tlopr = new Timeline(context);
            				QuaveRexActivity activity = (QuaveRexActivity)context;
            				
            				Timeline.DoDeleteIdeaHandler handler = new Timeline.DoDeleteIdeaHandler() {
								@Override
								public void fail(int reasonCode, Exception reason) {
									DeleteIdeaFailCallback();
								}

								@Override
								public void success() {
									DeleteIdeaSuccessCallback();
								}
            				};
            				
            				// The confirmation is dismissed right after the request is sent,
            				// without waiting; the outcome is shown later by
            				// DeleteIdeaSuccessCallback or DeleteIdeaFailCallback.
            				tlopr.DoDeleteIdea(idea.getId(),  activity.getCredential().getSession().getSessionId(), activity.getCredential().getToken().getToken(), handler);
            				dialog.dismiss();
        			    }
    			});
	        	alertDialog.show();
	    		break;
	    	case 102: // Report
	    		Intent repintent = new Intent(context, ReportActivity.class);
	    		repintent.putExtra("target_id", idea.getId());
	    		repintent.putExtra("target_name", idea.getTitle());	    		
	    		context.startActivity(repintent);
	    		break;
    	}
    	return true;
    }
    
	/**
	 * Reports a finished delete; only when the user closes the dialog does the screen react, so
	 * the deleted idea stays visible until then.
	 */
	private void DeleteIdeaSuccessCallback() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(context.getString(R.string.timeline_alert_delete_title));
		alertDialog.setMessage(context.getString(R.string.timeline_alert_delete_message_success));
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.timeline_alert_delete_btn),
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
			    	
			    	// Inside MainActivity the current fragment is reloaded; any other host
			    	// activity is finished instead.
			    	QuaveRexActivity activity = (QuaveRexActivity)context;
					if (activity instanceof MainActivity) {
						((MainActivity)activity).ReloadCurrentFragment();
					} else {
						activity.finish();
					}
				}
			});
		alertDialog.show();		
	}
	
	/**
	 * Failure gets a single dismiss button and changes nothing else on screen.
	 */
	private void DeleteIdeaFailCallback() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(context.getString(R.string.timeline_alert_delete_title));
		alertDialog.setMessage(context.getString(R.string.timeline_alert_delete_message_fail));
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.timeline_alert_delete_btn),
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
				}
			});
		alertDialog.show();		
	}
    
	/**
	 * Resets the media views before choosing what to show, because a row may reach here with views
	 * left in another state, then branches on the media type.
	 */
	private void loadIdeaImages() {
    	// Hides All Previews Items
    	txtReadMore.setVisibility(View.GONE);
    	
    	// Load Image
    	ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);				
		imgHelper.DisplayImage(idea.getAvatarPicture().replace('-', '/'), imgAvatar);

		imgBtnPlay.setVisibility(View.GONE);
    	
		pnlText.setVisibility(View.GONE);
		txtReadMore.setVisibility(View.GONE);
		imgIdea.setVisibility(View.VISIBLE);
		imgIdea.setImageResource(R.drawable.ic_loading);
    	
		imgAudioThumb.setVisibility(View.GONE);
		
		// doResize stays false for timeline rows and is true only in the detail view; it is handed
		// to ImageLoaderHelper with each idea image.
		boolean doResize = false;
		
		if (!isDetail) {
			// Size the image box to the screen width with a 540x405 aspect ratio
			ViewGroup.LayoutParams boxlayout = imgIdea.getLayoutParams();				
			
			// The box width is the full display width and the height keeps the 540 by 405
			// proportion, with CENTER_CROP filling it.
			Display display = ((QuaveRexActivity)context).getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
			
		    double finalW = size.x;
			int h = 405;
			int w = 540;
			double ratio = finalW/w;
			// Example: a 1080 pixel wide display gives ratio 1080/540 = 2.0 and finalH =
			// (int)(405*2.0) = 810, so the box is 1080 by 810.
			int finalH = (int)(h*ratio);
			
			boxlayout.height = finalH;
			boxlayout.width = (int)finalW;
			imgIdea.setLayoutParams(boxlayout);
			imgIdea.setScaleType(ImageView.ScaleType.CENTER_CROP);				
		
		} else {			
			// The detail view keeps the image view's own layout size and uses FIT_CENTER, so the
			// whole picture shows without cropping.
			doResize = true;
			imgIdea.setScaleType(ImageView.ScaleType.FIT_CENTER);	
		}
		
		// Hidden here for every media type; loadIdeaData shows it again when comment_count is
		// above 1.
		if (btnSeeAllComments!=null)
			btnSeeAllComments.setVisibility(View.GONE);
		
		// Type 3 loads its thumbnail with the loading drawable as placeholder; both arms of the
		// inner if make the same call, differing only in isDetail, which already set doResize.
		if (idea.getMedia_type()==3) {
			// Image
			if (!isDetail)
				imgHelper.DisplayImage(idea.getThumb_url().replace('-', '/'), imgIdea, doResize, R.drawable.ic_loading);
			else
				imgHelper.DisplayImage(idea.getThumb_url().replace('-', '/'), imgIdea, doResize, R.drawable.ic_loading);				
		} else if (idea.getMedia_type()==2) {
			// Video			
			imgIdea.setVisibility(View.VISIBLE);
			// Video thumbnails pass -1 in the placeholder slot where type 3 passes
			// R.drawable.ic_loading, and the play button is shown over them.
			imgHelper.DisplayImage(idea.getThumb_url().replace('-', '/'), imgIdea, doResize, -1);
			imgBtnPlay.setVisibility(View.VISIBLE);
			
		} else if (idea.getMedia_type()==1) {
			// Audio
			imgIdea.setVisibility(View.GONE);
			// Audio rows show the separate audio thumbnail sized to its content, plus the play
			// button, while imgIdea stays hidden.
			imgIdea.setImageResource(R.drawable.thumb_audio);
			imgAudioThumb.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams layout = imgAudioThumb.getLayoutParams();					
			layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			imgAudioThumb.setLayoutParams(layout);
						
			imgBtnPlay.setVisibility(View.VISIBLE);
		} else {	
			// Idea
			imgIdea.setVisibility(View.GONE);
			
			// With no media, the image box is hidden and its height set to 0, so the timeline
			// sizing above leaves no gap; in the detail view the text preview is not filled here.
			ViewGroup.LayoutParams layout = imgIdea.getLayoutParams();					
			layout.height = 0;
			imgIdea.setLayoutParams(layout);
			
    		if (!isDetail) {
	    		pnlText.setVisibility(View.VISIBLE);
				txtIdeaTitlePreview.setText(idea.getTitle());
				if (idea.getDescription()!=null) {
					txtIdeaDescriptionPreview.setVisibility(View.VISIBLE);
					// The 300 limit counts raw HTML characters. A longer description is parsed
					// first, then its text is cut at 300 and gets "...", so the cut never falls
					// inside a tag or entity.
					if (idea.getDescription().length()<300) {
						// Short descriptions show fully parsed and the read-more label stays
						// hidden; for example a 299 character description is shown whole.
						Spanned desc = Html.fromHtml(idea.getDescription());
						txtIdeaDescriptionPreview.setText(desc);
						txtReadMore.setVisibility(View.GONE);
					} else  {
						Spanned resumedText = Html.fromHtml(idea.getDescription());
						// Math.min covers parsed text shorter than 300, e.g. 400 raw characters
						// that parse to 120 characters of text are kept whole and still get "..."
						// and the read-more label.
						Spanned desc = (Spanned) TextUtils.concat(resumedText.subSequence(0, Math.min(300, resumedText.length())), "...");
						txtIdeaDescriptionPreview.setText(desc);
						txtReadMore.setVisibility(View.VISIBLE);
					}
				} else {
					txtIdeaDescriptionPreview.setVisibility(View.GONE);
					txtReadMore.setVisibility(View.GONE);
				}
    		}	
		}
    }
    
    /**
     * Fills the text fields, the last-comment preview and the support controls, then registers the
     * listeners; updateIdeaSupport calls it again after a support, so every field is set in both
     * branches.
     */
    private void loadIdeaData() {
    	ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);
    	
    	// Preview Last Comments ...
    	if (pnlLastComment!=null && idea.getComment_count()>0 && idea.getComments()!=null) {
    		// Reached only when the panel exists, the count is positive and an array was sent; the
    		// array's last element becomes lastComment and its text is shown with markup stripped
    		// and trimmed.
    		if (pnlLastComment!=null)
	    		pnlLastComment.setVisibility(View.VISIBLE);
    		
    		// Preview only the last comment
    		lastComment = idea.getComments()[idea.getComments().length-1];
    		
    		// Load comment data
    		imgHelper.DisplayImage(lastComment.getAvatarPicture().replace('-', '/'), imgAvatarComment);    		
    		
    		txtAuthorComment.setText(lastComment.getAuthor());    		
    		txtComment.setText(String.valueOf(this.stripHtml(lastComment.getText()).trim()));
    		
    		RelativeDateFormatter dformatter = new RelativeDateFormatter(context);
			String post_date = dformatter.getRelativeDateString(lastComment.getPost_ts());
			txtDateComment.setText(post_date);
			
			// The see-all button appears only for two or more comments; its text with the count is
			// set only on timeline rows, so the detail view keeps the layout's text.
			if (btnSeeAllComments!=null && idea.getComment_count()>1) {
				btnSeeAllComments.setVisibility(View.VISIBLE);
				
				if (!isDetail) {
					String text = context.getString(R.string.timeline_btn_allcomments_text, idea.getComment_count());
					btnSeeAllComments.setText(text);
				}
			}
    	} else {
    		if (pnlLastComment!=null)
    			pnlLastComment.setVisibility(View.GONE);
    	}
    	
    	// A nonzero callup id shows the callup icon and title; otherwise the title is emptied, so
    	// a rerun never keeps an earlier value.
    	if (idea.getCallUp_id()!=0) {
    		imgCallup.setVisibility(View.VISIBLE);
    		txtTitle.setText(idea.getCallUp_title());
    	} else {
    		imgCallup.setVisibility(View.GONE);
    		txtTitle.setText("");
    	}
    	
    	txtAuthor.setText(idea.getAuthor());
    	
    	RelativeDateFormatter dformatter = new RelativeDateFormatter(context);
		String post_date = dformatter.getRelativeDateString(idea.getPost_ts());
		txtPostedOn.setText(post_date);
		
		NumberFormat format;
		// The currency locale follows QuaveRexActivity.isNewZealand(): en-NZ there and pt-BR
		// otherwise, so the same amount differs in symbol and decimal separator, such as "$12.50"
		// against "R$ 12,50".
		if (QuaveRexActivity.isNewZealand()) {
			format = NumberFormat.getCurrencyInstance(new Locale("en", "NZ"));
		} else {
			format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
		}
		txtCreditAmount.setText(format.format(idea.getCredit_amount()));
		
		// The singular string is used only for exactly one supporter; zero takes the plural
		// string.
		if (idea.getSupporters_count()==1) {		
			txtSupporterCount.setText(context.getString(R.string.timeline_supporter, idea.getSupporters_count()));
		} else {
			txtSupporterCount.setText(context.getString(R.string.timeline_supporters, idea.getSupporters_count()));
		}
		
		QuaveRexActivity activity = (QuaveRexActivity)context;
		// The same case-insensitive match as the popup menu hides the support button on the user's
		// own ideas.
		if (activity.getCredential().getUser().getUsername().compareToIgnoreCase(idea.getAuthor())==0) {
			btnSupport.setVisibility(View.GONE);
		} else {
			btnSupport.setVisibility(View.VISIBLE);
		}

		// Null-checked because findViewById returns null when the inflated layout has no such
		// view; exactly one comment takes the singular string.
		if (txtCommentCount!=null) {
			if (idea.getComment_count()==1) {
				txtCommentCount.setText(context.getString(R.string.idea_comment_text, String.valueOf(idea.getComment_count())));
			} else {
				txtCommentCount.setText(context.getString(R.string.idea_comments_text, String.valueOf(idea.getComment_count())));
			}
		}
		
		// Callbacks
		btnSupport.setOnClickListener(this);
		// Every view handled in onClick is registered here, the last-comment views included even
		// when the preview panel is hidden.
		imgIdea.setOnClickListener(this);
		imgAudioThumb.setOnClickListener(this);
		imgAvatar.setOnClickListener(this);
		txtAuthor.setOnClickListener(this);
		txtSupporterCount.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		txtTitle.setOnClickListener(this);
		btnContextMenu.setOnClickListener(this);
		btnConfirmSupport.setOnClickListener(this);
		btnCancelSupport.setOnClickListener(this);
		pnlText.setOnClickListener(this);
		txtAuthorComment.setOnClickListener(this);
		imgAvatarComment.setOnClickListener(this);
		if (btnSeeAllComments!=null)
			btnSeeAllComments.setOnClickListener(this);
    }
    
	/**
	 * Called from the support success handler; the returned transaction's supporter total and idea
	 * amount replace the idea's values before the fields are redrawn.
	 */
	private void updateIdeaSupport(Transaction transaction) {
		grdLoadingSupport.setVisibility(View.GONE);
		grdSupport.setVisibility(View.VISIBLE);
		
		// Refresh Idea Supports
		idea.setSupporters_count(transaction.getTotal_supporters());
		idea.setCredit_amount(transaction.getIdea_amount());	
		// Rerunning loadIdeaData redraws the credit amount, supporter text and comment preview,
		// and sets the same listeners again, which only replaces each one with this object.
		loadIdeaData();
	}
}
