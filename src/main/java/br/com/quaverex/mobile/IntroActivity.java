/*
 * Start screen whose two handlers each start a new screen on top of this one, either login or
 * register.
 */
package br.com.quaverex.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The logged-out start screen. It leads to the login and register screens.
 */
public class IntroActivity extends QuaveRexActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);
	}

	/**
	 * Public with a single View argument, the signature a layout onClick attribute needs.
	 */
	public void DoLogin(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	public void DoRegister(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
}
