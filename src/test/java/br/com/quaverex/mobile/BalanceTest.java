/*
 * Tests that the balance screen shows the signed-in account's own transactions, newest first,
 * fifteen to a page. Both accounts move credits through support calls. The list is then read
 * through its header for the current balance, and through shownRow for single rows. Scrolling to
 * the last row fetches the next page.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import br.com.quaverex.authentication.Credential;

import java.text.NumberFormat;
import java.util.Locale;

import org.junit.Test;

import stubserver.Settings;

public class BalanceTest extends AppTestCase {

    @Test
    public void balanceShowsTheAccountsOwnTransactionsFifteenAPage() {
        // Every account created by the sign-ins below starts with 100 credits.
        Settings.startingCredits = 100;
        Credential bia = signIn("bia", "segredo1");
        Credential ana = signIn("ana", "segredo1");
        int biaIdea = textIdea(user("bia"), "Ideia de bia", "Descrição");
        int anaIdea = textIdea(user("ana"), "Ideia de ana", "Descrição");
        // Ana gives bia's idea sixteen supports of 1, and bia then gives ana's idea 5, so ana has
        // 18 transactions: the starting credit, 16 given and 1 received.
        for (int i = 0; i < 16; i++) {
            support(ana, biaIdea, 1);
        }
        support(bia, anaIdea, 5);

        BalanceActivity balance = fromMenu(R.id.action_balance, BalanceActivity.class);
        ListView list = balance.findViewById(R.id.lstBalance);
        idleUntil(() -> list.getAdapter() != null);

        // 100 to start, 16 given, 5 received.
        assertEquals(money(89), text(list, R.id.txtCurrentBalance));
        // 16 is the list header plus the first page of 15 transactions.
        assertEquals(16, list.getCount());
        // Row 1 is the newest transaction, bia's support of 5, since it was made last. Row 2 is
        // ana's last support of 1.
        View received = shownRow(list, 1);
        assertEquals("+", text(received, R.id.txtTransactionType));
        assertEquals(money(5), text(received, R.id.txtValue));
        assertEquals("Apoio de bia", text(received, R.id.txtCreditor));
        View history = received.findViewById(R.id.pnlExpansion);
        assertEquals(View.GONE, history.getVisibility());
        // Tapping a row's header expands its history panel from gone to visible.
        received.findViewById(R.id.pnlHeader).performClick();
        assertEquals(View.VISIBLE, history.getVisibility());
        View given = shownRow(list, 2);
        assertEquals("-", text(given, R.id.txtTransactionType));
        assertEquals("Apoio à ideia de bia", text(given, R.id.txtCreditor));

        // Scrolling to the end brings the second page: the oldest, the starting credit.
        list.setSelection(list.getCount() - 1);
        // 19 is the header plus all 18 transactions, once the remaining 3 arrive on the second
        // page.
        idleUntil(() -> list.getCount() == 19);
        list.setSelection(18);
        // Selecting row 18 and idling the main looper lays that row out, so shownRow can find it.
        shadowOf(Looper.getMainLooper()).idle();
        View first = shownRow(list, 18);
        assertEquals("+", text(first, R.id.txtTransactionType));
        assertEquals(money(100), text(first, R.id.txtValue));
        assertEquals("Créditos iniciais", text(first, R.id.txtCreditor));
    }

    /**
     * Formats a whole amount as pt-BR currency, such as 89 into a real-symbol string ending in
     * 89,00, so expected values match that formatting.
     */
    static String money(int value) {
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value);
    }
}
