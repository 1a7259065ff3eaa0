package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsOpensBankInfoPushSettingsAndTheWalkthrough() {
        signIn("ana", "segredo1");
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = follow(main, SettingsActivity.class);

        settings.findViewById(R.id.btnBankInfo).performClick();
        BankInfoActivity bank = follow(settings, BankInfoActivity.class);
        idleUntil(() -> ((Spinner) bank.findViewById(R.id.spnBank)).getAdapter() != null);

        settings.findViewById(R.id.btnPushSettings).performClick();
        follow(settings, PushSettingsActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());

        settings.findViewById(R.id.btnHowItWorks).performClick();
        follow(settings, HowItWorksActivity.class);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        signIn("ana", "segredo1");
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals("QuaveRex", ((TextView) about.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("Versão 1.1.7", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }
}
