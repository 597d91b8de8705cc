/*
 * Sends a free-text query as an SMS. On click it builds the body "URUC", then the query, then the
 * name, separated by single spaces, and sends it to a fixed number. It then shows a confirmation
 * toast and goes back. divideMessage splits a body longer than one SMS into parts, which go out as
 * a single multipart message.
 */
package com.bravavel.pildoras.activities;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meldevan.urufarma.R;

public class SmsActivity extends MenuActivity {

	private Button sendQueryButton;
	private EditText nameET;
	private EditText queryET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();

	}

	private void init() {
		topBar.setBackgroundResource(R.drawable.navbar_consultas);
		rightButton.setImageResource(R.drawable.btnsorpresa_consultas);
		sectionImageView.setImageResource(R.drawable.title_consultas);

		bottomBarQuerys.setImageResource(R.drawable.tabbaricon_consultas_on);

		View view = getLayoutInflater().inflate(R.layout.sms, null);

		sendQueryButton = (Button) view.findViewById(R.id.sendQuery);
		nameET = (EditText) view.findViewById(R.id.name);
		queryET = (EditText) view.findViewById(R.id.query);

		body.addView(view);

		sendQueryButton.setOnClickListener(new SendQueryListener());
	}

	@Override
	protected void leftTopBarButtonClicked() {
		onBackPressed();
	}

	private class SendQueryListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SmsManager smsManager = SmsManager.getDefault();
			String text = "URUC " + queryET.getText() + " " + nameET.getText();
			// The sent and delivery intents are null, so no delivery result comes back. The toast
			// below is shown as soon as the send is requested.
			smsManager.sendMultipartTextMessage("099000000", null, smsManager.divideMessage(text), null, null);
			Toast.makeText(SmsActivity.this,
					getResources().getString(R.string.smsSent),
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
	}

}
