/*
 * Shows one idea as a clickable tile. LoadImage picks the tile image from the idea's media type
 * and shows a play overlay only for video. A tap on the tile opens the idea screen with the idea
 * id.
 */
package br.com.quaverex.mobile.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import br.com.quaverex.mobile.IdeaActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Idea;
import br.com.quaverex.util.ImageLoaderHelper;

public class ExploreItemHolder implements View.OnClickListener {
	
	private Context context;	
	private Idea idea;
	
	private ImageView imgItem;
	private ImageView imgPlayVideo;
	
	public ExploreItemHolder(View convertView, Idea idea, Context context) {
		this.context = context;
		this.idea = idea;

		imgItem = (ImageView)convertView.findViewById(R.id.imgExplore);
		imgPlayVideo = (ImageView)convertView.findViewById(R.id.imgPlayVideo);
		imgItem.setOnClickListener(this);
		
		LoadImage();
	}
	
	private void LoadImage() {
		ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);
		// The overlay is hidden first so that only the video branch turns it back on.
		imgPlayVideo.setVisibility(View.GONE);
			
		// media types: 3 image, 2 video, 1 audio, others text
		if (idea.getMedia_type() == 3) 	
	    	imgHelper.DisplayImage(idea.getMedia_url().replace('-','/'), imgItem, false, R.drawable.ic_loading);
	    else if (idea.getMedia_type() == 2) {
	    	imgPlayVideo.setVisibility(View.VISIBLE);
	    	// Video tiles load the thumbnail URL, not the media URL, and pass -1 where the image
	    	// branch passes a loading drawable.
	    	imgHelper.DisplayImage(idea.getThumb_url().replace('-','/'), imgItem, false, -1);
	    } else if (idea.getMedia_type() == 1)
	    	imgItem.setImageResource(R.drawable.img_explore_audio);
	    else
	    	imgItem.setImageResource(R.drawable.img_explore_texto);				
	}

	@Override
	public void onClick(View view) {
		// Only the tile image has this listener, so taps on the play overlay are not handled here.
		if (view == imgItem) {
			Intent intent = new Intent(context, IdeaActivity.class);
			intent.putExtra("ideaId", idea.getId());
			context.startActivity(intent);
		}
	}		
}
