/*
 * Binds a supporter Profile to a row with avatar, username and a follow toggle, and keeps the
 * toggle in step with the profile's follow status. The constructor loads the avatar, styles the
 * button through setFollowButtonText and hides it on the signed-in user's own row; taps on the
 * avatar, name or panel open the user's profile. A button tap goes through DoFollowOrUnfollow,
 * which follows at once or asks before unfollowing. On success it updates the stored profile's
 * status, restyles the button and sets the hosting activity's result to RESULT_OK. The context
 * must be a QuaveRexActivity, which also supplies the session id and token for the server calls.
 */
package br.com.quaverex.mobile.holders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quaverex.mobile.AvatarActivity;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Profile;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.util.ImageLoaderHelper;

public class SupporterItemHolder implements View.OnClickListener {
    private ImageView imgAvatar;
    private TextView txtAuthor;
    private LinearLayout pnlSupporterItem;
    private Button btnFollow;

    private Profile profile;

    private Context context;

    public SupporterItemHolder(View v, final Profile profile, Context context) {
        this.context = context;
        this.profile = profile;

        pnlSupporterItem = (LinearLayout) v.findViewById(R.id.pnlSupporterItem);
        txtAuthor = (TextView) v.findViewById(R.id.txtAuthor);
        imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
        btnFollow = (Button) v.findViewById(R.id.btnFollow);

        ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);
        imgHelper.DisplayImage(profile.getPhoto().replace('-','/'), imgAvatar);
        txtAuthor.setText(profile.getUsername());

        // Runs before any listener is set, so the button's first look matches the status the
        // profile arrived with.
        setFollowButtonText();

        txtAuthor.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        pnlSupporterItem.setOnClickListener(this);
        btnFollow.setOnClickListener(this);

        // The context must be an QuaveRexActivity or this cast throws. The follow button is hidden
        // on the signed-in user's own row, with names compared ignoring case.
        QuaveRexActivity activity = (QuaveRexActivity) context;
        if (profile.getUsername().compareToIgnoreCase(activity.getCredential().getUser().getUsername()) == 0) {
            btnFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == imgAvatar || v == txtAuthor) {
            final Intent avatarIntent = new Intent(context, AvatarActivity.class);
            avatarIntent.putExtra("username", profile.getUsername());
            context.startActivity(avatarIntent);
        } else if(v == btnFollow) {
            DoFollowOrUnfollow();
        } else if(v == pnlSupporterItem) {
            final Intent avatarIntent = new Intent(context, AvatarActivity.class);
            avatarIntent.putExtra("username", profile.getUsername());
            context.startActivity(avatarIntent);
        }
    }

    /**
     * Both handlers are built up front and only the one matching the current status is handed to
     * Profiles. The session id and token are read from the activity's credential at the moment of
     * the call.
     */
    private void DoFollowOrUnfollow() {
        final Profiles popr = new Profiles(context);
        final QuaveRexActivity activity = (QuaveRexActivity) context;

        Profiles.DoFollowHandler handlerFollow = new Profiles.DoFollowHandler() {
            @Override
            public void fail(int errorId, Exception ex) {
            }

            @Override
            public void success(int follow_status) {
                // The status reported back replaces the local one, so any non-zero value makes the
                // button switch to the following style.
                profile.setFollowedStatus(follow_status);
                setFollowButtonText();
                // Sets the hosting activity's result to RESULT_OK, the value it returns to its
                // caller when it finishes.
                activity.setResult(Activity.RESULT_OK);
            }
        };

        final Profiles.DoUnfollowHandler handlerUnfollow = new Profiles.DoUnfollowHandler() {
            @Override
            public void fail(int errorId, Exception ex) {
            }

            @Override
            public void success() {
                // Unfollow success carries no status, so the local status is reset to 0, the
                // not-followed value.
                profile.setFollowedStatus(0);
                setFollowButtonText();
                activity.setResult(Activity.RESULT_OK);
            }
        };

        profile.getFollowedStatus();

        // 0 means not followed yet; any other status asks before unfollowing
        if (profile.getFollowedStatus() == 0) {
            popr.DoFollow(profile.getUsername(),
                    activity.getCredential().getSession().getSessionId(),
                    activity.getCredential().getToken().getToken(),
                    handlerFollow);
        } else {
            // The unfollow request is sent only from the positive button; the negative button just
            // dismisses the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.supporters_alert_unfollow_title));
            // The username is passed as the format argument of the message string.
            alertDialog.setMessage(context.getString(R.string.supporters_alert_unfollow_message, profile.getUsername()));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.supporters_alert_unfollow_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.supporters_alert_unfollow_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    popr.DoUnfollow(profile.getUsername(),
                            activity.getCredential().getSession().getSessionId(),
                            activity.getCredential().getToken().getToken(),
                            handlerUnfollow);
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Status 0 gives a white background, dark gray text and the follow icon; every non-zero status
     * gives green, white text and the following icon.
     */
    private void setFollowButtonText() {
        if (profile.getFollowedStatus() == 0) {
            btnFollow.setBackgroundResource(R.drawable.button_white);
            btnFollow.setTextColor(context.getResources().getColor(R.color.darkgray));
            btnFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_seguir, 0, 0, 0);
            btnFollow.setText(context.getString(R.string.supporters_btn_follow_text));
        } else {
            btnFollow.setBackgroundResource(R.color.green);
            btnFollow.setTextColor(context.getResources().getColor(R.color.white));
            btnFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_seguindo, 0, 0, 0);
            btnFollow.setText(context.getString(R.string.supporters_btn_following_text));
        }
    }
}
