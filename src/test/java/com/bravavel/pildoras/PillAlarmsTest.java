/*
 * Robolectric tests of the pill, new-box and event alarms: which alarms are set after boot, when
 * each one rings, and what the prompt screen does on take, postpone, accept and back. Alarms are
 * read from the shadow alarm manager and told apart by the receiver class named in their pending
 * intent. A receiver is rung by broadcasting an explicit intent to it, and the screen it starts is
 * taken with next(). The static AlertListHandler.alerts cache is set to null wherever a test needs
 * it rebuilt from storage.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.bravavel.pildoras.activities.SplashActivity;
import com.bravavel.pildoras.alarm.AlertListHandler;
import com.bravavel.pildoras.alarm.CustomNotification;
import com.bravavel.pildoras.alarm.PillAlarm;
import com.bravavel.pildoras.alarm.PillAlarmBox;
import com.bravavel.pildoras.alarm.TimeAlarm;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Event;
import com.bravavel.pildoras.services.AlarmService;
import com.meldevan.urufarma.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PillAlarmsTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(alarmManager()).getScheduledAlarms();
	}

	/**
	 * The pending intent's saved intent names the receiver class the alarm will start.
	 */
	private static String receiver(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	/** The alarm that starts the receiver, null when none. */
	private ScheduledAlarm alarm(Class<?> receiver) {
		// Returns the first match only, so if one receiver had several alarms, only the first one
		// listed would be seen.
		for (ScheduledAlarm alarm : alarms()) {
			if (receiver(alarm).equals(receiver.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** Sends the receiver its alarm and starts the screen it asks for, null when none. */
	private Activity ring(Class<?> receiver) throws Exception {
		// An explicit intent to the receiver class, as the alarm itself would deliver.
		app.sendBroadcast(new Intent(app, receiver));
		shadowOf(Looper.getMainLooper()).idle();
		return next();
	}

	private Event event(int days) {
		Event event = new Event();
		event.setTitle("Vacuna");
		event.setDate(daysFromToday(days));
		// The event is also added to AppData, so code that reads events can see it.
		AppData.getInstance().addEvent(event);
		return event;
	}

	@Test
	public void bootSetsThePillAlarmsAndTheComingEventsAgain() throws Exception {
		// Now plus 90 minutes, rounded down to a whole minute: 10:00:30 gives 11:30:00. This is
		// the daily pill time, still ahead today.
		long daily = (System.currentTimeMillis() + 90 * 60000) / 60000 * 60000;
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(daily);
		// Moving the start two days back keeps the same time of day while placing the start in the
		// past.
		start.add(Calendar.DAY_OF_MONTH, -2);
		saveSettings(0, start);
		Event past = event(-1);
		Event coming = event(3);
		// Saving settings and events has already set alarms; cancelling them and clearing the
		// cache leaves boot as the only source of what follows.
		for (ScheduledAlarm alarm : alarms()) {
			alarmManager().cancel(alarm.operation);
		}
		setStatic(AlertListHandler.class, "alerts", null);

		// The boot broadcast is expected to start AlarmService, which sets the alarms once it is
		// created.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AlarmService.class, service).create();

		// Three alarms: one for the coming event, the daily pill alarm and the new-box alarm; the
		// past event gets none.
		assertEquals(3, alarms().size());
		assertEquals(coming.getNotificationTime(), alarm(TimeAlarm.class).getTriggerAtMs());
		assertEquals(daily, alarm(PillAlarm.class).getTriggerAtMs());
		// The pill alarm repeats every 24 hours.
		assertEquals(24 * 3600000, alarm(PillAlarm.class).getIntervalMs());
		// A minute after the pill time, on its first coming day.
		assertEquals(daily + 60000, alarm(PillAlarmBox.class).getTriggerAtMs());
		// The cache is reset again so that contains reads what boot stored.
		setStatic(AlertListHandler.class, "alerts", null);
		assertFalse(AlertListHandler.contains(past, app));
		assertTrue(AlertListHandler.contains(coming, app));
	}

	@Test
	public void newBoxAlarmFirstRingsByTheDayBeforeTheNewBox() {
		// Type 2 started 20 days and 5 minutes ago.
		Calendar start = daysFromToday(-20);
		start.add(Calendar.MINUTE, -5);
		saveSettings(2, start);
		AlertListHandler.initializeNewBoxAlarm();
		Calendar dayBefore = (Calendar) start.clone();
		// 27 days after the start is the day before the new box; the check allows up to one minute
		// past that point.
		dayBefore.add(Calendar.DAY_OF_MONTH, 27);
		assertTrue(alarm(PillAlarmBox.class).getTriggerAtMs() <= dayBefore.getTimeInMillis() + 60000);
	}

	@Test
	public void pillDayAsksAndTakingIsRecordedAndNotAskedAgain() throws Exception {
		saveSettings(0, daysFromToday(-2));
		// With pills started two days ago, ringing shows take and postpone but not accept.
		Activity prompt = ring(PillAlarm.class);
		assertTrue(prompt.findViewById(R.id.tomar).isShown());
		assertTrue(prompt.findViewById(R.id.posponer).isShown());
		assertFalse(prompt.findViewById(R.id.aceptar).isShown());
		prompt.findViewById(R.id.tomar).performClick();
		assertTrue(prompt.isFinishing());

		Calendar today = Calendar.getInstance();
		SharedPreferences prefs = app.getSharedPreferences(CustomNotification.MY_PREFS, 0);
		// The last-taken date is day, 0-based month and year run together without separators;
		// taking also sets the taken flag.
		assertEquals("" + today.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.MONTH) + today.get(Calendar.YEAR),
				prefs.getString(CustomNotification.LAST_DATE_PILL, null));
		assertTrue(prefs.getBoolean(CustomNotification.PILL_TAKEN, false));
		// Opening the prompt again on the same day goes straight to the splash instead of asking.
		launch(CustomNotification.class);
		assertTrue(next() instanceof SplashActivity);
	}

	@Test
	public void postponeOrBackRingsAgainFiveMinutesLaterAndKeepsTheDailyAlarm() throws Exception {
		saveSettings(0, daysFromToday(-2));
		AlertListHandler.initializeDailyAlarm();
		// 0 stands for the back key, and both paths must behave the same way.
		for (int button : new int[] { R.id.posponer, 0 }) {
			Activity prompt = ring(PillAlarm.class);
			long now = System.currentTimeMillis();
			if (button == 0) {
				prompt.onBackPressed();
			} else {
				prompt.findViewById(button).performClick();
			}
			assertTrue(prompt.isFinishing());
			// The snoozed alarm is the next one due, five minutes from now with one second of
			// tolerance; the count of 2 shows the daily alarm is still set.
			ScheduledAlarm later = shadowOf(alarmManager()).peekNextScheduledAlarm();
			assertEquals(PillAlarm.class.getName(), receiver(later));
			assertEquals(now / 1000 + 5 * 60, later.getTriggerAtMs() / 1000, 1);
			assertEquals(2, alarms().size());
		}
	}

	@Test
	public void backOnTheEventAndNewBoxPromptsOnlyClosesThemAndStopsTheSound() throws Exception {
		// Type 2 started 27 days ago; the loop tries an event prompt and then a new-box prompt.
		saveSettings(2, daysFromToday(-27));
		for (Intent intent : new Intent[] { new Intent().putExtra(CustomNotification.Evento, event(1)),
				new Intent().putExtra(CustomNotification.NEW_BOX, true) }) {
			ActivityController<CustomNotification> prompt = Robolectric.buildActivity(CustomNotification.class,
					intent.setClass(app, CustomNotification.class)).setup();
			prompt.get().onBackPressed();
			// Taking the screen through to destroy runs the teardown that ends the media player.
			prompt.pause().stop().destroy();
			// Back on these prompts must not snooze a pill alarm or mark the alarm as cancelled.
			assertNull(alarm(PillAlarm.class));
			assertFalse(app.getSharedPreferences(CustomNotification.MY_PREFS, 0).getBoolean(CustomNotification.ALARM_CANCELED, false));
			assertEquals(ShadowMediaPlayer.State.END, player(prompt.get()).getState());
		}
	}

	@Test
	public void onlyPillDaysAndTheDayBeforeANewBoxAsk() throws Exception {
		// Before any pill type is chosen neither alarm asks.
		assertNull(ring(PillAlarm.class));
		assertNull(ring(PillAlarmBox.class));
		// 23 days in, neither receiver opens a prompt for type 2.
		saveSettings(2, daysFromToday(-23));
		assertNull(ring(PillAlarm.class));
		assertNull(ring(PillAlarmBox.class));

		// At 27 days, the box alarm asks with the new-box reminder and shows accept but not take.
		saveSettings(2, daysFromToday(-27));
		Activity prompt = ring(PillAlarmBox.class);
		assertEquals(app.getString(R.string.remember_new_box), ((TextView) prompt.findViewById(R.id.title)).getText());
		assertFalse(prompt.findViewById(R.id.tomar).isShown());
		prompt.findViewById(R.id.aceptar).performClick();
		// Accepting opens the splash screen.
		assertTrue(next() instanceof SplashActivity);
	}
}
