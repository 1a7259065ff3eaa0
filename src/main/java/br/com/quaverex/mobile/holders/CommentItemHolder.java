/*
 * Binds one comment to a list row. It shows the avatar, the author, the comment text with HTML
 * removed and the relative post date. The delete icon is shown only when the author matches the
 * logged-in username. Tapping the author or avatar opens that user's profile. Tapping the delete
 * icon opens a confirmation dialog whose yes button hands the comment id to the hosting
 * CommentActivity. Deleting therefore needs the context to be a CommentActivity as well.
 */
package br.com.quaverex.mobile.holders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quaverex.mobile.AvatarActivity;
import br.com.quaverex.mobile.CommentActivity;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Comment;
import br.com.quaverex.util.ImageLoaderHelper;
import br.com.quaverex.util.RelativeDateFormatter;

public class CommentItemHolder implements View.OnClickListener {
	
	private Context context;	
	private Comment comment;
	
	private TextView txtAuthor;
	private TextView txtDate;
	private TextView txtComment;
	private LinearLayout pnlNotificationItem;
	private ImageView imgAvatar;
	private ImageView imgDeleteComment;
	
	
	/**
	 * Html.fromHtml parses the markup and toString keeps only the text, so tags drop out and
	 * entities are decoded; "<b>Hi</b> &amp; bye" becomes "Hi & bye".
	 */
	public String stripHtml(String html) 
	{
        return Html.fromHtml(html).toString();
	}

	public CommentItemHolder(View convertView, Comment comment, Context context) {
		this.context = context;
		this.comment = comment;
		
		pnlNotificationItem = (LinearLayout)convertView.findViewById(R.id.pnlNotificationItem);
		txtAuthor = (TextView)convertView.findViewById(R.id.txtAuthorComment);
		txtDate = (TextView)convertView.findViewById(R.id.txtDateComment);
		txtComment = (TextView)convertView.findViewById(R.id.txtComment);
		imgAvatar = (ImageView)convertView.findViewById(R.id.imgAvatarComment);
		imgDeleteComment = (ImageView)convertView.findViewById(R.id.imgDeleteComment);
		
		//-- Setting data
		ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);
		imgHelper.DisplayImage(comment.getAvatarPicture().replace('-','/'), imgAvatar);
		
		txtAuthor.setText(comment.getAuthor());

		// The trim removes leading and trailing whitespace, including the newlines fromHtml adds
		// for block tags such as paragraphs.
		txtComment.setText(stripHtml(comment.getText()).trim());
		
		// The context must be an QuaveRexActivity with a logged-in user, or the cast or getUser()
		// fails while building the row.
		QuaveRexActivity activity = (QuaveRexActivity)context;
		
		// The usernames are compared without regard to case, so "Ana" matches "ana". Both branches
		// set visibility, so the icon never keeps a state from earlier use of the view.
		if (comment.getAuthor().compareToIgnoreCase(activity.getCredential().getUser().getUsername()) == 0)
			imgDeleteComment.setVisibility(View.VISIBLE);
		else
			imgDeleteComment.setVisibility(View.GONE);
						
		RelativeDateFormatter dformatter = new RelativeDateFormatter(this.context);
		
		String post_date = dformatter.getRelativeDateString(comment.getPost_ts()); 		
		
		txtDate.setText(post_date);
		
		txtAuthor.setOnClickListener(this);
		imgAvatar.setOnClickListener(this);
		imgDeleteComment.setOnClickListener(this);
	}

		
	@Override
	public void onClick(View v) {
		if (v == imgAvatar || v == txtAuthor) {
			Intent intent = new Intent(context, AvatarActivity.class);
			intent.putExtra("username", comment.getAuthor());
			context.startActivity(intent);
		} else if (v == imgDeleteComment) {
			// A new dialog is built on each tap; nothing is deleted until the positive button is
			// chosen.
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(context.getString(R.string.timeline_alert_delete_title));
			alertDialog.setMessage(context.getString(R.string.timeline_alert_delete_message));
			// The negative button only closes the dialog.
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.timeline_alert_delete_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.timeline_alert_delete_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// This is a narrower cast than the QuaveRexActivity one in the constructor. It
					// runs only when the user confirms, so a different host fails at that moment,
					// not while the row is built.
					CommentActivity activity = (CommentActivity)context;
					// Deletion is left to the activity by comment id; the holder does not remove
					// or refresh its own row.
					activity.DoDeleteComment(comment.getId());
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}		
}
