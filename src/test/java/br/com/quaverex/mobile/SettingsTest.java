/*
 * Checks that each of the settings screen's three buttons opens its screen, and that the about
 * screen shows the app name and version. Both screens are reached from Main's menu after signIn.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsOpensBankInfoPushSettingsAndTheWalkthrough() {
        signIn("ana", "segredo1");
        SettingsActivity settings = fromMenu(R.id.action_settings, SettingsActivity.class);

        settings.findViewById(R.id.btnBankInfo).performClick();
        BankInfoActivity bank = follow(settings, BankInfoActivity.class);
        // The bank info screen fills its bank spinner only after loading, so the test waits for an
        // adapter before moving on.
        idleUntil(() -> ((Spinner) bank.findViewById(R.id.spnBank)).getAdapter() != null);

        settings.findViewById(R.id.btnPushSettings).performClick();
        follow(settings, PushSettingsActivity.class);
        awaitProgress();

        settings.findViewById(R.id.btnHowItWorks).performClick();
        follow(settings, HowItWorksActivity.class);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        signIn("ana", "segredo1");
        AboutActivity about = fromMenu(R.id.action_about, AboutActivity.class);
        assertEquals("QuaveRex", text(about, R.id.txtAppName));
        assertEquals("Versão 1.1.7", text(about, R.id.txtVersion));
    }
}
