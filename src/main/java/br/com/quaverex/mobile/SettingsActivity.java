/*
 * Menu screen in which each of three public handlers, taking a View as layout onClick attributes
 * require, starts one screen on top of this one. The up button closes the screen and returns to
 * the one below it on the back stack.
 */
package br.com.quaverex.mobile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

/**
 * Leads to the bank info, push settings and how-it-works screens.
 */
public class SettingsActivity extends QuaveRexActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable hides the action bar icon while the up arrow stays visible.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		setContentView(R.layout.activity_settings);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up finishes the activity instead of starting a parent, so the back stack decides
			// where the user lands.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void DoBankInfo(View view) {
		Intent intent = new Intent(this, BankInfoActivity.class);
		startActivity(intent);
	}

	public void DoPushSettings(View view) {
		Intent intent = new Intent(this, PushSettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * The first-run flag is already cleared here, so the walkthrough opens with its up button and
	 * without the button that leads to the intro screen.
	 */
	public void DoHowItWorks(View view) {
		// The intent carries no extras.
		Intent intent = new Intent(this, HowItWorksActivity.class);
		startActivity(intent);
	}
}
