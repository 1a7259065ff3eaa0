/*
 * Adapts a list of Comment items for an Android list widget: each getView call inflates the
 * comment item layout, wraps the row and its Comment in a CommentItemHolder together with the
 * constructor's context, and stores that holder as the row's tag.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.CommentItemHolder;
import br.com.quaverex.model.Comment;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<Comment> {

    /**
     * Context handed to every holder built in getView.
     */
    private Context mContext;
    public CommentsAdapter(Context context, List<Comment> comments) {
        super(context, R.layout.fragment_comment_item, comments);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.fragment_comment_item, parent, false);

        Comment comment = getItem(position);

        CommentItemHolder commentItemHolder = new CommentItemHolder(view, comment, mContext);

        view.setTag(commentItemHolder);

        return view;
    }

}
