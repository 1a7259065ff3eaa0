package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import br.com.quaverex.model.Idea;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.CreateIdeaRoutes;
import stubserver.Ideas;
import stubserver.Store;

/** Creating text, video-link and call-up ideas, and the profile check before the form. */
public class CreateIdeaTest extends IdeaFormTestCase {

    @Test
    public void theFormOpensOnlyForAProfileThatMayPost() {
        Store.User ana = signInComplete();
        MainActivity main = open(MainActivity.class);

        CreateIdeaActivity form = openForm(main);
        // The check's progress dialog is the only one shown: no alert, the form stays.
        assertEquals(form.getString(R.string.check_profile_loading_message), lastAlertMessage());
        assertTrue(form.findViewById(R.id.btnCreateIdea).isShown());

        ana.cpfCnpj = "";
        form = openForm(main);
        assertEquals(form.getString(R.string.check_profile_incomplete_alert_message), lastAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(form::isFinishing);

        ana.cpfCnpj = "52998224725";
        ana.extra.put(CreateIdeaRoutes.BARRED, true);
        form = openForm(main);
        assertEquals(form.getString(R.string.check_profile_alert_message), lastAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(form::isFinishing);
    }

    @Test
    public void aTextIdeaNeedsTitleDescriptionAndContentAndHeadsTheTimeline() throws Exception {
        signInComplete();
        MainActivity main = open(MainActivity.class);
        CreateIdeaActivity form = openForm(main);

        publishAndExpectAlert(form, R.string.create_idea_alert_empty_title);
        type(form, R.id.txtTitle, "Horta no telhado");
        publishAndExpectAlert(form, R.string.create_idea_alert_empty_description);
        // An image chosen, but the chooser closed with back: no content yet.
        form.findViewById(R.id.btnPicture).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        publishAndExpectAlert(form, R.string.create_idea_alert_empty_content);
        form.findViewById(R.id.imgRemoveAttachment).performClick();

        type(form, R.id.txtDescription, "Verduras plantadas no alto dos prédios");
        publish(form, main);
        TextView status = main.findViewById(R.id.txtUploadStatus);
        assertEquals(main.getString(R.string.timeline_publish_text), status.getText().toString());
        View row = newestRow(main, "Horta no telhado");
        assertEquals("Horta no telhado", text(row, R.id.txtIdeaTitlePreview));
        assertEquals("Verduras plantadas no alto dos prédios", text(row, R.id.txtIdeaDescriptionPreview));
        assertEquals(View.GONE, main.findViewById(R.id.pnlUpload).getVisibility());

        JSONObject idea = Ideas.of(server.store()).newestFirst().get(0);
        assertEquals(5, idea.getInt("content_type"));
        assertEquals("ana", idea.getString("author"));
        assertEquals(0, idea.getInt("callUp_id"));
    }

    @Test
    public void aVideoLinkShowsItsThumbAndIsPostedAsTheContentUrl() throws Exception {
        signInComplete();
        MainActivity main = open(MainActivity.class);
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Oficina de cerâmica");
        form.findViewById(R.id.btnVideo).performClick();

        type(form, R.id.txtLink, "https://www.example.com/videos/42");
        publishAndExpectAlert(form, R.string.create_idea_alert_invalid_link);

        // Leaving the link field asks the server for the video's thumb, which the preview shows.
        String link = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
        EditText txtLink = form.findViewById(R.id.txtLink);
        txtLink.requestFocus();
        type(form, R.id.txtLink, link);
        form.findViewById(R.id.txtTitle).requestFocus();
        ImageView preview = form.findViewById(R.id.imgPreview);
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
        String thumb = CreateIdeaActivity.mCurrentVideoThumbPath;
        assertTrue(thumb, thumb.startsWith("http://localhost:18080/files/"));
        assertTrue(server.requests().contains("GET " + new URL(thumb).getPath()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.pnlPreview).getVisibility());

        publish(form, main);
        View row = newestRow(main, "Oficina de cerâmica");
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgBtnPlay).getVisibility());
        // The row shows the same picture as the preview (the loader's cache of the thumb's URL).
        ImageView picture = row.findViewById(R.id.imgIdea);
        idleUntil(() -> bitmapOf(picture) == bitmapOf(preview));
        JSONObject idea = Ideas.of(server.store()).newestFirst().get(0);
        assertEquals(2, idea.getInt("content_type"));
        assertEquals(link, idea.getString("media_url"));
        assertEquals(thumb, idea.getString("thumb_url"));
    }

    @Test
    public void anIdeaForACallupCarriesItsIdBackThroughTheCallupScreen() throws Exception {
        signInComplete();
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        ListView callups = main.findViewById(R.id.lstChallenges);
        idleUntil(() -> callups.getChildCount() > 0);
        callups.getChildAt(0).findViewById(R.id.imgCallup).performClick();
        Intent callupStart = nextForResult(main, CallupActivity.class);
        CallupActivity callup = open(CallupActivity.class, callupStart);
        idleUntil(() -> callup.findViewById(R.id.pnlContent).getVisibility() == View.VISIBLE);

        callup.findViewById(R.id.btnJoin).performClick();
        CreateIdeaActivity form = formStartedBy(callup);
        assertEquals(form.getString(R.string.create_idea_publishon_callup), text(form, R.id.lblPublishType));
        assertEquals("Sons da cidade", text(form, R.id.txtCallupTitle));
        type(form, R.id.txtTitle, "Pregões da feira");
        type(form, R.id.txtDescription, "Os gritos dos feirantes de sábado");

        publish(form, callup);
        assertTrue(callup.isFinishing());
        shadowOf(main).receiveResult(callupStart, shadowOf(callup).getResultCode(), shadowOf(callup).getResultIntent());
        View row = newestRow(main, "Pregões da feira");
        assertEquals("Sons da cidade", text(row, R.id.txtTitle));
        JSONObject idea = Ideas.of(server.store()).newestFirst().get(0);
        assertEquals(101, idea.getInt("callUp_id"));
        assertEquals("Sons da cidade", idea.getString("callUp_title"));
    }
}

/** The steps through Main and the idea form that CreateIdeaTest and CreateMediaIdeaTest share. */
abstract class IdeaFormTestCase extends AppTestCase {

    /** The intent that started the form, to hand its result back. */
    protected Intent started;

    /** Signs in "ana" with a profile the server lets post (a CPF). */
    protected Store.User signInComplete() {
        signIn("ana", "segredo1");
        Store.User ana = server.store().userByName("ana");
        ana.cpfCnpj = "52998224725";
        return ana;
    }

    /** Picks "create idea" in Main's menu and opens the form, waiting for the profile check. */
    protected CreateIdeaActivity openForm(MainActivity main) {
        ShadowAlertDialog.reset();
        shadowOf(main).clickMenuItem(R.id.action_create_idea);
        return formStartedBy(main);
    }

    protected CreateIdeaActivity formStartedBy(Activity from) {
        started = nextForResult(from, CreateIdeaActivity.class);
        CreateIdeaActivity form = open(CreateIdeaActivity.class, started);
        idleUntil(() -> !form.dialog.isShowing());
        return form;
    }

    protected static Intent nextForResult(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps publish: the form closes and its result goes back to the screen that started it. */
    protected void publish(CreateIdeaActivity form, Activity from) {
        form.findViewById(R.id.btnCreateIdea).performClick();
        assertTrue(form.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    protected void publishAndExpectAlert(CreateIdeaActivity form, int message) {
        form.findViewById(R.id.btnCreateIdea).performClick();
        assertEquals(form.getString(message), lastAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(form.isFinishing());
    }

    /**
     * Waits until the timeline's first row holds the idea of this title, and returns that row (a
     * row shows the title of a text idea only; others show their picture).
     */
    protected View newestRow(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> list.getChildCount() > 0 && title.equals(((Idea) list.getAdapter().getItem(0)).getTitle()));
        return list.getChildAt(0);
    }

    protected static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    protected static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
