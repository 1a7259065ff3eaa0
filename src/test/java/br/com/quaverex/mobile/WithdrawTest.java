/*
 * Exercises withdrawals from the balance screen, with 300 starting credits on the stub server. The
 * assertions show that bank data must exist first, and that an amount above the balance the screen
 * loaded never reaches the server. Otherwise the amount goes to withdraw_values, which can still
 * refuse it. sent counts posted requests to show where a request stopped.
 */
package br.com.quaverex.mobile;

import static br.com.quaverex.mobile.BalanceTest.money;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.Settings;

public class WithdrawTest extends AppTestCase {

    /**
     * This is the alert of an accepted withdrawal, which both tests wait for.
     */
    private static final String DONE = "Seu pedido de saque foi registrado. O valor será depositado na sua conta bancária.";

    @Test
    public void withdrawAsksForBankDataThenTakesTheValueAndShowsTheNet() throws Exception {
        // It is set before signIn, because the assertions expect ana to start with 300.
        Settings.startingCredits = 300;
        signIn("ana", "segredo1");
        BalanceActivity balance = openBalance();

        request(startWithdraw(balance), "250");
        assertEquals("Preencha seus dados bancários antes de solicitar um saque.", lastAlertMessage());
        // Without bank data, the request stops before withdraw_values is posted.
        assertFalse(sent("POST /api/withdraw_values", 1));

        saveBankData();
        WithdrawActivity withdraw = startWithdraw(balance);
        request(withdraw, "250");
        idleUntil(() -> DONE.equals(lastAlertMessage()));
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(withdraw::isFinishing);
        // The neutral button dismisses the alert and the withdraw screen finishes. handBack then
        // gives its result to the balance screen, which reloads.
        handBack(withdraw, balance);

        ListView list = balance.findViewById(R.id.lstBalance);
        // The balance is 300 − 250 = 50.
        idleUntil(() -> money(50).equals(text(list, R.id.txtCurrentBalance)));
        View row = shownRow(list, 1);
        assertEquals("-", text(row, R.id.txtTransactionType));
        assertEquals(money(250), text(row, R.id.txtValue));
        assertEquals("Saque para Caixa Econômica Federal, agência 1234, conta 98765", text(row, R.id.txtCreditor));
        // The fee (2.50) comes off the value: the net the server answered.
        assertEquals("Valor líquido R$ 247,50 (taxa de R$ 2,50)", text(row, R.id.txtRemarks));
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefusedAndLeavesTheBalance() throws Exception {
        Settings.startingCredits = 300;
        signIn("ana", "segredo1");
        saveBankData();
        BalanceActivity balance = openBalance();
        // Both screens load the same balance of 300, so the withdrawal made on the second leaves
        // the first with a stale figure.
        WithdrawActivity early = startWithdraw(balance);
        WithdrawActivity other = startWithdraw(balance);

        request(early, "400");
        assertEquals("O valor pedido é maior que o seu saldo disponível de 300 créditos.", lastAlertMessage());
        // More digits than an int holds is more than the balance too.
        request(early, "99999999999");
        assertEquals("O valor pedido é maior que o seu saldo disponível de 300 créditos.", lastAlertMessage());
        // Neither refused amount reached the server.
        assertFalse(sent("POST /api/withdraw_values", 1));

        request(other, "250");
        idleUntil(() -> DONE.equals(lastAlertMessage()));
        // The first screen still shows 300; the server holds 50 and refuses 200.
        request(early, "200");
        idleUntil(() -> "Não foi possível concluir o saque. Tente novamente.".equals(lastAlertMessage()));
        // 200 ≤ 300 passes the screen's check, but the server refuses it. POST /api/withdraw went
        // out only for the 250, so the count stays below two.
        assertFalse(sent("POST /api/withdraw", 2));

        ListView list = openBalance().findViewById(R.id.lstBalance);
        assertEquals(money(50), text(list, R.id.txtCurrentBalance));
        // The reopened balance still shows 50, and the refused 200 added no row.
        assertEquals(1 + 2, list.getCount());
    }

    private BalanceActivity openBalance() {
        BalanceActivity balance = fromMenu(R.id.action_balance, BalanceActivity.class);
        idleUntil(() -> ((ListView) balance.findViewById(R.id.lstBalance)).getAdapter() != null);
        return balance;
    }

    /** The balance screen's withdraw button, and the withdraw screen once it has loaded the bank data. */
    private WithdrawActivity startWithdraw(BalanceActivity balance) {
        View button = balance.findViewById(R.id.btnRequestWithDraw);
        assertTrue(button.isEnabled());
        button.performClick();
        WithdrawActivity withdraw = follow(balance, WithdrawActivity.class);
        // This waits out the bank data load, so typed values meet a ready screen.
        awaitProgress();
        return withdraw;
    }

    private void request(WithdrawActivity withdraw, String credits) {
        type(withdraw, R.id.txtWithdrawAmount, credits);
        withdraw.findViewById(R.id.btnRequestWithDraw).performClick();
    }

    /** Whether the server got at least this many requests of that form. */
    private boolean sent(String request, int times) {
        // It counts exact matches only, so "POST /api/withdraw" never counts the withdraw_values
        // requests.
        return server.requests().stream().filter(q -> q.equals(request)).count() >= times;
    }

    /** Bank data for ana, as the bank info screen saves it (BankInfoTest covers the screen). */
    private void saveBankData() throws Exception {
        // The data is written straight into the store. The CPF is the one DocumentValidatorTest
        // accepts.
        user("ana").bankData = new JSONObject().put("holderName", "Ana Souza")
                .put("holderCpfCnpj", "529.982.247-25").put("bankCode", "104").put("branchNr", "1234")
                .put("branchCd", "5").put("accountNumber", "98765").put("type", 1);
    }
}
