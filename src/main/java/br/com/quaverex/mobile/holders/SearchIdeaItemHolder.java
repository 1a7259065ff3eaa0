/*
 * Binds an Idea search result to a row: a thumbnail chosen by content type, a play overlay for
 * videos, and the title. The constructor does all the binding and registers this holder on the
 * thumbnail, overlay, title and row panel. onClick sends the idea id to IdeaActivity for any of
 * these taps.
 */
package br.com.quaverex.mobile.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quaverex.mobile.IdeaActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Idea;
import br.com.quaverex.util.ImageLoaderHelper;

public class SearchIdeaItemHolder implements View.OnClickListener{

    private ImageView imgIdea;
    private ImageView imgPlayVideo;
    private TextView txtTitle;
    private LinearLayout pnlSupporterItem;

    private Idea idea;

    private Context context;

    public SearchIdeaItemHolder(View v, final Idea idea, Context context) {
        this.context = context;
        this.idea = idea;

        pnlSupporterItem = (LinearLayout) v.findViewById(R.id.pnlSupporterItem);
        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        imgIdea = (ImageView) v.findViewById(R.id.imgIdea);
        imgPlayVideo = (ImageView) v.findViewById(R.id.imgPlayVideo);

        ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);

        // Hidden first so that only the video branch ends up showing the play overlay.
        imgPlayVideo.setVisibility(View.GONE);

        // Types 3 and 2 load the remote thumbnail after turning dashes in its path into slashes,
        // with a loading drawable meanwhile; 1 uses a fixed audio drawable; any other value, 0
        // included, makes the thumbnail INVISIBLE, so it still keeps its space in the layout.
        if (idea.getContent_type() == 3){
            // IMAGE
            imgIdea.setVisibility(View.VISIBLE);
            imgHelper.DisplayImage(idea.getImage_url().replace('-','/'), imgIdea, true, R.drawable.ic_loading);
        } else if (idea.getContent_type() == 2) {
            // VIDEO
            imgPlayVideo.setVisibility(View.VISIBLE);
            imgIdea.setVisibility(View.VISIBLE);
            imgHelper.DisplayImage(idea.getImage_url().replace('-','/'), imgIdea, true, R.drawable.ic_loading);
        } else if (idea.getContent_type() == 1) {
            // AUDIO
            imgIdea.setVisibility(View.VISIBLE);
            imgIdea.setImageResource(R.drawable.thumb_audio);
        } else{
            // TEXT
            imgIdea.setVisibility(View.INVISIBLE);
        }

        txtTitle.setText(idea.getTitle());

        txtTitle.setOnClickListener(this);
        imgIdea.setOnClickListener(this);
        imgPlayVideo.setOnClickListener(this);
        pnlSupporterItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four registered views lead to the same screen; the check ignores any other view this
        // listener might be attached to.
        if(v == imgIdea || v == imgPlayVideo || v == txtTitle || v == pnlSupporterItem) {
            final Intent ideaIntent = new Intent(context, IdeaActivity.class);
            ideaIntent.putExtra("ideaId", idea.getId());
            context.startActivity(ideaIntent);
        }
    }
}
