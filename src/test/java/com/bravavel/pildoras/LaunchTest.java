/*
 * Robolectric tests of the start-up path from the launcher: the first-launch disclaimer dialog,
 * where the splash screen routes next, the services it starts and the push-id request it sends.
 * Each test starts through launchFromLauncher. It then reads what the splash left behind from the
 * shadow application's queues of started activities and services. Each getNext call consumes one
 * entry, so the order of reads matters. Preferences under "com.meldevan.urufarma" and "gcm" decide
 * which branch is taken, and the tests write or clear them between launches.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bravavel.pildoras.activities.CalendarActivity;
import com.bravavel.pildoras.activities.SettingsActivity;
import com.bravavel.pildoras.activities.SplashActivity;
import com.bravavel.pildoras.model.Keys;
import com.bravavel.pildoras.services.AlarmService;
import com.bravavel.pildoras.stub.ServerStandIn;
import com.meldevan.urufarma.R;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

	/**
	 * Shared by the helpers and tests; its shadow holds the started-activity and started-service
	 * queues read below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstLaunchShowsTheDisclaimer() {
		launchFromLauncher();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's texts are joined by |, so element 0 is its first text, which is expected to
		// be the disclaimer title.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.disclaimerTitle),
				texts(dialog.getWindow().getDecorView()).split("\\|")[0]);
	}

	/** Answers the first launch's disclaimer; returns the screen the app opened, if any. */
	private String answerDisclaimer(boolean tick) {
		// The splash is kept so the test can check that it finishes once the disclaimer is
		// answered.
		SplashActivity splash = launchFromLauncher();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.check)).setChecked(tick);
		// Accepting closes both the dialog and the splash whether the box is ticked or not; only
		// what opens next differs.
		dialog.findViewById(R.id.aceptar).performClick();
		assertTrue(splash.isFinishing() && !dialog.isShowing());
		return opened();
	}

	/**
	 * Pops the next started activity from the shadow queue, so a second call sees the one after
	 * it; null means nothing was started since the last pop.
	 */
	private String opened() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void tickedDisclaimerOpensSettingsWithoutSavedInfoElseCalendar() {
		assertEquals(SettingsActivity.class.getName(), answerDisclaimer(true));
		// Clearing the app preferences brings back the first-launch state, so the second
		// answerDisclaimer sees the dialog again, this time with settings saved.
		app.getSharedPreferences("com.meldevan.urufarma", 0).edit().clear().commit();
		// Saved settings are what switch the route from SettingsActivity to CalendarActivity.
		saveSettings(0, daysFromToday(0));
		assertEquals(CalendarActivity.class.getName(), answerDisclaimer(true));
	}

	@Test
	public void untickedDisclaimerClosesTheAppAndComesBackNextLaunch() {
		// When the box is unticked, no screen is opened.
		assertNull(answerDisclaimer(false));
		// The dialog shows again because declining left the first-launch state in place.
		launchFromLauncher();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void laterLaunchShowsSplashThenRoutesAfterThreeSeconds() {
		// Marks the first launch as done, so the splash skips the disclaimer.
		app.getSharedPreferences("com.meldevan.urufarma", 0).edit().putBoolean("isFirstTime", false).commit();
		// The first pass runs without saved settings and the second runs after the saveSettings at
		// the loop's end, which is why the expected screens come in this order.
		for (Class<?> expected : new Class<?>[] { SettingsActivity.class, CalendarActivity.class }) {
			SplashActivity splash = launchFromLauncher();
			assertNull(ShadowDialog.getLatestDialog());
			ImageView logo = (ImageView) ((ViewGroup) shadowOf(splash).getContentView()).getChildAt(0);
			assertEquals(R.drawable.splash_logo1, shadowOf(logo.getDrawable()).getCreatedFromResId());
			// 2900 ms is just short of the delay, so nothing opens yet; 100 ms more reaches 3000
			// ms and the route fires.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
			assertNull(opened());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(expected.getName(), opened());
			saveSettings(0, daysFromToday(0));
		}
	}

	@Test
	public void startsAlarmServiceByItsActionAndAsksThePushServiceForAnId() {
		launchFromLauncher();
		// Services are popped in start order: the alarm service first, then the registration
		// request.
		Intent service = shadowOf(app).getNextStartedService();
		// The intent names an action rather than a class, so the package manager resolves it to
		// show which service answers it.
		assertEquals(AlarmService.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(Keys.SENDER_ID, register.getStringExtra("sender"));
	}

	@Test
	public void sendsThePushIdToTheServerThenTheStoredOneOnLaterLaunches() throws Exception {
		// The second launch runs with the gcm preferences cleared, yet the loop below expects both
		// requests to carry regId abc.
		app.getSharedPreferences("gcm", 0).edit().putString("regId", "abc").commit();
		launchFromLauncher();
		app.getSharedPreferences("gcm", 0).edit().clear().commit();
		launchFromLauncher();
		// Waits until two requests have been recorded; the next line then checks the count in case
		// the wait ended without them.
		waitFor(() -> ServerStandIn.requests().size() == 2);
		assertEquals(2, ServerStandIn.requests().size());
		for (ServerStandIn.Request request : ServerStandIn.requests()) {
			// Wrapping the fields in a TreeMap sorts them by key, so the expected string does not
			// depend on the map's iteration order.
			assertEquals("/pushandroid/register.php{language=es, os=android, regId=abc, token=abc, version=8}",
					request.path + new TreeMap<>(request.fields));
		}
	}
}
