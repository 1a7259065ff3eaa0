// Stand-in for the app's JSON backend (test code only): balance and transactions, withdrawal, bank data, push settings.
package stubserver;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The balance endpoints, over each Store.User's balance and transactions. All need a session
 * (StubServer.requireUser). Codes answered (statusArray, HTTP 200):
 * <ul>
 * <li>POST /api/user/bank_update: holder name or account number empty, or a bank not in the list
 *     -1020; CPF/CNPJ invalid -1021.</li>
 * <li>POST /api/withdraw_values and /api/withdraw: holder name or CPF/CNPJ empty -1017; value below
 *     {@link #MINIMUM_WITHDRAWAL} or not above the fee -1018 (and, for /withdraw, a net other than
 *     value less the fee); value above the balance -1019; bank not in the list, branch or account
 *     empty -1020; CPF/CNPJ invalid -1021.</li>
 * </ul>
 * Bank data is kept in User.extra "bank_data" (the reply's shape), push settings in "push".
 */
public final class BalanceRoutes {

    /** operation_type of a withdrawal (credits from the user to a bank account). */
    public static final int OPERATION_WITHDRAWAL = 3;

    /** The smallest withdrawal in credits (the app's own minimum in Brazil). */
    static final int MINIMUM_WITHDRAWAL = 200;

    /** The keys of PushSettings / UpdatePushSettingsRequest; a new account has them all on. */
    static final String[] PUSH_KEYS = {
        "sns_commented_idea", "sns_new_follower", "sns_receive_comment_idea",
        "sns_receive_creative_support", "sns_receive_direct_message", "sns_mention_comment",
    };

    private BalanceRoutes() {
    }

    public static void register(final StubServer s) {
        s.route("GET", "/api/mytransactions/{count}/{start}", r -> transactions(s, r));
        s.route("GET", "/api/user/bank_data", r -> bankData(s, r));
        s.route("POST", "/api/user/bank_update", r -> bankUpdate(s, r));
        s.route("POST", "/api/withdraw_values", r -> withdraw(s, r, false));
        s.route("POST", "/api/withdraw", r -> withdraw(s, r, true));
        s.route("GET", "/api/user/notifications", r -> pushSettings(s, r));
        s.route("POST", "/api/user/notifications", r -> updatePushSettings(s, r));
    }

    /** The app's Balance: balance, and count transactions from start, newest first. */
    static void transactions(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        int count = Math.max(0, r.paramInt("count", 15));
        int start = Math.max(0, r.paramInt("start", 0));
        JSONArray page = new JSONArray();
        for (int i = u.transactions.size() - 1 - start; i >= 0 && page.length() < count; i--) {
            page.put(u.transactions.get(i));
        }
        r.ok(new JSONObject().put("balance", u.balance).put("transactions", page));
    }

    /** bank_data (the app's BankingInfo; bankCode "0" when none saved) and banks (names URL-encoded). */
    static void bankData(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONArray banks = new JSONArray();
        JSONArray seed = s.store().seed.getJSONArray("banks");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject b = seed.getJSONObject(i);
            banks.put(new JSONObject().put("code", b.getString("code")).put("name", Store.urlEncode(b.getString("name"))));
        }
        r.ok(new JSONObject().put("bank_data", new JSONObject(bankDataOf(u).toString())).put("banks", banks));
    }

    /** UpdateBankingInfoRequest: checks and keeps it as the user's bank data. */
    static void bankUpdate(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONObject body = r.json();
        String holderName = AccountRoutes.text(body, "holderName");
        String cpfCnpj = AccountRoutes.text(body, "holderCpfCnpj");
        String accountNumber = AccountRoutes.text(body, "accountNumber");
        if (holderName.isEmpty() || accountNumber.isEmpty() || bank(s, AccountRoutes.text(body, "bankCode")) == null) {
            r.code(-1020);
            return;
        }
        if (!validDocument(cpfCnpj)) {
            r.code(-1021);
            return;
        }
        JSONObject data = new JSONObject();
        data.put("holderName", holderName);
        data.put("holderCpfCnpj", cpfCnpj);
        data.put("bankCode", AccountRoutes.text(body, "bankCode"));
        data.put("branchNr", AccountRoutes.text(body, "branchNumber"));
        data.put("branchCd", AccountRoutes.text(body, "branchCode"));
        data.put("accountNumber", accountNumber);
        data.put("type", body.optInt("accountType", 0));
        u.extra.put("bank_data", data);
        r.ok();
    }

    /**
     * WithdrawValidationRequest (answers net = value less Settings.withdrawalFee) or, with record,
     * WithdrawRequest: lowers the balance and adds a withdrawal transaction.
     */
    static void withdraw(StubServer s, Request r, boolean record) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONObject body = r.json();
        int value = body.optInt("value", 0);
        double net = value - Settings.withdrawalFee;
        String holderName = AccountRoutes.text(body, "holderName");
        String cpfCnpj = AccountRoutes.text(body, "holderCpfCnpj");
        JSONObject bank = bank(s, AccountRoutes.text(body, "bankCode"));
        if (holderName.isEmpty() || cpfCnpj.isEmpty()) {
            r.code(-1017);
            return;
        }
        if (value < MINIMUM_WITHDRAWAL || net <= 0
                || (record && Math.abs(body.optDouble("net", -1) - net) > 0.001)) {
            r.code(-1018);
            return;
        }
        if (value > u.balance) {
            r.code(-1019);
            return;
        }
        if (bank == null || AccountRoutes.text(body, "branchNumber").isEmpty()
                || AccountRoutes.text(body, "accountNumber").isEmpty()) {
            r.code(-1020);
            return;
        }
        if (!validDocument(cpfCnpj)) {
            r.code(-1021);
            return;
        }
        if (!record) {
            r.ok(new JSONObject().put("net", net));
            return;
        }
        u.balance -= value;
        JSONObject t = new JSONObject();
        t.put("id", s.store().nextId());
        t.put("idea_id", 0);
        t.put("operation_type", OPERATION_WITHDRAWAL);
        t.put("value", value);
        t.put("idea_amount", 0);
        t.put("total_supporters", 0);
        t.put("timestamp", Store.now());
        t.put("origin_username", u.username);
        t.put("origin_name", u.name);
        t.put("origin_description", Store.urlEncode("Saque para " + bank.getString("name")
                + ", agência " + AccountRoutes.text(body, "branchNumber")
                + ", conta " + AccountRoutes.text(body, "accountNumber")));
        t.put("creditor_username", "");
        t.put("creditor_name", holderName);
        t.put("creditor_description", Store.urlEncode("Saque de " + holderName));
        t.put("remark", String.format(new Locale("pt", "BR"), "Valor líquido R$ %.2f (taxa de R$ %.2f)",
                net, Settings.withdrawalFee));
        t.put("idea_title", "");
        u.transactions.add(t);
        r.ok();
    }

    /** The app's PushSettings: one boolean per key. */
    static void pushSettings(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        r.ok(new JSONObject(pushOf(u).toString()));
    }

    /** UpdatePushSettingsRequest: keeps the booleans it sends. */
    static void updatePushSettings(StubServer s, Request r) throws JSONException {
        Store.User u = s.requireUser(r);
        if (u == null) {
            return;
        }
        JSONObject body = r.json();
        JSONObject push = pushOf(u);
        for (String key : PUSH_KEYS) {
            if (body.has(key)) {
                push.put(key, body.getBoolean(key));
            }
        }
        r.ok();
    }

    ////    HELPERS

    private static JSONObject bankDataOf(Store.User u) throws JSONException {
        JSONObject data = (JSONObject) u.extra.get("bank_data");
        if (data == null) {
            data = new JSONObject();
            data.put("holderName", "");
            data.put("holderCpfCnpj", "");
            data.put("bankCode", "0");
            data.put("branchNr", "");
            data.put("type", 0);
        }
        return data;
    }

    private static JSONObject pushOf(Store.User u) throws JSONException {
        JSONObject push = (JSONObject) u.extra.get("push");
        if (push == null) {
            push = new JSONObject();
            for (String key : PUSH_KEYS) {
                push.put(key, true);
            }
            u.extra.put("push", push);
        }
        return push;
    }

    /** The seed bank with this code (ignoring case), or null. */
    private static JSONObject bank(StubServer s, String code) throws JSONException {
        JSONArray banks = s.store().seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("code").equalsIgnoreCase(code)) {
                return banks.getJSONObject(i);
            }
        }
        return null;
    }

    /** A valid CPF (11 digits) or CNPJ (14 digits), punctuation ignored. */
    private static boolean validDocument(String cpfCnpj) {
        String d = Store.digits(cpfCnpj);
        return d.length() == 11 ? AccountRoutes.isCPF(d) : AccountRoutes.isCNPJ(d);
    }
}
