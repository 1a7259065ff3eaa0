package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;

import br.com.quaverex.authentication.Credential;
import br.com.quaverex.operations.Authentication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChangePasswordTest extends AppTestCase {

    private ChangePasswordActivity screen;

    @Test
    public void editProfileOpensChangePasswordWhichChecksTheFormAndTheNewPasswordLogsIn() {
        signIn("ana", "segredo1");
        EditProfileActivity edit = open(EditProfileActivity.class);
        edit.findViewById(R.id.btnChangePassword).performClick();
        screen = follow(edit, ChangePasswordActivity.class);

        assertEquals("Informe sua senha atual.", send("", "", ""));
        assertEquals("Informe a nova senha.", send("segredo1", "", ""));
        assertEquals("Confirme a nova senha.", send("segredo1", "novaSenha9", ""));
        assertEquals("A nova senha e a confirmação não conferem.", send("segredo1", "novaSenha9", "novaSenha8"));
        String rules = screen.getString(R.string.change_password_alert_rules);
        assertEquals(rules, send("segredo1", "nova senha", "nova senha"));
        assertEquals(rules, send("segredo1", "123456", "123456"));

        send("segredo1", "novaSenha9", "novaSenha9");
        idleUntil(() -> "Senha alterada com sucesso.".equals(lastAlertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleUntil(() -> screen.isFinishing());

        assertEquals(-1001, login("ana", "segredo1"));
        assertEquals(1000, login("ana", "novaSenha9"));
    }

    @Test
    public void aWrongOldPasswordShowsTheAlertAndLeavesThePasswordUnchanged() {
        signIn("ana", "segredo1");
        screen = open(ChangePasswordActivity.class);
        send("errada123", "novaSenha9", "novaSenha9");
        idleUntil(() -> screen.getString(R.string.change_password_alert_fail).equals(lastAlertMessage()));
        assertEquals("segredo1", server.store().userByName("ana").password);
        assertEquals(1000, login("ana", "segredo1"));
    }

    /** Fills the three fields, presses send, and returns the message of the alert shown at once (null when none). */
    private String send(String old, String password, String confirmation) {
        ShadowAlertDialog.reset();
        ((EditText) screen.findViewById(R.id.txtOldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.txtNewPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.txtNewPasswordConfirmation)).setText(confirmation);
        screen.findViewById(R.id.btnSendPassword).performClick();
        return lastAlertMessage();
    }

    /** 1000 when the login succeeds, else the code it fails with. */
    private int login(String username, String password) {
        final int[] code = new int[1];
        new Authentication(app).Authenticate(username, password, "", new Authentication.AuthenticationHandler() {
            @Override
            public void success(Credential credential) {
                code[0] = 1000;
            }

            @Override
            public void fail(int reason, Exception e) {
                code[0] = reason;
            }
        });
        idleUntil(() -> code[0] != 0);
        return code[0];
    }
}
