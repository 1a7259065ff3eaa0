/*
 * Shows an array of Profile search results as rows. The superclass wraps the array and resolves
 * positions, and getView inflates each row and hands it with its profile to
 * SearchProfileItemHolder, which binds the views. The context is kept so that every holder
 * receives it.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.SearchProfileItemHolder;
import br.com.quaverex.model.Profile;

/**
 * Shows one profile search result per row, using the fragment_search_profile_item layout.
 */
public class SearchProfilesAdapter extends ArrayAdapter<Profile> {

    private Context mContext;
    /**
     * ArrayAdapter wraps the array in a fixed-size list, so add and remove on this adapter throw
     * UnsupportedOperationException; fresh results need a new adapter.
     */
    public SearchProfilesAdapter(Context context, Profile[] profiles) {
        super(context, R.layout.fragment_search_profile_item, profiles);
        mContext = context;
    }

    /**
     * Every call inflates a new row and binds the profile at this position through a new holder.
     * convertView is never reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false because the list attaches the row itself; parent provides the root
        // layout parameters.
        view = inflater.inflate(R.layout.fragment_search_profile_item, parent, false);

        // Reads the array entry at this position; an out-of-range position throws.
        Profile profile = getItem(position);

        SearchProfileItemHolder holder = new SearchProfileItemHolder(view, profile, mContext);

        // The tag keeps the holder attached to its row.
        view.setTag(holder);

        return view;
    }

}
