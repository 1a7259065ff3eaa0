/*
 * Binds a Profile search result to a row showing the avatar and username, and opens that user's
 * profile when the avatar, name or row panel is tapped. The constructor loads the photo through
 * ImageLoaderHelper after replacing dashes with slashes in its path. onClick passes the username
 * to AvatarActivity under the "username" extra.
 */
package br.com.quaverex.mobile.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quaverex.mobile.AvatarActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Profile;
import br.com.quaverex.util.ImageLoaderHelper;

public class SearchProfileItemHolder implements View.OnClickListener {
    private ImageView imgAvatar;
    private TextView txtAuthor;
    private LinearLayout pnlSupporterItem;

    private Profile profile;
    
    private Context context;
    
    public SearchProfileItemHolder(View v, final Profile profile, Context context) {
        this.context = context;
        this.profile = profile;

        pnlSupporterItem = (LinearLayout) v.findViewById(R.id.pnlSupporterItem);
        txtAuthor = (TextView) v.findViewById(R.id.txtAuthor);
        imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);

        ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);
        imgHelper.DisplayImage(profile.getPhoto().replace('-','/'), imgAvatar);
        txtAuthor.setText(profile.getUsername());

        txtAuthor.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        pnlSupporterItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The username is read at tap time from the profile stored by the constructor.
        if(v == imgAvatar || v == txtAuthor || v == pnlSupporterItem) {
            final Intent avatarIntent = new Intent(context, AvatarActivity.class);
            avatarIntent.putExtra("username", profile.getUsername());
            context.startActivity(avatarIntent);
        }
    }
}
