/*
 * Drives the idea form with Robolectric against the test server: each test signs in, opens Main,
 * opens CreateIdeaActivity from Main's menu or from a call-up screen, fills it, and checks both
 * the timeline row and the idea the server stored. IdeaFormTestCase holds the shared steps, and
 * they must run in order: openForm or formStartedBy waits for the form's profile-check dialog to
 * close before anything is typed, and publish passes the form's result back to the screen that
 * started it, which is what sends the idea. Changing the stored user's cpfCnpj or
 * barredFromPosting changes what the next form's profile check sees.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.quaverex.model.Idea;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Ideas;
import stubserver.Store;

/** Creating text, video-link and call-up ideas, and the profile check before the form. */
public class CreateIdeaTest extends IdeaFormTestCase {

    @Test
    public void theFormOpensOnlyForAProfileThatMayPost() {
        MainActivity main = signInAndOpenMain();
        Store.User ana = user("ana");

        // With the complete profile from signInAndOpenMain, the check passes and the publish
        // button stays on screen.
        CreateIdeaActivity form = openForm(main);
        // The check's progress dialog is the only one shown: no alert, the form stays.
        assertEquals(form.getString(R.string.check_profile_loading_message), lastAlertMessage());
        assertTrue(form.findViewById(R.id.btnCreateIdea).isShown());

        // An empty CPF makes the next check report an incomplete profile; dismissing that alert
        // closes the form.
        ana.cpfCnpj = "";
        form = openForm(main);
        assertEquals(form.getString(R.string.check_profile_incomplete_alert_message), lastAlertMessage());
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(form::isFinishing);

        // CPF restored but posting barred gives the third outcome, a different alert that also
        // closes the form.
        ana.cpfCnpj = "52998224725";
        ana.barredFromPosting = true;
        form = openForm(main);
        assertEquals(form.getString(R.string.check_profile_alert_message), lastAlertMessage());
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(form::isFinishing);
    }

    @Test
    public void aTextIdeaNeedsTitleDescriptionAndContentAndHeadsTheTimeline() throws Exception {
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);

        // Checks run in the order title, description, content, and each alert appears only once
        // the field before it is filled; publishAndExpectAlert also proves the form stays open
        // after each one.
        publishAndExpectAlert(form, R.string.create_idea_alert_empty_title);
        type(form, R.id.txtTitle, "Horta no telhado");
        publishAndExpectAlert(form, R.string.create_idea_alert_empty_description);
        // An image chosen, but the chooser closed with back: no content yet.
        form.findViewById(R.id.btnPicture).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // After the picture button was used, the missing part is reported as content rather than
        // description.
        publishAndExpectAlert(form, R.string.create_idea_alert_empty_content);
        // Removing the attachment makes it a text idea again, so the description alone is enough
        // to publish.
        form.findViewById(R.id.imgRemoveAttachment).performClick();

        type(form, R.id.txtDescription, "Verduras plantadas no alto dos prédios");
        publish(form, main);
        // The status shows the success text as soon as the form closes; newestRow then waits for
        // the list to refresh.
        assertEquals(main.getString(R.string.timeline_publish_text), text(main, R.id.txtUploadStatus));
        View row = newestRow(main, "Horta no telhado");
        assertEquals("Horta no telhado", text(row, R.id.txtIdeaTitlePreview));
        assertEquals("Verduras plantadas no alto dos prédios", text(row, R.id.txtIdeaDescriptionPreview));
        assertEquals(View.GONE, main.findViewById(R.id.pnlUpload).getVisibility());
        // The idea just posted is first in newestFirst; 5 is the content_type a text idea is
        // stored with, and the author is the signed-in user.
        JSONObject idea = Ideas.of(server.store()).newestFirst().get(0);
        assertEquals(5, idea.getInt("content_type"));
        assertEquals("ana", idea.getString("author"));

        // Turning to the notifications tab while it publishes, it still ends as a success.
        form = openForm(main);
        type(form, R.id.txtTitle, "Horta na varanda");
        type(form, R.id.txtDescription, "Temperos em vasos");
        publish(form, main);
        // Tab 3 is the notifications list; with the timeline not in view, the test waits on the
        // upload panel instead of on a row.
        tab(main, 3, R.id.lstNotifications);
        idleUntil(() -> main.findViewById(R.id.pnlUpload).getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.timeline_publish_text), text(main, R.id.txtUploadStatus));
        // Two stored ideas prove the second was created although Main was on another tab.
        assertEquals(2, Ideas.of(server.store()).newestFirst().size());
    }

    @Test
    public void aVideoLinkShowsItsThumbAndIsPostedAsTheContentUrl() throws Exception {
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Oficina de cerâmica");
        // Switches the form to a video link, which has its own link field and check.
        form.findViewById(R.id.btnVideo).performClick();

        type(form, R.id.txtLink, "https://www.example.com/videos/42");
        // A link that is not a recognised video is rejected only when publishing, and the form
        // stays open.
        publishAndExpectAlert(form, R.string.create_idea_alert_invalid_link);

        // Leaving the link field asks the server for the video's thumb, which the preview shows.
        String link = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
        // Focus moves onto the field and then away, because the thumb request runs when the field
        // loses focus, not while typing.
        form.findViewById(R.id.txtLink).requestFocus();
        type(form, R.id.txtLink, link);
        form.findViewById(R.id.txtTitle).requestFocus();
        ImageView preview = form.findViewById(R.id.imgPreview);
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, form.findViewById(R.id.pnlPreview).getVisibility());

        publish(form, main);
        View row = newestRow(main, "Oficina de cerâmica");
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgBtnPlay).getVisibility());
        // The row shows the same picture as the preview (the loader's cache of the thumb's URL).
        ImageView picture = row.findViewById(R.id.imgIdea);
        // The == compares Bitmap instances, so it passes only when the row and the preview got the
        // same cached bitmap; preview is already non-null after the earlier wait, so two nulls
        // cannot match.
        idleUntil(() -> bitmapOf(picture) == bitmapOf(preview));
        JSONObject idea = Ideas.of(server.store()).newestFirst().get(0);
        assertEquals(2, idea.getInt("content_type"));
        assertEquals(link, idea.getString("media_url"));
        // content_type 2 marks a video link; media_url is the link exactly as typed and thumb_url
        // is a file the test server itself serves.
        assertTrue(idea.getString("thumb_url").startsWith("http://localhost:18080/files/"));
    }

    @Test
    public void anIdeaForACallupCarriesItsIdBackThroughTheCallupScreen() throws Exception {
        MainActivity main = signInAndOpenMain();
        // Tab 1 lists call-ups, loaded from the server, so the test waits for a first row.
        ListView callups = tab(main, 1, R.id.lstChallenges);
        idleUntil(() -> callups.getChildCount() > 0);
        callups.getChildAt(0).findViewById(R.id.imgCallup).performClick();
        CallupActivity callup = follow(main, CallupActivity.class);
        // The call-up screen loads its details before showing the content panel that holds the
        // join button.
        idleUntil(() -> callup.findViewById(R.id.pnlContent).getVisibility() == View.VISIBLE);

        callup.findViewById(R.id.btnJoin).performClick();
        // Started from the call-up screen, not Main's menu, so formStartedBy is used without
        // openForm's dialog reset.
        CreateIdeaActivity form = formStartedBy(callup);
        assertEquals(form.getString(R.string.create_idea_publishon_callup), text(form, R.id.lblPublishType));
        assertEquals("Sons da cidade", text(form, R.id.txtCallupTitle));
        type(form, R.id.txtTitle, "Pregões da feira");
        type(form, R.id.txtDescription, "Os gritos dos feirantes de sábado");

        // The form's result goes to the call-up screen, which finishes and passes it on to Main
        // with the second handBack.
        publish(form, callup);
        assertTrue(callup.isFinishing());
        handBack(callup, main);
        View row = newestRow(main, "Pregões da feira");
        assertEquals("Sons da cidade", text(row, R.id.txtTitle));
        // callUp_id must be the id of the call-up that was joined, 101.
        assertEquals(101, Ideas.of(server.store()).newestFirst().get(0).getInt("callUp_id"));
    }
}

/** The steps through Main and the idea form that CreateIdeaTest and CreateMediaIdeaTest share. */
abstract class IdeaFormTestCase extends AppTestCase {

    /** Signs in "ana" with a profile the server lets post (a CPF) and opens Main. */
    protected MainActivity signInAndOpenMain() {
        // The CPF is set after signing in and before Main opens, so the first profile check
        // already accepts it.
        signIn("ana", "segredo1");
        user("ana").cpfCnpj = "52998224725";
        return open(MainActivity.class);
    }

    /** Picks "create idea" in Main's menu and opens the form, waiting for the profile check. */
    protected CreateIdeaActivity openForm(MainActivity main) {
        // Clears earlier dialogs so lastAlertMessage can only return one shown by this form.
        ShadowAlertDialog.reset();
        shadowOf(main).clickMenuItem(R.id.action_create_idea);
        return formStartedBy(main);
    }

    protected CreateIdeaActivity formStartedBy(Activity from) {
        CreateIdeaActivity form = follow(from, CreateIdeaActivity.class);
        // form.dialog is the profile check's progress dialog; typing before it closes could be
        // undone or blocked by the check's result.
        idleUntil(() -> !form.dialog.isShowing());
        return form;
    }

    /** Taps publish: the form closes and its result goes back to the screen that started it. */
    protected void publish(CreateIdeaActivity form, Activity from) {
        form.findViewById(R.id.btnCreateIdea).performClick();
        // The form finishing right on the click shows the input passed every check.
        assertTrue(form.isFinishing());
        // Without handing the result back, Main never starts the upload or the create request.
        handBack(form, from);
    }

    protected void publishAndExpectAlert(CreateIdeaActivity form, int message) {
        form.findViewById(R.id.btnCreateIdea).performClick();
        assertEquals(form.getString(message), lastAlertMessage());
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        // An alert must leave the form open with its input intact.
        assertFalse(form.isFinishing());
    }

    /**
     * Waits until the timeline's first row holds the idea of this title, and returns that row (a
     * row shows the title of a text idea only; others show their picture).
     */
    protected View newestRow(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.lstIdeas);
        // Compares the adapter's Idea title rather than the row's text, because rows of media
        // ideas do not show a title.
        idleUntil(() -> list.getChildCount() > 0 && title.equals(((Idea) list.getAdapter().getItem(0)).getTitle()));
        return list.getChildAt(0);
    }

    protected static Bitmap bitmapOf(ImageView view) {
        // Returns null when the view holds no BitmapDrawable (none yet, or a placeholder of
        // another kind), so callers can poll on it without casting.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
