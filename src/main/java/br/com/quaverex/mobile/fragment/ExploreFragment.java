/*
 * Shows showcase ideas in a grid that loads further pages as the user scrolls. onCreateView binds
 * the grid, the progress bar and the error and empty panels, installs an endless-scroll listener
 * and requests page 0. Scrolling and both retry buttons lead to LoadShowcase, which sends the page
 * with the application's session id and token to the Timeline operation. Success replaces or, in
 * add mode, extends the adapter, and it shows the empty panel when a replace load brings nothing.
 * Failure shows the error panel for non-add loads and may return to login.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.MainActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.adapters.ExploreAdapter;
import br.com.quaverex.model.Idea;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.EndlessScrollListener;
import br.com.quaverex.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExploreFragment extends Fragment implements View.OnClickListener {
    private QuaveRexApplication app;
    private GridView grdExplore;
    private ProgressBar pgLoading;
    private LinearLayout pnlError;
    private Button btnErrorRetry;
    private LinearLayout pnlEmpty;
    private Button btnEmptyRetry;
    private TextView txtEmptyMessage;

    private Activity activity;
    /**
     * Set by the first successful non-empty load or by the first add-mode batch; replaced on each
     * later non-empty non-add load.
     */
    private ExploreAdapter adapter;

    public static ImageLoaderHelper imgHelper;

    /**
     * @return A new instance of fragment ExploreFragment.
     */
    public static ExploreFragment newInstance() {
        ExploreFragment fragment = new ExploreFragment();

        return fragment;
    }

    public ExploreFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_main_explore, container, false);

        activity = getActivity();

        app = (QuaveRexApplication)activity.getApplication();

        // Set the list view.
        grdExplore = (GridView)rootView.findViewById(R.id.grdExplore);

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
                LoadShowcase(pageNumber, isAddMode);
            }
        };
        // The listener reports a page number and an add-mode flag, which are passed unchanged to
        // LoadShowcase.
        grdExplore.setOnScrollListener(new EndlessScrollListener(5, handler));

        // Load explore ideas.
        LoadShowcase(0, false);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Both retry buttons restart at page 0 in replace mode.
        if(view == btnErrorRetry){
            LoadShowcase(0, false);
        }
        else if(view == btnEmptyRetry){
            LoadShowcase(0, false);
        }
    }

    /**
     * Hides the empty and error panels and shows the progress bar before the request, so only the
     * callbacks decide which panel is visible afterwards. Requires onCreateView to have bound the
     * views and the application to hold a credential with a session and a token.
     */
    public void LoadShowcase(int pagenumber, final boolean isAddMode) {
        pgLoading.setVisibility(View.VISIBLE);
        pnlEmpty.setVisibility(View.GONE);
        pnlError.setVisibility(View.GONE);

        Timeline tlopr = new Timeline(activity);
        Timeline.LoadShowcaseHandler loadShowcaseHandler = new Timeline.LoadShowcaseHandler() {
            @Override
            public void success(Idea[] ideas) {
                LoadExploreSuccessCallback(ideas, isAddMode);
            }

            @Override
            public void fail(int reasonCode, Exception reason) {
                LoadExploreFailCallback(reasonCode, isAddMode);
            }
        };
        tlopr.LoadShowcase(pagenumber, app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(), loadShowcaseHandler);
    }

    /**
     * A null result in any mode, and an empty result in replace mode, both end in the empty panel;
     * an empty add-mode page just appends nothing. Worked case: page 0 returns 0 ideas, so
     * showEmptyPanel runs and the grid keeps whatever adapter it had.
     */
    private void LoadExploreSuccessCallback(Idea[] ideas, boolean isAddMode){
        pgLoading.setVisibility(View.GONE);

        // Update the view.
        if (ideas != null) {

            // A resizable copy is needed because the adapter's addAll appends to this same list,
            // which Arrays.asList could not grow.
            List<Idea> ideaList = new ArrayList<>(Arrays.asList(ideas));
            if(isAddMode
                    ){
                if(ideas.length > 0){

                }
                if(adapter != null){
                    adapter.addAll(ideaList);
                    adapter.notifyDataSetChanged();
                } else {
                    // An add-mode batch may arrive before any adapter exists, and it then becomes
                    // the first adapter.
                    adapter = new ExploreAdapter(getActivity(), ideaList);
                    grdExplore.setAdapter(adapter);
                }
            } else {
                if(ideas.length == 0){
                    showEmptyPanel();
                } else {
                    adapter = new ExploreAdapter(getActivity(), ideaList);
                    grdExplore.setAdapter(adapter);
                }
            }
        } else {
            showEmptyPanel();
        }
    }

    private void showEmptyPanel(){
        txtEmptyMessage.setText(R.string.notifications_empty_message);
        pnlEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Add-mode failures leave the error panel hidden so the ideas already shown stay in view. The
     * login return casts the host to MainActivity, so the host must be one.
     */
    private void LoadExploreFailCallback(int reasonCode, boolean isAddMode){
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
