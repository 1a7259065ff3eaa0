package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.util.Configuration;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

public class LoginTest extends AppTestCase {

    @Test
    public void passwordLoginFromIntroOpensMainAndSurvivesRestart() {
        server.store().addUser("ana", "ana@example.com", "segredo1", "Ana Lima");
        app.getConfiguration(app).setIsFirstRun(false);
        IntroActivity intro = open(IntroActivity.class);
        intro.findViewById(R.id.btnLogin).performClick();
        LoginActivity login = follow(intro, LoginActivity.class);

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
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.txtPassword, "segredo1");
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);

        // The credential is filled from /oauth/token and the login reply, and stored.
        Credential credential = app.getCredential();
        assertEquals("ana", credential.getUser().getUsername());
        assertEquals("ana@example.com", credential.getUser().getMain_email());
        assertTrue(server.store().tokens.containsKey(credential.getToken().getToken()));
        assertEquals("ana", server.store().userOfSession(credential.getSession().getSessionId()).username);
        Configuration config = app.getConfiguration(app);
        assertEquals(credential.getToken().getToken(), config.getOAuthToken());
        assertEquals(credential.getToken().getRefreshToken(), config.getRefreshToken());
        assertEquals(credential.getSession().getSessionId(), config.getSessionId());

        // A restart goes straight to Main with the stored login.
        app.setCredential(null);
        follow(open(SplashActivity.class), MainActivity.class);
        assertEquals(config.getSessionId(), app.getCredential().getSession().getSessionId());
    }

    @Test
    public void facebookLoginSignsInTheAccountOfThatFacebookId() throws Exception {
        Store.User bia = new Store.User();
        bia.email = "bia@example.com";
        bia.name = "Bia Souza";
        bia.facebookId = "1001";
        server.store().addUser(bia);

        // Without an account set on the sign-in stand-in the login is cancelled: nothing happens.
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btnFbLoginReal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(server.requests().contains("POST /api/profile/facebook"));

        // A Facebook account nobody registered with is refused (-1012).
        LoginManager.setTestAccount("2002", "fbtoken2", new JSONObject()
                .put("id", "2002").put("name", "Caio").put("email", "caio@example.com"));
        login.findViewById(R.id.btnFbLoginReal).performClick();
        String unknown = login.getString(R.string.login_alert_login_fb_failed);
        idleUntil(() -> unknown.equals(lastAlertMessage()));

        LoginManager.setTestAccount("1001", "fbtoken1", new JSONObject()
                .put("id", "1001").put("name", "Bia Souza").put("email", "bia@example.com"));
        LoginActivity again = open(LoginActivity.class);
        again.findViewById(R.id.btnFbLoginReal).performClick();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        follow(again, MainActivity.class);
        assertEquals(bia.username, app.getCredential().getUser().getUsername());
        assertEquals(bia.username, app.getConfiguration(app).getUsername());
    }

    @Test
    public void logOffClearsTheStoredLoginAndShowsIntro() {
        signIn("ana", "segredo1");
        MainActivity main = follow(open(SplashActivity.class), MainActivity.class);

        shadowOf(main).clickMenuItem(R.id.action_logoff);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.action_logoff_message), lastAlertMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        follow(main, IntroActivity.class);
        Configuration config = app.getConfiguration(app);
        assertEquals("", config.getOAuthToken());
        assertEquals("", config.getSessionId());
        assertEquals("", config.getUsername());
        follow(open(SplashActivity.class), IntroActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
