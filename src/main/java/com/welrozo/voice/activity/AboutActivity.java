/*
 * Shows the about layout and closes on its back button, sliding out to the right.
 */
package com.welrozo.voice.activity;

import android.os.Bundle;
import android.view.Window;

import com.welrozo.voice.R;

/**
 * The about page of the settings tab: the app, its version and a back button.
 */
public class AboutActivity extends HupuBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate, which the base class allows because it sets no content view
		// itself, but it must still precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		setOnClickListener(R.id.btn_break);
	}

	@Override
	public void treatClickEvent(int id) {
		if (id == R.id.btn_break) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
