/*
 * Checks the forgot-password screen reached from the login screen's button. The address of a
 * stored user gets the success alert, and an unknown address gets the fail alert. Each send
 * completes asynchronously, so the test waits for the alert text instead of asserting at once.
 */
package br.com.quaverex.mobile;

import org.junit.Test;

public class ForgotPasswordTest extends AppTestCase {

    @Test
    public void knownEmailGetsTheSuccessAlertAndUnknownTheFailAlert() {
        server.store().addUser("ana", "ana@example.com", "segredo1", "Ana Lima");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btnForgotPass).performClick();
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);

        type(forgot, R.id.txtEmail, "ana@example.com");
        forgot.findViewById(R.id.btnSendPassword).performClick();
        String sent = forgot.getString(R.string.forgot_password_alert_success);
        idleUntil(() -> sent.equals(lastAlertMessage()));

        // The same screen is reused for the second send, and typing replaces the address.
        type(forgot, R.id.txtEmail, "ninguem@example.com");
        forgot.findViewById(R.id.btnSendPassword).performClick();
        String failed = forgot.getString(R.string.forgot_password_alert_fail);
        idleUntil(() -> failed.equals(lastAlertMessage()));
    }
}
