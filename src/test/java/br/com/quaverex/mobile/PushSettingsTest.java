package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PushSettingsTest extends AppTestCase {

    @Test
    public void choicesAreLoadedSavedAndShownOnTheNextLoad() {
        signIn("ana", "segredo1");
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        settings.findViewById(R.id.btnPushSettings).performClick();
        PushSettingsActivity push = loaded(follow(settings, PushSettingsActivity.class));
        // A new account gets every notification.
        assertTrue(box(push, R.id.chkComment).isChecked());
        assertTrue(box(push, R.id.chkFollow).isChecked());

        box(push, R.id.chkComment).performClick();
        box(push, R.id.chkFollow).performClick();
        push.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "Preferências salvas com sucesso.".equals(lastAlertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(push::isFinishing);

        settings.findViewById(R.id.btnPushSettings).performClick();
        PushSettingsActivity again = loaded(follow(settings, PushSettingsActivity.class));
        assertFalse(box(again, R.id.chkComment).isChecked());
        assertFalse(box(again, R.id.chkFollow).isChecked());
        assertTrue(box(again, R.id.chkSupport).isChecked());
        assertTrue(box(again, R.id.chkMutualComment).isChecked());
        assertTrue(box(again, R.id.chkMention).isChecked());
        assertTrue(box(again, R.id.chkMessage).isChecked());
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /api/user/notifications")).count());
    }

    /** Waits until the screen has loaded the choices (its progress dialog closes). */
    private PushSettingsActivity loaded(PushSettingsActivity push) {
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        return push;
    }

    private static CheckBox box(PushSettingsActivity push, int id) {
        return push.findViewById(id);
    }
}
