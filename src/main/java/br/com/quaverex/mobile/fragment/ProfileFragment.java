/*
 * Shows the signed-in user's profile. onCreateView binds the panels and calls LoadProfilePortfolio
 * with the username from the host QuaveRexActivity's credential, and the Profiles operation
 * reports back through a handler to one of two callbacks. The success callback fills a list header
 * with profile data and lists the ideas under the posts tab, while the fail callback swaps in an
 * error panel. The profile, callups and ideas are kept in fields so that onClick can switch the
 * list between the two tabs without another request. Retry buttons and OK results from the
 * edit-profile and followers screens all call LoadProfilePortfolio again.
 */
package br.com.quaverex.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.EditProfileActivity;
import br.com.quaverex.mobile.FollowersActivity;
import br.com.quaverex.mobile.QuaveRexActivity;
import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.MainActivity;
import br.com.quaverex.mobile.R;
import br.com.quaverex.mobile.adapters.CallupsAdapter;
import br.com.quaverex.mobile.adapters.TimelineAdapter;
import br.com.quaverex.model.Callup;
import br.com.quaverex.model.Idea;
import br.com.quaverex.model.Portfolio;
import br.com.quaverex.model.Profile;
import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.util.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Same value as Activity.RESULT_OK; onActivityResult compares resultCode against it before
     * reloading.
     */
    public static final int RESULT_OK = -1;
    /**
     * Request codes passed to startActivityForResult: 4 for the followers screen and 7 for the
     * edit-profile screen; onActivityResult checks them, though both lead to the same reload.
     */
    private static int REQUEST_EDIT_SUPPORTERS = 4;
    private static int REQUEST_EDIT_PROFILE = 7;

    private QuaveRexApplication app;
    private View rootView;

    /**
     * Header inflated once by the success callback and kept across reloads; its child views are
     * looked up again from it on every load.
     */
    private View header;

    private LinearLayout pnlError;
    private Button btnErrorRetry;

    private LinearLayout pnlProfile;

    private LinearLayout pnlEmpty;
    private TextView txtEmptyMessage;
    private Button btnEmptyRetry;

    private TextView txtName;
    private TextView txtLocation;
    private TextView txtSignedOn;
    private TextView txtBio;
    private TextView txtFollowers;
    private TextView lblFollowers;
    private TextView txtFollowing;
    private TextView lblFollowing;
    private Button btnFollowProfile;
    private Button btnEditProfile;
    private Button btnCallupsTab;
    private Button btnPostsTab;
    private ImageView imgAvatar;
    private ListView lstProfilePosts;
    private GridLayout grdTabs;

    private ProgressBar pgLoading;

    private Activity activity;

    /**
     * Parts of the latest loaded portfolio. onClick reads them to switch tabs and to pass the
     * username to the followers screen, so they are null until the first successful load.
     */
    private Profile profile;
    private Callup[] callups;
    private Idea[] ideas;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    public ProfileFragment() {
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
        rootView = inflater.inflate(R.layout.fragment_main_profile, container, false);
        activity = this.getActivity();
        // The application credential supplies the session id and token for every
        // LoadProfilePortfolio request.
        app = (QuaveRexApplication) activity.getApplication();

        lstProfilePosts = (ListView)rootView.findViewById(R.id.lstProfilePosts);
        pgLoading = (ProgressBar) rootView.findViewById(R.id.pgLoading);


        pnlError = (LinearLayout) rootView.findViewById(R.id.pnlError);
        btnErrorRetry = (Button) rootView.findViewById(R.id.btnErrorRetry);
        btnErrorRetry.setOnClickListener(this);

        pnlProfile = (LinearLayout) rootView.findViewById(R.id.pnlProfile);

        pnlEmpty = (LinearLayout) rootView.findViewById(R.id.pnlEmpty);
        btnEmptyRetry = (Button) rootView.findViewById(R.id.btnEmptyRetry);
        txtEmptyMessage =(TextView) rootView.findViewById(R.id.txtEmptyMessage);
        btnEmptyRetry.setOnClickListener(this);
        // Starts hidden. LoadProfilePortfolio hides it again on each load, and the success
        // callback or a tab click shows it when there is nothing to list.
        pnlEmpty.setVisibility(View.GONE);
        // The host activity must be an QuaveRexActivity, because the username to load comes from
        // its credential.
        QuaveRexActivity quaveRexActivity = (QuaveRexActivity)activity;
        // The load runs each time the view is created, so the profile is fetched again whenever
        // this fragment's view is rebuilt.
        this.LoadProfilePortfolio(quaveRexActivity.getCredential().getUser().getUsername());

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches reload only on RESULT_OK, so a cancelled edit or followers screen leaves
        // the shown data as is. The username is read from the credential again at that moment.
        if(requestCode==REQUEST_EDIT_PROFILE  && resultCode == RESULT_OK){
            QuaveRexActivity quaveRexActivity = (QuaveRexActivity)activity;
            this.LoadProfilePortfolio(quaveRexActivity.getCredential().getUser().getUsername());
        }

        else if(requestCode==REQUEST_EDIT_SUPPORTERS  && resultCode == RESULT_OK){
            QuaveRexActivity quaveRexActivity = (QuaveRexActivity)activity;
            this.LoadProfilePortfolio(quaveRexActivity.getCredential().getUser().getUsername());
        }
    }

    /**
     * Puts the screen in its loading state, then asks Profiles for the portfolio of the given
     * username. The session id and token are taken from the application credential rather than the
     * activity, and the handler forwards the result to the success or fail callback below.
     */
    public void LoadProfilePortfolio(String username) {
        // A gray background marks the loading state; the success callback sets it back to white.
        pnlProfile.setBackgroundColor(getResources().getColor(R.color.lightgray));
        pgLoading.setVisibility(View.VISIBLE);
        // Hiding both panels here lets the callbacks only show the one that applies. For example,
        // the success callback shows pnlEmpty for an empty ideas array but never hides it for a
        // non-empty one.
        pnlEmpty.setVisibility(View.GONE);
        pnlError.setVisibility(View.GONE);

        Profiles pfopr = new Profiles(activity);
        Profiles.LoadProfilePortfolioHandler loadProfilePortfolioHandler = new Profiles.LoadProfilePortfolioHandler() {
            @Override
            public void success(Portfolio return_portfolio) {
                LoadProfilePortfolioSuccessCallback(return_portfolio);
            }

            @Override
            public void fail(int reason_code, Exception reason_exception) {
                LoadProfilePortfolioFailCallback(reason_code);
            }
        };
        pfopr.LoadProfilePortfolio(username, app.getCredential().getSession().getSessionId(),
                app.getCredential().getToken().getToken(), loadProfilePortfolioHandler);
    }

    /**
     * Hides the profile and shows the error panel, whose retry button calls LoadProfilePortfolio;
     * only the success callback makes the profile panel visible again.
     */
    private void LoadProfilePortfolioFailCallback(int reason_code) {
        pnlError.setVisibility(View.VISIBLE);
        pnlProfile.setVisibility(View.GONE);
        pgLoading.setVisibility(View.GONE);

        // expired credential: the user has to log in again
        if (reason_code == ReturnCodes.CODE_NOT_LOGGED_IN) {
            ((QuaveRexActivity) getActivity()).returnToLogin();
        }
    }

    /**
     * Shows the profile panel, stores the portfolio parts in fields and fills the header views. It
     * then resets the tabs to posts and lists the ideas, or shows the empty panel when there are
     * none.
     */
    private void LoadProfilePortfolioSuccessCallback(Portfolio return_portfolio) {
        pgLoading.setVisibility(View.GONE);
        pnlProfile.setVisibility(View.VISIBLE);
        pnlProfile.setBackgroundColor(getResources().getColor(R.color.white));

        profile = return_portfolio.getProfile();
        callups = return_portfolio.getCallUps();
        ideas = return_portfolio.getIdeas();

        LayoutInflater inflater = activity.getLayoutInflater();
        // The header count guard keeps a reload, such as a retry or a return from editing, from
        // adding a second header. Later loads reuse the header stored on the first one.
        if (lstProfilePosts.getHeaderViewsCount() == 0) {
            header = inflater.inflate(R.layout.fragment_profile_header, lstProfilePosts, false);
            lstProfilePosts.addHeaderView(header, null, false);
        }

        imgAvatar = (ImageView) header.findViewById(R.id.imgAvatar);
        txtName = (TextView) header.findViewById(R.id.txtName);
        txtLocation = (TextView) header.findViewById(R.id.txtLocation);
        txtSignedOn = (TextView) header.findViewById(R.id.txtSignedOn);
        txtBio = (TextView) header.findViewById(R.id.txtBio);
        btnEditProfile = (Button) header.findViewById(R.id.btnEditProfile);
        btnCallupsTab = (Button) header.findViewById(R.id.btnCallupsTab);
        btnPostsTab = (Button) header.findViewById(R.id.btnPostsTab);
        btnFollowProfile = (Button) header.findViewById(R.id.btnFollowProfile);
        txtFollowers = (TextView) header.findViewById(R.id.txtFollowers);
        lblFollowers = (TextView) header.findViewById(R.id.lblFollowers);
        txtFollowing = (TextView) header.findViewById(R.id.txtFollowing);
        lblFollowing = (TextView) header.findViewById(R.id.lblFollowing);
        grdTabs = (GridLayout) header.findViewById(R.id.grdTabs);


        ImageLoaderHelper imgHelper = new ImageLoaderHelper(activity);
        // Dashes in the avatar value become slashes before loading, e.g. a-b-c becomes a/b/c. The
        // same converted value is saved in the activity configuration below.
        imgHelper.DisplayImage(profile.getAvatar().replace('-', '/'), imgAvatar);

        ((QuaveRexActivity)getActivity()).getConfiguration().setUserAvatar(profile.getAvatar().replace('-', '/'));
        // Only the first email is stored, and only when the array exists and has at least one
        // entry.
        if(profile.getUser_emails()!=null&& profile.getUser_emails().length>0){
            ((QuaveRexActivity)getActivity()).getConfiguration().setUserEmail(profile.getUser_emails()[0].getEmail());
        }

        txtName.setText(String.valueOf(profile.getName()));
        String localidade = profile.getUser_address().getLocalidade();
        String sigla_uf = profile.getUser_address().getSigla_uf();
        String pais = profile.getUser_address().getPais();
        // Joined as localidade, a slash, sigla_uf, a space, then pais; a null part shows as the
        // text null.
        txtLocation.setText(localidade + "/" + sigla_uf + " " + pais);

        // Locale.ROOT keeps the two-digit day/month/year format the same whatever the device
        // locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ROOT);
        txtSignedOn.setText(activity.getString(R.string.profile_label_signedon, sdf.format(profile.getSign_date())));
        txtBio.setText(profile.getBio_abstract());
        // The follow button is never shown on this screen; the edit button is wired up instead.
        btnFollowProfile.setVisibility(View.GONE);

        // Listeners are set again on every load. setOnClickListener replaces the previous listener
        // rather than adding one, so repeated loads do not stack handlers.
        btnEditProfile.setOnClickListener(this);
        txtFollowers.setOnClickListener(this);
        lblFollowers.setOnClickListener(this);
        txtFollowing.setOnClickListener(this);
        lblFollowing.setOnClickListener(this);
        btnPostsTab.setOnClickListener(this);
        btnCallupsTab.setOnClickListener(this);

        txtFollowers.setText(String.valueOf(return_portfolio.getTotal_followers()));
        txtFollowing.setText(String.valueOf(return_portfolio.getTotal_followeds()));
        txtEmptyMessage.setText(R.string.profile_empty_message);

        // Resets the tabs to the posts tab selected (selected icon, light blue text), matching the
        // ideas list set below.
        btnCallupsTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_perfil_chamada, 0, 0, 0);
        btnCallupsTab.setTextColor(getResources().getColor(R.color.darkgray));
        btnPostsTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_perfil_posts_select, 0, 0, 0);
        btnPostsTab.setTextColor(getResources().getColor(R.color.lightblue));
        // Clears the list before the branches below replace it. With an empty list the adapter has
        // no rows, so no row layout is inflated.
        lstProfilePosts.setAdapter(new ArrayAdapter<Object>(activity, 0, 0, new ArrayList<Object>()));

        // The tab row is shown only when there is at least one callup; with none, only the ideas
        // view can be reached.
        if(callups!=null && callups.length > 0) {
            grdTabs.setVisibility(View.VISIBLE);
        }
        else {
            grdTabs.setVisibility(View.GONE);
        }

        // An empty ideas array still gets a TimelineAdapter with no rows, alongside the empty
        // panel. A null array gets the empty placeholder adapter instead.
        if (ideas!=null) {
            if (ideas.length==0) {
                pnlEmpty.setVisibility(View.VISIBLE);
            }
            TimelineAdapter adapter = new TimelineAdapter(getActivity(),
                    Arrays.asList(ideas));
            lstProfilePosts.setAdapter(adapter);
        }
        else{
            pnlEmpty.setVisibility(View.VISIBLE);
            lstProfilePosts.setAdapter(new ArrayAdapter<Object>(activity, 0, 0, new ArrayList<Object>()));
        }
    }

    @Override
    public void onClick(View v) {
        // The count and its label both open the followers screen. The two branches differ only in
        // the following extra, false here and true in the next one. These views get listeners only
        // after a successful load, so profile is set.
        if(v == txtFollowers || v == lblFollowers){
            Intent intent = new Intent(activity, FollowersActivity.class);
            intent.putExtra("username", profile.getUsername());
            intent.putExtra("following", false);
            this.startActivityForResult(intent, REQUEST_EDIT_SUPPORTERS);
        }
        else if(v == txtFollowing || v == lblFollowing){
            Intent intent = new Intent(activity, FollowersActivity.class);
            intent.putExtra("username", profile.getUsername());
            intent.putExtra("following", true);
            this.startActivityForResult(intent, REQUEST_EDIT_SUPPORTERS);
        }
        else if(v == btnErrorRetry) {
            QuaveRexActivity quaveRexActivity = (QuaveRexActivity)activity;
            this.LoadProfilePortfolio(quaveRexActivity.getCredential().getUser().getUsername());
        }
        else if (v == btnEmptyRetry) {
            QuaveRexActivity quaveRexActivity = (QuaveRexActivity)activity;
            this.LoadProfilePortfolio(quaveRexActivity.getCredential().getUser().getUsername());
        }
        else if(v == btnEditProfile) {
       	 	Intent intent = new Intent(activity, EditProfileActivity.class);
            startActivityForResult(intent, REQUEST_EDIT_PROFILE);
        }
        else if(v == btnCallupsTab){
       	 	btnCallupsTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_perfil_chamada_select, 0, 0, 0);
       	 	btnCallupsTab.setTextColor(getResources().getColor(R.color.lightblue));
       	 	btnPostsTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_perfil_posts, 0, 0, 0);
       	 	btnPostsTab.setTextColor(getResources().getColor(R.color.darkgray));

            if (callups!=null) {
                if (callups.length==0) {
                    pnlEmpty.setVisibility(View.VISIBLE);
                }
                else {
                    pnlEmpty.setVisibility(View.GONE);
                }
                // Copying into an ArrayList gives the adapter a resizable list, unlike the
                // fixed-size list that Arrays.asList returns.
                List<Callup> callupList = new ArrayList<>(
                        Arrays.asList(callups));
                CallupsAdapter adapter = new CallupsAdapter(getActivity(),
                        callupList);
                lstProfilePosts.setAdapter(adapter);
            }
            else {
                pnlEmpty.setVisibility(View.VISIBLE);
                lstProfilePosts.setAdapter(new ArrayAdapter<Object>(activity, 0, 0, new ArrayList<Object>()));
            }
        }
        else if(v == btnPostsTab){
       	 	btnCallupsTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_perfil_chamada, 0, 0, 0);
       	 	btnCallupsTab.setTextColor(getResources().getColor(R.color.darkgray));
       	 	btnPostsTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_perfil_posts_select, 0, 0, 0);
       	 	btnPostsTab.setTextColor(getResources().getColor(R.color.lightblue));

            if (ideas!=null) {
                if (ideas.length==0) {
                    pnlEmpty.setVisibility(View.VISIBLE);
                }
                else {
                    pnlEmpty.setVisibility(View.GONE);
                }
                TimelineAdapter adapter = new TimelineAdapter(getActivity(),
                        Arrays.asList(ideas));
                lstProfilePosts.setAdapter(adapter);
            }
            else{
       	 		lstProfilePosts.setAdapter(new ArrayAdapter<Object>(activity, 0, 0, new ArrayList<Object>()));
                pnlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
