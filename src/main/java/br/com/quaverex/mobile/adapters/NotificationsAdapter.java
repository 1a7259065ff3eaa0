/*
 * Adapts Notification items for a list: getView inflates the notification layout for the requested
 * position, builds a NotificationItemHolder from that row, the Notification and the context kept
 * from the constructor, and sets the holder as the row's tag.
 */
package br.com.quaverex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.holders.NotificationItemHolder;
import br.com.quaverex.model.Notification;

import java.util.List;

public class NotificationsAdapter extends ArrayAdapter<Notification> {

    private Context mContext;
    public NotificationsAdapter(Context context, List<Notification> notifications) {
        super(context, R.layout.fragment_timeline_notification, notifications);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.fragment_timeline_notification, parent, false);

        Notification notification = getItem(position);

        NotificationItemHolder notificationItemHolder = new NotificationItemHolder(view, notification, mContext);

        // Storing the holder as the tag lets code that holds the row view reach its holder through
        // getTag.
        view.setTag(notificationItemHolder);

        return view;
    }

}
