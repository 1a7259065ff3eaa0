/*
 * Adapts Idea items for the timeline list: getView inflates the timeline idea layout per position,
 * hands the row, the Idea and the constructor's context to an IdeaItemHolder, and keeps that
 * holder as the row's tag.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.IdeaItemHolder;
import br.com.quaverex.model.Idea;

import java.util.List;

public class TimelineAdapter extends ArrayAdapter<Idea> {

    private Context mContext;
    public TimelineAdapter(Context context, List<Idea> ideas) {
        super(context, R.layout.fragment_timeline_idea, ideas);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.fragment_timeline_idea, parent, false);

        // getItem reads from the list given to the constructor, so position must be within its
        // size.
        Idea idea = getItem(position);

        IdeaItemHolder ideaItemHolder = new IdeaItemHolder(view, idea, mContext);

        view.setTag(ideaItemHolder);

        return view;
    }

}
