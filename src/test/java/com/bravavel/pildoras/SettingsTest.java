/*
 * Robolectric tests of the settings screen. They check the pill spinner's rows, the date and time
 * pickers the labels open, and sound playback and release. They also check that the pills database
 * survives a second helper, and how the save flow ends with both a valid and an invalid sound. A
 * fresh SettingsActivity is launched before each test and kept in settings. The helpers select,
 * click and pressYes idle the main looper after acting, so work the views post has run before
 * anything is asserted. The pick helper sets 15 January 2030, 14:05, which several tests rely on.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.AssetFileDescriptor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.bravavel.pildoras.activities.CalendarActivity;
import com.bravavel.pildoras.activities.SettingsActivity;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Constants;
import com.bravavel.pildoras.model.DBHelper;
import com.bravavel.pildoras.model.PillType;
import com.meldevan.urufarma.R;

import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SettingsTest extends AppTestBase {

	private SettingsActivity settings;

	@Before
	public void openSettings() {
		settings = launch(SettingsActivity.class);
	}

	private void select(int spinner, int pos) {
		((Spinner) settings.findViewById(spinner)).setSelection(pos);
		// Spinner selection callbacks are posted rather than run at once, so the looper is idled
		// to deliver them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressYes() {
		// android.R.id.button1 is the positive button of a platform AlertDialog, so this confirms
		// whichever dialog is newest.
		click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
	}

	/** Picks 15/01/2030 14:05 in the pickers the labels open; returns the screen's texts. */
	private String pick() {
		// Android date pickers count months from 0, so month 0 below is January.
		click(settings.findViewById(R.id.dateMonth));
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 15);
		pressYes();
		click(settings.findViewById(R.id.dateMinute));
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 5);
		pressYes();
		return texts(settings.getWindow().getDecorView());
	}

	private static String describe(PillType p) {
		// The rows are compared through this string of fields, so the test does not depend on how
		// PillType defines equals.
		return p.getName() + p.getImageRes() + "/" + p.getNewBoxCount() + "/" + p.getEffectivePillCount() + "/" + p.getTotalPillDays();
	}

	@Test
	public void pillSpinnerHoldsTheDatabaseRowsThenOtras() {
		Spinner pills = (Spinner) settings.findViewById(R.id.spinner);
		List<PillType> rows = Constants.getDefaultPills();
		// The extra entry is the trailing "Otras" row that follows the database rows.
		assertEquals(rows.size() + 1, pills.getCount());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(describe(rows.get(i)), describe((PillType) pills.getItemAtPosition(i)));
		}
		assertEquals("Otras", ((PillType) pills.getItemAtPosition(rows.size())).getName());
	}

	@Test
	public void dateAndTimeLabelsOpenPickersThatSetThem() {
		// Day 15, month 01 and year 2030 come from the date picker. Hour 14 is shown as 2 with PM,
		// and minute 5 is padded to 05.
		assertTrue(pick().contains("|15|01|2030|Hora:|2|05|PM|"));
	}

	@Test
	public void choosingASoundPlaysIt() throws Exception {
		// Each openRawResourceFd call returns a new FileDescriptor. Keying a data source only by
		// its offset lets two descriptors for the same resource compare equal.
		DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
		// ShadowMediaPlayer rejects a data source that has no MediaInfo, so every source is given
		// an empty one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Sound position 3 is expected to be R.raw.discreet.
		select(R.id.spn_sonidos, 3);
		ShadowMediaPlayer player = player(settings);
		AssetFileDescriptor afd = settings.getResources().openRawResourceFd(R.raw.discreet);
		assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void leavingTheScreenReleasesThePlayer() throws Exception {
		// A separate controller is built so that this test can drive pause, stop and destroy
		// itself.
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		screen.pause().stop().destroy();
		// ShadowMediaPlayer enters END once release() has been called.
		assertEquals(ShadowMediaPlayer.State.END, player(screen.get()).getState());
	}

	@Test
	public void pillsHelperReadsItsOwnDatabaseAfterAPharmaciesHelperIsMade() {
		// The pills helper is created before a pharmacies helper. Its database is opened only
		// afterwards, and it must still hold every default pill row.
		DBHelper pills = new DBHelper(settings, DBHelper.DB_PILDORAS);
		new DBHelper(settings, DBHelper.DB_FARMACIAS);
		pills.open();
		assertEquals(Constants.getDefaultPills().size(), DatabaseUtils.queryNumEntries(pills.getDB(), DBHelper.TABLE_PILDORAS));
		pills.close();
	}

	@Test
	public void savingAfterConfirmingStoresSettingsSetsAlarmsAndOpensCalendar() throws Exception {
		// Pill position 2 is expected to be "Divina 21", and sound position 1 is expected to be
		// R.raw.campanitas.
		select(R.id.spinner, 2);
		select(R.id.spn_sonidos, 1);
		pick();
		click(settings.findViewById(R.id.saveChanges));
		// Nothing is stored until this confirmation is accepted.
		assertEquals(settings.getString(R.string.areYouSureYouWantToSave), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pressYes();
		// AppData's static instance field is nulled before reading back, and the checks below
		// expect the saved values.
		setStatic(AppData.class, "instance", null);
		AppData data = AppData.getInstance();
		assertEquals(R.raw.campanitas, data.getSound());
		// %tF formats the date as yyyy-MM-dd, and %<tR reuses the same argument as HH:mm. This
		// gives "2030-01-15 14:05".
		assertEquals("Divina 21 2030-01-15 14:05", String.format("%s %tF %<tR", data.getSelectedPillType().getName(), data.getStartPillDate()));
		TreeSet<String> alarms = new TreeSet<>();
		for (ScheduledAlarm alarm : shadowOf(settings.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// The greedy pattern removes everything up to the last dot, so a name such as
			// "a.b.PillAlarm" becomes "PillAlarm". The TreeSet sorts and removes duplicates, so
			// repeated alarms of one kind count once.
			alarms.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().replaceAll(".*\\.", ""));
		}
		assertEquals("[PillAlarm, PillAlarmBox]", alarms.toString());
		assertEquals(CalendarActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savingWithTheNoneSoundShowsSonidoerror() {
		// Neither spinner is touched, so the sound stays at its initial choice, which must be
		// rejected.
		click(settings.findViewById(R.id.saveChanges));
		assertEquals(settings.getString(R.string.sonidoerror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pressYes();
		// After the error is dismissed, no pill is stored and no screen is opened.
		assertNull(AppData.getInstance().getSelectedPillType());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}
