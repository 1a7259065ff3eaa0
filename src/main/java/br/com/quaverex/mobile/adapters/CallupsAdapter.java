/*
 * Turns a list of Callup into list rows. The superclass holds the list and resolves positions, and
 * getView inflates a fresh row and gives it with its item to CallupItemHolder, which fills the
 * views. The context is stored so that every holder receives it.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.CallupItemHolder;
import br.com.quaverex.model.Callup;

import java.util.List;

/**
 * Shows one Callup per row, using the fragment_callup_item layout.
 */
public class CallupsAdapter extends ArrayAdapter<Callup> {

    /**
     * The same context given to the superclass, handed to each CallupItemHolder.
     */
    private Context mContext;
    public CallupsAdapter(Context context, List<Callup> callups) {
        super(context, R.layout.fragment_callup_item, callups);
        mContext = context;
    }

    /**
     * Every call inflates a new row and binds the callup at this position through a new holder.
     * convertView is never reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false because the list attaches the row; parent is passed only so the
        // layout's root parameters apply.
        view = inflater.inflate(R.layout.fragment_callup_item, parent, false);

        // getItem looks the callup up in the list given to the constructor, so position must be
        // below getCount().
        Callup callup = getItem(position);

        CallupItemHolder holder = new CallupItemHolder(view, callup, mContext);

        // The tag keeps the holder attached to its row.
        view.setTag(holder);

        return view;
    }

}
