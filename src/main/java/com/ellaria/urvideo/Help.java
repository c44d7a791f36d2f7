/*
 * Shows the help layout with no title bar, and its back button closes the screen.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Help extends Activity {
	private Button backbutton;
	/**
	 * Finishing the activity returns to the previous screen on the back stack.
	 */
	private View.OnClickListener back_butListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		backbutton = (Button) findViewById(R.id.Helper_back);
		backbutton.setOnClickListener(back_butListener);
	  }
}
