/*
 * Shows the user's balance and a paged list of transactions, and opens the withdrawal screen when
 * the balance is high enough. Every load goes through LoadUserBalance, which asks Withdraw for one
 * page and routes the result to the success or failure callback. The scroll listener asks for
 * later pages in add mode, while the first load, the retry button and a successful withdrawal
 * reload page 0 and replace the list. The header view, the adapter and the last Balance are kept
 * in fields and reused across loads.
 */
package br.com.quaverex.mobile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quaverex.mobile.adapters.BalanceAdapter;
import br.com.quaverex.model.Balance;
import br.com.quaverex.model.Transaction;
import br.com.quaverex.operations.ReturnCodes;
import br.com.quaverex.operations.Withdraw;
import br.com.quaverex.util.EndlessScrollListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BalanceActivity extends QuaveRexActivity implements View.OnClickListener {

    /**
     * Request code for the withdrawal screen; onActivityResult compares against it to know when to
     * reload.
     */
    private static int REQUEST_WITHDRAW = 10;
    private BalanceAdapter adapter;
    private ListView lstBalance;
    private ProgressBar pgLoading;
    private LinearLayout pnlError;
    private View header;
    private Button btnRequestWithDraw;
    private TextView txtCurrentBalance;
    private Button btnErrorRetry;
    private Balance balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	getActionBar().setDisplayHomeAsUpEnabled(true);
	getActionBar().setIcon(
		new ColorDrawable(getResources().getColor(
			android.R.color.transparent)));

	setContentView(R.layout.activity_balance);
	lstBalance = (ListView) findViewById(R.id.lstBalance);
	pgLoading = (ProgressBar) findViewById(R.id.pgLoading);
	pnlError = (LinearLayout) findViewById(R.id.pnlError);
	btnErrorRetry = (Button) findViewById(R.id.btnErrorRetry);
	btnErrorRetry.setOnClickListener(this);

	// Later pages are fetched through this handler; the listener is built with 5 and this handler,
	// and the page number and add mode pass straight through to LoadUserBalance.
	EndlessScrollListener.EndllessScrollHandler h = new EndlessScrollListener.EndllessScrollHandler() {

	    @Override
	    public void load(int pageNumber, boolean isAddMode) {
		LoadUserBalance(pageNumber, isAddMode);
	    }

	};
	lstBalance.setOnScrollListener(new EndlessScrollListener(5, h));
	// The first load asks for page 0 and replaces any list content.
	LoadUserBalance(0, false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// The up arrow closes this screen, and the event is still passed on to the superclass.
	if (item.getItemId() == android.R.id.home) {
	    finish();
	}
	return super.onOptionsItemSelected(item);
    }

    /**
     * Each request shows the spinner and hides the error panel first, so a retry after a failure
     * clears the old error. isAddMode is final because the anonymous handler captures it and hands
     * it to the success callback.
     */
    private void LoadUserBalance(int page, final boolean isAddMode) {
	pgLoading.setVisibility(View.VISIBLE);
	pnlError.setVisibility(View.GONE);

	Withdraw wopr = new Withdraw(this);
	Withdraw.LoadMyTransactionsHandler handler = new Withdraw.LoadMyTransactionsHandler() {

	    @Override
	    public void success(Balance balance) {
		LoadMyTransactionsSuccessCallback(balance, isAddMode);

	    }

	    @Override
	    public void fail(int reasonCode, Exception reason) {
		LoadMyTransactionsFailCallback(reasonCode);

	    }
	};
	// The session id and token come from the app's stored credential, and page selects which page
	// is requested.
	wopr.LoadMyTransactions(app.getCredential().getSession().getSessionId(), page,
		app.getCredential().getToken().getToken(), handler);
    }

    /**
     * The list is left as it was; only the spinner is swapped for the error panel, whose retry
     * button reloads page 0.
     */
    private void LoadMyTransactionsFailCallback(int reasonCode) {
	pgLoading.setVisibility(View.GONE);
	pnlError.setVisibility(View.VISIBLE);
	if (reasonCode == ReturnCodes.CODE_NOT_LOGGED_IN) {
	    returnToLogin();
	}

    }

    /**
     * Runs on every successful page: it refreshes the header balance and the button state from the
     * latest Balance, then either replaces or extends the transaction list.
     */
    private void LoadMyTransactionsSuccessCallback(Balance balance, boolean isAddMode) {
	pgLoading.setVisibility(View.GONE);
	this.balance = balance;
	LayoutInflater inflater = getLayoutInflater();

	// The header is added only once, so later loads, including reloads of page 0, reuse the same
	// view and headers do not stack up.
	if (lstBalance.getHeaderViewsCount() == 0) {
	    header = inflater.inflate(R.layout.fragment_balance_header, lstBalance,
		    false);
	    lstBalance.addHeaderView(header, null, false);
	}

	// Looked up on every call; the first call is the one that creates the header, and later calls
	// find the same views.
	btnRequestWithDraw = (Button) header.findViewById(R.id.btnRequestWithDraw);
	txtCurrentBalance = (TextView) header.findViewById(R.id.txtCurrentBalance);

	// minimum balance for a withdrawal depends on the user's community
	if (app.getCredential().getUser().getCommunity() == 2) {
	    // Example: a balance of 30 enables the button in this branch, but the same 30 stays
	    // disabled in the other branch, which needs at least 50.
	    if (balance.getBalance() < 25) {
		btnRequestWithDraw.setEnabled(false);
		btnRequestWithDraw.setTextColor(getResources().getColor(
			R.color.lightgray));
		btnRequestWithDraw.setCompoundDrawablesWithIntrinsicBounds(
			R.drawable.ic_extrato_solicitar_saque_desabilitado, 0, 0, 0);
	    } else {
		btnRequestWithDraw.setTextColor(getResources()
			.getColor(R.color.midblue));
		btnRequestWithDraw.setCompoundDrawablesWithIntrinsicBounds(
			R.drawable.ic_extrato_solicitar_saque, 0, 0, 0);
		btnRequestWithDraw.setEnabled(true);
		// The click listener is attached only when the button is enabled, so a withdraw click can
		// only happen after a balance has been stored.
		btnRequestWithDraw.setOnClickListener(this);
	    }
	} else {
	    if (balance.getBalance() < 50) {
		btnRequestWithDraw.setEnabled(false);
		btnRequestWithDraw.setTextColor(getResources().getColor(
			R.color.lightgray));
		btnRequestWithDraw.setCompoundDrawablesWithIntrinsicBounds(
			R.drawable.ic_extrato_solicitar_saque_desabilitado, 0, 0, 0);
	    } else {
		btnRequestWithDraw.setTextColor(getResources()
			.getColor(R.color.midblue));
		btnRequestWithDraw.setCompoundDrawablesWithIntrinsicBounds(
			R.drawable.ic_extrato_solicitar_saque, 0, 0, 0);
		btnRequestWithDraw.setEnabled(true);
		btnRequestWithDraw.setOnClickListener(this);
	    }
	}

	NumberFormat format;

	// Region picks the currency style: New Zealand dollars or Brazilian reais, each with that
	// locale's symbol and separators.
	if (isNewZealand()) {
	    format = NumberFormat.getCurrencyInstance(new Locale("en", "NZ"));
	} else {
	    format = NumberFormat
		    .getCurrencyInstance(new Locale("pt", "BR"));
	}
	txtCurrentBalance.setText(format.format(balance.getBalance()));

	// A null transaction array leaves the current list untouched, although the header balance
	// above was still refreshed.
	if (balance.getTransactions() != null) {
	    // Arrays.asList gives a fixed-size view, so the transactions are copied into an ArrayList
	    // that can grow.
	    List<Transaction> transactionList = new ArrayList<Transaction>(
		    Arrays.asList(balance.getTransactions()));
	    // Add mode appends a later page to the existing adapter, or creates the adapter if none
	    // exists yet. Otherwise a new adapter replaces the whole list, as after a retry or a
	    // withdrawal.
	    if (isAddMode) {
		if (adapter != null) {
		    adapter.addAll(transactionList);
		    adapter.notifyDataSetChanged();
		} else {
		    adapter = new BalanceAdapter(this, transactionList);
		    lstBalance.setAdapter(adapter);
		}

	    } else {
		adapter = new BalanceAdapter(this, transactionList);
		lstBalance.setAdapter(adapter);
	    }

	}
    }

    @Override
    public void onClick(View v) {
	if (v == btnRequestWithDraw) {
	    Intent intent = new Intent(this, WithdrawActivity.class);
	    // The current balance goes to the withdrawal screen under the key "balance".
	    intent.putExtra("balance", balance.getBalance());
	    startActivityForResult(intent, REQUEST_WITHDRAW);
	} else if (v == btnErrorRetry) {
	    LoadUserBalance(0, false);
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only a successful withdrawal (RESULT_OK) triggers a reload from page 0, so the new balance
	// and transactions replace the old ones.
	if (requestCode == REQUEST_WITHDRAW && resultCode == RESULT_OK) {
	    LoadUserBalance(0, false);

	}
    }

}
