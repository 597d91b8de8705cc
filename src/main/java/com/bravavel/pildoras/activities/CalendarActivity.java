/*
 * The calendar screen. It styles the bars shared with the other menu screens, puts a CalendarView
 * in the body and registers itself to hear day taps. A tapped day's events are read from AppData
 * and listed in an EventDialog only when there is at least one, and the left top-bar button starts
 * SettingsActivity.
 */
package com.bravavel.pildoras.activities;

import android.content.Intent;
import android.os.Bundle;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.calendar.CalendarAdapter;
import com.bravavel.pildoras.calendar.CalendarDatePick;
import com.bravavel.pildoras.calendar.CalendarView;
import com.bravavel.pildoras.dialogs.EventDialog;
import com.bravavel.pildoras.model.App;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Event;

import java.util.ArrayList;

/**
 * The pill calendar. A picked day with events lists them; the left top-bar button opens the
 * settings.
 */
public class CalendarActivity extends MenuActivity implements CalendarDatePick {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bar and body fields used below are only touched after the base class's onCreate has
		// run.
		super.onCreate(savedInstanceState);
		// PillType caches each date's day of the cycle in this screen's preferences.
		App.setActivity(this);

		topBar.setBackgroundResource(R.drawable.navbar_calendario);
		sectionImageView.setImageResource(R.drawable.title_calendario);
		rightButton.setImageResource(R.drawable.btnsorpresa_calendario);
		leftButton.setBackgroundResource(R.drawable.btnajustes_calendario);
		leftButton.setText("Ajustes");
		bottomBarCalendar.setImageResource(R.drawable.tabbaricon_calendar_on);

		// Inflated with no parent, so the layout's root gets default layout params from addView
		// below rather than its own layout_ attributes.
		CalendarView calendarView = (CalendarView) getLayoutInflater().inflate(R.layout.calendar,
				null);
		calendarView.registerCalendarDatePickObserver(this);
		body.addView(calendarView);
	}

	@Override
	public void onDatePicked(CalendarAdapter.DayCell day) {
		ArrayList<Event> events = AppData.getInstance().getEventsInDate(day.getDate());
		// A day with no events gives an empty list, and the tap then does nothing.
		if (!events.isEmpty()) {
			new EventDialog(this, events).show();
		}
	}

	@Override
	protected void leftTopBarButtonClicked() {
		startActivity(new Intent(this, SettingsActivity.class));
	}
}
