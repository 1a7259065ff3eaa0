/*
 * Runs the app's main screen: a four-page pager kept in step with four action-bar tabs, an options
 * menu that opens other screens, a badge with the notification count, and a panel that tracks
 * publishing a new idea. Swiping and tab taps drive each other: onPageSelected selects the tab,
 * and onTabSelected moves the pager and swaps in that tab's selected layout. Results from the
 * create-idea screens are copied into the activity's fields and then either uploaded first (audio,
 * image) or created directly; the upload handler chains into DoCreateIdea, and both paths end in
 * the success or fail callback that updates the panel. Because the last request stays in those
 * fields, the retry button can replay it. A count request rejected as not logged in clears the
 * stored session values and returns to the intro screen.
 */
package br.com.quaverex.mobile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.fragment.CallupsFragment;
import br.com.quaverex.mobile.fragment.ExploreFragment;
import br.com.quaverex.mobile.fragment.NotificationsFragment;
import br.com.quaverex.mobile.fragment.ProfileFragment;
import br.com.quaverex.mobile.fragment.TimelineFragment;
import br.com.quaverex.model.UploadedFile;
import br.com.quaverex.operations.Notifications;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.ImageLoaderHelper;

import java.lang.reflect.Method;
import java.util.Locale;

public class MainActivity extends QuaveRexActivity implements
        ActionBar.TabListener, TimelineFragment.OnFragmentInteractionListener, View.OnClickListener {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Static, and replaced by a new instance in loadView and again on each LoadAvatarMenuPicture
     * call.
     */
    public static ImageLoaderHelper imgHelper;
    MenuItem profileMenu;
    LinearLayout pnlUpload;
    LinearLayout pnlUploadFail;
    TextView txtUploadStatus;
    ProgressBar pgUpload;
    ImageButton btnRetry;
    ImageButton btnCancel;

    /**
     * Request codes that onActivityResult compares against; of these, only REQUEST_CREATE_IDEA is
     * passed to startActivityForResult in this class.
     */
    private static int REQUEST_CREATE_IDEA = 1;
    private static int REQUEST_COMMENT_IDEA = 2;
    private static int REQUEST_EDIT_IDEA = 3;
    private static int REQUEST_EDIT_SUPPORTERS = 4;
    private static int REQUEST_COMMENT_CALLUP = 5;
    private static int REQUEST_CREATE_IDEA_CALLUP = 6;
    private static int REQUEST_EDIT_PROFILE = 7;

    /**
     * The last publication request, copied from the result extras so that onClick can replay it on
     * retry; type 1 means audio, 3 means image, and any other value means no file upload.
     */
    int callupId = -1;
    String contentType = "";
    int type = -1;
    String title = "";
    String description = "";
    String link = "";
    Uri uri = null;

    /**
     * Keeps count requests from overlapping; it stays set until the success or fail callback
     * clears it, and while it is set, further LoadNotificationCount calls do nothing.
     */
    boolean isLoadingNotificationCount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Everything else about the screen (views, tabs, pager, first count load) is set up in
        // loadView.
        loadView();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void loadView() {
        pnlUpload = (LinearLayout) findViewById(R.id.pnlUpload);
        pnlUploadFail = (LinearLayout) findViewById(R.id.pnlUploadFail);
        txtUploadStatus = (TextView) findViewById(R.id.txtUploadStatus);
        pgUpload = (ProgressBar) findViewById(R.id.pgUpload);
        btnRetry = (ImageButton) findViewById(R.id.btnRetry);
        btnCancel = (ImageButton) findViewById(R.id.btnCancel);

        // Both upload rows stay hidden until DoUploadContent or DoCreateIdea shows them.
        pnlUpload.setVisibility(View.GONE);
        pnlUploadFail.setVisibility(View.GONE);
        btnRetry.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        imgHelper = new ImageLoaderHelper(this);

        final ActionBar actionBar = getActionBar();

        actionBar.setIcon(R.drawable.logo_quaverex_action);
        // An empty title leaves only the logo icon in the action bar.
        setTitle("");

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow)));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsgray)));

        // The adapter is built on the platform FragmentManager, matching the android.app.Fragment
        // types it returns.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Swiping selects the matching tab, which calls onTabSelected, which in turn calls
        // setCurrentItem for the page already shown.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tab order must match adapter positions: 0 timeline, 1 callups, 2 explore, 3
        // notifications. Adding the first tab also selects it, so onTabSelected runs for position
        // 0 here.
        actionBar.addTab(actionBar.newTab().setCustomView(R.layout.tab_start).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setCustomView(R.layout.tab_callups).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setCustomView(R.layout.tab_explore).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setCustomView(R.layout.tab_notifications).setTabListener(this));

        // First badge load; later loads are triggered by tab changes and activity results.
        LoadNotificationCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on every return to this screen, so a language change made in another screen
        // takes effect.
        setLocale();

        // profileMenu is null until onCreateOptionsMenu has run, so the avatar is loaded there on
        // the first pass and here on later resumes.
        if (profileMenu != null) {
            LoadAvatarMenuPicture();
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Makes overflow items show their icons by calling the framework menu's non-public
        // setOptionalIconsVisible through reflection; it only applies to the action-bar menu whose
        // class is named MenuBuilder.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);

                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    // Nothing to do here, too bad!
                } catch (Exception e) {
                    // A missing method is ignored, but any other reflection failure is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        }

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Takes the third item of R.menu.main as the profile entry whose icon is replaced by the
        // user's avatar.
        profileMenu = menu.getItem(2);

        if (profileMenu != null) {
            LoadAvatarMenuPicture();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Only the create-idea screen is started for a result; the others are opened and
        // forgotten. Every handled id returns true.
        if (id == R.id.action_profile) {
            Intent intent = new Intent(this, MyProfileActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_create_idea) {
            Intent intent = new Intent(this, CreateIdeaActivity.class);
            startActivityForResult(intent, REQUEST_CREATE_IDEA);
        }
        else if (id == R.id.action_balance) {
            Intent intent = new Intent(this, BalanceActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_logoff) {
            // Log-off asks first; only the positive button calls returnToLogin, and the negative
            // one just closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.action_logoff_title));
            alertDialog.setMessage(getString(R.string.action_logoff_message));

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_logoff_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_logoff_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    returnToLogin();
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
        else if (id == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
        else {
            // Ids not handled here go to the base class.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Starts an asynchronous count request with the stored session id and token; the handler
     * routes the outcome into the two callbacks below.
     */
    public void LoadNotificationCount() {
        if (!isLoadingNotificationCount) {
            isLoadingNotificationCount = true;

            Notifications ntopr = new Notifications(this);
            Notifications.LoadNotificationCountHandler loadNotificationCountHandler = new Notifications.LoadNotificationCountHandler() {
                @Override
                public void fail(int reasonCode, Exception reason) {
                    LoadNotificationCountFailCallback(reasonCode);
                }

                @Override
                public void success(int notificationCount) {
                    LoadNotificationCountSuccessCallback(notificationCount);
                }
            };

            ntopr.LoadNotificationCount(app.getCredential().getSession().getSessionId(),
                    app.getCredential().getToken().getToken(), loadNotificationCountHandler);
        }
    }

    public void LoadAvatarMenuPicture() {
        if (profileMenu != null) {
            imgHelper = new ImageLoaderHelper(this);
            // The stored avatar path is turned into a URL path by replacing every hyphen with a
            // slash, so "users-12-a.jpg" becomes "users/12/a.jpg"; the menu item is the display
            // target.
            imgHelper.DisplayImage(getConfiguration().getUserAvatar().replace('-','/'), profileMenu, false, -1);
        }
    }

    public void LoadNotificationCountSuccessCallback(int notificationCount) {
        isLoadingNotificationCount = false;

        // The badge appears only when there is something to show and the notifications page is not
        // on screen. For example, a count of 5 while on page 0 puts "5" on tab 3; a count of 0
        // changes nothing, so an earlier badge stays until tab 3 is selected or unselected.
        if (notificationCount > 0 && mViewPager.getCurrentItem() != 3) { //Notification Tab
            ActionBar.Tab tab = getActionBar().getTabAt(3);

            if (tab != null) {
                View tab_new_notification = getLayoutInflater().inflate(R.layout.tab_notifications_new, null);
                TextView txtNotificationCount = (TextView) tab_new_notification.findViewById(R.id.txtNotificationCount);
                txtNotificationCount.setText(String.valueOf(notificationCount));

                tab.setCustomView(null);
                tab.setCustomView(tab_new_notification);
            }
        }
    }

    public void LoadNotificationCountFailCallback(int reasonCode) {
        isLoadingNotificationCount = false;

        // Only a not-logged-in failure acts; any other failure leaves the tab as it was.
        if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
            returnToLogin();
        }
    }

    //Exit to login screen
    @Override
    public void returnToLogin() {
        // Clears the stored login and profile values before leaving, so the next start does not
        // reuse the old session.
        getConfiguration().setOAuthToken("");
        getConfiguration().setSessionId("");
        getConfiguration().setCommunity(0);
        getConfiguration().setUsername("");
        getConfiguration().setRefreshToken("");
        getConfiguration().setIsAdmin(false);
        getConfiguration().setUserAvatar("");
        getConfiguration().setUserEmail("");

        Intent intent = new Intent(this, IntroActivity.class);
        // NEW_TASK with CLEAR_TOP together with finish() removes this screen, so Back from the
        // intro screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Swaps the tab's custom view to its selected layout. Pages 0 to 2 also refresh the count;
        // page 3 does not, and its selected layout replaces any badge.
        mViewPager.setCurrentItem(tab.getPosition());

        if (tab.getPosition() == 0) {
            tab.setCustomView(null);
            tab.setCustomView(R.layout.tab_start_selected);

            LoadNotificationCount();
        }
        else if (tab.getPosition() == 1) {
            tab.setCustomView(null);
            tab.setCustomView(R.layout.tab_callups_selected);

            LoadNotificationCount();
        }
        else if (tab.getPosition() == 2) {
            tab.setCustomView(null);
            tab.setCustomView(R.layout.tab_explore_selected);

            LoadNotificationCount();
        }
        else if (tab.getPosition() == 3) {
            tab.setCustomView(null);
            tab.setCustomView(R.layout.tab_notifications_selected);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Restores each tab's plain layout and refreshes the count, so after leaving the
        // notifications tab a badge can appear on it again.
        if (tab.getPosition() == 0) {
            tab.setCustomView(null);
            tab.setCustomView(R.layout.tab_start);

            LoadNotificationCount();
        }
        else if (tab.getPosition() == 1) {
            tab.setCustomView(null);
            tab.setCustomView(R.layout.tab_callups);

            LoadNotificationCount();
        }
        else if (tab.getPosition() == 2) {
            tab.setCustomView(null);
            tab.setCustomView(R.layout.tab_explore);

            LoadNotificationCount();
        }
        else if (tab.getPosition() == 3) {
            tab.setCustomView(null);
            tab.setCustomView(R.layout.tab_notifications);

            LoadNotificationCount();
        }
    }

    /**
     * Tapping the current tab does nothing.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Hands the pager its four pages, keeping one fragment per position in the fields below.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private TimelineFragment tl;
        private CallupsFragment cl;
        private ExploreFragment ex;
        private NotificationsFragment nt;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each fragment is built once per adapter and kept. ReloadCurrentFragment asks
                    // instantiateItem, which also finds the fragments restored after a recreate.
                    if (tl == null) {
                        tl = TimelineFragment.newInstance();
                    }

                    return tl;
                case 1:
                    if (cl == null) {
                        cl = CallupsFragment.newInstance();
                    }

                    return cl;
                case 2:
                    if (ex == null) {
                        ex = ExploreFragment.newInstance();
                    }

                    return ex;
                case 3:
                    if (nt == null) {
                        nt = NotificationsFragment.newInstance();
                    }

                    return nt;
            }

            // Positions outside 0 to 3 fall back to the timeline fragment; with getCount at 4, the
            // pager does not ask for them.
            if (tl == null) {
                tl = TimelineFragment.newInstance();
            }

            return tl;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    return "";
            }

            return null;
        }
    }

    /**
     * Interactions reported by the timeline fragment are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras;

        // Every result, whatever its code or outcome, refreshes the count and locale before the
        // branches run.
        LoadNotificationCount();
        setLocale();
        
        // A created idea switches to the timeline page, where it will appear. Its data is stored
        // in the fields for retry; a missing int extra reads as 0, and with no extras at all
        // nothing is published.
        if (requestCode == REQUEST_CREATE_IDEA && resultCode == RESULT_OK) {
            mViewPager.setCurrentItem(0);

            uri = data.getData();
            extras = data.getExtras();

            if(extras!=null){
                callupId = extras.getInt("callupId");
                type = extras.getInt("contentType");
                title = extras.getString("title");
                description = extras.getString("description");
                link = extras.getString("link");

                // Audio and image first upload the file at uri with the given MIME type; any other
                // type creates the idea straight away, with upload id -1 and the link as its
                // content URL.
                if (type == 1) { //Audio
                    contentType = "audio/3gpp";
                    DoUploadContent(title, description, link, callupId, type, contentType, uri);
                }
                else if (type == 3) { //Image
                    contentType = "image/jpeg";
                    DoUploadContent(title, description, link, callupId, type, contentType, uri);
                }
                else { //Other types: no file upload
                    DoCreateIdea(title, description, callupId, type, -1, link);
                }
            }
        }
        else if (requestCode == REQUEST_COMMENT_IDEA && resultCode == RESULT_OK) {
            ReloadCurrentFragment();
        }
        else if (requestCode == REQUEST_EDIT_IDEA && resultCode == RESULT_OK) {
            ReloadCurrentFragment();
        }
        else if (requestCode == REQUEST_EDIT_SUPPORTERS && resultCode == RESULT_OK) {
            ReloadCurrentFragment();
        }
        else if (requestCode == REQUEST_CREATE_IDEA_CALLUP && resultCode == RESULT_OK) {
            mViewPager.setCurrentItem(0);

            uri = data.getData();
            extras = data.getExtras();

            if(extras!=null){
                callupId = extras.getInt("callupId");
                type = extras.getInt("contentType");
                title = extras.getString("title");
                description = extras.getString("description");
                link = extras.getString("link");

                if (type == 1) { //Audio
                    contentType = "audio/3gpp";
                    DoUploadContent(title, description, link, callupId, type, contentType, uri);
                }
                else if (type == 3) { //Image
                    contentType = "image/jpeg";
                    DoUploadContent(title, description, link, callupId, type, contentType, uri);
                }
                else { //Other types: no file upload
                    DoCreateIdea(title, description, callupId, type, -1, link);
                }
            }
        }
        else if (requestCode == REQUEST_EDIT_PROFILE && resultCode == RESULT_OK) {
            ReloadCurrentFragment();
        }
    }

    /**
     * Shows the panel in its busy state and uploads the file at uri. On success the upload's id
     * and its temporary URL (hyphens turned into slashes) are passed on to DoCreateIdea; on
     * failure the panel switches to its error state. The parameters shadow the fields of the same
     * names.
     */
    private void DoUploadContent(final String title, final String description, final String link, final int callupId, final int type, final String contentType, final Uri uri) {
        pnlUpload.setVisibility(View.VISIBLE);
        pnlUploadFail.setVisibility(View.GONE);
        pgUpload.setVisibility(View.VISIBLE);
        txtUploadStatus.setText(getResources().getString(R.string.timeline_publish_text));
        txtUploadStatus.setTextColor(getResources().getColor(R.color.midgray));

        Timeline tlopr = new Timeline(this);
        Timeline.DoUploadIdeaContentHandler handler = new Timeline.DoUploadIdeaContentHandler() {
            @Override
            public void fail(int reasonCode, Exception reason) {
                DoCreateIdeaFailCallback();
            }

            @Override
            public void success(UploadedFile uploadedFile) {
                DoCreateIdea(title, description, callupId, type, uploadedFile.getUploadId(), uploadedFile.getTemp_url().replace('-','/'));
            }
        };

        tlopr.DoUploadIdeaContent(uri, type, contentType, getCredential().getSession().getSessionId(), getCredential().getToken().getToken(), handler);
    }

    /**
     * Repeats the busy-panel setup because it can also be entered directly, for types without a
     * file or on retry. uploadId is -1 when no file was uploaded.
     */
    private void DoCreateIdea(final String title, final String description, final int callupId, final int type, int uploadId, final String contentUrl) {
        pnlUpload.setVisibility(View.VISIBLE);
        pnlUploadFail.setVisibility(View.GONE);
        pgUpload.setVisibility(View.VISIBLE);
        txtUploadStatus.setText(getResources().getString(R.string.timeline_publish_text));
        txtUploadStatus.setTextColor(getResources().getColor(R.color.midgray));

        Timeline tlopr = new Timeline(this);
        Timeline.DoCreateIdeaHandler handler = new Timeline.DoCreateIdeaHandler() {
            @Override
            public void success() {
                DoCreateIdeaSuccessCallback();
            }

            @Override
            public void fail(int reasonCode, Exception reason) {
                DoCreateIdeaFailCallback();
            }
        };

        tlopr.DoCreateIdea(title, description, callupId, type, uploadId, contentUrl, getCredential().getSession().getSessionId(), getCredential().getToken().getToken(), handler);
    }

    /**
     * Hides the panel and refreshes the page on screen so that the new idea is shown.
     */
    private void DoCreateIdeaSuccessCallback() {
        pnlUpload.setVisibility(View.GONE);
        ReloadCurrentFragment();
    }

    /**
     * What gets reloaded depends on the page. Page 0 reloads the timeline, page 1 reloads both
     * timeline and callups, page 2 reloads nothing and page 3 reloads the notifications. The
     * casts assume the fragment types at those positions.
     */
    public void ReloadCurrentFragment() {
        // Reads back the same adapter that loadView set, and uses instantiateItem to reach the
        // fragment the pager actually holds at that position.
        SectionsPagerAdapter mSectionsPagerAdapter = (SectionsPagerAdapter) mViewPager.getAdapter();
        int current = mViewPager.getCurrentItem();
        Fragment fragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, current);

        if (mViewPager.getCurrentItem() == 0) {
            ((TimelineFragment) fragment).LoadTimeline(0, false);
        }
        else if (mViewPager.getCurrentItem() == 1) {
            ((TimelineFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, 0)).LoadTimeline(0, false);
            ((CallupsFragment) fragment).LoadCallups(0, false);
        }
        else if (mViewPager.getCurrentItem() == 3) {
            ((NotificationsFragment) fragment).LoadNotifications(0, false);
        }
    }

    /**
     * Leaves the panel visible with the retry and cancel row, stops the spinner and shows the
     * error text in red.
     */
    private void DoCreateIdeaFailCallback() {
        pnlUploadFail.setVisibility(View.VISIBLE);
        pgUpload.setVisibility(View.GONE);
        txtUploadStatus.setText(getString(R.string.timeline_publish_error));
        txtUploadStatus.setTextColor(getResources().getColor(R.color.red));
    }

    @Override
    public void onClick(View view) {
        // Retry rebuilds the request from the stored fields, so an audio or image retry uploads
        // the whole file again rather than resuming.
        if (view == btnRetry) {
            if (type == 1) { //Audio
                contentType = "audio/3gpp";
                DoUploadContent(title, description, link, callupId, type, contentType, uri);
            }
            else if (type == 3) { //Image
                contentType = "image/jpeg";
                DoUploadContent(title, description, link, callupId, type, contentType, uri);
            }
            else { //Other types: no file upload
                DoCreateIdea(title, description, callupId, type, -1, link);
            }
        }
        else if (view == btnCancel) {
            // Cancel asks for confirmation; confirming only hides the panel and leaves the stored
            // fields in place.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.timeline_publish_cancel_title));
            alertDialog.setMessage(getString(R.string.timeline_publish_cancel_message));

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.timeline_publish_cancel_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.timeline_publish_cancel_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pnlUpload.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }
}
