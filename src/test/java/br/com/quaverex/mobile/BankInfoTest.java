/*
 * Tests the bank data form. It opens from settings, waits for its bank list, refuses an invalid
 * holder CPF or CNPJ, saves a valid form after a confirmation alert, and on a second opening loads
 * every saved field back. The openBankInfo helper gives both openings the same path and the same
 * wait.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;

public class BankInfoTest extends AppTestCase {

    @Test
    public void bankDataIsCheckedSavedAndShownOnTheNextLoad() {
        signIn("ana", "segredo1");
        SettingsActivity settings = fromMenu(R.id.action_settings, SettingsActivity.class);
        BankInfoActivity bank = openBankInfo(settings);
        Spinner banks = bank.findViewById(R.id.spnBank);
        assertEquals(6, banks.getCount());
        assertEquals("Caixa Econômica Federal", banks.getItemAtPosition(2));
        // The holder name starts empty because nothing has been saved for ana yet.
        assertEquals("", text(bank, R.id.txtHolderName));

        type(bank, R.id.txtHolderName, "Ana Souza");
        type(bank, R.id.txtHolderCPFCNPJ, "123.456.789-00");
        type(bank, R.id.txtBranchNumber, "1234");
        type(bank, R.id.txtBranchCode, "5");
        type(bank, R.id.txtAccountNumber, "98765");
        banks.setSelection(2);
        ((Spinner) bank.findViewById(R.id.spnAccountType)).setSelection(1);
        // Spinner selections report to their listeners through the main looper, so it is idled
        // before save reads the chosen bank and account type.
        shadowOf(Looper.getMainLooper()).idle();
        bank.findViewById(R.id.btnSave).performClick();
        // The alert is awaited rather than read at once, because the refusal may arrive
        // asynchronously. The other fields keep what was typed, so only the CPF field is typed
        // again below.
        idleUntil(() -> "O CPF ou CNPJ do titular da conta é inválido.".equals(lastAlertMessage()));

        type(bank, R.id.txtHolderCPFCNPJ, "529.982.247-25");
        bank.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "Dados bancários atualizados com sucesso.".equals(lastAlertMessage()));
        // Dismissing the success alert with its neutral button finishes the bank screen, which the
        // next line waits for.
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(bank::isFinishing);

        BankInfoActivity again = openBankInfo(settings);
        assertEquals("Ana Souza", text(again, R.id.txtHolderName));
        assertEquals("529.982.247-25", text(again, R.id.txtHolderCPFCNPJ));
        assertEquals("1234", text(again, R.id.txtBranchNumber));
        assertEquals("5", text(again, R.id.txtBranchCode));
        assertEquals("98765", text(again, R.id.txtAccountNumber));
        // The bank code 104 was never typed, so it arrives with the saved Caixa selection.
        assertEquals("104", text(again, R.id.txtBankCode));
        assertEquals("Caixa Econômica Federal", ((Spinner) again.findViewById(R.id.spnBank)).getSelectedItem());
        // Account type position 1, selected before saving, reads back as "Conta corrente".
        assertEquals("Conta corrente", ((Spinner) again.findViewById(R.id.spnAccountType)).getSelectedItem());
    }

    /** Settings' bank button, and the screen once it has its bank list. */
    private BankInfoActivity openBankInfo(SettingsActivity settings) {
        settings.findViewById(R.id.btnBankInfo).performClick();
        BankInfoActivity bank = follow(settings, BankInfoActivity.class);
        // The spinner has no adapter until the bank list is loaded, so typing or reading fields
        // before this could race that load.
        idleUntil(() -> ((Spinner) bank.findViewById(R.id.spnBank)).getAdapter() != null);
        return bank;
    }
}
