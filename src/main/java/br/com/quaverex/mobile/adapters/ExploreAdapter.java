/*
 * Adapts Idea items for the explore grid: for each position getView inflates the explore layout,
 * builds an ExploreItemHolder from the row, the Idea and the stored context, and tags the row with
 * that holder.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.ExploreItemHolder;
import br.com.quaverex.model.Idea;

import java.util.List;

public class ExploreAdapter extends ArrayAdapter<Idea> {

    private Context mContext;
    public ExploreAdapter(Context context, List<Idea> ideas) {
        super(context, R.layout.fragment_timeline_explore, ideas);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing the parent with false gives the row its parent's layout parameters but leaves
        // attaching it to the grid.
        view = inflater.inflate(R.layout.fragment_timeline_explore, parent, false);

        Idea idea = getItem(position);

        ExploreItemHolder exploreItemHolder = new ExploreItemHolder(view, idea, mContext);

        view.setTag(exploreItemHolder);

        return view;
    }

}
