/*
 * Robolectric tests of the notes list, the note editor, health events and the alarms that events
 * schedule. Screens are driven by typed text and clicks, and the next screen each one starts is
 * taken with next(). Results are checked three ways: as the list rows rendered to text, through
 * the AppData singleton, and through the shadow alarm manager's scheduled alarms. Setting
 * AppData's static instance to null before reading it forces a fresh instance, so the check shows
 * the data was stored and not only held in memory.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravavel.pildoras.activities.AddNoteActivity;
import com.bravavel.pildoras.activities.HealthActivity;
import com.bravavel.pildoras.activities.PillListActivity;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Event;
import com.meldevan.urufarma.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

public class NotesEventsTest extends AppTestBase {

	/** The texts of a list screen's rows, once it comes back to the front. */
	private static String rows(ActivityController<?> screen) {
		// Pausing and resuming runs the screen's resume path, which the tests rely on to reload
		// the list after another screen has changed the data.
		screen.pause().resume();
		ListView list = screen.get().findViewById(R.id.listView);
		// A ListView under Robolectric has no row views until it is laid out; populateItems builds
		// them so that texts and getChildAt can see them.
		shadowOf(list).populateItems();
		return texts(list);
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static List<ScheduledAlarm> alarms() {
		return alarmManager().getScheduledAlarms();
	}

	/** Opens the event screen from the health list and picks the date and time with its pickers. */
	private static Activity newEvent(ActivityController<HealthActivity> health, Calendar at) throws Exception {
		// The add button starts the event screen, and next() returns it as a live activity.
		health.get().findViewById(R.id.addButton).performClick();
		Activity add = next();
		add.findViewById(R.id.dateDay).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are 0-based, which is the form updateDate takes.
		date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		// The positive button fires the picker's set listener, which is how the screen receives
		// the date; the same holds for the time below.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		add.findViewById(R.id.dateHour).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work posted by the picker callbacks before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return add;
	}

	/**
	 * Refreshes and lays out the rows first, since getChildAt returns null for a row that has not
	 * been built.
	 */
	private static View row(ActivityController<?> screen, int pos) {
		rows(screen);
		return ((ListView) screen.get().findViewById(R.id.listView)).getChildAt(pos);
	}

	private static void pick(Activity screen, int spinner, int pos) {
		((Spinner) screen.findViewById(spinner)).setSelection(pos);
		// Spinner selection callbacks are posted, so the looper is idled to let the screen react.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noteTypedAndSavedIsStoredAndListed() throws Exception {
		ActivityController<PillListActivity> notes = Robolectric.buildActivity(PillListActivity.class).setup();
		// The title is typed on the list screen before the note screen opens, and the row later
		// shows it.
		type(notes.get(), R.id.noteET, "Doctor");
		notes.get().findViewById(R.id.addButton).performClick();
		Activity note = next();
		type(note, R.id.descriptionET, "Llevar estudios");
		note.findViewById(R.id.addNoteButton).performClick();
		assertTrue(note.isFinishing());

		// The row shows the title and then today's date as dd/MM/yyyy; texts ends every item with
		// |, as the expected strings show.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals("Doctor|" + today + "|", rows(notes));
		// Clearing the singleton makes getInstance build a new one, so the note must come back
		// from storage.
		setStatic(AppData.class, "instance", null);
		assertEquals("Llevar estudios", AppData.getInstance().getNotes().get(0).getDescription());
	}

	@Test
	public void noteRowEditsInPlaceDeletesAndAnEmptyTitleIsNotSaved() throws Exception {
		ActivityController<PillListActivity> notes = Robolectric.buildActivity(PillListActivity.class).setup();
		notes.get().findViewById(R.id.addButton).performClick();
		Activity note = next();
		// With no title, the save click neither finishes the screen nor stores a note, so the list
		// stays empty.
		note.findViewById(R.id.addNoteButton).performClick();
		assertFalse(note.isFinishing());
		assertEquals("", rows(notes));

		type(note, R.id.nameET, "Uno");
		note.findViewById(R.id.addNoteButton).performClick();
		// Tapping a row opens the editor on that note; saving replaces its title rather than
		// adding a second note, as the size of 1 shows.
		row(notes, 0).performClick();
		note = next();
		type(note, R.id.nameET, "Dos");
		note.findViewById(R.id.addNoteButton).performClick();
		assertTrue(rows(notes).startsWith("Dos|"));
		assertEquals(1, AppData.getInstance().getNotes().size());

		// Each row carries its own delete view; deleting also removes the note from storage, as
		// the reload below shows.
		row(notes, 0).findViewById(R.id.delete).performClick();
		assertEquals("", rows(notes));
		setStatic(AppData.class, "instance", null);
		assertTrue(AppData.getInstance().getNotes().isEmpty());
	}

	@Test
	public void noteScreenOpenedWithoutANoteSavesANewOne() {
		// Started directly, with no note in its intent, so saving creates a new note.
		Activity note = launch(AddNoteActivity.class);
		type(note, R.id.nameET, "Turno");
		note.findViewById(R.id.addNoteButton).performClick();
		assertTrue(note.isFinishing());
		assertEquals("Turno", AppData.getInstance().getNotes().get(0).getTitle());
	}

	@Test
	public void eventSavedIsListedAndItsAlarmShowsItsDateAndTitle() throws Exception {
		ActivityController<HealthActivity> health = Robolectric.buildActivity(HealthActivity.class).setup();
		// Three days ahead at 15:40, so both alarm choices used below still lie in the future.
		Calendar at = daysFromToday(3);
		at.set(Calendar.HOUR_OF_DAY, 15);
		at.set(Calendar.MINUTE, 40);
		Activity add = newEvent(health, at);
		// Alarm choice 2 is expected to mean two hours before the event, as the trigger check
		// below shows.
		pick(add, R.id.alarm, 2);
		// The date fields' parent reads day|month|year, and the time's parent reads 12-hour time
		// with AM/PM, so 15:40 shows as 3|40|PM.
		assertEquals(new SimpleDateFormat("dd|MM|yyyy|").format(at.getTime()) + "3|40|PM|",
				texts((View) add.findViewById(R.id.dateDay).getParent())
						+ texts((View) add.findViewById(R.id.dateHour).getParent()));
		add.findViewById(R.id.addButton).performClick();
		assertTrue(add.isFinishing());

		Event event = AppData.getInstance().getEvents().get(0);
		// Ginecólogo is the type selected by default, the first entry in the event-type list.
		assertEquals("Ginecólogo|" + event.getDateFormatted() + "|", rows(health));
		ScheduledAlarm alarm = alarms().get(0);
		// Compared in whole minutes: the trigger is the event time minus 120 minutes, so 15:40
		// gives 13:40.
		assertEquals(at.getTimeInMillis() / 60000 - 2 * 60, alarm.getTriggerAtMs() / 60000);
		// Firing delivers the alarm's pending intent; idling lets the receiver start the prompt
		// screen.
		alarmManager().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Activity prompt = next();
		// The prompt title joins the event's formatted date and its title with a newline; an event
		// prompt shows accept but not take.
		assertEquals(event.getDateFormatted() + "\nGinecólogo", ((TextView) prompt.findViewById(R.id.title)).getText());
		assertTrue(prompt.findViewById(R.id.aceptar).isShown());
		assertFalse(prompt.findViewById(R.id.tomar).isShown());
	}

	@Test
	public void eventEditedInPlaceAndDeletedWithItsAlarm() throws Exception {
		ActivityController<HealthActivity> health = Robolectric.buildActivity(HealthActivity.class).setup();
		Calendar at = daysFromToday(3);
		newEvent(health, at).findViewById(R.id.addButton).performClick();
		row(health, 0).performClick();
		Activity edit = next();
		// Choice 3 moves the alarm to one day before (24*60 minutes); the edit replaces the old
		// alarm rather than adding another.
		pick(edit, R.id.alarm, 3);
		edit.findViewById(R.id.addButton).performClick();
		assertEquals(1, AppData.getInstance().getEvents().size());
		assertEquals(1, alarms().size());
		assertEquals(at.getTimeInMillis() / 60000 - 24 * 60, alarms().get(0).getTriggerAtMs() / 60000);

		// Deleting the event also cancels its alarm.
		row(health, 0).findViewById(R.id.delete).performClick();
		assertEquals("", rows(health));
		assertTrue(AppData.getInstance().getEvents().isEmpty());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void alarmWhoseTimeHasPassedIsNotSet() throws Exception {
		ActivityController<HealthActivity> health = Robolectric.buildActivity(HealthActivity.class).setup();
		// 90 minutes ahead with a two-hour alarm puts the trigger 30 minutes in the past, so the
		// event is saved but no alarm is scheduled.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 90);
		Activity add = newEvent(health, at);
		pick(add, R.id.alarm, 2);
		add.findViewById(R.id.addButton).performClick();
		assertEquals(1, AppData.getInstance().getEvents().size());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void lastTypeCreatesATypeAddedBeforeItAndSelected() throws Exception {
		ActivityController<HealthActivity> health = Robolectric.buildActivity(HealthActivity.class).setup();
		Activity add = newEvent(health, daysFromToday(3));
		// Position 3 is the last entry, Otro..., which starts the type-creation screen for a
		// result instead of choosing a type.
		pick(add, R.id.eventType, 3);
		// Peeking leaves the start in the queue for next() to open, while keeping the intent that
		// receiveResult needs.
		Intent asked = shadowOf(add).peekNextStartedActivityForResult().intent;
		Activity create = next();
		type(create, R.id.editText, "Dentista");
		create.findViewById(R.id.addEventButton).performClick();
		// The result code and intent set by the creation screen are handed back to the event
		// screen by hand through the shadow.
		shadowOf(add).receiveResult(asked, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The new type is inserted before Otro..., so that entry stays last; the new type is then
		// selected.
		assertEquals("[Ginecólogo, Análisis, Vacuna, Dentista, Otro...]", AppData.getInstance().getEventTypes().toString());
		assertEquals("Dentista", ((Spinner) add.findViewById(R.id.eventType)).getSelectedItem());
		add.findViewById(R.id.addButton).performClick();
		assertEquals("Dentista", AppData.getInstance().getEvents().get(0).getTitle());
	}
}
