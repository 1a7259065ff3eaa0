/*
 * Binds one Transaction to an expandable statement row: the date, the value as currency, a sign
 * and colour for the direction of the money, an optional remark and a decoded description of the
 * other party. The constructor fills all of this in and leaves the row collapsed. A tap on the
 * header toggles isExpanded and shows or hides the detail panel with the matching expander icon.
 * The direction comes from comparing the origin and creditor usernames with the signed-in user
 * taken from the context, so the context must be a QuaveRexActivity.
 */
package br.com.quaverex.mobile.holders;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.model.Transaction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TransactionItemHolder implements
		View.OnClickListener {

	/**
	 * Per-row expansion state; it starts false, so every row is collapsed when its holder is
	 * built.
	 */
	private boolean isExpanded = false;

	private Context context;
	private Transaction transaction;

    private TextView txtPlatform;
    private TextView txtDate;
    private TextView txtValue;
    private TextView txtTransactionType;
    private TextView txtCreditor;
    private TextView txtIdeaTitle;
    private TextView txtRemarks;
	private GridLayout pnlHeader;
	private LinearLayout pnlExpansion;
	private ImageView imgExpander;
	
	public TransactionItemHolder(View v, final Transaction transaction, final Context context) {
		this.context = context;
		this.transaction = transaction;

        // The currency follows the app's region flag, not the device locale: New Zealand dollars
        // or Brazilian reais, so 12.5 prints like $12.50 in one and R$ 12,50 in the other.
        NumberFormat currencyFormat;
        if (QuaveRexActivity.isNewZealand()) {
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "NZ"));
        } else {
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        }

		// Dates print day first, then month, then the four-digit year, whatever order the device
		// locale would normally use.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		
		txtDate = (TextView) v.findViewById(R.id.txtDate);
		txtValue = (TextView) v.findViewById(R.id.txtValue);
        txtTransactionType = (TextView) v.findViewById(R.id.txtTransactionType);
        txtCreditor = (TextView) v.findViewById(R.id.txtCreditor);
		txtIdeaTitle = (TextView) v.findViewById(R.id.txtIdeaTitle);
		txtRemarks = (TextView) v.findViewById(R.id.txtRemarks);

		pnlHeader = (GridLayout) v.findViewById(R.id.pnlHeader);
		pnlExpansion = (LinearLayout) v.findViewById(R.id.pnlExpansion);
		imgExpander = (ImageView) v.findViewById(R.id.imgExpander);
		
		txtDate.setText(sdf.format(transaction.getTimestamp()));
		txtValue.setText(currencyFormat.format(transaction.getValue()));

        QuaveRexActivity activity = (QuaveRexActivity) context;

		 // isExpanded is still false at this point, so this branch applies the collapsed panel and
		 // the expand icon.
		 if (isExpanded) {
             pnlExpansion.setVisibility(View.VISIBLE);
             imgExpander.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_extrato_historico_esconder));
		 } else {
			 pnlExpansion.setVisibility(View.GONE);
			 imgExpander.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_extrato_historico_expandir));
		 }

        // The remark must be non-null here; an empty remark hides its view and clears the text.
        if(!transaction.getRemark().isEmpty()) {
		 	txtRemarks.setText(transaction.getRemark());
            txtRemarks.setVisibility(View.VISIBLE);
		 } else {
		 	txtRemarks.setText("");
            txtRemarks.setVisibility(View.GONE);
		 }

        // The origin is checked first: if the user is the origin the value shows red with a minus;
        // otherwise, if the user is the creditor, it shows blue with a plus. A row that matches
        // neither username leaves colour, sign and creditor text as the layout set them.
        if(transaction.getOrigin_username() != null && transaction.getOrigin_username().equalsIgnoreCase(activity.getCredential().getUser().getUsername())) {
            txtValue.setTextColor(this.context.getResources().getColor(R.color.red));
            txtTransactionType.setTextColor(this.context.getResources().getColor(R.color.red));

            if (QuaveRexActivity.isNewZealand()) {
                txtTransactionType.setText("-");
            } else {
                txtTransactionType.setText("-");
            }

            try {
                // The description is URL-decoded as UTF-8 and then rendered as HTML, so
                // "%3Cb%3Eshop%3C%2Fb%3E" is shown as a bold "shop".
                Spanned converted = Html.fromHtml(URLDecoder.decode(transaction.getOrigin_description(), "UTF-8"));
                txtCreditor.setText(converted);
            } catch (UnsupportedEncodingException e) {
            }

        } else if (transaction.getCreditor_username() != null && transaction.getCreditor_username().equalsIgnoreCase(activity.getCredential().getUser().getUsername())) {

            txtValue.setTextColor(this.context.getResources().getColor(R.color.midblue));
            txtTransactionType.setTextColor(this.context.getResources().getColor(R.color.midblue));

            if (QuaveRexActivity.isNewZealand()) {
                txtTransactionType.setText("+");
            } else {
                txtTransactionType.setText("+");
            }

            try {
                Spanned converted = Html.fromHtml(URLDecoder.decode(transaction.getCreditor_description(), "UTF-8"));
                txtCreditor.setText(converted);
            } catch (UnsupportedEncodingException e) {
            }
        }

			
		pnlHeader.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if(v == pnlHeader) {
			 
			// The state is flipped before it is applied, so the first tap expands the row and the
			// next tap collapses it.
			isExpanded = !isExpanded;
			
			 if (isExpanded) {
				 pnlExpansion.setVisibility(View.VISIBLE);
				 imgExpander.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_extrato_historico_esconder));
			 } else {
				 pnlExpansion.setVisibility(View.GONE);
				 imgExpander.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_extrato_historico_expandir));
			 }
		} 
		
	}

}
