/*
 * Shows an array of Idea search results as rows. The superclass wraps the array and answers
 * getItem, and getView inflates each row and gives it with its idea to SearchIdeaItemHolder for
 * binding. The context is kept so that every holder receives it.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.SearchIdeaItemHolder;
import br.com.quaverex.model.Idea;

/**
 * Shows one idea search result per row, using the fragment_search_idea_item layout.
 */
public class SearchIdeasAdapter extends ArrayAdapter<Idea> {

    private Context mContext;
    /**
     * ArrayAdapter wraps an array in a fixed-size list, so calling add or remove on this adapter
     * throws UnsupportedOperationException; a new result set needs a new adapter.
     */
    public SearchIdeasAdapter(Context context, Idea[] ideas) {
        super(context, R.layout.fragment_search_idea_item, ideas);
        mContext = context;
    }

    /**
     * Every call inflates a new row and binds the idea at this position through a new holder.
     * convertView is never reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false because the list attaches the row itself; parent supplies the root
        // layout parameters.
        view = inflater.inflate(R.layout.fragment_search_idea_item, parent, false);

        // Reads the array entry at this position; an out-of-range position throws.
        Idea idea = getItem(position);

        SearchIdeaItemHolder holder = new SearchIdeaItemHolder(view, idea, mContext);

        // The tag keeps the holder attached to its row.
        view.setTag(holder);

        return view;
    }

}
