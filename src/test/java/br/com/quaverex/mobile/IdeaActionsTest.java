/*
 * Exercises the actions on a timeline row: supporting an idea with credit, the author's edit and
 * delete, an admin's extra rights, and reporting. Every test starts in signInWithIdeaOf, which
 * signs ana in, adds one idea by the given author and fills main and list, so the idea sits at row
 * 0. menuOfFirstRow then opens that row's popup menu and returns Robolectric's latest popup.
 * Server results are awaited with idleUntil and checked both on screen and in the stub store.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.Ideas;
import stubserver.Settings;

public class IdeaActionsTest extends AppTestCase {

    /**
     * Set by signInWithIdeaOf before any test reads them, so each test works on a fresh
     * MainActivity and timeline.
     */
    private MainActivity main;
    private ListView list;

    @Test
    public void supportMovesOneCreditToTheAuthorAndTheRowShowsTheNewTotal() {
        signInWithIdeaOf("bia");
        View row = list.getChildAt(0);

        // Support takes two taps: the first only reveals the confirm panel, and the second sends
        // the support.
        row.findViewById(R.id.btnSupport).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.grdConfirmSupport).getVisibility());
        row.findViewById(R.id.btnConfirmSupport).performClick();
        idleUntil(() -> text(row, R.id.txtSupporterCount).equals("1 apoiador"));
        // The formatted amount has a no-break space after R$. It is replaced with a plain space so
        // the string compares.
        assertEquals("R$ 1,00", text(row, R.id.txtCreditAmount).replace('\u00a0', ' '));
        // bia's balance is exactly one above the starting credits, so a single support moves one
        // credit.
        assertEquals(Settings.startingCredits + 1, user("bia").balance);
    }

    @Test
    public void supportWithoutBalanceShowsTheAlert() {
        // With zero starting credits the support fails, and the supporter count must stay at 0.
        Settings.startingCredits = 0;
        signInWithIdeaOf("bia");
        View row = list.getChildAt(0);

        row.findViewById(R.id.btnSupport).performClick();
        row.findViewById(R.id.btnConfirmSupport).performClick();
        idleUntil(() -> main.getString(R.string.support_fail_message).equals(lastAlertMessage()));
        assertEquals("0 apoiadores", text(row, R.id.txtSupporterCount));
    }

    @Test
    public void authorEditsTheIdeaAndTheTimelineShowsTheNewTitle() {
        signInWithIdeaOf("ana");
        Menu menu = menuOfFirstRow();
        // The author's own menu has no report item.
        assertNull(menu.findItem(R.id.action_report));
        menu.performIdentifierAction(R.id.action_edit, 0);
        EditIdeaActivity edit = follow(main, EditIdeaActivity.class);
        assertEquals("Ideia de ana", text(edit, R.id.txtTitle));

        // An empty title is refused on the screen itself. Its alert is asserted at once with no
        // idleUntil, so no request is awaited.
        type(edit, R.id.txtTitle, "");
        edit.findViewById(R.id.btnSaveEdit).performClick();
        assertEquals(edit.getString(R.string.edit_idea_alert_title_empty), lastAlertMessage());

        type(edit, R.id.txtTitle, "Título novo");
        type(edit, R.id.txtDescription, "Descrição nova");
        edit.findViewById(R.id.btnSaveEdit).performClick();
        idleUntil(() -> edit.getString(R.string.edit_idea_alert_message_success).equals(lastAlertMessage()));
        // Closing the success alert finishes the editor with RESULT_OK. handBack then delivers
        // that result to main, and the timeline reloads the row with the new text.
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        handBack(edit, main);
        idleUntil(() -> "Título novo".equals(text(list.getChildAt(0), R.id.txtIdeaTitlePreview)));
        assertEquals("Descrição nova", text(list.getChildAt(0), R.id.txtIdeaDescriptionPreview));
    }

    @Test
    public void authorDeletesTheIdeaAndTheTimelineReloads() {
        signInWithIdeaOf("ana");
        menuOfFirstRow().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(main.getString(R.string.timeline_alert_delete_message), lastAlertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> main.getString(R.string.timeline_alert_delete_message_success).equals(lastAlertMessage()));
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        // The deleted idea was the only one, so the reloaded timeline is empty.
        idleUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void onlyTheAuthorOrAnAdminMayEditOrDeleteAnIdea() {
        // bia's idea is being viewed by ana, so the menu offers only report.
        int id = signInWithIdeaOf("bia");
        Menu menu = menuOfFirstRow();
        assertNull(menu.findItem(R.id.action_edit));
        assertNull(menu.findItem(R.id.action_delete));
        assertNotNull(menu.findItem(R.id.action_report));

        // An edit sent for someone else's idea is refused, and the screen says so.
        EditIdeaActivity edit = open(EditIdeaActivity.class, new Intent(app, EditIdeaActivity.class)
                .putExtra("ideaId", id).putExtra("title", "Ideia de bia").putExtra("description", ""));
        type(edit, R.id.txtTitle, "Roubada");
        edit.findViewById(R.id.btnSaveEdit).performClick();
        idleUntil(() -> edit.getString(R.string.edit_idea_alert_message).equals(lastAlertMessage()));
        assertEquals("Ideia de bia", Ideas.of(server.store()).byId(id).optString("title"));

        // An admin gets edit and delete on it, and keeps report.
        app.getCredential().getUser().setIsAdmin(true);
        menu = menuOfFirstRow();
        assertNotNull(menu.findItem(R.id.action_edit));
        assertNotNull(menu.findItem(R.id.action_delete));
        assertNotNull(menu.findItem(R.id.action_report));
    }

    @Test
    public void reportSendsTheDenunciationAndShowsItsAlerts() {
        signInWithIdeaOf("bia");
        menuOfFirstRow().performIdentifierAction(R.id.action_report, 0);
        ReportActivity report = follow(main, ReportActivity.class);
        // The target line joins the report_title string, a space and the idea's title.
        assertEquals(report.getString(R.string.report_title) + " Ideia de bia", text(report, R.id.txtTargetName));

        ((RadioButton) report.findViewById(R.id.rdAbusive)).setChecked(true);
        type(report, R.id.txtDescription, "Conteúdo ofensivo");
        report.findViewById(R.id.btnReport).performClick();
        idleUntil(() -> report.getString(R.string.report_alert_success_message).equals(lastAlertMessage()));
        // The stub store keeps each denunciation in its denunciations area. With rdAbusive
        // checked, the first entry must carry denunciation_type 4 and the typed description.
        List<JSONObject> sent = server.store().area("denunciations", ArrayList::new);
        assertEquals(4, sent.get(0).optInt("denunciation_type"));
        assertEquals("Conteúdo ofensivo", sent.get(0).optString("description"));

        // Without a valid client token the report fails.
        server.store().tokens.clear();
        // The same filled form is sent again. With the store's tokens cleared, the send ends in
        // the fail alert.
        report.findViewById(R.id.btnReport).performClick();
        idleUntil(() -> report.getString(R.string.report_alert_fail_message).equals(lastAlertMessage()));
    }

    /** Signs ana in, adds one text idea by author (ana or a new account), opens the timeline; returns the idea's id. */
    private int signInWithIdeaOf(String author) {
        signIn("ana", "segredo1");
        // The idea is created in the stub store before MainActivity opens, so the first timeline
        // load already holds it at row 0.
        int id = textIdea(user(author), "Ideia de " + author, "Texto");
        main = open(MainActivity.class);
        list = timeline(main);
        return id;
    }

    private Menu menuOfFirstRow() {
        // Tapping the row's menu button builds a popup menu. Robolectric records the latest one,
        // so its items can be inspected and invoked without showing it.
        list.getChildAt(0).findViewById(R.id.btnContextMenu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }
}
