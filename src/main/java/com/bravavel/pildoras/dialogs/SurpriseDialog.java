/*
 * Offers a choice between registering for a surprise by email or by SMS, or closing. Both
 * registration buttons start RegisterSurprisesActivity from the owning MenuActivity with the same
 * surprise and a boolean isSms extra telling which path was picked, then dismiss the dialog.
 */
package com.bravavel.pildoras.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.activities.MenuActivity;
import com.bravavel.pildoras.activities.RegisterSurprisesActivity;
import com.bravavel.pildoras.model.Surprise;

public class SurpriseDialog extends Dialog {

	private Surprise surprise;
	/**
	 * Used by the listeners to start the next activity.
	 */
	private MenuActivity context;

	public SurpriseDialog(MenuActivity ctx, Surprise surprise) {
		super(ctx);
		this.context = ctx;
		this.surprise = surprise;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_surprise);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button email = (Button) findViewById(R.id.email);
		Button sms = (Button) findViewById(R.id.sms);
		ImageView closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(new CloseListener());
		email.setOnClickListener(new EmailListener());
		sms.setOnClickListener(new SmsListener());
	}

	private class EmailListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent i = new Intent(context, RegisterSurprisesActivity.class);
			i.putExtra("isSms", false);
			// Intent extras accept only Serializable or Parcelable objects, so Surprise must stay
			// one of them for this call to compile; the receiver reads it back under the key
			// surprise.
			i.putExtra("surprise", surprise);
			context.startActivity(i);
			// Dismissed after startActivity so the dialog does not remain over the menu when the
			// user comes back to it.
			SurpriseDialog.this.dismiss();
		}
	}
	
	private class SmsListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent i = new Intent(context, RegisterSurprisesActivity.class);
			i.putExtra("isSms", true);
			i.putExtra("surprise", surprise);
			context.startActivity(i);
			SurpriseDialog.this.dismiss();
		}
	}

	private class CloseListener implements View.OnClickListener {

		public void onClick(View v) {
			SurpriseDialog.this.dismiss();
		}
	}
}
