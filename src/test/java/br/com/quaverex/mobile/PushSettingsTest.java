/*
 * One test opens push settings from Settings, turns off two of the six choices, saves and
 * dismisses the confirmation. It then reopens the screen to check that the loaded values keep the
 * two off and the other four on. openPushSettings clicks Settings' button, follows to the new
 * screen and waits for its progress to end, so the boxes hold loaded values before they are read.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;

import org.junit.Test;

public class PushSettingsTest extends AppTestCase {

    @Test
    public void choicesAreLoadedSavedAndShownOnTheNextLoad() {
        signIn("ana", "segredo1");
        SettingsActivity settings = fromMenu(R.id.action_settings, SettingsActivity.class);
        PushSettingsActivity push = openPushSettings(settings);
        // A new account gets every notification.
        assertTrue(box(push, R.id.chkComment).isChecked());
        assertTrue(box(push, R.id.chkFollow).isChecked());

        // Both boxes start checked, so each click turns it off.
        box(push, R.id.chkComment).performClick();
        box(push, R.id.chkFollow).performClick();
        push.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "Preferências salvas com sucesso.".equals(lastAlertMessage()));
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button closes the screen; waiting for isFinishing lets Settings' button be
        // clicked again afterwards.
        idleUntil(push::isFinishing);

        PushSettingsActivity again = openPushSettings(settings);
        assertFalse(box(again, R.id.chkComment).isChecked());
        assertFalse(box(again, R.id.chkFollow).isChecked());
        assertTrue(box(again, R.id.chkSupport).isChecked());
        assertTrue(box(again, R.id.chkMutualComment).isChecked());
        assertTrue(box(again, R.id.chkMention).isChecked());
        assertTrue(box(again, R.id.chkMessage).isChecked());
    }

    /** Settings' push button, and the screen once it has loaded the choices. */
    private PushSettingsActivity openPushSettings(SettingsActivity settings) {
        settings.findViewById(R.id.btnPushSettings).performClick();
        PushSettingsActivity push = follow(settings, PushSettingsActivity.class);
        // The checks after this call rely on awaitProgress: they read the boxes only once the
        // choices have loaded.
        awaitProgress();
        return push;
    }

    /**
     * findViewById's generic return type lets the CheckBox come back without a cast.
     */
    private static CheckBox box(PushSettingsActivity push, int id) {
        return push.findViewById(id);
    }
}
