/*
 * Pages through months in a ViewPager around a base month. There are 999 pages, and the middle
 * page 499 shows the base month, so the pager reaches about 41 years either way. Each page is
 * built from a layout with the month name and year, the weekday captions and a CalendarAdapter
 * grid, and day taps go to the registered observer. setMonth and setCurrentDay replace the state,
 * and because getItemPosition answers POSITION_NONE every page is then rebuilt. setMonth also
 * returns to page 499.
 */
package com.bravavel.pildoras.calendar;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.meldevan.urufarma.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * One page a month; page 499 is the month set (the current one at first), the pages before and
 * after it the months before and after.
 */
public class MonthPagerAdapter extends PagerAdapter {

	/**
	 * Both the offset of the base page and the number of months on each side of it.
	 */
	static final int MONTH_PAGE = 499;

	private LayoutInflater inflater;
	private ViewPager pager;
	private Calendar month = Calendar.getInstance();
	private Calendar currentDay = Calendar.getInstance();
	private CalendarDatePick observer;

	public MonthPagerAdapter(LayoutInflater inflater, ViewPager pager) {
		this.inflater = inflater;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		// 2 × 499 + 1 = 999 pages: page 0 is the base month minus 499 months, and page 998 is plus
		// 499.
		return 2 * MONTH_PAGE + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.calendar_month, container, false);
		Calendar pageMonth = monthOfPage(position);

		// Indexed by Calendar.MONTH, which is 0 for January, so the array needs twelve names in
		// calendar order.
		String[] months = container.getResources().getStringArray(R.array.months_long);
		((TextView) view.findViewById(R.id.header)).setText(months[pageMonth.get(Calendar.MONTH)]
				+ " " + pageMonth.get(Calendar.YEAR));

		// Short weekday names from Sunday to Saturday.
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		GridView captions = (GridView) view.findViewById(R.id.calendar_captions_gridview);
		// getShortWeekdays is indexed by the Calendar constants SUNDAY 1 to SATURDAY 7, so
		// subList(1, 8) gives those seven in the grid's Sunday-first order.
		captions.setAdapter(new ArrayAdapter<String>(container.getContext(),
				R.layout.calendar_caption_item, Arrays.asList(weekdays).subList(1, 8)));

		// Every page gets the same currentDay object, not a copy.
		final CalendarAdapter adapter = new CalendarAdapter(inflater, pageMonth, currentDay);
		GridView days = (GridView) view.findViewById(R.id.calendar_days_gridview);
		days.setAdapter(adapter);
		days.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				// Taps made before setPickObserver are dropped.
				if (observer != null) {
					observer.onDatePicked(adapter.getItem(position));
				}
			}
		});

		// The view itself is the page key that isViewFromObject compares.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Pages are built again after a change of month or current day.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private Calendar monthOfPage(int position) {
		Calendar pageMonth = (Calendar) month.clone();
		// Calendar.add rolls the year: with a December base, position 500 gives January of the
		// next year.
		pageMonth.add(Calendar.MONTH, position - MONTH_PAGE);
		return pageMonth;
	}

	public void setPickObserver(CalendarDatePick observer) {
		this.observer = observer;
	}

	public void setCurrentDay(Calendar currentDay) {
		this.currentDay = currentDay;
		// Rebuilds every page so the today mark moves.
		notifyDataSetChanged();
	}

	public void setMonth(Calendar month) {
		this.month = month;
		notifyDataSetChanged();
		// Returns to the middle page, so the month shown is the new base.
		pager.setCurrentItem(MONTH_PAGE);
	}

	/**
	 * The month of the page shown.
	 */
	public Calendar getMonth() {
		// Two swipes back from page 499 leave page 497, which is the base month minus 2.
		return monthOfPage(pager.getCurrentItem());
	}
}
