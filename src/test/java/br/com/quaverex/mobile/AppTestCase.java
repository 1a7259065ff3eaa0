package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.model.Transaction;
import br.com.quaverex.operations.Authentication;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.Configuration;

import com.facebook.login.LoginManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Base of the app's tests: the server stand-in runs and is reset before each test, and the helpers
 * drive the app the way a user and Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;
    protected QuaveRexApplication app;

    @Before
    public void startServer() {
        server = StubServer.get();
        server.start();
        server.reset();
        app = (QuaveRexApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void clearSignIn() {
        LoginManager.clearTestAccount();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), at most 10 s. */
    protected void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Creates an account on the server and logs it in through Authentication, without storing it. */
    protected Credential logIn(String username, String password) {
        server.store().addUser(username, username + "@example.com", password, "Nome " + username);
        final Credential[] result = new Credential[1];
        new Authentication(app).Authenticate(username, password, "", new Authentication.AuthenticationHandler() {
            @Override
            public void success(Credential credential) {
                result[0] = credential;
            }

            @Override
            public void fail(int code, Exception reason) {
                throw new AssertionError("login failed: " + code, reason);
            }
        });
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** A support through the app's own call, as the support button makes it. */
    protected void support(Credential who, int ideaId, int credits) {
        final Transaction[] done = new Transaction[1];
        new Timeline(app).DoSupportIdea(ideaId, credits, who.getSession().getSessionId(), who.getToken().getToken(),
                new Timeline.DoSupportIdeaHandler() {
                    @Override
                    public void success(Transaction transaction) {
                        done[0] = transaction;
                    }

                    @Override
                    public void fail(int code, Exception reason) {
                        throw new AssertionError("support failed: " + code, reason);
                    }
                });
        idleUntil(() -> done[0] != null);
    }

    /** Creates an account and logs it in, storing the login as LoginActivity does. */
    protected Credential signIn(String username, String password) {
        Credential credential = logIn(username, password);
        Configuration config = app.getConfiguration(app);
        config.setIsFirstRun(false);
        config.setSessionId(credential.getSession().getSessionId());
        config.setOAuthToken(credential.getToken().getToken());
        config.setRefreshToken(credential.getToken().getRefreshToken());
        config.setCommunity(credential.getUser().getCommunity());
        config.setUsername(credential.getUser().getUsername());
        config.setIsAdmin(credential.getUser().getIsAdmin());
        config.setUserEmail(credential.getUser().getMain_email());
        config.setUserAvatar(credential.getUser().getAvatar());
        app.setCredential(credential);
        return credential;
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that `from` started last, checking that it is of the given type. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** The message of the alert dialog shown last, or null. */
    protected String lastAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
