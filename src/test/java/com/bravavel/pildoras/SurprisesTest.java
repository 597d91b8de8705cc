/*
 * Robolectric tests of surprises, the items that arrive as pushes. GCM intents are handed straight
 * to GCMIntentService, and the tests then check what AppData stored, the notifications posted, the
 * list and details screens, and the participation forms sent by SMS or email. They also check
 * registration-id handling on registration and at launch, sharing to the Facebook and Twitter
 * apps, and a server that is down. Server traffic is read back from ServerStandIn through sent().
 * push is package-visible because TabBarTest also uses it.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavel.pildoras.activities.QuerysActivity;
import com.bravavel.pildoras.activities.SplashActivity;
import com.bravavel.pildoras.activities.SurprisesActivity;
import com.bravavel.pildoras.activities.SurprisesDetailsActivity;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Keys;
import com.bravavel.pildoras.stub.ServerStandIn;
import com.meldevan.urufarma.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SurprisesTest extends AppTestBase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void gcm(Intent intent) {
		// onHandleIntent is called directly, so the intent is handled on the test thread and has
		// finished before the next line runs.
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(intent);
	}

	/**
	 * The id "7", the description title + " desc" and the url "u" reappear in later assertions,
	 * such as sorpresa=7 and the shared text "Promo   u".
	 */
	static void push(String title) {
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title)
				.putExtra("id", "7").putExtra("description", title + " desc").putExtra("url", "u"));
	}

	/**
	 * Returns the fields of the first request to that path, or null if there is none, so it can
	 * also serve as a waitFor condition.
	 */
	private static Map<String, String> sent(String path) {
		for (ServerStandIn.Request r : ServerStandIn.requests()) {
			if (r.path.equals(path)) {
				return r.fields;
			}
		}
		return null;
	}

	@Test
	public void pushIsStoredAndNotifiedOpeningTheListOnceThereIsInfo() {
		push("First");
		// The first push arrives before any settings are saved and the second after. The test
		// expects the first notification to open SplashActivity and the second SurprisesActivity.
		saveSettings(0, daysFromToday(-3));
		push("Second");
		// The newest surprise is expected at index 0.
		assertEquals("Second", AppData.getInstance().getSurprises().get(0).getTitle());
		assertEquals(2, AppData.getInstance().getSurprises().getUnreadSurpriseNumber());
		List<Notification> all = shadowOf((NotificationManager) app()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, all.size());
		assertEquals(SplashActivity.class.getName(), shadowOf(all.get(0).contentIntent)
				.getSavedIntent().getComponent().getClassName());
		assertEquals(SurprisesActivity.class.getName(), shadowOf(all.get(1).contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void readingOneFromTheListGreysItShowsItAndLowersTheCount() throws Exception {
		// With no surprises, the list shows its relativeDefault view.
		assertEquals(View.VISIBLE, launch(SurprisesActivity.class)
				.findViewById(R.id.relativeDefault).getVisibility());
		push("Old");
		push("New");
		// The controller is kept so that the same screen can be paused and resumed later, and its
		// badge read again.
		ActivityController<QuerysActivity> section = Robolectric.buildActivity(QuerysActivity.class)
				.setup();
		TextView badge = section.get().findViewById(R.id.surprisesTextView);
		assertEquals("2", badge.getText().toString());
		section.get().findViewById(R.id.surpriseLayout).performClick();
		Activity list = next();
		assertEquals(View.GONE, list.findViewById(R.id.relativeDefault).getVisibility());
		ListView rows = list.findViewById(R.id.listView);
		rows.getChildAt(0).performClick();
		// The looper is idled so that work posted by the row click has run before the colours are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Row 0 holds "New", the newest surprise, and turns grey once read. Row 1, "Old", is
		// unread and stays black.
		assertEquals(Color.parseColor("#807f83"),
				((TextView) rows.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(Color.BLACK,
				((TextView) rows.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
		Activity details = next();
		String date = AppData.getInstance().getSurprises().get(0).getDateFormatted();
		assertTrue(texts(details.findViewById(R.id.body)).startsWith(date + "|New|New desc|"));
		// The email button must start a chooser whose wrapped intent carries the surprise title as
		// its subject.
		details.findViewById(R.id.email).performClick();
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("New", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_SUBJECT));
		// The badge view is the same one read earlier. After pause and resume it must show one
		// unread surprise fewer, 1.
		section.pause().resume();
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void volverLeavesTheDetailsAndThenTheList() throws Exception {
		push("Promo");
		Activity list = launch(SurprisesActivity.class);
		((ListView) list.findViewById(R.id.listView)).getChildAt(0).performClick();
		Activity details = next();
		// leftButton finishes the details screen first, and then the list.
		details.findViewById(R.id.leftButton).performClick();
		assertTrue(details.isFinishing());
		list.findViewById(R.id.leftButton).performClick();
		assertTrue(list.isFinishing());
	}

	/** From the details screen through the participate dialog to the form, disclaimer ticked. */
	private static Activity form(boolean sms, boolean tick) throws Exception {
		push("Promo");
		Activity details = launch(SurprisesDetailsActivity.class, new Intent(app(),
				SurprisesDetailsActivity.class).putExtra("surprise",
				AppData.getInstance().getSurprises().get(0)));
		details.findViewById(R.id.participate).performClick();
		// The participate dialog offers sms and email, and the chosen button starts the form.
		ShadowDialog.getLatestDialog().findViewById(sms ? R.id.sms : R.id.email).performClick();
		Activity form = next();
		// After next(), the newest dialog is the disclaimer that the form shows at once.
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		((CheckBox) disclaimer.findViewById(R.id.check)).setChecked(tick);
		disclaimer.findViewById(R.id.aceptar).performClick();
		return form;
	}

	private static void fill(Activity form, int fields) {
		// The order of ids fixes the values: name f0, ci f1, email f2, dpto f3, cellphone f4.
		// fill(form, 4) therefore leaves the cellphone empty.
		int[] ids = { R.id.nameET, R.id.ciET, R.id.emailET, R.id.dptoET, R.id.cellphoneET };
		for (int i = 0; i < fields; i++) {
			((EditText) form.findViewById(ids[i])).setText("f" + i);
		}
		form.findViewById(R.id.send).performClick();
	}

	private static boolean sharing() {
		// The share dialog is recognised by its twitter button. Any other newest dialog gives
		// false.
		return ShadowDialog.getLatestDialog().findViewById(R.id.twitter) != null;
	}

	@Test
	public void participatingBySmsTextsTheFormAndOffersToShare() throws Exception {
		fill(form(true, true), 5);
		// The SMS is "URUS " followed by the five fields, each on its own line.
		assertEquals("URUS f0\nf1\nf2\nf3\nf4", String.join("", shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams().getParts()));
		// The participation is also reported to the server under the push id.
		assertEquals("7", sent("/services/participar").get("sorpresa"));
		assertTrue(sharing());
	}

	@Test
	public void participatingByEmailPostsTheFormAndOffersToShare() throws Exception {
		fill(form(false, true), 5);
		// The requests and the share dialog arrive asynchronously, so the wait lasts until both
		// exist.
		waitFor(() -> sent("/MailHandlerSurprises.php") != null && sharing());
		// ServerStandIn keeps fields in a LinkedHashMap, so these strings also check the order in
		// which the fields were sent. The mail handler receives English keys, and
		// /services/participar receives Spanish ones.
		assertEquals("{name=f0, ci=f1, email=f2, dpto=f3, cellPhone=f4}",
				String.valueOf(sent("/MailHandlerSurprises.php")));
		assertEquals("{nombre=f0, sorpresa=7, ci=f1, email=f2, celular=f4, departamento=f3}",
				String.valueOf(sent("/services/participar")));
		assertTrue(sharing());
		assertEquals(app().getString(R.string.emailSent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void untickedDisclaimerLeavesAndAnIncompleteFormIsNotSent() throws Exception {
		// A disclaimer that is not ticked must close the form.
		assertTrue(form(true, false).isFinishing());
		Activity form = form(true, true);
		// With only four fields filled, the form must show mustComplete and send nothing by SMS or
		// to the server.
		fill(form, 4);
		assertEquals(app().getString(R.string.mustComplete),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertTrue(ServerStandIn.requests().isEmpty());
		assertFalse(form.isFinishing());
	}

	@Test
	public void registrationStoresAndSendsTheKeyAndUnregistrationRemovesIt() {
		// A registration intent with an id must store that id under CDM_KEY and send it to
		// register.php.
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "R1"));
		assertEquals("R1", app().getSharedPreferences("CDC_Settings", 0).getString("CDM_KEY", null));
		assertEquals("R1", sent("/pushandroid/register.php").get("regId"));
		// Only the presence of "unregistered" matters; its value is ignored.
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "x"));
		assertNull(app().getSharedPreferences("CDC_Settings", 0).getString("CDM_KEY", null));
	}

	@Test
	public void launchSendsTheStoredIdWhileItHoldsElseThePushOne() throws Exception {
		// The "gcm" preferences hold the id that the push side reports, here "NEW".
		app().getSharedPreferences("gcm", 0).edit().putString("regId", "NEW").commit();
		long now = System.currentTimeMillis();
		// Each case is the stored app version, the expiry time, and the id expected to be sent.
		// The version sent is 8 in every case. For version 7, NEW is sent. For version 8 with an
		// expiry a minute ahead, the stored OLD is kept. For version 8 with an expiry a minute
		// past, NEW is sent.
		String[][] cases = { { "7", "" + (now + 60000), "NEW" }, { "8", "" + (now + 60000), "OLD" },
				{ "8", "" + (now - 60000), "NEW" } };
		for (String[] c : cases) {
			app().getSharedPreferences(Keys.PREFS_NAME, 0).edit().putString(Keys.REG_ID, "OLD")
					.putString(Keys.APP_VERSION, c[0])
					.putLong(Keys.SERVER_EXPIRATION_TIME, Long.parseLong(c[1])).commit();
			// The log is cleared so that sent() finds this case's request and not one left by the
			// previous case.
			ServerStandIn.clear();
			launch(SplashActivity.class);
			waitFor(() -> sent("/pushandroid/register.php") != null);
			Map<String, String> fields = sent("/pushandroid/register.php");
			assertEquals(c[2] + "," + c[2] + ",8", fields.get("regId") + "," + fields.get("token")
					+ "," + fields.get("version"));
			// The id sent must also be the one left under Keys.REG_ID.
			assertEquals(c[2], app().getSharedPreferences(Keys.PREFS_NAME, 0)
					.getString(Keys.REG_ID, null));
		}
	}

	@Test
	public void facebookAndTwitterGetTheTitleAndUrlWhenInstalled() throws Exception {
		push("Promo");
		Activity details = launch(SurprisesDetailsActivity.class, new Intent(app(),
				SurprisesDetailsActivity.class).putExtra("surprise",
				AppData.getInstance().getSurprises().get(0)));
		details.findViewById(R.id.facebook).performClick();
		// With neither app installed, the facebook button starts nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
		for (String pkg : new String[] { "com.facebook.katana", "com.twitter.android" }) {
			ComponentName target = new ComponentName(pkg, pkg + ".PostActivity");
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addDataType("text/plain");
			// A fake activity in each app's package is registered to handle ACTION_SEND with
			// text/plain, so the app's lookup finds it.
			shadowOf(app().getPackageManager()).addActivityIfNotPresent(target);
			shadowOf(app().getPackageManager()).addIntentFilterForActivity(target, filter);
			details.findViewById(pkg.contains("twitter") ? R.id.twitter : R.id.facebook).performClick();
			Intent share = shadowOf(app()).getNextStartedActivity();
			assertEquals(target, share.getComponent());
			// The shared text is the title, three spaces, and then the url.
			assertEquals("Promo   u", share.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void emailWithTheServerDownSaysSoAndOffersNoShare() throws Exception {
		Activity form = form(false, true);
		// The server is stopped after the form is open, so only the send fails.
		ServerStandIn.stop();
		fill(form, 5);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app().getString(R.string.couldNotConnectToServer),
				ShadowToast.getTextOfLatestToast());
		// A failed send must not be followed by the share dialog.
		assertFalse(sharing());
	}
}
