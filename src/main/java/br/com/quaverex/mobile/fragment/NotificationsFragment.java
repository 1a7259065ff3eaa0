/*
 * Lists notifications page by page and marks the loaded ones as read through a second request.
 * onCreateView binds the list, the progress bar and the error and empty panels, hooks an
 * endless-scroll listener and loads page 0. Scrolling and both retry buttons call
 * LoadNotifications, which sends the page with the application's session id and token through the
 * Notifications operation. Each successful non-empty page is added to the adapter or replaces it,
 * and then its ids go to MarkAsRead. Failures show the error panel for non-add loads and may send
 * the user back to login.
 */
package br.com.quaverex.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.MainActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.adapters.NotificationsAdapter;
import br.com.quaverex.model.Notification;
import br.com.quaverex.operations.Notifications;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.util.EndlessScrollListener;
import br.com.quaverex.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationsFragment extends Fragment implements View.OnClickListener {
    private QuaveRexApplication app;
    private ListView lstNotifications;
    private ProgressBar pgLoading;
    private LinearLayout pnlError;
    private Button btnErrorRetry;
    private LinearLayout pnlEmpty;
    private Button btnEmptyRetry;
    private TextView txtEmptyMessage;

    private Activity activity;
    /**
     * Created by the first non-empty replace load or the first add-mode batch. Later add-mode
     * pages append to it, and later non-empty replace loads swap in a new one.
     */
    private NotificationsAdapter adapter;

    public static ImageLoaderHelper imgHelper;

    /**
     * @return A new instance of fragment NotificationsFragment.
     */
    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();

        return fragment;
    }

    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_notifications, container, false);

        activity = getActivity();

        app = (QuaveRexApplication)activity.getApplication();

        // Set the list view.
        lstNotifications = (ListView)rootView.findViewById(R.id.lstNotifications);

        pgLoading = (ProgressBar)rootView.findViewById(R.id.pgLoading);

        pnlError = (LinearLayout)rootView.findViewById(R.id.pnlError);
        btnErrorRetry = (Button)rootView.findViewById(R.id.btnErrorRetry);
        btnErrorRetry.setOnClickListener(this);

        pnlEmpty = (LinearLayout)rootView.findViewById(R.id.pnlEmpty);
        btnEmptyRetry = (Button)rootView.findViewById(R.id.btnEmptyRetry);
        txtEmptyMessage = (TextView)rootView.findViewById(R.id.txtEmptyMessage);
        btnEmptyRetry.setOnClickListener(this);

        EndlessScrollListener.EndllessScrollHandler handler = new EndlessScrollListener.EndllessScrollHandler(){
            @Override
            public void load(int pageNumber, boolean isAddMode) {
                LoadNotifications(pageNumber, isAddMode);
            }
        };
        // The page number and add-mode flag from the listener go unchanged to LoadNotifications.
        lstNotifications.setOnScrollListener(new EndlessScrollListener(5, handler));

        // Load notifications.
        LoadNotifications(0, false);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Either retry button restarts from page 0 in replace mode.
        if(view == btnErrorRetry){
            LoadNotifications(0, false);
        }
        else if(view == btnEmptyRetry){
            LoadNotifications(0, false);
        }
    }

    /**
     * Clears both panels and shows the progress bar before the request; the callbacks then pick
     * what to show. Needs the views from onCreateView and a credential with a session and a token
     * in the application.
     */
    public void LoadNotifications(int pagenumber, final boolean isAddMode){
        pgLoading.setVisibility(View.VISIBLE);
        pnlEmpty.setVisibility(View.GONE);
        pnlError.setVisibility(View.GONE);

        Notifications ntopr = new Notifications(activity);
        Notifications.LoadNotificationsHandler loadNotificationsHandler = new Notifications.LoadNotificationsHandler() {
            @Override
            public void success(Notification[] notifications) {
                LoadNotificationsSuccessCallback(notifications, isAddMode);
            }

            @Override
            public void fail(int reasonCode, Exception reason) {
                LoadNotificationsFailCallback(reasonCode, isAddMode);
            }
        };
        ntopr.LoadNotifications(pagenumber, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadNotificationsHandler);
    }

    /**
     * A null result in either mode, and an empty result in replace mode, both show the empty
     * panel; an empty add-mode page appends nothing and marks nothing.
     */
    private void LoadNotificationsSuccessCallback(Notification[] notifications, boolean isAddMode){
        pgLoading.setVisibility(View.GONE);

        // Update the view.
        if (notifications != null) {

            // Kept resizable because the adapter's addAll grows this same list, which a fixed-size
            // Arrays.asList view would reject.
            List<Notification> notificationList = new ArrayList<>(Arrays.asList(notifications));
            if(isAddMode
            ){
                if(notifications.length > 0){
                    // Only the newly loaded page is marked, not the whole list, and only when it
                    // holds at least one notification, so MarkAsRead never gets an empty array.
                    MarkAsRead(notifications);
                }
                if(adapter != null){
                    adapter.addAll(notificationList);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new NotificationsAdapter(getActivity(), notificationList);
                    lstNotifications.setAdapter(adapter);
                }
            } else {
                if(notifications.length == 0){
                    showEmptyPanel();
                } else {
                    adapter = new NotificationsAdapter(getActivity(), notificationList);
                    lstNotifications.setAdapter(adapter);
                    // In replace mode the whole first page is marked read once its adapter is set
                    // on the list.
                    MarkAsRead(notifications);
                }
            }
        } else {
            showEmptyPanel();
        }
    }

    /**
     * Joins the ids with commas and no trailing comma, then sends that string with the session id
     * and token in one request. For example, ids 3, 7 and 9 give "3,7,9", and a single id 5 gives
     * "5". Callers pass only non-empty arrays.
     */
    private void MarkAsRead(Notification[] notifications){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < notifications.length; i++){
            sb.append(String.valueOf(notifications[i].getId()));
            if(i < notifications.length - 1){
                sb.append(',');
            }
        }
        String ids = sb.toString();

        Notifications ntopr = new Notifications(activity);
        // Both outcomes are ignored: a failed mark leaves the list as it is and raises no error
        // panel or login return.
        Notifications.MarkNotificationAsReadHandler markAsReadHandler = new Notifications.MarkNotificationAsReadHandler() {
            @Override
            public void success() {}

            @Override
            public void fail(int reasonCode, Exception reason) {}
        };
        ntopr.MarkNotificationAsRead(ids, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), markAsReadHandler);

    }
    private void showEmptyPanel(){
        txtEmptyMessage.setText(R.string.notifications_empty_message);
        pnlEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * On add-mode failures the error panel stays hidden so loaded notifications remain visible.
     * The login return casts the host to MainActivity, so the host must be one.
     */
    private void LoadNotificationsFailCallback(int reasonCode, boolean isAddMode){
        if(!isAddMode) {
            pnlError.setVisibility(View.VISIBLE);
        }
        pgLoading.setVisibility(View.GONE);

        // Reason code -1000 sends the user back to login.
        if(reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
            ((MainActivity)getActivity()).returnToLogin();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
