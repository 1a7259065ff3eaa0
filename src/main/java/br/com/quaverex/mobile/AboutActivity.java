/*
 * Screen that fills one text view with the app version through a format string and closes when its
 * up button is pressed.
 */
package br.com.quaverex.mobile;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the app name and its version.
 */
public class AboutActivity extends QuaveRexActivity {

	TextView txtVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable hides the action bar icon while the up arrow stays visible.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		setContentView(R.layout.activity_about);

		txtVersion = (TextView) findViewById(R.id.txtVersion);
		// BuildConfig.VERSION_NAME fills the placeholder in the about_version format string.
		txtVersion.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up finishes the activity, so the user returns to whichever screen started it, not to
			// a fixed parent.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
