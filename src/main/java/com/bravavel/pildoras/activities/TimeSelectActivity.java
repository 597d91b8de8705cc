/*
 * Abstract base for menu screens that show a date and time as separate labels and let the user
 * change them with the platform date and time picker dialogs. A subclass calls initializeDates
 * with a view that contains the six label ids. That binds the labels, attaches the click listeners
 * and renders pickedDate, which is set to the current time if it is still null. Tapping day, month
 * or year opens the date dialog, and tapping hour or minute opens the time dialog. Each picker
 * callback writes into pickedDate and re-renders the labels. pickedDate is protected, so a
 * subclass can set it before initializeDates or read the chosen value afterwards.
 */
package com.bravavel.pildoras.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meldevan.urufarma.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class TimeSelectActivity extends MenuActivity {

	/**
	 * These ids go through the Activity's managed-dialog calls, showDialog and onCreateDialog.
	 */
	private final int DATE_ID = 0;
	private final int HOUR_ID = 1;

	protected Calendar pickedDate;
	protected TextView dateDayLbl,dateMonthLbl,dateYearLbl,dateHourLbl,dateMinuteLbl,datePMAMLbl;

	private TimePickerListener timePickerListener = new TimePickerListener();
	private DateSetListener datePickerListener = new DateSetListener();

	/**
	 * This must run before any listener fires, because the listeners and the renderer all use
	 * pickedDate and the labels set here.
	 */
	protected void initializeDates(View view) {
		dateDayLbl = (TextView) view.findViewById(R.id.dateDay);
		dateMonthLbl = (TextView) view.findViewById(R.id.dateMonth);
		dateYearLbl = (TextView) view.findViewById(R.id.dateYear);
		dateHourLbl = (TextView) view.findViewById(R.id.dateHour);
		dateMinuteLbl = (TextView) view.findViewById(R.id.dateMinute);
		datePMAMLbl = (TextView) view.findViewById(R.id.datePMAM);

		addDateListeners();
		setDateLbls();

	}

	/**
	 * Only five labels get listeners; the AM/PM label just follows from the hour picked in the
	 * time dialog.
	 */
	private void addDateListeners() {
		dateYearLbl.setOnClickListener(new DateListener());
		dateDayLbl.setOnClickListener(new DateListener());
		dateMonthLbl.setOnClickListener(new DateListener());
		dateHourLbl.setOnClickListener(new HourListener());
		dateMinuteLbl.setOnClickListener(new HourListener());
	}

	private void setDateLbls() {
		// Uses the locale from the current configuration, so the day, month, year and minute
		// strings are formatted for the device's language settings.
		Locale current = super.getResources().getConfiguration().locale;
		//If the date is not set, it shows the current date
		if (pickedDate == null)
			pickedDate = Calendar.getInstance();


		SimpleDateFormat formatter = new SimpleDateFormat("dd",current);

		String dayString = formatter.format(pickedDate.getTime());
		formatter = new SimpleDateFormat("MM",current);
		String monthString = formatter.format(pickedDate.getTime());
		formatter = new SimpleDateFormat("hh",current);
		formatter.format(pickedDate.getTime());
		formatter = new SimpleDateFormat("yyyy",current);
		String yearString = formatter.format(pickedDate.getTime());
		formatter = new SimpleDateFormat("mm",current);
		String minuteString = formatter.format(pickedDate.getTime());

		// Calendar.HOUR runs 0 to 11, so 0 is shown as 12; for example, 00:30 shows "12" AM and
		// 12:30 shows "12" PM.
		String strHour = String.valueOf(pickedDate.get(Calendar.HOUR));
		if(pickedDate.get(Calendar.HOUR) == 0)
			strHour = String.valueOf(12);

		String strPMAM = "AM";

		if(pickedDate.get(Calendar.AM_PM) == Calendar.AM)
			strPMAM = "AM";
		else
			strPMAM = "PM";

		dateDayLbl.setText(dayString);
		dateMonthLbl.setText(monthString.toUpperCase(current));
		dateYearLbl.setText(yearString);
		dateHourLbl.setText(strHour);
		dateMinuteLbl.setText(minuteString);
		datePMAMLbl.setText(strPMAM);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		int year, month, day, hour, minute;

		switch (id) {
		case DATE_ID:
			year = pickedDate.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value is passed in
			// and written back in onDateSet with no conversion.
			month = pickedDate.get(Calendar.MONTH);
			day = pickedDate.get(Calendar.DAY_OF_MONTH);
			d = new DatePickerDialog(TimeSelectActivity.this, datePickerListener, year, month, day);
		break;
		case HOUR_ID:
			minute = pickedDate.get(Calendar.MINUTE);
			hour = pickedDate.get(Calendar.HOUR_OF_DAY);
			// Passing false gives a 12-hour picker, which fits the AM/PM label. The picker still
			// takes and returns the hour as HOUR_OF_DAY, 0 to 23.
			d = new TimePickerDialog(TimeSelectActivity.this, timePickerListener, hour, minute, false);
		break;
		}

		return d;
	}


	private class DateListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			showDialog(DATE_ID);
		}

	}

	private class HourListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			showDialog(HOUR_ID);
		}

	}

	private class DateSetListener implements DatePickerDialog.OnDateSetListener {

	   public void onDateSet(DatePicker view, int year, int month, int day) {
	       pickedDate.set(Calendar.DAY_OF_MONTH, day);
	       pickedDate.set(Calendar.MONTH, month);
	       pickedDate.set(Calendar.YEAR, year);
	       // Re-renders every label from the updated calendar, leaving the time fields untouched.
	       setDateLbls();
	  }
	}

	private class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

	    public void onTimeSet(TimePicker view, int hour, int minute) {
	       // The dialog reports the hour in 24-hour form; setDateLbls turns it back into the
	       // 12-hour text and the AM/PM label.
	       pickedDate.set(Calendar.HOUR_OF_DAY, hour);
	       pickedDate.set(Calendar.MINUTE, minute);
		   setDateLbls();
	   }
	}

}
