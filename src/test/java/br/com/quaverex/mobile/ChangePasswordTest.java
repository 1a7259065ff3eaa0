/*
 * Tests the change-password screen. It reaches the screen from edit profile and checks, in order,
 * each form message that appears at once. A valid change then succeeds and the new password logs
 * in, while a wrong old password leaves the old one working.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChangePasswordTest extends AppTestCase {

    /**
     * Shared with send, which types into and submits whichever screen the test last assigned here.
     */
    private ChangePasswordActivity screen;

    @Test
    public void editProfileOpensChangePasswordWhichChecksTheFormAndTheNewPasswordLogsIn() {
        signIn("ana", "segredo1");
        EditProfileActivity edit = open(EditProfileActivity.class);
        edit.findViewById(R.id.btnChangePassword).performClick();
        screen = follow(edit, ChangePasswordActivity.class);

        // Each case fills one more field than the last, so the messages show the checks run in
        // order: old password, new password, confirmation, match, then password rules.
        assertEquals("Informe sua senha atual.", send("", "", ""));
        assertEquals("Informe a nova senha.", send("segredo1", "", ""));
        assertEquals("Confirme a nova senha.", send("segredo1", "novaSenha9", ""));
        assertEquals("A nova senha e a confirmação não conferem.", send("segredo1", "novaSenha9", "novaSenha8"));
        String rules = screen.getString(R.string.change_password_alert_rules);
        // A password with a space and one of digits only both get the rules message.
        assertEquals(rules, send("segredo1", "nova senha", "nova senha"));
        assertEquals(rules, send("segredo1", "123456", "123456"));

        // A valid form produces no immediate alert, and the server's answer arrives later, so the
        // message is awaited instead of read from send.
        send("segredo1", "novaSenha9", "novaSenha9");
        idleUntil(() -> "Senha alterada com sucesso.".equals(lastAlertMessage()));
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(screen::isFinishing);
        // Logging in with the new password shows the server now holds it.
        authenticate("ana", "novaSenha9");
    }

    @Test
    public void aWrongOldPasswordShowsTheAlertAndLeavesThePasswordUnchanged() {
        signIn("ana", "segredo1");
        screen = open(ChangePasswordActivity.class);
        send("errada123", "novaSenha9", "novaSenha9");
        idleUntil(() -> screen.getString(R.string.change_password_alert_fail).equals(lastAlertMessage()));
        // The old password still logs in, so the refused change altered nothing.
        authenticate("ana", "segredo1");
    }

    /** Fills the three fields, presses send, and returns the message of the alert shown at once (null when none). */
    private String send(String old, String password, String confirmation) {
        // The reset stops an alert from an earlier send being returned, so a null result means
        // this submission showed none.
        ShadowAlertDialog.reset();
        type(screen, R.id.txtOldPassword, old);
        type(screen, R.id.txtNewPassword, password);
        type(screen, R.id.txtNewPasswordConfirmation, confirmation);
        screen.findViewById(R.id.btnSendPassword).performClick();
        return lastAlertMessage();
    }
}
