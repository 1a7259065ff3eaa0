/*
 * Checks where SplashActivity leads. On a first run it leads to the how-it-works walkthrough and
 * then Intro, and with a stored login it leads to Main. The walkthrough runs through an
 * ActivityController so it can be recreated as a rotation would recreate it.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestCase {

    @Test
    public void firstRunWalksThroughHowItWorksToIntro() {
        SplashActivity splash = open(SplashActivity.class);
        ActivityController<HowItWorksActivity> walkthrough = Robolectric.buildActivity(HowItWorksActivity.class, next(splash, HowItWorksActivity.class)).setup();
        android.support.v4.view.ViewPager pager = walkthrough.get().findViewById(R.id.pager);
        // There are four pages, so index 3 is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        // A rotation on the last page rebuilds the pages: it still shows the last one and its button.
        HowItWorksActivity works = walkthrough.recreate().get();
        pager = works.findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
        // The pager may hold several pages as children, each with its own btnLetsBegin. The loop
        // keeps the visible button; if none is visible, begin stays null and the click throws,
        // failing the test.
        Button begin = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            Button b = pager.getChildAt(i).findViewById(R.id.btnLetsBegin);
            if (b.getVisibility() == android.view.View.VISIBLE) {
                begin = b;
            }
        }
        begin.performClick();
        follow(works, IntroActivity.class);
        // The walkthrough runs once: the next start goes to Intro (no stored login).
        follow(open(SplashActivity.class), IntroActivity.class);
    }

    @Test
    public void storedLoginGoesToMainWithFourTabs() {
        signIn("ana", "segredo1");
        // signIn has stored the login before the splash opens, so the splash goes straight to
        // Main.
        MainActivity main = follow(open(SplashActivity.class), MainActivity.class);
        assertEquals(4, main.getActionBar().getTabCount());
        assertTrue(main.findViewById(R.id.pager) != null);
    }
}
