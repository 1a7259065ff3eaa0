/*
 * Turns a list of Transaction into list rows. The ArrayAdapter superclass holds the list and looks
 * items up by position. getView inflates a row and hands the row and its item to
 * TransactionItemHolder, which binds the views. The context is kept so that every holder receives
 * it.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.TransactionItemHolder;
import br.com.quaverex.model.Transaction;

import java.util.List;

/**
 * Shows one Transaction of the statement per row, using the fragment_transaction_item layout.
 */
public class BalanceAdapter extends ArrayAdapter<Transaction> {

    /**
     * The same context handed to the superclass, passed on to each TransactionItemHolder.
     */
    private Context mContext;
    public BalanceAdapter(Context context, List<Transaction> transactions) {
        super(context, R.layout.fragment_transaction_item, transactions);
        mContext = context;
    }

    /**
     * Every call inflates a new row and binds the transaction at this position through a new holder.
     * convertView is never reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false because the list view attaches the row itself; parent is still
        // passed so the layout's root parameters apply.
        view = inflater.inflate(R.layout.fragment_transaction_item, parent, false);

        // getItem reads from the list given to the constructor, so position must be below
        // getCount().
        Transaction transaction = getItem(position);

        TransactionItemHolder holder = new TransactionItemHolder(view, transaction, mContext);

        // The tag keeps the holder attached to its row.
        view.setTag(holder);

        return view;
    }

}
