/*
 * Covers the sign-in paths through the stub server. These are the password login from Intro with
 * its field checks, push registration when Play Services report available, Facebook login driven
 * by LoginManager's test account, and log off. Each path ends by following the started activity
 * and checking the stored credential or configuration.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import br.com.quaverex.util.gcm.GcmManager;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.Store;

public class LoginTest extends AppTestCase {

    @Test
    public void passwordLoginFromIntroOpensMainAndSurvivesRestart() {
        server.store().addUser("ana", "ana@example.com", "segredo1", "Ana Lima");
        app.getConfiguration(app).setIsFirstRun(false);
        IntroActivity intro = open(IntroActivity.class);
        intro.findViewById(R.id.btnLogin).performClick();
        LoginActivity login = follow(intro, LoginActivity.class);

        // Both empty-field checks raise their alert at once without a request, so they are
        // asserted without waiting.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.login_alert_username), lastAlertMessage());
        type(login, R.id.txtLogin, "ana");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.login_alert_password), lastAlertMessage());

        // A wrong password is refused by the server with -1001.
        type(login, R.id.txtPassword, "errada1");
        login.findViewById(R.id.btnLogin).performClick();
        String refused = login.getString(R.string.login_alert_login_failed);
        idleUntil(() -> refused.equals(lastAlertMessage()));
        // No activity has been started, so a refused login stays on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.txtPassword, "segredo1");
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);
        assertEquals("ana@example.com", app.getCredential().getUser().getMain_email());

        // A restart goes straight to Main with the stored login.
        String session = app.getCredential().getSession().getSessionId();
        // Dropping the in-memory credential makes the splash rebuild it from storage. The same
        // session id afterwards shows the stored login was reused.
        app.setCredential(null);
        follow(open(SplashActivity.class), MainActivity.class);
        assertEquals(session, app.getCredential().getSession().getSessionId());
    }

    @Test
    public void withPlayServicesTheLoginRegistersForPushFirst() {
        // The availability flag is global, so finally resets it for the tests that run afterwards.
        GooglePlayServicesUtil.setAvailable(true);
        try {
            server.store().addUser("ana", "ana@example.com", "segredo1", "Ana Lima");
            LoginActivity login = open(LoginActivity.class);
            type(login, R.id.txtLogin, "ana");
            type(login, R.id.txtPassword, "segredo1");
            login.findViewById(R.id.btnLogin).performClick();
            idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
            follow(login, MainActivity.class);
            // A registration id beginning with gcm must already be stored when Main opens, which
            // shows registration happens before the login completes.
            assertTrue(GcmManager.getRegistrationId(app).startsWith("gcm"));
        } finally {
            GooglePlayServicesUtil.setAvailable(false);
        }
    }

    @Test
    public void facebookLoginSignsInTheAccountOfThatFacebookId() throws Exception {
        // bia is registered with Facebook id 1001 and no password. Her username is what the
        // configuration must hold at the end.
        Store.User bia = new Store.User();
        bia.email = "bia@example.com";
        bia.name = "Bia Souza";
        bia.facebookId = "1001";
        server.store().addUser(bia);

        // Without an account set on the sign-in stand-in the login is cancelled: nothing happens.
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btnFbLoginReal).performClick();
        // Idling the main looper lets the cancelled login finish, after which neither a new screen
        // nor an alert may appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(lastAlertMessage());

        // A Facebook account nobody registered with is refused (-1012).
        LoginManager.setTestAccount("fbtoken2", new JSONObject()
                .put("id", "2002").put("name", "Caio").put("email", "caio@example.com"));
        login.findViewById(R.id.btnFbLoginReal).performClick();
        String unknown = login.getString(R.string.login_alert_login_fb_failed);
        idleUntil(() -> unknown.equals(lastAlertMessage()));

        LoginManager.setTestAccount("fbtoken1", new JSONObject()
                .put("id", "1001").put("name", "Bia Souza").put("email", "bia@example.com"));
        // A fresh login screen is used for the matching account, so the first screen's alert and
        // state play no part.
        LoginActivity again = open(LoginActivity.class);
        again.findViewById(R.id.btnFbLoginReal).performClick();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        follow(again, MainActivity.class);
        // The username saved in the configuration is bia's, which shows the Facebook id selected
        // her account.
        assertEquals(bia.username, app.getConfiguration(app).getUsername());
    }

    @Test
    public void logOffClearsTheStoredLoginAndShowsIntro() {
        signIn("ana", "segredo1");
        MainActivity main = follow(open(SplashActivity.class), MainActivity.class);

        // The log-off item asks for confirmation first, and the positive button confirms it.
        shadowOf(main).clickMenuItem(R.id.action_logoff);
        assertEquals(main.getString(R.string.action_logoff_message), lastAlertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        follow(main, IntroActivity.class);
        // The stored session id is emptied, so the next splash leads to Intro instead of Main.
        assertEquals("", app.getConfiguration(app).getSessionId());
        follow(open(SplashActivity.class), IntroActivity.class);
    }
}
