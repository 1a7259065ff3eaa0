package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BankInfoTest extends AppTestCase {

    @Test
    public void bankDataIsCheckedSavedAndShownOnTheNextLoad() {
        signIn("ana", "segredo1");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.btnBankInfo).performClick();
        BankInfoActivity bank = loaded(follow(settings, BankInfoActivity.class));
        Spinner banks = bank.findViewById(R.id.spnBank);
        assertEquals(6, banks.getCount());
        assertEquals("Caixa Econômica Federal", banks.getItemAtPosition(2));
        assertEquals("", field(bank, R.id.txtHolderName));

        type(bank, R.id.txtHolderName, "Ana Souza");
        type(bank, R.id.txtHolderCPFCNPJ, "123.456.789-00");
        type(bank, R.id.txtBranchNumber, "1234");
        type(bank, R.id.txtBranchCode, "5");
        type(bank, R.id.txtAccountNumber, "98765");
        banks.setSelection(2);
        ((Spinner) bank.findViewById(R.id.spnAccountType)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        bank.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "O CPF ou CNPJ do titular da conta é inválido.".equals(lastAlertMessage()));

        type(bank, R.id.txtHolderCPFCNPJ, "529.982.247-25");
        bank.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "Dados bancários atualizados com sucesso.".equals(lastAlertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(bank::isFinishing);

        settings.findViewById(R.id.btnBankInfo).performClick();
        BankInfoActivity again = loaded(follow(settings, BankInfoActivity.class));
        assertEquals("Ana Souza", field(again, R.id.txtHolderName));
        assertEquals("529.982.247-25", field(again, R.id.txtHolderCPFCNPJ));
        assertEquals("1234", field(again, R.id.txtBranchNumber));
        assertEquals("5", field(again, R.id.txtBranchCode));
        assertEquals("98765", field(again, R.id.txtAccountNumber));
        assertEquals("104", field(again, R.id.txtBankCode));
        assertEquals("Caixa Econômica Federal", ((Spinner) again.findViewById(R.id.spnBank)).getSelectedItem());
        assertEquals("Conta corrente", ((Spinner) again.findViewById(R.id.spnAccountType)).getSelectedItem());
    }

    private SettingsActivity openSettings() {
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return follow(main, SettingsActivity.class);
    }

    /** Waits until the screen has its bank list. */
    private BankInfoActivity loaded(BankInfoActivity bank) {
        idleUntil(() -> ((Spinner) bank.findViewById(R.id.spnBank)).getAdapter() != null);
        return bank;
    }

    private static void type(BankInfoActivity bank, int id, String text) {
        ((EditText) bank.findViewById(id)).setText(text);
    }

    private static String field(BankInfoActivity bank, int id) {
        return ((EditText) bank.findViewById(id)).getText().toString();
    }
}
