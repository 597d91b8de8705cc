/*
 * Collects a name, ci, email, dpto and cell phone for the Surprise passed in the intent. The isSms
 * extra decides how the data is sent: as an SMS to Constants.SMS_NUMBER_SURPRISES, or through
 * Connector.sendEmailSurprises on a background task. After either send starts,
 * Connector.participarSorpresa is called with the same fields and the surprise id. A disclaimer
 * dialog opens first and calls onBackPressed unless its check box is ticked. Once the SMS is
 * handed over, or the email call returns true, a share dialog offers email and the matching
 * Facebook or Twitter activities, and each choice is logged as a Flurry event.
 */
package com.bravavel.pildoras.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.meldevan.urufarma.R;
import com.bravavel.pildoras.connections.Connector;
import com.bravavel.pildoras.model.Constants;
import com.bravavel.pildoras.model.Surprise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Class RegisterSurprisesActivity
 */
public class RegisterSurprisesActivity extends MenuActivity {
  private EditText nameET;
  private EditText ciET;
  private EditText emailET;
  private EditText dptoET;
  private EditText cellPhoneET;
  private View sendButton;
  /**
   * Taken from the isSms extra. When true, SendListener uses SMS instead of email.
   */
  private boolean isSms;
  /**
   * The surprise whose id is registered and whose title, URL and description are shared.
   */
  private Surprise surprise;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The starting intent must carry isSms as a Boolean, because the cast result is unboxed into
    // the primitive field.
    isSms = (Boolean) getIntent().getSerializableExtra("isSms");
    surprise = (Surprise) getIntent().getSerializableExtra("surprise");
    init();
  }

  /**
   * Adds the components to the screen.
   */
  private void init() {
    topBar.setBackgroundResource(R.drawable.navbar_sorpresas);
    // The surpriseLayout inherited from MenuActivity is hidden on this screen.
    surpriseLayout.setVisibility(View.GONE);
    sectionImageView.setImageResource(R.drawable.title_sorpresas);

    View view = getLayoutInflater().inflate(R.layout.register_surprises, null);
    nameET = (EditText) view.findViewById(R.id.nameET);
    ciET = (EditText) view.findViewById(R.id.ciET);
    emailET = (EditText) view.findViewById(R.id.emailET);
    dptoET = (EditText) view.findViewById(R.id.dptoET);
    cellPhoneET = (EditText) view.findViewById(R.id.cellphoneET);
    sendButton = view.findViewById(R.id.send);
    sendButton.setOnClickListener(new SendListener());
    body.addView(view);
    // The disclaimer opens over the form as soon as the form has been added to body.
    showDisclaimer();
  }

  private void showDisclaimer() {
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.disclaimer2);
    final CheckBox check = (CheckBox) dialog.findViewById(R.id.check);
    Button aceptar = (Button) dialog.findViewById(R.id.aceptar);
    aceptar.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Accepting keeps the user on the form only when the box is ticked. Otherwise the dialog
        // closes and onBackPressed leaves the form unused.
        if (check.isChecked()) {
          dialog.dismiss();
        } else {
          dialog.dismiss();
          onBackPressed();
        }
      }
    });
    dialog.show();
  }

  /** Sends the registration data once every field is filled in. */
  private class SendListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Each of the five fields must hold at least one character. Text made only of spaces passes,
      // because nothing trims it.
      if (nameET.getText().toString().length() > 0 && ciET.getText().toString().length() > 0
          && emailET.getText().toString().length() > 0 && dptoET.getText().toString().length() > 0
          && cellPhoneET.getText().toString().length() > 0) {
        if (isSms) {
          sendSms();
        } else {
          sendEmail();
        }
        // Runs on this thread right after the send has started, and its result is not used. On the
        // email path it does not wait for SendEmailTask to finish.
        Connector.participarSorpresa(nameET.getText().toString(),
            String.valueOf(surprise.getId()), ciET.getText().toString(), emailET.getText()
                .toString(), cellPhoneET.getText().toString(), dptoET.getText().toString());
      } else {
        // If any field is empty, a cancelable alert appears whose accept button only closes it,
        // and nothing is sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterSurprisesActivity.this);
        builder.setMessage(getResources().getString(R.string.mustComplete));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.aceptar),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
        AlertDialog alert = builder.create();
        alert.show();
      }
    }
  }

  private void sendEmail() {
    SendEmailTask task = new SendEmailTask();
    // doInBackground ignores this argument and reads the form fields directly.
    task.execute("");
  }

  private void sendSms() {
    SmsManager smsManager = SmsManager.getDefault();
    // The URUS prefix comes first, followed by one line per field in the order name, ci, email,
    // dpto, cell phone.
    String message =
        "URUS " + nameET.getText().toString() + "\n" + ciET.getText().toString() + "\n"
            + emailET.getText().toString() + "\n" + dptoET.getText().toString() + "\n"
            + cellPhoneET.getText().toString();
    String sent = "android.telephony.SmsManager.STATUS_ON_ICC_SENT";
    // One PendingIntent is built from this action string and reused as the sent notice for every
    // part.
    PendingIntent piSent = PendingIntent.getBroadcast(this, 0, new Intent(sent), 0);
    // divideMessage splits text that is too long for one SMS. nCopies then gives one sent intent
    // per part, matching the parts list in length. No delivery intents are passed.
    ArrayList<String> parts = smsManager.divideMessage(message);
    smsManager.sendMultipartTextMessage(Constants.SMS_NUMBER_SURPRISES, null, parts,
        new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), piSent)), null);
    // The toast and share dialog appear as soon as the message is handed to SmsManager, without
    // waiting for a sent broadcast.
    Toast.makeText(this, getResources().getString(R.string.smsSent), Toast.LENGTH_SHORT).show();
    shareDialog();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.bravavel.pildoras.activities.MenuActivity# leftTopBarButtonClicked()
   */
  @Override
  protected void leftTopBarButtonClicked() {
    // On this screen the left bar button goes back.
    onBackPressed();
  }

  /**
   * Sends the email off the main thread. onPreExecute shows a progress dialog, doInBackground
   * calls Connector, and onPostExecute closes the dialog, then reports the result and, on success,
   * opens the share dialog.
   */
  private class SendEmailTask extends AsyncTask<String, Void, Boolean> {
    ProgressDialog dialog;

    protected Boolean doInBackground(String... subject) {
      // Reads the form from the worker thread instead of receiving it as task arguments.
      String name = nameET.getText().toString();
      String ci = ciET.getText().toString();
      String email = emailET.getText().toString();
      String dpto = dptoET.getText().toString();
      String cellphone = cellPhoneET.getText().toString();
      return Connector.sendEmailSurprises(name, ci, email, dpto, cellphone);
    }

    protected void onPreExecute() {
      String title = "";
      String message = getResources().getString(R.string.loading);
      dialog = ProgressDialog.show(RegisterSurprisesActivity.this, title, message);
    }

    protected void onPostExecute(Boolean result) {
      if (dialog != null) {
        dialog.cancel();
      }

      // Error message.
      Resources res = getResources();
      // Starts as the connection error text and is replaced only when the send returned true.
      String text = res.getString(R.string.couldNotConnectToServer);

      // The comparison unboxes result, so doInBackground has to return a non-null Boolean.
      if (result == true) {
        text = res.getString(R.string.emailSent);
        shareDialog();
      }

      Toast.makeText(RegisterSurprisesActivity.this, text, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Offers to share the surprise after a send. Closing the dialog also leaves the screen through
   * onBackPressed.
   */
  private void shareDialog() {
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_share);

    ImageView shareMail = (ImageView) dialog.findViewById(R.id.email);
    ImageView shareFacebook = (ImageView) dialog.findViewById(R.id.facebook);
    ImageView shareTwitter = (ImageView) dialog.findViewById(R.id.twitter);
    ImageView close = (ImageView) dialog.findViewById(R.id.close);

    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        onBackPressed();
      }
    });

    shareFacebook.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The title and URL are joined with three spaces.
        String textToShare = surprise.getTitle().concat("   ");
        textToShare = textToShare.concat(surprise.getUrl());
        FlurryAgent.logEvent("facebook");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

        // Lists the activities that accept a plain-text send and uses the first one whose class
        // name contains facebook.katana. If none matches, the tap does nothing.
        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
          if ((app.activityInfo.name).contains("facebook.katana")) {
            final ActivityInfo activity = app.activityInfo;
            final ComponentName name =
                new ComponentName(activity.applicationInfo.packageName, activity.name);
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The intent is made explicit for that component, so no chooser is shown.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shareIntent.setComponent(name);
            startActivity(shareIntent);
            break;
          }
        }
      }
    });

    shareMail.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type targets email apps. The subject is the surprise title and the
        // body is its URL, and the user picks the app from a chooser.
        emailIntent.setType("message/rfc822");
        FlurryAgent.logEvent("email");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, surprise.getTitle());
        emailIntent.putExtra(Intent.EXTRA_TEXT, surprise.getUrl());
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
      }
    });

    shareTwitter.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String textToShare = surprise.getTitle().concat("   ");
        textToShare = textToShare.concat(surprise.getUrl());
        FlurryAgent.logEvent("twitter");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);

        for (final ResolveInfo app : activityList) {
          // Only the two named post activities qualify; if neither is installed, the tap does
          // nothing.
          if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)
              || "com.twitter.applib.PostActivity".equals(app.activityInfo.name)) {
            final ActivityInfo activity = app.activityInfo;
            final ComponentName name =
                new ComponentName(activity.applicationInfo.packageName, activity.name);
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shareIntent.setComponent(name);
            startActivity(shareIntent);
            break;
          }
        }
      }
    });
    dialog.show();
  }

  /**
   * The SocialAuth adapter that ResponseListener uses to post status updates.
   */
  SocialAuthAdapter adapter;

  /**
   * Handles SocialAuth dialog results. For the Email provider it opens a chooser with the surprise
   * title and description. For any other provider it posts the title and URL as a status and
   * reports through MessageListener. Errors, cancels and back presses are only logged.
   */
  private final class ResponseListener implements DialogListener {
    @Override
    public void onComplete(Bundle values) {
      if (values.getString("provider").equalsIgnoreCase("Email")) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, surprise.getTitle());
        emailIntent.putExtra(Intent.EXTRA_TEXT, surprise.getDescription());
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, surprise.getTitle());
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share)));
      } else {
        String textToShare = surprise.getTitle();
        // Unlike in the share dialog, the title and URL are joined here with no separator.
        textToShare = textToShare.concat(surprise.getUrl());
        adapter.updateStatus(textToShare, new MessageListener(), false);
        adapter.updateStatus(textToShare, new MessageListener(), false);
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
      // Statuses 200, 201 and 204 count as posted; any other status shows the failure toast.
      if (status == 200 || status == 201 || status == 204) {
        Toast.makeText(RegisterSurprisesActivity.this, "Message posted on " + provider, Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(RegisterSurprisesActivity.this, "Message not posted on " + provider, Toast.LENGTH_LONG)
            .show();
      }
    }

    @Override
    public void onError(SocialAuthError e) {

    }
  }
}
