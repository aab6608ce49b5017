/*
 * Lets the user pick English or Spanish: both buttons share one listener, which stores a locale
 * code in the shared `Common.lang` and closes the screen.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityLanguage extends Activity {

	private Button buttonEnglish, buttonSpanish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		initialization();
	}

	private void initialization() {
		buttonEnglish = findViewById(R.id.buttonEnglish);
		buttonEnglish.setOnClickListener(clickListener);

		buttonSpanish = findViewById(R.id.buttonSpanish);
		buttonSpanish.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any view other than the Spanish button yields "en_US".
			Common.lang = view.getId() == R.id.buttonSpanish ? "es_ES" : "en_US";
			finish();
		}
	};

}
