/*
 * Shows a timeline of ideas as an endlessly scrolling list. onCreateView attaches an
 * EndlessScrollListener whose handler calls LoadTimeline with a page number and an adding flag,
 * then loads page 0 in replace mode. LoadTimeline sends the Timeline operation the session id and
 * token from the host's credential, and its handler passes the result to the success or fail
 * callback along with the same flag. In adding mode the results are appended to the shared
 * adapter; otherwise the adapter is replaced. An invalid token triggers a token refresh and then a
 * reload of page 0.
 */
package br.com.quaverex.mobile.fragment;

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

import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.MainActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.adapters.TimelineAdapter;
import br.com.quaverex.model.Idea;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimelineFragment extends Fragment implements View.OnClickListener  {

	private QuaveRexActivity activity;
	private QuaveRexApplication app;
	private ListView lstIdeas;
    private ProgressBar pgLoading;
	private LinearLayout pnlError;
	private Button btnErrorRetry;
    /**
     * Kept across loads so that later pages can be appended to it; replaced by every load that is
     * not in adding mode.
     */
    private TimelineAdapter adapter;

	public static TimelineFragment newInstance() {
		TimelineFragment fragment = new TimelineFragment();
		return fragment;
	}

	public TimelineFragment() {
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
		 View rootView = inflater.inflate(R.layout.fragment_main_timeline,
				container, false);

		 this.activity = (QuaveRexActivity) getActivity();
		 this.app = (QuaveRexApplication) this.activity.getApplication();

		// get objects from the UI
		this.lstIdeas = (ListView)rootView.findViewById(R.id.lstIdeas);
        this.pgLoading = (ProgressBar)rootView.findViewById(R.id.pgLoading);

		this.pnlError = (LinearLayout) rootView.findViewById(R.id.pnlError);
		this.btnErrorRetry = (Button) rootView.findViewById(R.id.btnErrorRetry);

		// add listener for scroll
		EndlessScrollListener.EndllessScrollHandler handler = new EndlessScrollListener.EndllessScrollHandler() {
			@Override
			public void load(int page,boolean isAddingResult) {
				LoadTimeline(page,isAddingResult);
			}
		};
		this.lstIdeas.setOnScrollListener(new EndlessScrollListener(5, handler));
		this.btnErrorRetry.setOnClickListener(this);


		// load initial set of posts
		LoadTimeline(0,false);

		return rootView;
	}

	@Override
	public void onClick(View v){
		// Retry starts over from page 0 in replace mode.
		if(v==this.btnErrorRetry)
			LoadTimeline(0,false);

	}
	
	public void LoadTimeline(int page, final boolean isAddModeEnabled) {
        // Host and application are read again on every call, including calls made by scrolling,
        // retry or a token refresh.
        this.activity = (QuaveRexActivity) getActivity();
        this.app      = (QuaveRexApplication) this.activity.getApplication();
        this.pgLoading.setVisibility(View.VISIBLE);
		this.pnlError.setVisibility(View.GONE);

		Timeline tlopr = new Timeline(this.activity);
		Timeline.LoadIdeasHandler loadIdeasHandler = new Timeline.LoadIdeasHandler() {
			@Override
			public void success(Idea[] return_ideas) {
                    LoadTimelineSuccessCallback(return_ideas,isAddModeEnabled);

			}

			@Override
			public void fail(int reason_code, Exception reason_exception) {
				LoadTimelineFailCallback(reason_code,isAddModeEnabled);
			}
		};
		tlopr.LoadIdeas(page, this.activity.getCredential().getSession().getSessionId(),
				this.activity.getCredential().getToken().getToken(), loadIdeasHandler);
	}

	/**
	 * A null array only hides the spinner and leaves the current list in place. In adding mode,
	 * when no adapter exists yet because no earlier page was loaded, one is created instead of
	 * appended to.
	 */
	private void LoadTimelineSuccessCallback(Idea[] return_ideas,boolean isAddingMode){
		this.pgLoading.setVisibility(View.GONE);
        if(return_ideas!=null) {
						List<Idea> ideas = new ArrayList<Idea>(Arrays.asList(return_ideas));
						if(isAddingMode){
							if(adapter!=null){
								adapter.addAll(ideas);
								adapter.notifyDataSetChanged();
							}
							else {
								adapter = new TimelineAdapter(getActivity(), ideas);
								lstIdeas.setAdapter(adapter);
							}
						}
						else{
							adapter = new TimelineAdapter(getActivity(), ideas);
							lstIdeas.setAdapter(adapter);
						}
        }
    }

	private void LoadTimelineFailCallback(int reason_code, boolean isAddingMode){
        this.pgLoading.setVisibility(View.GONE);
        // The error panel appears only when a non-adding load fails, so a failed append keeps the
        // list visible with no error shown.
        if(!isAddingMode)
            this.pnlError.setVisibility(View.VISIBLE);

        // The host must be a MainActivity here, because the not-logged-in path and the
        // refresh-failure path both cast to it.
        if (reason_code == ReturnCodes.CODE_NOT_LOGGED_IN) {
            ((MainActivity) getActivity()).returnToLogin();
        } else if(reason_code == ReturnCodes.CODE_OAUTH_INVALID_TOKEN){
            // refresh the token, then reload the first page
            QuaveRexActivity.RefreshTokenHandler handler = new QuaveRexActivity.RefreshTokenHandler() {
                @Override
                public void success(){
                    // After a refresh the list is rebuilt from page 0, replacing any pages already
                    // appended.
                    LoadTimeline(0,false);
                }

                @Override
                public void fail(int reason_code, Exception reason_exception) {
                    ((MainActivity) getActivity()).returnToLogin();
                }
            };
            ((QuaveRexActivity)getActivity()).RefreshToken(handler);
        }
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
