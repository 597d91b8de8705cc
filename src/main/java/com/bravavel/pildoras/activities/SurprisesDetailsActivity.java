/*
 * Shows one surprise, received under the intent extra "surprise", and offers participate and share
 * actions. onCreate runs init, which reads the extra, inflates the layout into body and binds the
 * views, and then setData, which fills the views and wires the listeners. setData relies on every
 * field that init sets. The Facebook and Twitter buttons send an ACTION_SEND plain-text intent
 * straight to a matching installed app, and the email button opens a chooser; each of the three
 * logs a Flurry event first. ResponseListener and MessageListener handle SocialAuth callbacks by
 * either emailing or posting a status, and then toasting the posting result.
 */
package com.bravavel.pildoras.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.meldevan.urufarma.R;
import com.bravavel.pildoras.dialogs.SurpriseDialog;
import com.bravavel.pildoras.model.App;
import com.bravavel.pildoras.model.Surprise;
import com.bravavel.pildoras.model.Utils;

import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class SurprisesDetailsActivity extends MenuActivity {
	/**
	 * ResponseListener uses this SocialAuth adapter to post status messages.
	 */
	SocialAuthAdapter adapter;
	private Surprise surprise;
	private TextView date;
	private TextView title;
	private TextView description;
	private Button participate;
	private ImageView image;
	private ImageView shareFacebook;
	private ImageView shareMail;
	private ImageView shareTwitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setData();
	}

	public void init() {
		// The surprise must be Serializable, which matches how SurprisesActivity puts it into the
		// intent.
		surprise = (Surprise) getIntent().getSerializableExtra("surprise");

		topBar.setBackgroundResource(R.drawable.navbar_sorpresas);
		surpriseLayout.setVisibility(View.GONE);
		sectionImageView.setImageResource(R.drawable.title_sorpresas);
		View view = getLayoutInflater().inflate(R.layout.surprise_details, null);

		image = (ImageView) view.findViewById(R.id.image);
		date = (TextView) view.findViewById(R.id.date);
		title = (TextView) view.findViewById(R.id.title);
		description = (TextView) view.findViewById(R.id.description);
		participate = (Button) view.findViewById(R.id.participate);
		shareMail = (ImageView) view.findViewById(R.id.email);
		shareFacebook = (ImageView) view.findViewById(R.id.facebook);
		shareTwitter = (ImageView) view.findViewById(R.id.twitter);

		body.addView(view);
	}

	public void setData() {

		Utils.loadImage(image, surprise.getImageUrlDetails());
		date.setText(surprise.getDateFormatted());
		title.setText(surprise.getTitle());
		description.setText(surprise.getDescription());
		participate.setOnClickListener(new ParticipateListener());

		// Shares through the installed Facebook app, if any
		shareFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("facebook");
				// The shared text is the title, three spaces, then the URL; for example, title
				// "Promo" and URL "u" give "Promo   u".
				String shareBody = surprise.getTitle().concat("   ");
				shareBody = shareBody.concat(surprise.getUrl());
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				// Lists every activity that accepts a plain-text SEND. The loop launches the first
				// one whose package name contains "facebook.katana" as an explicit component, in a
				// new task. When no activity matches, the click does nothing.
				List<ResolveInfo> resInfos = getPackageManager()
						.queryIntentActivities(sharingIntent, 0);
				for (ResolveInfo info : resInfos) {
					if (info.activityInfo.packageName.contains("facebook.katana")) {
						ComponentName name = new ComponentName(
								info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name);
						sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						sharingIntent.setComponent(name);
						startActivity(sharingIntent);
						// Stops after the first match, so at most one activity is started.
						break;
					}
				}

			}
		});

		shareMail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email messages.
				// The body comes from the share_for_mail string resource instead of the surprise's
				// URL.
				emailIntent.setType("message/rfc822");
				FlurryAgent.logEvent("email");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, surprise.getTitle());
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						getResources().getString(R.string.share_for_mail));
				startActivity(Intent.createChooser(emailIntent, "Send Email"));
			}
		});
		shareTwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("twitter");
				String shareBody = surprise.getTitle().concat("   ");
				shareBody = shareBody.concat(surprise.getUrl());
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				List<ResolveInfo> resInfos = getPackageManager()
						.queryIntentActivities(sharingIntent, 0);
				for (ResolveInfo info : resInfos) {
					// Unlike the Facebook check, this one needs an exact match on one of the two
					// package names.
					if (("com.twitter.android".equals(info.activityInfo.packageName))
							|| ("com.twitter.applib".equals(info.activityInfo.packageName))) {
						ComponentName name = new ComponentName(
								info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name);
						sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						sharingIntent.setComponent(name);
						startActivity(sharingIntent);
						break;
					}
				}
			}
		});

	}

	@Override
	protected void leftTopBarButtonClicked() {
		onBackPressed();
	}

	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {

			// The callback bundle must hold a "provider" string, or this call throws. The provider
			// is compared case-insensitively with "Email" to choose between opening an email
			// chooser and posting a status.
			if (values.getString("provider").equalsIgnoreCase(
					"Email")) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, surprise.getTitle());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, surprise.getDescription());
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, surprise.getTitle());
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share)));
			} else {
				// The status text is the title followed directly by the URL, with nothing between
				// them; for example, "Promo" and "u" give "Promou".
				String message = surprise.getTitle();
				message = message.concat(surprise.getUrl());
				adapter.updateStatus(message, new MessageListener(), false);
				adapter.updateStatus(message, new MessageListener(), false);
			}
		}

		@Override
		public void onError(SocialAuthError error) {
			Log.d("ShareButton", "Authentication Error: " + error.getMessage());
		}

		@Override
		public void onCancel() {
			Log.d("ShareButton", "Authentication Cancelled");
		}

		@Override
		public void onBack() {
			Log.d("Share-Button", "Dialog Closed by pressing Back Key");
		}
	}

	private final class MessageListener implements SocialAuthListener<Integer> {
		@Override
		public void onExecute(String provider, Integer status) {
			// HTTP 200, 201 and 204 count as posted; any other status shows the "not posted"
			// toast.
			if (status.intValue() == 200 || status.intValue() == 201
					|| status.intValue() == 204) {
				Toast.makeText(SurprisesDetailsActivity.this,
						"Message posted on " + provider, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(SurprisesDetailsActivity.this,
						"Message not posted on " + provider, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onError(SocialAuthError e) {

		}
	}

	/**
	 * Uses the application context from App, so it can be called without an activity instance. It
	 * returns false only when the package manager throws NameNotFoundException for the name.
	 */
	public static boolean isPackageExists(String targetPackage) {
		PackageManager pm = App.getContext().getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}

	private class ParticipateListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the participation dialog for the surprise this screen is showing.
			SurpriseDialog dialog = new SurpriseDialog(
					SurprisesDetailsActivity.this, surprise);
			dialog.show();

		}
	}
}
