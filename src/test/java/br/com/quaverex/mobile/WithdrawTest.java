package br.com.quaverex.mobile;

import static br.com.quaverex.mobile.BalanceTest.money;
import static br.com.quaverex.mobile.BalanceTest.row;
import static br.com.quaverex.mobile.BalanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import br.com.quaverex.operations.Profiles;
import br.com.quaverex.operations.Withdraw;
import br.com.quaverex.operations.model.UpdateBankingInfoRequest;
import br.com.quaverex.operations.model.WithdrawRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Settings;

public class WithdrawTest extends AppTestCase {

    private static final String DONE = "Seu pedido de saque foi registrado. O valor será depositado na sua conta bancária.";

    @Test
    public void withdrawAsksForBankDataThenTakesTheValueAndShowsTheNet() {
        Settings.startingCredits = 300;
        signIn("ana", "segredo1");
        BalanceActivity balance = openBalance();

        request(startWithdraw(balance), "250");
        assertEquals("Preencha seus dados bancários antes de solicitar um saque.", lastAlertMessage());
        assertFalse(sent("POST /api/withdraw_values"));

        saveBankData();
        Intent started = clickWithdraw(balance);
        WithdrawActivity withdraw = loaded(open(WithdrawActivity.class, started));
        request(withdraw, "250");
        idleUntil(() -> DONE.equals(lastAlertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(withdraw::isFinishing);
        shadowOf(balance).receiveResult(started, shadowOf(withdraw).getResultCode(), shadowOf(withdraw).getResultIntent());

        ListView list = balance.findViewById(R.id.lstBalance);
        idleUntil(() -> money(50).equals(text(list, R.id.txtCurrentBalance)));
        View row = row(list, 1);
        assertEquals("-", text(row, R.id.txtTransactionType));
        assertEquals(money(250), text(row, R.id.txtValue));
        assertEquals("Saque para Caixa Econômica Federal, agência 1234, conta 98765", text(row, R.id.txtCreditor));
        // The fee (2.50) comes off the value: the net the server answered.
        assertEquals("Valor líquido R$ 247,50 (taxa de R$ 2,50)", text(row, R.id.txtRemarks));
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefusedAndLeavesTheBalance() {
        Settings.startingCredits = 300;
        signIn("ana", "segredo1");
        saveBankData();
        BalanceActivity balance = openBalance();
        WithdrawActivity early = startWithdraw(balance);
        WithdrawActivity other = startWithdraw(balance);

        request(early, "400");
        assertEquals("O valor pedido é maior que o seu saldo disponível de 300 créditos.", lastAlertMessage());
        assertFalse(sent("POST /api/withdraw_values"));

        request(other, "250");
        idleUntil(() -> DONE.equals(lastAlertMessage()));
        // The first screen still shows 300; the server holds 50 and refuses 200.
        request(early, "200");
        idleUntil(() -> "Não foi possível concluir o saque. Tente novamente.".equals(lastAlertMessage()));
        assertFalse(sent("POST /api/withdraw", 2));

        // Nor does the withdrawal call itself take more than the balance: code -1019.
        WithdrawRequest r = new WithdrawRequest();
        r.setSessionId(app.getCredential().getSession().getSessionId());
        r.setValue(200);
        r.setNet(197.5);
        r.setIsAccountHolder("false");
        r.setHolderName("Ana Souza");
        r.setHolderCpfCnpj("529.982.247-25");
        r.setBankCode("104");
        r.setBranchNumber("1234");
        r.setBranchCode("5");
        r.setAccountNumber("98765");
        r.setAccountType("CC");
        final int[] code = new int[1];
        new Withdraw(app).DoWithdraw(r, app.getCredential().getToken().getToken(), new Withdraw.DoWithdrawHandler() {
            @Override
            public void success(boolean value) {
                code[0] = 1000;
            }

            @Override
            public void fail(int reasonCode, Exception reason) {
                code[0] = reasonCode;
            }
        });
        idleUntil(() -> code[0] != 0);
        assertEquals(-1019, code[0]);

        ListView list = openBalance().findViewById(R.id.lstBalance);
        assertEquals(money(50), text(list, R.id.txtCurrentBalance));
        assertEquals(1 + 2, list.getCount());
    }

    private BalanceActivity openBalance() {
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_balance);
        BalanceActivity balance = follow(main, BalanceActivity.class);
        idleUntil(() -> ((ListView) balance.findViewById(R.id.lstBalance)).getAdapter() != null);
        return balance;
    }

    private Intent clickWithdraw(BalanceActivity balance) {
        View button = balance.findViewById(R.id.btnRequestWithDraw);
        assertTrue(button.isEnabled());
        button.performClick();
        return shadowOf(balance).getNextStartedActivity();
    }

    private WithdrawActivity startWithdraw(BalanceActivity balance) {
        return loaded(open(WithdrawActivity.class, clickWithdraw(balance)));
    }

    /** Waits until the screen has loaded the bank data (its progress dialog closes). */
    private WithdrawActivity loaded(WithdrawActivity withdraw) {
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        return withdraw;
    }

    private void request(WithdrawActivity withdraw, String credits) {
        ((EditText) withdraw.findViewById(R.id.txtWithdrawAmount)).setText(credits);
        withdraw.findViewById(R.id.btnRequestWithDraw).performClick();
    }

    private boolean sent(String request) {
        return sent(request, 1);
    }

    /** Whether the server got at least this many requests of the form "POST /api/withdraw". */
    private boolean sent(String request, int times) {
        return server.requests().stream().filter(q -> q.equals(request)).count() >= times;
    }

    /** Saves bank data through the app's own call (BankInfoTest covers the screen). */
    private void saveBankData() {
        UpdateBankingInfoRequest r = new UpdateBankingInfoRequest();
        r.setSessionId(app.getCredential().getSession().getSessionId());
        r.setHolderName("Ana Souza");
        r.setHolderCpfCnpj("529.982.247-25");
        r.setBankCode("104");
        r.setBranchNumber("1234");
        r.setBranchCode("5");
        r.setAccountNumber("98765");
        r.setAccountType(1);
        final boolean[] done = new boolean[1];
        new Profiles(app).DoUpdateBankingInfo(r, app.getCredential().getToken().getToken(),
                new Profiles.DoUpdateBankingInfoHandler() {
                    @Override
                    public void success() {
                        done[0] = true;
                    }

                    @Override
                    public void fail(int reasonCode, Exception reason) {
                        throw new AssertionError("bank data refused: " + reasonCode, reason);
                    }
                });
        idleUntil(() -> done[0]);
    }
}
