/*
 * Adapts Profile items, shown as supporters, for a list: every getView call inflates the supporter
 * item layout, wraps the row and the Profile at that position in a SupporterItemHolder with the
 * stored context, and tags the row with it.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.SupporterItemHolder;
import br.com.quaverex.model.Profile;

import java.util.List;

public class SupportersAdapter extends ArrayAdapter<Profile> {

    private Context mContext;
    public SupportersAdapter(Context context, List<Profile> profiles) {
        // The adapter reads from this same list, so later changes to it change what getItem
        // returns.
        super(context, R.layout.fragment_supporter_item, profiles);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.fragment_supporter_item, parent, false);

        // Get profile.
        Profile profile = getItem(position);

        SupporterItemHolder holder = new SupporterItemHolder(view, profile, mContext);

        view.setTag(holder);

        return view;
    }

}
