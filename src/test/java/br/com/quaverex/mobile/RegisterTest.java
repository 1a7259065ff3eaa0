/*
 * Tests of the registration form reached from the intro screen, run against the stub server and
 * its store. They cover a CPF account that then logs in, local rules that alert before any
 * request, a failed city load, a CNPJ company, server refusals, an under-age user with a parent's
 * CPF, and a form filled from Facebook. openRegisterFromIntro waits for the states and the first
 * state's cities, and fillAdult fills a valid adult apart from the terms box. assertRegisterAlert
 * expects an alert right on the click; assertServerAlert waits for one from the server's answer.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.facebook.login.LoginManager;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class RegisterTest extends AppTestCase {

    @Test
    public void registerWithCpfThenLogInWithTheNewAccount() {
        RegisterActivity reg = openRegisterFromIntro();
        Spinner states = reg.findViewById(R.id.spnState);
        // The state spinner holds the eight entries of the stub store's states list.
        assertEquals(8, states.getAdapter().getCount());
        fillAdult(reg, "Ana Lima", "ana@example.com", "segredo1", "529.982.247-25");

        // The terms open from the form; the box must be checked.
        reg.findViewById(R.id.btnRegister).performClick();
        // Everything is valid but the unchecked terms box, so this alert is the one shown, and it
        // appears on the click with no waiting.
        assertEquals(reg.getString(R.string.register_empty_terms), lastAlertMessage());
        reg.findViewById(R.id.txtUseTerms).performClick();
        follow(reg, UserTermsActivity.class);
        reg.findViewById(R.id.chkTerms).performClick();

        reg.findViewById(R.id.btnRegister).performClick();
        String done = reg.getString(R.string.register_success_message);
        idleUntil(() -> done.equals(lastAlertMessage()));
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        // The success alert's neutral button finishes the form.
        assertTrue(reg.isFinishing());

        Store.User ana = server.store().userByEmail("ana@example.com");
        assertEquals("Ana Lima", ana.name);
        // The punctuation is stripped before sending: "529.982.247-25" is stored as "52998224725".
        assertEquals("52998224725", ana.cpfCnpj);
        assertEquals("São Paulo", ana.state);
        assertEquals("Campinas", ana.city);
        // pickBirthday(1990, 4, 10) counts months from 0, so 4 is May; the store keeps 1990-05-10
        // at midnight UTC.
        assertEquals("1990-05-10T00:00:00Z", ana.birthDate);

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txtLogin, "ana@example.com");
        type(login, R.id.txtPassword, "segredo1");
        login.findViewById(R.id.btnLogin).performClick();
        // The login answer arrives asynchronously, so the wait is for the next started activity
        // before it is checked to be MainActivity.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);
    }

    @Test
    public void formRulesShowTheirAlertsBeforeAnythingIsSent() {
        RegisterActivity reg = openRegisterFromIntro();
        // Person or company must be chosen before the document and birthday fields show.
        typeEmail(reg, "ana@example.com");
        typePassword(reg, "segredo1");
        assertRegisterAlert(reg, R.string.register_empty_community);
        fillAdult(reg, "Ana Lima", "ana@example.com", "segredo1", "529.982.247-25");
        reg.findViewById(R.id.chkTerms).performClick();

        // Each step breaks one field, checks its alert, then restores it so the next rule becomes
        // the first to fail; the order follows the order of the form's checks.
        type(reg, R.id.txtConfirmEmail, "");
        assertRegisterAlert(reg, R.string.register_empty_email_confirm);
        // "exemplo" against "example": the confirmation differs, which gives
        // register_email_invalid.
        type(reg, R.id.txtConfirmEmail, "ana@exemplo.com");
        assertRegisterAlert(reg, R.string.register_email_invalid);
        type(reg, R.id.txtConfirmEmail, "ana@example.com");

        type(reg, R.id.txtConfirmPassword, "segredo2");
        assertRegisterAlert(reg, R.string.register_password_invalid);
        // Each password goes into both fields, so the confirmation matches and only the strength
        // rules can fail.
        typePassword(reg, "abc-123");
        assertRegisterAlert(reg, R.string.register_weak_password);
        typePassword(reg, "654321");
        assertRegisterAlert(reg, R.string.register_weak_password);
        typePassword(reg, "example");
        assertRegisterAlert(reg, R.string.register_weak_password2);
        typePassword(reg, "segredo1");
        type(reg, R.id.txtAnniversary, "");
        assertRegisterAlert(reg, R.string.register_empty_birthday);

        // The last two digits of the valid "529.982.247-25" are swapped, so the check digits no
        // longer match.
        type(reg, R.id.txtCPF, "529.982.247-52");
        assertRegisterAlert(reg, R.string.register_invalid_cpf);
        // Switching to CNPJ hides the CPF field; the next failing rule is the CNPJ's.
        reg.findViewById(R.id.rdCNPJ).performClick();
        assertEquals(View.GONE, reg.findViewById(R.id.txtCPF).getVisibility());
        // Swapped check digits of the valid "11.222.333/0001-81" used in the company test.
        type(reg, R.id.txtCNPJ, "11.222.333/0001-18");
        assertRegisterAlert(reg, R.string.register_invalid_cnpj);

        // requests holds "METHOD path" strings; no registration was sent while the local rules
        // failed.
        assertFalse(server.requests().contains("POST /api/profile"));
    }

    @Test
    public void citiesThatFailToLoadShowTheErrorAndCloseTheForm() throws Exception {
        RegisterActivity reg = openRegisterFromIntro();
        // With the state's cities removed from the store, the cities request fails, and the form
        // shows the generic error and closes.
        server.store().state("São Paulo").remove("cities");
        select(reg.findViewById(R.id.spnState), "São Paulo");
        String error = reg.getString(R.string.alert_error_message);
        idleUntil(() -> error.equals(lastAlertMessage()));
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void aCompanyRegistersWithItsCnpjAndNoBirthday() {
        RegisterActivity reg = openRegisterFromIntro();
        chooseStateAndCity(reg);
        type(reg, R.id.txtName, "Estúdio Sul");
        typeEmail(reg, "estudio@example.com");
        typePassword(reg, "segredo1");
        reg.findViewById(R.id.rdCNPJ).performClick();
        // The birthday field is hidden for a CNPJ, so none is picked.
        assertEquals(View.GONE, reg.findViewById(R.id.txtAnniversary).getVisibility());
        type(reg, R.id.txtCNPJ, "11.222.333/0001-81");
        reg.findViewById(R.id.chkTerms).performClick();

        reg.findViewById(R.id.btnRegister).performClick();
        String done = reg.getString(R.string.register_success_message);
        idleUntil(() -> done.equals(lastAlertMessage()));
        Store.User company = server.store().userByEmail("estudio@example.com");
        assertEquals("11222333000181", company.cpfCnpj);
        // The store records community 3 for this CNPJ account.
        assertEquals(3, company.community);
    }

    @Test
    public void serverRefusalsShowTheirAlerts() {
        // The stored account uses the email and CPF that the later steps try, so the server
        // refuses each in turn.
        Store.User taken = server.store().addUser("ana", "ana@example.com", "segredo1", "Ana Lima");
        taken.cpfCnpj = "52998224725";
        RegisterActivity reg = openRegisterFromIntro();
        fillAdult(reg, "Bruno Reis", "bruno@example.com", "segredo1", "111.444.777-35");
        reg.findViewById(R.id.chkTerms).performClick();

        typeEmail(reg, "ana@example.com");
        assertServerAlert(reg, R.string.register_fail_email_used);
        // No "@", yet the alert comes only after the server answers, as assertServerAlert waits
        // for it.
        typeEmail(reg, "bruno.example.com");
        assertServerAlert(reg, R.string.register_fail_email_invalid);
        typeEmail(reg, "bruno@example.com");
        // "s3nh4" gets the server's password refusal, not one of the local alerts.
        typePassword(reg, "s3nh4");
        assertServerAlert(reg, R.string.register_fail_password_invalid);
        typePassword(reg, "segredo1");
        type(reg, R.id.txtCPF, "529.982.247-25");
        assertServerAlert(reg, R.string.register_fail_cpf_used);
    }

    @Test
    public void underAgeBirthdayShowsTheParentFieldsAndRegistersWithTheParentsCpf() {
        // The parent account with this CPF exists before the child registers.
        server.store().addUser("mae", "mae@example.com", "segredo1", "Marta Lima").cpfCnpj = "52998224725";
        RegisterActivity reg = openRegisterFromIntro();
        // The CPF is left empty: an under-age birthday hides that field.
        fillAdult(reg, "Lia Lima", "lia@example.com", "segredo1", "");
        reg.findViewById(R.id.chkTerms).performClick();
        Calendar child = Calendar.getInstance();
        // Twelve years before the current year counts as under age: the parent panel shows and the
        // CPF field hides.
        pickBirthday(reg, child.get(Calendar.YEAR) - 12, 0, 15);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.pnlUnderAge).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.txtCPF).getVisibility());

        type(reg, R.id.txtParentCPF, "529.982.247-25");
        // With only the parent's CPF filled, the parent name rule fails first.
        assertRegisterAlert(reg, R.string.register_empty_parent_name);
        type(reg, R.id.txtParentName, "Marta Lima");
        type(reg, R.id.txtParentEmail, "marta");
        assertRegisterAlert(reg, R.string.register_parent_email_invalid);
        type(reg, R.id.txtParentEmail, "mae@example.com");

        reg.findViewById(R.id.btnRegister).performClick();
        String done = reg.getString(R.string.register_success_underage);
        idleUntil(() -> done.equals(lastAlertMessage()));
        Store.User lia = server.store().userByEmail("lia@example.com");
        assertEquals("52998224725", lia.parentCpf);
        assertEquals("Marta Lima", lia.parentName);
    }

    @Test
    public void facebookFilledFormRegistersThatFacebookAccount() throws Exception {
        // The Facebook login answers with this account, so the form fills the name and hides the
        // email and password fields.
        LoginManager.setTestAccount("fbtoken3", new JSONObject()
                .put("id", "3003").put("name", "Davi Costa").put("email", "davi@example.com")
                .put("token_for_business", "tfb3003"));
        RegisterActivity reg = openRegisterFromIntro();
        reg.findViewById(R.id.btnFbLoginReal).performClick();
        idleUntil(() -> "Davi Costa".equals(text(reg, R.id.txtName)));
        assertEquals(View.GONE, reg.findViewById(R.id.txtEmail).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.txtPassword).getVisibility());

        chooseStateAndCity(reg);
        reg.findViewById(R.id.rdCPF).performClick();
        type(reg, R.id.txtCPF, "123.456.789-09");
        pickBirthday(reg, 1985, 10, 3);
        reg.findViewById(R.id.chkTerms).performClick();
        reg.findViewById(R.id.btnRegister).performClick();
        String done = reg.getString(R.string.register_success_message);
        idleUntil(() -> done.equals(lastAlertMessage()));

        Store.User davi = server.store().userByFacebookId("3003");
        assertEquals("Davi Costa", davi.name);
        assertEquals("davi@example.com", davi.email);
        assertEquals("tfb3003", davi.tokenForBusiness);
        assertEquals("12345678909", davi.cpfCnpj);
        // This account goes through the Facebook registration path, not POST /api/profile.
        assertTrue(server.requests().contains("POST /api/profile/facebook"));
    }

    ////    HELPERS

    /**
     * Intro's register button, then the form once its states list (/states/brasil) and the cities
     * of the state it shows first (Bahia) have loaded.
     */
    private RegisterActivity openRegisterFromIntro() {
        IntroActivity intro = open(IntroActivity.class);
        intro.findViewById(R.id.btnRegister).performClick();
        RegisterActivity reg = follow(intro, RegisterActivity.class);
        Spinner cities = reg.findViewById(R.id.spnCity);
        // Salvador selected in the city spinner shows that the first state's cities have arrived.
        idleUntil(() -> cities.getAdapter() != null && "Salvador".equals(cities.getSelectedItem()));
        return reg;
    }

    /** Picks São Paulo and, once its cities (/cities/{uf}) are listed, Campinas. */
    private void chooseStateAndCity(RegisterActivity reg) {
        select(reg.findViewById(R.id.spnState), "São Paulo");
        select(reg.findViewById(R.id.spnCity), "Campinas");
    }

    /** Everything an adult with a CPF fills in, but the terms box. */
    private void fillAdult(RegisterActivity reg, String name, String email, String password, String cpf) {
        chooseStateAndCity(reg);
        type(reg, R.id.txtName, name);
        typeEmail(reg, email);
        typePassword(reg, password);
        reg.findViewById(R.id.rdCPF).performClick();
        // Choosing CPF shows the additional-info panel that holds the document and birthday
        // fields.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.pnlAdditionalInfo).getVisibility());
        type(reg, R.id.txtCPF, cpf);
        pickBirthday(reg, 1990, 4, 10);
        assertEquals(View.GONE, reg.findViewById(R.id.pnlUnderAge).getVisibility());
    }

    /** Through the birthday field's date picker; month counts from 0. */
    private void pickBirthday(RegisterActivity reg, int year, int month, int day) {
        reg.findViewById(R.id.txtAnniversary).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate alone does not reach the form; the positive button sends the date to the
        // field. Idling the main looper runs work posted by that click.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRegisterAlert(RegisterActivity reg, int message) {
        reg.findViewById(R.id.btnRegister).performClick();
        // No idling: local alerts appear during the click itself.
        assertEquals(reg.getString(message), lastAlertMessage());
    }

    private void assertServerAlert(RegisterActivity reg, int message) {
        reg.findViewById(R.id.btnRegister).performClick();
        String expected = reg.getString(message);
        // Server alerts come after the request, so this waits instead of reading right away.
        idleUntil(() -> expected.equals(lastAlertMessage()));
    }

    private static void typeEmail(Activity activity, String email) {
        // Both fields get the same text, so the confirmation rule passes.
        type(activity, R.id.txtEmail, email);
        type(activity, R.id.txtConfirmEmail, email);
    }

    private static void typePassword(Activity activity, String password) {
        type(activity, R.id.txtPassword, password);
        type(activity, R.id.txtConfirmPassword, password);
    }
}
