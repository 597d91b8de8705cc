/*
 * Robolectric tests for the calendar. They save settings and events into AppData, launch
 * CalendarActivity, and read what the month pages show through each view's background resource and
 * visible texts. Helpers find the page on screen and the grid cell of a day, and a short drag
 * moves the pager by one page. The last test checks PillType's day in the box and day type
 * directly for offsets from today.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.bravavel.pildoras.activities.CalendarActivity;
import com.bravavel.pildoras.activities.SettingsActivity;
import com.bravavel.pildoras.dialogs.EventDialog;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Event;
import com.bravavel.pildoras.model.PillType;
import com.meldevan.urufarma.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CalendarTest extends AppTestBase {

	/** The page the pager shows. */
	private static View page(CalendarActivity calendar) {
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.calendar_view_pager);
		// Lets the pager lay out its pages before their positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0;; i++) {
			// Pages sit side by side at a left edge of index × width, and child order need not
			// match page order. The page on screen is therefore the child whose left edge equals
			// currentItem × width.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
	}

	private static GridView days(View page) {
		return (GridView) page.findViewById(R.id.calendar_days_gridview);
	}

	/** Grid position of a day of the page's month. */
	private static int position(View page, int day) {
		int first = 0;
		// The grid starts on the Sunday on or before the 1st, so this scans for the first cell
		// showing "1|". If the 1st is a Wednesday, first is 3 and day 10 is at position 12.
		while (!texts(days(page).getChildAt(first)).equals("1|")) {
			first++;
		}
		return first + day - 1;
	}

	private static View cell(View page, int day) {
		return days(page).getChildAt(position(page, day));
	}

	private static int look(View view) {
		// 0 stands for no background, matching the 0 the adapter sets on numbers that are not
		// today.
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void swipe(CalendarActivity calendar, int from, int to) {
		View pager = calendar.findViewById(R.id.calendar_view_pager);
		long t = SystemClock.uptimeMillis();
		// Drags along y = 100 from x = from to x = to in five moves. Right to left (200 to 20)
		// goes to the next month, and left to right to the one before.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 5, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 100, 0));
		// Lets the pager's settle scroll finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String monthName(Calendar month) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.months_long)[month
				.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR);
	}

	@Test
	public void showsTheMonthsWithEachDayByItsPillDay() {
		// Divina 21 (21 pills, 7 days for the new box) started on the first of last month.
		Calendar start = daysFromToday(0);
		start.add(Calendar.MONTH, -1);
		start.set(Calendar.DAY_OF_MONTH, 1);
		saveSettings(2, start);
		Event event = new Event();
		event.setTitle("Control");
		event.setDate(daysFromToday(0));
		AppData.getInstance().addEvent(event);
		CalendarActivity calendar = launch(CalendarActivity.class);

		View page = page(calendar);
		Calendar today = daysFromToday(0);
		// Another day of the same month: the 1st, or the 2nd when today is the 1st.
		int day = today.get(Calendar.DAY_OF_MONTH), other = day == 1 ? 2 : 1;
		// The captions are expected as the default locale's English short weekday names.
		assertTrue(texts(page).startsWith(monthName(today) + "|Sun|Mon|Tue|Wed|Thu|Fri|Sat|"));
		assertEquals(R.drawable.dia_hoy_calendario, look(cell(page, day).findViewById(R.id.date)));
		assertEquals(0, look(cell(page, other).findViewById(R.id.date)));
		assertEquals(View.VISIBLE, cell(page, day).findViewById(R.id.image).getVisibility());
		assertEquals(View.INVISIBLE, cell(page, other).findViewById(R.id.image).getVisibility());

		// Right-to-left drag: one page on, to next month.
		swipe(calendar, 200, 20);
		today.add(Calendar.MONTH, 1);
		assertTrue(texts(page(calendar)).startsWith(monthName(today)));
		// The first of next month is day 3 to 6 of the second box: a pill to take.
		assertEquals(R.drawable.dia_tomar_calendario, look(cell(page(calendar), 1)));

		// Two drags back: from next month to this month, then to last month, when the box started.
		swipe(calendar, 20, 200);
		swipe(calendar, 20, 200);
		today.add(Calendar.MONTH, -2);
		page = page(calendar);
		assertTrue(texts(page).startsWith(monthName(today)));
		// The start day begins a new box, and the next day is a pill taken.
		assertEquals(R.drawable.dia_cajanueva_calendario, look(cell(page, 1)));
		assertEquals(R.drawable.dia_tomada_calendario, look(cell(page, 2)));
		assertEquals(R.drawable.dia_placebo_calendario, look(cell(page, 22)));
		assertEquals(R.drawable.dia_menstruacion_calendario, look(cell(page, 25)));
		// Cell 41 always lies past the month: even a 28-day month that starts on a Sunday fills
		// only cells 0 to 27.
		assertEquals(R.drawable.dia_mespasado_calendario, look(days(page).getChildAt(41)));
	}

	@Test
	public void tappingADayWithEventsListsThemAndTheLeftButtonOpensSettings() {
		saveSettings(2, daysFromToday(-3));
		Calendar at = daysFromToday(0);
		// The time set here is expected in the dialog as "Hora: 15:30 Hs.".
		at.set(Calendar.HOUR_OF_DAY, 15);
		at.set(Calendar.MINUTE, 30);
		Event event = new Event();
		event.setTitle("Control");
		event.setDate(at);
		AppData.getInstance().addEvent(event);
		CalendarActivity calendar = launch(CalendarActivity.class);
		View page = page(calendar);
		int day = at.get(Calendar.DAY_OF_MONTH), other = position(page, day == 1 ? 2 : 1);

		days(page).performItemClick(days(page).getChildAt(other), other, other);
		// A day with no events opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		int today = position(page, day);
		days(page).performItemClick(days(page).getChildAt(today), today, today);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof EventDialog && dialog.isShowing());
		assertEquals("Control|Fecha: " + event.getDateFormatted() + "|Hora: 15:30 Hs.|",
				texts(dialog.findViewById(R.id.scrollLayout)));
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());

		calendar.findViewById(R.id.leftButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(calendar).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void theLegendShowsTheNewBoxWeekFor21PlusSeven() {
		// Pairs of pill index and the legend image expected for it.
		int[][] pills = { { 2, R.drawable.referencias_calendario2 }, { 3, R.drawable.referencias_calendario } };
		for (int[] pill : pills) {
			saveSettings(pill[0], daysFromToday(0));
			View legend = launch(CalendarActivity.class).findViewById(R.id.monthBack);
			assertEquals(pill[1], look(legend));
		}
	}

	/** Day in the box and day type of Divina 21 (21 pills, 7 days to the next box, period from day 24) and Otras (21). */
	@Test
	public void eachDayTakesItsPlaceInTheBox() {
		PillType divina = saveSettings(2, daysFromToday(-5));
		// Offsets from today, with the box started at -5: -5 is day 0 and 23, 28 days later, is
		// day 0 again.
		int[] offsets = { -6, -5, -4, 5, 16, 19, 22, 23, 24 };
		int[] inBox = { 22, 0, 1, 10, 21, 24, 27, 0, 1 };
		int[] types = { PillType.TYPE_UNEFFECTIVE_PILL, PillType.TYPE_NEW_BOX, PillType.TYPE_TAKEN_PILL,
				PillType.TYPE_TAKE_PILL, PillType.TYPE_UNEFFECTIVE_PILL, PillType.TYPE_MENSTRUATING,
				PillType.TYPE_MENSTRUATING, PillType.TYPE_NEW_BOX, PillType.TYPE_TAKE_PILL };
		for (int i = 0; i < offsets.length; i++) {
			assertEquals("day " + offsets[i], inBox[i], divina.getDayInPeriod(daysFromToday(offsets[i])));
			assertEquals("day " + offsets[i], types[i], divina.getDayType(daysFromToday(offsets[i])));
		}
		// Entry 12 starts at -5 as well. 15 is 20 days in, and 16, 21 days in, is a new box.
		PillType others = saveSettings(12, daysFromToday(-5));
		assertEquals(20, others.getDayInPeriod(daysFromToday(15)));
		assertEquals(PillType.TYPE_NEW_BOX, others.getDayType(daysFromToday(16)));
	}
}
