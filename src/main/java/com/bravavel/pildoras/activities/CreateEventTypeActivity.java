/*
 * Small form that asks for a new event type name and returns it to the caller as the "EVENT_NAME"
 * extra with RESULT_OK; it stores nothing itself.
 */
package com.bravavel.pildoras.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldevan.urufarma.R;

public class CreateEventTypeActivity extends MenuActivity {
	private EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBar.setBackgroundResource(R.drawable.navbar_misalud);
		rightButton.setImageResource(R.drawable.btnsorpresa_misalud);
		sectionImageView.setImageResource(R.drawable.title_misalud);
		// The left top-bar button is hidden, and its handler below does nothing.
		leftButton.setVisibility(View.GONE);
		bottomBarHealth.setImageResource(R.drawable.tabbaricon_misalud_on);

		View view = getLayoutInflater().inflate(R.layout.add_event_type, null);

		editText = (EditText) view.findViewById(R.id.editText);
		Button button = (Button) view.findViewById(R.id.addEventButton);

		body.addView(view);
		button.setOnClickListener(new AddListener());
	}

	@Override
	protected void leftTopBarButtonClicked() {
	}

	private class AddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// The text is returned unchecked, so an empty field still yields RESULT_OK with an
			// empty name; leaving by back gives the default RESULT_CANCELED.
			data.putExtra("EVENT_NAME", editText.getText().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
