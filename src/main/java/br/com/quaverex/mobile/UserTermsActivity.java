/*
 * Static screen that inflates the terms layout and closes when its up button is pressed.
 */
package br.com.quaverex.mobile;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Shows the terms of use, opened from the register screen. The text is in the layout.
 */
public class UserTermsActivity extends QuaveRexActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable hides the icon while the up arrow stays visible.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		setContentView(R.layout.activity_user_terms);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up finishes the activity, so the user returns to the register screen below it.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
