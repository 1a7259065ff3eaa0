package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.quaverex.operations.Timeline;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.Ideas;
import stubserver.Settings;
import stubserver.Store;

public class IdeaActionsTest extends AppTestCase {

    private Store store;
    private MainActivity main;
    private ListView list;

    @Test
    public void supportMovesOneCreditToTheAuthorAndTheRowShowsTheNewTotal() {
        Store.User bia = signInWithIdeaOf("bia");
        View row = firstRow();

        row.findViewById(R.id.btnSupport).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.grdConfirmSupport).getVisibility());
        row.findViewById(R.id.btnConfirmSupport).performClick();
        TextView supporters = row.findViewById(R.id.txtSupporterCount);
        idleUntil(() -> supporters.getText().toString().equals("1 apoiador"));

        assertEquals("R$ 1,00", ((TextView) row.findViewById(R.id.txtCreditAmount)).getText().toString()
                .replace('\u00a0', ' '));
        assertEquals(Settings.startingCredits - 1, store.userByName("ana").balance);
        assertEquals(Settings.startingCredits + 1, bia.balance);
    }

    @Test
    public void supportWithoutBalanceShowsTheAlert() {
        Settings.startingCredits = 0;
        signInWithIdeaOf("bia");
        View row = firstRow();

        row.findViewById(R.id.btnSupport).performClick();
        row.findViewById(R.id.btnConfirmSupport).performClick();
        idleUntil(() -> main.getString(R.string.support_fail_message).equals(lastAlertMessage()));
        assertEquals("0 apoiadores", ((TextView) row.findViewById(R.id.txtSupporterCount)).getText().toString());
        assertEquals(0, store.userByName("bia").balance);
    }

    @Test
    public void authorEditsTheIdeaAndTheTimelineShowsTheNewTitle() {
        signInWithIdeaOf("ana");
        menuOfFirstRow().performIdentifierAction(R.id.action_edit, 0);
        EditIdeaActivity edit = follow(main, EditIdeaActivity.class);
        EditText title = edit.findViewById(R.id.txtTitle);
        assertEquals("Ideia de ana", title.getText().toString());

        title.setText("");
        edit.findViewById(R.id.btnSaveEdit).performClick();
        assertEquals(edit.getString(R.string.edit_idea_alert_title_empty), lastAlertMessage());

        title.setText("Título novo");
        ((EditText) edit.findViewById(R.id.txtDescription)).setText("Descrição nova");
        edit.findViewById(R.id.btnSaveEdit).performClick();
        idleUntil(() -> edit.getString(R.string.edit_idea_alert_message_success).equals(lastAlertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idleUntil(() -> "Título novo".equals(text(firstRow(), R.id.txtIdeaTitlePreview)));
        assertEquals("Descrição nova", text(firstRow(), R.id.txtIdeaDescriptionPreview));
    }

    @Test
    public void authorDeletesTheIdeaAndTheTimelineReloads() {
        signInWithIdeaOf("ana");
        menuOfFirstRow().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(main.getString(R.string.timeline_alert_delete_message), lastAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.getString(R.string.timeline_alert_delete_message_success).equals(lastAlertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, Ideas.of(store).newestFirst().size());
    }

    @Test
    public void onlyTheAuthorOrAnAdminMayEditOrDeleteAnIdea() {
        signInWithIdeaOf("bia");
        int id = Ideas.of(store).newestFirst().get(0).optInt("id");
        Menu menu = menuOfFirstRow();
        assertNull(menu.findItem(R.id.action_edit));
        assertNull(menu.findItem(R.id.action_delete));
        assertNotNull(menu.findItem(R.id.action_report));

        // The server refuses an edit and a delete sent for someone else's idea.
        EditIdeaActivity edit = open(EditIdeaActivity.class, new Intent(app, EditIdeaActivity.class)
                .putExtra("ideaId", id).putExtra("title", "Ideia de bia").putExtra("description", ""));
        ((EditText) edit.findViewById(R.id.txtTitle)).setText("Roubada");
        edit.findViewById(R.id.btnSaveEdit).performClick();
        idleUntil(() -> edit.getString(R.string.edit_idea_alert_message).equals(lastAlertMessage()));
        final int[] deleteCode = new int[1];
        new Timeline(main).DoDeleteIdea(id,
                app.getCredential().getSession().getSessionId(), app.getCredential().getToken().getToken(),
                new Timeline.DoDeleteIdeaHandler() {
                    @Override
                    public void success() {
                        deleteCode[0] = 1000;
                    }

                    @Override
                    public void fail(int code, Exception e) {
                        deleteCode[0] = code;
                    }
                });
        idleUntil(() -> deleteCode[0] != 0);
        assertEquals(-1011, deleteCode[0]);
        assertEquals("Ideia de bia", Ideas.of(store).byId(id).optString("title"));

        // An admin may.
        store.userByName("ana").isAdmin = true;
        edit.findViewById(R.id.btnSaveEdit).performClick();
        idleUntil(() -> edit.getString(R.string.edit_idea_alert_message_success).equals(lastAlertMessage()));
        assertEquals("Roubada", Ideas.of(store).byId(id).optString("title"));
    }

    @Test
    public void reportSendsTheDenunciationAndShowsItsAlerts() {
        signInWithIdeaOf("bia");
        menuOfFirstRow().performIdentifierAction(R.id.action_report, 0);
        ReportActivity report = follow(main, ReportActivity.class);
        assertEquals(report.getString(R.string.report_title) + " Ideia de bia",
                ((TextView) report.findViewById(R.id.txtTargetName)).getText().toString());

        ((RadioButton) report.findViewById(R.id.rdAbusive)).setChecked(true);
        ((EditText) report.findViewById(R.id.txtDescription)).setText("Conteúdo ofensivo");
        report.findViewById(R.id.btnReport).performClick();
        idleUntil(() -> report.getString(R.string.report_alert_success_message).equals(lastAlertMessage()));
        List<JSONObject> sent = store.area("denunciations", ArrayList::new);
        assertEquals(1, sent.size());
        assertEquals(4, sent.get(0).optInt("denunciation_type"));
        assertEquals("Conteúdo ofensivo", sent.get(0).optString("description"));

        // Without a valid client token the report fails.
        store.tokens.clear();
        report.findViewById(R.id.btnReport).performClick();
        idleUntil(() -> report.getString(R.string.report_alert_fail_message).equals(lastAlertMessage()));
    }

    /** Signs ana in, adds one text idea by author (ana or a new account) and opens the timeline. */
    private Store.User signInWithIdeaOf(String author) {
        signIn("ana", "segredo1");
        store = server.store();
        Store.User u = store.userByName(author);
        if (u == null) {
            u = store.addUser(author, author + "@example.com", "segredo1", "Nome " + author);
        }
        Ideas.of(store).add(u, "Ideia de " + author, "Texto", 5, null, null, null);
        main = open(MainActivity.class);
        list = main.findViewById(R.id.lstIdeas);
        idleUntil(() -> list.getChildCount() > 0);
        return u;
    }

    private View firstRow() {
        return list.getChildAt(0);
    }

    private Menu menuOfFirstRow() {
        firstRow().findViewById(R.id.btnContextMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup.getMenu();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
