/*
 * Walks the app by hand in Robolectric and prints what it shows; it asserts nothing. start
 * launches the launcher intent through follow, presses each listed id on the current screen and
 * follows any activity that press starts. It ends by printing the screen it reached with print.
 */
package br.com.quaverex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README), not a test of the default run: starts the server stand-in, lets
 * Robolectric create the application and the manifest's launcher activity, follows each activity
 * the app starts, and prints the screen it ends on and the texts it shows. -Dapp.clicks=id,id...
 * presses the views with those ids in turn, following the app after each press; "swipe" turns the
 * screen's pager one page on.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = follow(launch);
        // An unset property splits into one empty id, which the loop skips, so a plain run only
        // prints the first screen.
        for (String id : System.getProperty("app.clicks", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (id.equals("swipe")) {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
                // Pages are counted from 1 in the message: at index 0 it says page 2, the page
                // being turned to.
                System.out.println("> swipe to page " + (pager.getCurrentItem() + 2));
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                continue;
            }
            // Resolves the id name from the property against the app's resources and searches only
            // views that are currently shown.
            View view = find(screen.getWindow().getDecorView(),
                    app.getResources().getIdentifier(id, "id", app.getPackageName()));
            System.out.println("> press " + id);
            view.performClick();
            // A press that starts nothing leaves screen unchanged, so the next id is pressed on
            // the same screen.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = follow(next);
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /** Starts the activity of the intent and every activity it starts in turn, as Android would. */
    private Activity follow(Intent intent) throws Exception {
        while (true) {
            // Started intents must name their class explicitly; the component's class name gives
            // the activity to build.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("> " + type.getSimpleName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling runs work the activity posted during setup, so an activity started from
            // posted work is caught too.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands out each started intent once, so the loop moves on and does not
            // rebuild the same activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            intent = next;
        }
    }

    /** The shown view with that id, last one first (pagers hold several pages). */
    private View find(View view, int id) {
        // GONE and INVISIBLE views hide their whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, and before the view itself, so the
            // deepest, last-added match wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.getId() == id ? view : null;
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only shown text views with some text are printed, each on its own line with a two-space
        // indent at any depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
