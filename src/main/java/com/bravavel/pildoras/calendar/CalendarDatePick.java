package com.bravavel.pildoras.calendar;

/**
 * Callback for a day chosen in a CalendarView; registered through
 * registerCalendarDatePickObserver.
 */
public interface CalendarDatePick {
	/**
	 * Callback method when a date is picked
	 * @param day The {@link CalendarAdapter.DayCell} object describing the day that was picked
	 */
	public void onDatePicked(CalendarAdapter.DayCell day);
}
