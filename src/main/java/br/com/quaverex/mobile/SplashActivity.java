/*
 * Picks the first screen at launch and then closes itself: HowItWorksActivity on first run,
 * IntroActivity when the stored OAuth token is empty, and MainActivity otherwise.
 */
package br.com.quaverex.mobile;

import android.content.Intent;
import android.os.Bundle;

import br.com.quaverex.util.Configuration;

public class SplashActivity extends QuaveRexActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		
		Load();
	}	
		
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void Load() {
	
		Configuration configuration = getConfiguration();
		boolean firstRun = configuration.getIsFirstRun();
		
		Intent main = new Intent(this, MainActivity.class);
		
		if (firstRun) {
			main = new Intent(this, HowItWorksActivity.class);				
		} else {
			boolean credentialExists = false;
			String oauth = configuration.getOAuthToken();
			
			// Any non-empty token counts as a stored credential.
			if (oauth.compareTo("") != 0) {
				credentialExists = true;
			}
			
			if (!credentialExists) {
				main = new Intent(this, IntroActivity.class);
			}
		}
		
		// Stored credentials are loaded on every path, before the next screen starts.
		LoadStoredCredentials();

		// Along with finish(), these flags start the chosen screen without leaving the splash on
		// the back stack.
		main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
			      Intent.FLAG_ACTIVITY_NEW_TASK);
				
		startActivity(main);
		finish();				
	}
}
