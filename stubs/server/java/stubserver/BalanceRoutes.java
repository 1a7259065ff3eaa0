// Stand-in for the app's JSON backend (test code only): balance and transactions, withdrawal, bank data, push settings.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The balance endpoints, over each Store.User's balance, transactions, bankData and push. All need
 * a session. Codes answered (statusArray, HTTP 200):
 * <ul>
 * <li>POST /api/user/bank_update: holder's CPF/CNPJ invalid -1021.</li>
 * <li>POST /api/withdraw_values and /api/withdraw: holder name or CPF/CNPJ empty -1017; value below
 *     {@link #MINIMUM_WITHDRAWAL} -1018; value above the balance -1019.</li>
 * </ul>
 */
public final class BalanceRoutes {

    /** The smallest withdrawal in credits (the app's own minimum in Brazil). */
    private static final int MINIMUM_WITHDRAWAL = 200;

    /** The keys of PushSettings / UpdatePushSettingsRequest; a new account has them all on. */
    private static final String[] PUSH_KEYS = {
        "sns_commented_idea", "sns_new_follower", "sns_receive_comment_idea",
        "sns_receive_creative_support", "sns_receive_direct_message", "sns_mention_comment",
    };

    private BalanceRoutes() {
    }

    public static void register(final StubServer s) {
        Store store = s.store();
        // The app's Balance: balance, and {size} transactions from {start}, newest first.
        s.userRoute("GET", "/api/mytransactions/{size}/{start}", (r, u) -> {
            List<JSONObject> newestFirst = new ArrayList<JSONObject>(u.transactions);
            Collections.reverse(newestFirst);
            r.ok(new JSONObject().put("balance", u.balance).put("transactions", new JSONArray(r.page(newestFirst))));
        });
        // bank_data (the app's BankingInfo; bankCode "0" when none saved) and banks (names URL-encoded).
        s.userRoute("GET", "/api/user/bank_data", (r, u) -> {
            JSONArray banks = new JSONArray();
            JSONArray seed = store.seed.getJSONArray("banks");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject b = seed.getJSONObject(i);
                banks.put(new JSONObject().put("code", b.getString("code"))
                        .put("name", Store.urlEncode(b.getString("name"))));
            }
            JSONObject none = new JSONObject().put("holderName", "").put("bankCode", "0");
            r.ok(new JSONObject().put("bank_data", u.bankData == null ? none : u.bankData).put("banks", banks));
        });
        // UpdateBankingInfoRequest: kept as the user's bank data.
        s.userRoute("POST", "/api/user/bank_update", (r, u) -> {
            if (!AccountRoutes.validDocument(Store.digits(r.field("holderCpfCnpj")))) {
                r.code(-1021);
                return;
            }
            u.bankData = new JSONObject().put("holderName", r.field("holderName"))
                    .put("holderCpfCnpj", r.field("holderCpfCnpj"))
                    .put("bankCode", r.field("bankCode")).put("branchNr", r.field("branchNumber"))
                    .put("branchCd", r.field("branchCode")).put("accountNumber", r.field("accountNumber"))
                    .put("type", r.json().getInt("accountType"));
            r.ok();
        });
        s.userRoute("POST", "/api/withdraw_values", (r, u) -> withdraw(store, r, u, false));
        s.userRoute("POST", "/api/withdraw", (r, u) -> withdraw(store, r, u, true));
        // The app's PushSettings: one boolean per key.
        s.userRoute("GET", "/api/user/notifications", (r, u) -> {
            JSONObject allOn = new JSONObject();
            for (String key : PUSH_KEYS) {
                allOn.put(key, true);
            }
            r.ok(u.push == null ? allOn : u.push);
        });
        // UpdatePushSettingsRequest: keeps the booleans it sends.
        s.userRoute("POST", "/api/user/notifications", (r, u) -> {
            u.push = new JSONObject(r.json(), PUSH_KEYS);
            r.ok();
        });
    }

    /**
     * WithdrawValidationRequest (answers net = value less Settings.withdrawalFee) or, with record,
     * WithdrawRequest: lowers the balance and adds a withdrawal transaction.
     */
    static void withdraw(Store store, Request r, Store.User u, boolean record) throws JSONException {
        int value = r.json().getInt("value");
        double net = value - Settings.withdrawalFee;
        if (r.field("holderName").isEmpty() || r.field("holderCpfCnpj").isEmpty()) {
            r.code(-1017);
        } else if (value < MINIMUM_WITHDRAWAL) {
            r.code(-1018);
        } else if (value > u.balance) {
            r.code(-1019);
        } else if (!record) {
            r.ok(new JSONObject().put("net", net));
        } else {
            String to = "Saque para " + bankName(store, r.field("bankCode")) + ", agência " + r.field("branchNumber")
                    + ", conta " + r.field("accountNumber");
            Store.transfer(value, u, to, null, null, String.format(new Locale("pt", "BR"),
                    "Valor líquido R$ %.2f (taxa de R$ %.2f)", net, Settings.withdrawalFee));
            r.ok();
        }
    }

    /** The name of the seed bank with this code. */
    private static String bankName(Store store, String code) throws JSONException {
        JSONArray banks = store.seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("code").equals(code)) {
                return banks.getJSONObject(i).getString("name");
            }
        }
        throw new JSONException("no bank " + code);
    }
}
