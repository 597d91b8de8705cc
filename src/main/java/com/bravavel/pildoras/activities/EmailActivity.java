/*
 * Contact form whose send button starts SendEmailTask. A progress dialog is shown,
 * Connector.sendEmailQuery gets the name, email and query on a background thread, and the outcome
 * is reported in a toast. On success the screen also closes.
 */
package com.bravavel.pildoras.activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.connections.Connector;

public class EmailActivity extends MenuActivity {
	private Button sendQueryButton;
	private EditText nameET;
	private EditText emailET;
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

		View view = getLayoutInflater().inflate(R.layout.email, null);

		sendQueryButton = (Button) view.findViewById(R.id.sendQuery);
		nameET = (EditText) view.findViewById(R.id.name);
		emailET = (EditText) view.findViewById(R.id.email);
		queryET = (EditText) view.findViewById(R.id.query);

		body.addView(view);

		sendQueryButton.setOnClickListener(new SendQueryListener());
	}

	@Override
	protected void leftTopBarButtonClicked() {
		onBackPressed();
	}

	/**
	 * The task's string parameter is not read; the fields are taken straight from the EditTexts.
	 */
	private class SendEmailTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(String... arg0) {
			String name = nameET.getText().toString();
			String email = emailET.getText().toString();
			String query = queryET.getText().toString();
			// The Boolean returned here is what onPostExecute receives on the UI thread.
			return Connector.sendEmailQuery(name, email, query);
		}

		@Override
		protected void onPreExecute() {
			String message = getResources().getString(R.string.loading);
			dialog = ProgressDialog.show(EmailActivity.this, "", message);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null) {
				dialog.cancel();
			}

			Resources res = getResources();
			// The failure message is the default and is replaced only when the send succeeded; the
			// toast is shown in both cases, after going back on success.
			String text = res.getString(R.string.couldNotConnectToServer);

			if (result) {
				text = res.getString(R.string.emailSent);
				EmailActivity.this.onBackPressed();
			}

			Toast toast = Toast.makeText(EmailActivity.this, text,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	};

	private class SendQueryListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SendEmailTask task = new SendEmailTask();
			// Each click starts a new task, since an AsyncTask instance can be executed only once.
			task.execute("");
		}
	}
}
