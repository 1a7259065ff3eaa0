/*
 * Shows callups in a list that grows as the user scrolls. onCreateView binds the views, hooks an
 * endless-scroll listener and requests page 0. Scrolling and the retry button both go through
 * LoadCallups, which passes the page with the application's session id and token to the Callups
 * operation. Its handler sends success to a callback that either replaces the adapter or, in add
 * mode, extends it, and sends failure to one that shows the error panel and may return to login.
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

import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.MainActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.adapters.CallupsAdapter;
import br.com.quaverex.model.Callup;
import br.com.quaverex.operations.Callups;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallupsFragment extends Fragment implements View.OnClickListener {
    private QuaveRexApplication app;
    private ListView lstChallenges;
    private ProgressBar pgLoading;
    private LinearLayout pnlError;
    private Button btnErrorRetry;
    private Activity activity;
    /**
     * Null until the first successful load; add-mode results append to it, while a non-add load
     * replaces it with a fresh adapter.
     */
    private CallupsAdapter adapter;

    /**
     * @return A new instance of fragment CallupsFragment.
     */
    public static CallupsFragment newInstance() {
        CallupsFragment fragment = new CallupsFragment();

        return fragment;
    }

    public CallupsFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_main_callups, container, false);

        activity = getActivity();

        app = (QuaveRexApplication)activity.getApplication();

        // Set the list view.
        lstChallenges = (ListView)rootView.findViewById(R.id.lstChallenges);

        pgLoading = (ProgressBar)rootView.findViewById(R.id.pgLoading);

        pnlError = (LinearLayout)rootView.findViewById(R.id.pnlError);
        btnErrorRetry = (Button)rootView.findViewById(R.id.btnErrorRetry);
        btnErrorRetry.setOnClickListener(this);

        // The scroll listener calls load with a page number and an add-mode flag, which pass
        // straight through to LoadCallups.
        EndlessScrollListener.EndllessScrollHandler handler = new EndlessScrollListener.EndllessScrollHandler(){
            @Override
            public void load(int pageNumber, boolean isAddMode) {
                LoadCallups(pageNumber, isAddMode);
            }
        };
        lstChallenges.setOnScrollListener(new EndlessScrollListener(5, handler));

        // Load callups.
        LoadCallups(0, false);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view == btnErrorRetry){
            // Retry starts over from page 0 in replace mode.
            LoadCallups(0, false);
        }
    }

    /**
     * Shows the progress bar and hides the error panel before the request; both callbacks hide the
     * progress bar again. Each call reads the application's credential, session and token, so
     * these must be set, and onCreateView must already have bound the views.
     */
    public void LoadCallups(int page, final boolean isAddMode){
        pgLoading.setVisibility(View.VISIBLE);
        pnlError.setVisibility(View.GONE);

        Callups clopr = new Callups(activity);
        Callups.LoadCallupsHandler loadCallupsHandler = new Callups.LoadCallupsHandler() {
            @Override
            public void success(Callup[] callups) {
                LoadCallupsSuccessCallback(callups, isAddMode);
            }

            @Override
            public void fail(int reasonCode, Exception reason) {
                LoadCallupsFailCallback(reasonCode, isAddMode);
            }
        };
        clopr.LoadCallups(page, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadCallupsHandler);
    }

    /**
     * A null array changes nothing but the progress bar; an empty array in replace mode still
     * installs an empty adapter.
     */
    private void LoadCallupsSuccessCallback(Callup[] callups, boolean isAddMode){
        pgLoading.setVisibility(View.GONE);
        if(!isAddMode) {
            pnlError.setVisibility(View.GONE);
        }

        // Update the view.
        if (callups != null) {
            // The copy into an ArrayList is needed because Arrays.asList is fixed-size, and the
            // adapter's addAll appends to the list it was given, which would otherwise throw
            // UnsupportedOperationException.
            List<Callup> callupList = new ArrayList<>(Arrays.asList(callups));
            if(isAddMode
            ){
                if(adapter != null){
                    adapter.addAll(callupList);
                    adapter.notifyDataSetChanged();
                } else {
                    // An add-mode batch can arrive before any adapter exists, and it then becomes
                    // the first adapter.
                    adapter = new CallupsAdapter(getActivity(), callupList);
                    lstChallenges.setAdapter(adapter);
                }
            } else {
                adapter = new CallupsAdapter(getActivity(), callupList);
                lstChallenges.setAdapter(adapter);
            }
        }
    }

    private void LoadCallupsFailCallback(int reasonCode, boolean isAddMode){
        // In add mode the error panel stays hidden, so items already listed remain visible after a
        // failed page load. The host activity must be a MainActivity for the return-to-login cast
        // to succeed.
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
