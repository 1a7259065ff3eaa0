/*
 * Base class for Robolectric tests of the app against the stub server. Before each test the server
 * is started and reset, and app is set to the running application. Account helpers go through the
 * app's own Authentication and Timeline calls, or seed the server's Store directly. Screen helpers
 * build activities, follow and hand back started intents, and read views and dialogs. Work that
 * finishes on other threads is awaited with idleUntil, which keeps running the main looper until a
 * condition holds, so most helpers may only be called from the test thread.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.model.Transaction;
import br.com.quaverex.operations.Authentication;
import br.com.quaverex.operations.Timeline;
import br.com.quaverex.util.Configuration;

import com.facebook.login.LoginManager;

import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Ideas;
import stubserver.Store;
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
        // Reset runs after start on every test, so each test sees only the state it creates
        // itself.
        server.reset();
        app = (QuaveRexApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void clearSignIn() {
        // Clears the Facebook test account so one test's social login does not carry into the
        // next.
        LoginManager.clearTestAccount();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), at most 10 s. */
    protected void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what has been posted to the main looper, including callbacks posted from
            // finished background work, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting on the app");
            }
            try {
                // The pause lets background threads progress between looper passes instead of
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The threads of executors (named pool-N-thread-M) alive now; a closed screen must leave none of its own. */
    protected static Set<Thread> executorThreads() {
        // The pool-N-thread-M names come from the default thread factory of
        // java.util.concurrent.Executors; threads with other names are not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-"))
                .collect(Collectors.toSet());
    }

    /** Creates an account on the server and logs it in through Authentication, without storing it. */
    protected Credential logIn(String username, String password) {
        // The email and display name are derived from the username, so repeated calls with one
        // name create the same kind of account.
        server.store().addUser(username, username + "@example.com", password, "Nome " + username);
        return authenticate(username, password);
    }

    /** Logs in through Authentication, as LoginActivity does; a refused login fails the test. */
    protected Credential authenticate(String username, String password) {
        // A one-element array, because the anonymous handler can only write to a final variable.
        final Credential[] result = new Credential[1];
        new Authentication(app).Authenticate(username, password, "", new Authentication.AuthenticationHandler() {
            @Override
            public void success(Credential credential) {
                result[0] = credential;
            }

            @Override
            public void fail(int code, Exception reason) {
                // The error carries the server's code and the cause for the test report.
                throw new AssertionError("login failed: " + code, reason);
            }
        });
        // Returns only after success has run; a login that never answers fails the test after 10
        // s.
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** A support through the app's own call, as the support button makes it. */
    protected void support(Credential who, int ideaId, int credits) {
        final Transaction[] done = new Transaction[1];
        // Uses the given credential's own session and token, so any logged-in account can make the
        // support, not only the one stored in the app.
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
        // Clearing the first-run flag makes getIsFirstRun false for the screens opened next.
        config.setIsFirstRun(false);
        config.setSessionId(credential.getSession().getSessionId());
        config.setOAuthToken(credential.getToken().getToken());
        config.setRefreshToken(credential.getToken().getRefreshToken());
        config.setCommunity(credential.getUser().getCommunity());
        config.setUsername(credential.getUser().getUsername());
        config.setIsAdmin(credential.getUser().getIsAdmin());
        config.setUserEmail(credential.getUser().getMain_email());
        config.setUserAvatar(credential.getUser().getAvatar());
        // The credential is also set on the application, so screens opened afterwards see the user
        // as signed in.
        app.setCredential(credential);
        return credential;
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the returned activity is already showing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the activity that `from` started last, checked to be of the given type. */
    protected static Intent next(Activity from, Class<?> type) {
        // Robolectric gives each started intent once, so a second call looks at the activity
        // started after it, or finds none.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the activity that `from` started last, checking that it is of the given type. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, next(from, type));
    }

    /** Opens Main, picks the item of its menu and opens the screen that starts. */
    protected <T extends Activity> T fromMenu(int item, Class<T> type) {
        MainActivity main = open(MainActivity.class);
        // Clicking goes through Main's menu handling, so the test covers the item's own intent.
        shadowOf(main).clickMenuItem(item);
        return follow(main, type);
    }

    /** Hands the result of the closed screen back to the one that started it for a result, as Android does. */
    protected static void handBack(Activity closed, Activity to) {
        // Pops the intent that `to` started for a result; it fails when `to` started nothing for a
        // result.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** The timeline's list, once it shows rows. */
    protected ListView timeline(MainActivity main) {
        ListView list = main.findViewById(R.id.lstIdeas);
        // Rows appear only after the timeline reply arrives and the list is laid out.
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** The row of the list at that adapter position (headers count), or null while it is not laid out. */
    protected static View shownRow(ListView list, int position) {
        // Example: with position 3 as the first visible row, position 5 is child 2; positions
        // scrolled off give null.
        int index = position - list.getFirstVisiblePosition();
        return index >= 0 && index < list.getChildCount() ? list.getChildAt(index) : null;
    }

    /** Turns Main's pager to that tab (0 timeline, 1 call-ups, 2 explore, 3 notifications); returns its view of that id. */
    protected static <T extends View> T tab(MainActivity main, int index, int id) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(index, false);
        // Returns the view of that id anywhere in Main, not only on the turned tab; turning the
        // tab makes its fragment the current one.
        return main.findViewById(id);
    }

    /** The account of that username, added (password segredo1) unless it exists. */
    protected Store.User user(String username) {
        // Tests can ask for the same user several times and get the existing account back.
        Store.User u = server.store().userByName(username);
        return u != null ? u : server.store().addUser(username, username + "@example.com", "segredo1", "Nome " + username);
    }

    /** A text idea, added on the server as if its author had published it; returns its id. */
    protected int textIdea(Store.User author, String title, String description) {
        // optInt gives 0 when the reply has no id.
        return Ideas.of(server.store()).add(author, title, description, 5, null, null, null).optInt("id");
    }

    /** Takes the signed-in token away on the server, so calls fail; running the result gives it back. */
    protected Runnable withdrawToken() {
        // Needs a signed-in application, from signIn, since the token comes from the app's
        // credential.
        String token = app.getCredential().getToken().getToken();
        Store.ClientToken saved = server.store().tokens.remove(token);
        // The saved entry is put back under the same token, so later calls work again.
        return () -> server.store().tokens.put(token, saved);
    }

    /** Waits until the progress dialog shown last closes (the screen has loaded). */
    protected void awaitProgress() {
        // Must be called after the dialog has appeared; the dialog is taken once, and a later
        // dialog is not waited for.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
    }

    /** Clicks that button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
    protected static void clickAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling lets work the click posted run before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry once the spinner lists it, as a user would, and waits until the spinner shows it. */
    protected void select(Spinner spinner, String entry) {
        // The adapter may be filled after a server reply, so the position is looked for again
        // after waiting.
        idleUntil(() -> position(spinner, entry) >= 0);
        spinner.setSelection(position(spinner, entry));
        // Waits for the selected row to show the entry in android.R.id.text1, the text view of the
        // standard spinner layouts.
        idleUntil(() -> spinner.getSelectedView() != null && entry.equals(text(spinner.getSelectedView(), android.R.id.text1)));
    }

    private static int position(Spinner spinner, String entry) {
        // The adapter is checked on every pass because a spinner may have none yet, which gives
        // -1.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        // Throws ClassCastException when that id is not a TextView, and NullPointerException when
        // no view has it.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog shown last, or null. */
    protected String lastAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the message through Robolectric's shadow of the dialog.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
