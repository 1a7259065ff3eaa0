/*
 * Binds one callup to a list row. The constructor looks up the row's subviews, loads the author
 * avatar and callup image, and fills in the author, the relative creation date and two currency
 * amounts. It then registers itself as the click listener on the join button, author name, avatar
 * and callup image. onClick uses the stored context and callup to pick the screen to open from
 * which view was tapped. Profile taps start a plain activity, while callup and join taps start one
 * for a result through the hosting activity.
 */
package br.com.quaverex.mobile.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quaverex.mobile.AvatarActivity;
import br.com.quaverex.mobile.CallupActivity;
import br.com.quaverex.mobile.CreateIdeaActivity;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Callup;
import br.com.quaverex.util.ImageLoaderHelper;
import br.com.quaverex.util.RelativeDateFormatter;

import java.text.NumberFormat;
import java.util.Locale;

public class CallupItemHolder implements View.OnClickListener {
	
	private Context context;
	private Callup callup;
	
	private TextView txtAuthor;
	private TextView txtPostedOn;
	private TextView txtTotalCredit;
	private TextView txtDistributed;
	private ImageView imgAvatar;
	private ImageView imgCallup;
	private Button btnJoin;
        
	private static int REQUEST_CREATE_IDEA = 1;
	private static int REQUEST_CREATE_IDEA_CALLUP = 6;
		
	public CallupItemHolder(View convertView, Callup callup, Context context) {
		
		this.context = context;
		this.callup = callup;
		
		txtAuthor = (TextView)convertView.findViewById(R.id.txtAuthor);
		txtPostedOn = (TextView)convertView.findViewById(R.id.txtPostedOn);
		txtTotalCredit = (TextView)convertView.findViewById(R.id.txtTotalCredit);
		txtDistributed = (TextView)convertView.findViewById(R.id.txtDistributed);
		imgAvatar = (ImageView)convertView.findViewById(R.id.imgAvatar);
		imgCallup = (ImageView)convertView.findViewById(R.id.imgCallup);
		btnJoin = (Button)convertView.findViewById(R.id.btnJoin);
				
		ImageLoaderHelper imgHelper = new ImageLoaderHelper(context);
	
		// Every hyphen in the stored thumbnail path is turned into a slash before loading, so
		// "a-b-c.jpg" is requested as "a/b/c.jpg"; the callup image below gets the same treatment.
		imgHelper.DisplayImage(callup.getAuthor_thumb().replace('-','/'), imgAvatar);
		// The image is made visible explicitly, whatever visibility the passed view had before.
		imgCallup.setVisibility(View.VISIBLE);
		imgHelper.DisplayImage(callup.getThumb_url().replace('-','/'), imgCallup, true, R.drawable.ic_loading);			
		txtAuthor.setText(callup.getAuthor_username());
						
		RelativeDateFormatter dformatter = new RelativeDateFormatter(this.context);
		
		String post_date = dformatter.getRelativeDateString(callup.getCreation_ts());
				
		txtPostedOn.setText(post_date);
		
		// The currency locale comes from a static app-wide check: New Zealand dollars under en-NZ,
		// otherwise Brazilian reais under pt-BR, so the same amount shows a different symbol and
		// separators.
		NumberFormat format;
        if (QuaveRexActivity.isNewZealand())
        	format = NumberFormat.getCurrencyInstance(new Locale("en", "NZ"));
        else
        	format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
		
		// Multiplication binds first, so the total is the reserved support plus every award. For
		// example, 100 reserved with 3 awards of 50 gives 100 + 150 = 250.
		double totalValue = callup.getCreative_support_reserved() + callup.getAward_value() * callup.getAward_qty();
		txtTotalCredit.setText(format.format(totalValue));
		
		// The distributed figure shows the creative support value alone, in the same locale format
		// as the total.
		txtDistributed.setText(format.format(callup.getCreative_support()));
				
		// One listener serves four views; onClick tells them apart by comparing the tapped view's
		// reference against the stored fields.
		btnJoin.setOnClickListener(this);
			
		txtAuthor.setOnClickListener(this);
		imgAvatar.setOnClickListener(this);
		imgCallup.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// The context is cast to QuaveRexActivity for the image and join taps, so it must be one.
		// Both taps report back with REQUEST_CREATE_IDEA_CALLUP (6).
		if (v == imgAvatar || v == txtAuthor) {
			// The author's profile is opened by username with plain startActivity, so no result
			// comes back.
			Intent intent = new Intent(context, AvatarActivity.class);
			intent.putExtra("username", callup.getAuthor_username());
			context.startActivity(intent);
		} else if (v == imgCallup) {
			Intent intent = new Intent(context, CallupActivity.class);
			intent.putExtra("callupId", callup.getId());
			((QuaveRexActivity)context).startActivityForResult(intent, REQUEST_CREATE_IDEA_CALLUP);
		} else if (v == btnJoin) {
            // Joining passes both the callup id and its title to the idea creation screen.
            Intent intent = new Intent(context, CreateIdeaActivity.class);
            intent.putExtra("callupId", callup.getId());
            intent.putExtra("callupTitle", callup.getTitle());
            ((QuaveRexActivity)context).startActivityForResult(intent, REQUEST_CREATE_IDEA_CALLUP);
		}
	}		
}
