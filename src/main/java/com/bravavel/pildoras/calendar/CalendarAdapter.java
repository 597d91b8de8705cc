/*
 * Builds a fixed grid of 42 dates for one month and binds each cell's look. The constructor fills
 * the DayCell list once. getView asks the pill type selected in AppData for the day type of dates
 * inside the month, marks the current day on the day number, and shows the event image when
 * AppData has events for that date. Cells from the months before and after use the other-month
 * background whatever the cycle says, yet can still carry the today mark and the event image.
 */
package com.bravavel.pildoras.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.PillType;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The days of one month's grid: six weeks from the Sunday on or before the first of the month,
 * each drawn by the selected pill type's day type.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Backgrounds indexed by the PillType.TYPE_ constants.
	 */
	private static final int[] DAY_BACKGROUNDS = { R.drawable.dia_hoy_calendario,
			R.drawable.dia_menstruacion_calendario, R.drawable.dia_mespasado_calendario,
			R.drawable.dia_placebo_calendario, R.drawable.dia_tomada_calendario,
			R.drawable.dia_tomar_calendario, R.drawable.dia_cajanueva_calendario };

	/**
	 * One grid cell's date, as handed to the pick observer.
	 */
	public static class DayCell {
		private Calendar date;

		public DayCell(Calendar date) {
			this.date = date;
		}

		public Calendar getDate() {
			// A clone, so callers may change the result without moving the cell.
			return (Calendar) date.clone();
		}
	}

	private LayoutInflater inflater;
	private Calendar month;
	private Calendar currentDay;
	private ArrayList<DayCell> days = new ArrayList<DayCell>();

	public CalendarAdapter(LayoutInflater inflater, Calendar month, Calendar currentDay) {
		this.inflater = inflater;
		this.month = month;
		this.currentDay = currentDay;
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Steps back to Sunday. If the first of the month is a Wednesday, DAY_OF_WEEK is 4 and
		// SUNDAY is 1, so it adds -3. A first that falls on a Sunday adds 0.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		// Six weeks always cover the month: a 31-day month that starts on a Saturday needs 6 + 31
		// = 37 cells.
		for (int i = 0; i < 42; i++) {
			days.add(new DayCell((Calendar) day.clone()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public DayCell getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calendar_item, parent, false);
		}
		Calendar date = days.get(position).getDate();
		PillType pill = AppData.getInstance().getSelectedPillType();

		// Days of the months before and after keep their own look, whatever the cycle says.
		int type = PillType.TYPE_OTHER_MONTH;
		// Only the MONTH field is compared. Six weeks cannot reach the same month number in
		// another year.
		if (date.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
			type = pill.getDayType(date);
		}
		// The day type indexes DAY_BACKGROUNDS, so getDayType must return 0 to 6.
		convertView.setBackgroundResource(DAY_BACKGROUNDS[type]);

		TextView number = (TextView) convertView.findViewById(R.id.date);
		number.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
		boolean isToday = DateHelper.equalsIgnoreTime(date.getTime(), currentDay.getTime());
		// Resource 0 clears the mark left on a recycled cell.
		number.setBackgroundResource(isToday ? DAY_BACKGROUNDS[PillType.TYPE_TODAY] : 0);

		boolean hasEvents = !AppData.getInstance().getEventsInDate(date).isEmpty();
		// INVISIBLE rather than GONE keeps the image's space, so the cell layout stays the same.
		convertView.findViewById(R.id.image).setVisibility(hasEvents ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
