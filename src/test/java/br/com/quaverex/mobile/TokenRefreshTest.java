/*
 * Starts from Splash with every access token expired on the stub server. If a refresh token is
 * still held, the new token must end up in both the configuration and the credential. The timeline
 * must then be fetched twice: once refused and once retried. If the refresh is refused as well,
 * the app goes to Intro with both stored tokens emptied.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class TokenRefreshTest extends AppTestCase {

    @Test
    public void expiredTokenOnTheTimelineIsRefreshedAndTheTimelineReloads() {
        // The old token is kept to prove that the stored token changed.
        String oldToken = signIn("ana", "segredo1").getToken().getToken();
        server.store().expireTokens();

        MainActivity main = follow(open(SplashActivity.class), MainActivity.class);
        ListView ideas = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> ideas.getAdapter() != null);

        String newToken = app.getConfiguration(app).getOAuthToken();
        assertNotEquals(oldToken, newToken);
        assertEquals(newToken, app.getCredential().getToken().getToken());
        assertEquals(View.GONE, main.findViewById(R.id.pnlError).getVisibility());
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /api/timeline/")).count());
    }

    @Test
    public void refusedRefreshReturnsToIntro() {
        signIn("ana", "segredo1");
        server.store().expireTokens();
        // Clearing refreshTokens makes the server refuse the refresh as well.
        server.store().refreshTokens.clear();

        MainActivity main = follow(open(SplashActivity.class), MainActivity.class);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        follow(main, IntroActivity.class);
        assertEquals("", app.getConfiguration(app).getOAuthToken());
        assertEquals("", app.getConfiguration(app).getRefreshToken());
    }
}
