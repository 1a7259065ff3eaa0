/*
 * Hosts ProfileFragment in the pnlProfileContainer panel under an action bar whose up button
 * closes the screen.
 */
package br.com.quaverex.mobile;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import br.com.quaverex.mobile.fragment.ProfileFragment;

/**
 * Shows the signed-in user's profile. ProfileFragment loads it from the activity's credential.
 */
public class MyProfileActivity extends QuaveRexActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable hides the logo while the up arrow stays visible.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		setContentView(R.layout.activity_my_profile);

		// After a restore the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			// Adding the fragment again after a restore would stack a second ProfileFragment in
			// the same container.
			getFragmentManager().beginTransaction()
				.add(R.id.pnlProfileContainer, ProfileFragment.newInstance())
				.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The item is still passed to the superclass after finish(), and its result is what
			// this method returns.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
