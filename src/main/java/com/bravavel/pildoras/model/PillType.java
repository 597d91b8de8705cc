/*
 * Models a repeating pill pack cycle: effective pills, then ineffective ones, then pill-free days
 * until a new box. getDayInPeriod turns a date into a 0-based position counted from the start date
 * held by AppData, caching results in shared preferences. getDayType, hasToTakePillToday and
 * hasToStartNewBoxTomorrow read that position against the counts.
 */
package com.bravavel.pildoras.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PillType implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	private boolean hasToHideBar = false;
	private int imageRes;
	private int effectivePillCount = 20;
	private int uneffectivePillCount = 5;
	private int newBoxCount = 3;
	public static final int ID_OTRAS = -1;
	
	private int startDateMenstruate = 22; //Dia de inicio de menstruación
	private int menstruateDuration;		
	private int id;
	
	/**
	 * getDayType returns only NEW_BOX, MENSTRUATING, TAKEN_PILL, TAKE_PILL or UNEFFECTIVE_PILL.
	 */
	public static final int TYPE_TODAY = 0;
	public static final int TYPE_MENSTRUATING = 1;
	public static final int TYPE_OTHER_MONTH = 2;
	public static final int TYPE_UNEFFECTIVE_PILL = 3;
	public static final int TYPE_TAKEN_PILL = 4;
	public static final int TYPE_TAKE_PILL = 5;
	public static final int TYPE_NEW_BOX = 6;

	public PillType() {
	}

	public int getId() {
		return id;
	}

	/**
	 * Checks run in order, so the menstruation window wins over the effective range. With the
	 * defaults (20 effective, 5 ineffective, start 22, duration 0), position 0 is a new box and 10
	 * is a pill day. Positions 21 and 22 are menstruating, 23 and 24 are ineffective, and 25 to 27
	 * fail every test and keep UNEFFECTIVE_PILL.
	 */
	public int getDayType(Calendar calendar){
		int result = TYPE_UNEFFECTIVE_PILL;
		int dayInPeriod = getDayInPeriod(calendar);
		
		if (dayInPeriod == 0)
			result = TYPE_NEW_BOX;
		else if (dayInPeriod + 1 >= startDateMenstruate && dayInPeriod <= startDateMenstruate + menstruateDuration)
			result = TYPE_MENSTRUATING;
		else if (dayInPeriod < effectivePillCount)
			result = hasTakenPillToday(calendar)? TYPE_TAKEN_PILL : TYPE_TAKE_PILL;
		else if (dayInPeriod < effectivePillCount + uneffectivePillCount)
			result = TYPE_UNEFFECTIVE_PILL;
		
		return result; 		
	}
	
	/**
	 * Same-year dates subtract day-of-year. Otherwise the lengths of the years from the earlier
	 * one onward are summed and the day-of-year gap is added: 31 December of a common year to 1
	 * January gives (1 - 365) + 365 = 1.
	 */
	public static int diferenciaEnDias(Date fechaMayor, Date fechaMenor){
	     int diferencia = 0;
	     GregorianCalendar calendarMenor =new GregorianCalendar();   
	     calendarMenor.setTime(fechaMenor);

	     GregorianCalendar calendarMayor = new GregorianCalendar();
	     calendarMayor.setTime(fechaMayor);
	     if(calendarMenor.get(Calendar.YEAR) == calendarMayor.get(Calendar.YEAR)){
	        diferencia =  calendarMayor.get(Calendar.DAY_OF_YEAR) - calendarMenor.get(Calendar.DAY_OF_YEAR);
	     }else{
	        int diasUnAño = 0;
	        int rangoAnyos = calendarMayor.get(Calendar.YEAR) - calendarMenor.get(Calendar.YEAR); 
	        // Each year from the earlier one up to the later one counts with its own length.
	        for (int anyo = 0; anyo < rangoAnyos; anyo++) {
	           if(calendarMenor.isLeapYear(calendarMenor.get(Calendar.YEAR) + anyo)){
	              diasUnAño += 366;
	           } else {
	              diasUnAño += 365;
	           }
	        }
	        diferencia = (calendarMayor.get(Calendar.DAY_OF_YEAR) - calendarMenor.get(Calendar.DAY_OF_YEAR)) + diasUnAño;
	     }
	     
	     return diferencia;
	}	
	
	public int getDayInPeriod(Calendar calendar){	
		AppData appData = AppData.getInstance();		
		SharedPreferences settings;
		int result;
		
		// Zeroes the time on the caller's own calendar, so the walk below can reach exact equality
		// and hasTakenPillToday later compares against midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
				
		// The key is unpadded year/month/day, so one day maps to one preference entry.
		String date = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH)+1) + "/" + calendar.get(Calendar.DAY_OF_MONTH); //Obtengo la fecha a buscar 
		
		if(App.getActivity() != null){
		
			settings = App.getActivity().getSharedPreferences(Keys.PREFS_NAME_CALENDAR, Context.MODE_PRIVATE);
			
			// A stored position is returned directly, and -1 marks a missing entry. Without an
			// activity, the cache is neither read nor written.
			result = settings.getInt(date, -1);
			
			if (result != -1)
				return result;
		}
		
		Calendar startDate = appData.getStartPillDate();	
		
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);
		
		// Dates before the start skip the walk and get effectivePillCount + 1.
		if (calendar.compareTo(startDate) != -1){ 
			
			int day=0;
			
			// Advances the start one day at a time. The counter wraps after total-1, so the result
			// is the day count modulo getTotalDays: 30 days after the start in a 28-day cycle
			// gives 2.
			while(calendar.compareTo(startDate) != 0 ){		
				startDate.add(Calendar.DATE, 1);	
								
				if(day > getTotalDays() -2){
					day = 0;
				}else{
					day++;
				}
			}
			
			if(App.getActivity() != null){
			
				settings = App.getActivity().getSharedPreferences(Keys.PREFS_NAME_CALENDAR, Context.MODE_PRIVATE);
			
				final SharedPreferences.Editor editor = settings.edit();
				editor.putInt(date, day);
				editor.commit();
			}
			
			return day;	
		}	
		else
			return getEffectivePillCount()+1; //Fecha anterior al inicio de las pastillas
	}

	private boolean hasTakenPillToday(Calendar calendar) {
		Calendar today = Calendar.getInstance();
		int result = today.compareTo(calendar);		
		
		// True when now is after the given calendar, which getDayInPeriod reset to midnight. So
		// today and earlier days count as taken, and later days as still to take.
		return (result == 1);
	}

	public int getTotalDays() {
		return effectivePillCount + uneffectivePillCount + newBoxCount;
	}

	public int getUneffectivePillLastDay() {
		return effectivePillCount + uneffectivePillCount;
	}

	public void setUneffectivePillCount(int uneffectivePillCount) {
		this.uneffectivePillCount = uneffectivePillCount;
	}

	public void setNewBoxCount(int newBoxCount) {
		this.newBoxCount = newBoxCount;
	}

	public int getNewBoxCount() {
		return newBoxCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public int getImageRes() {
		return imageRes;
	}

	public void setStartDateMenstruate(int startDate) {
		this.startDateMenstruate = startDate;
	}

	public void setEffectivePillCount(int pillCount) {
		this.effectivePillCount = pillCount;
	}

	public int getEffectivePillCount() {
		return effectivePillCount;
	}

	public void setMenstruateDuration(int duration) {
		this.menstruateDuration = duration;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public boolean equals(Object obj) {
		PillType pt2 = (PillType)obj;
		return this.name.equals(pt2.name);
	}

	/**
	 * Positions 0 up to effective+ineffective-1 (0 to 24 with the defaults) are pill days,
	 * including the box-change day 0.
	 */
	public boolean hasToTakePillToday() {
		Calendar now = Calendar.getInstance();
		int dayType = getDayInPeriod(now);
		int lastDay = effectivePillCount + uneffectivePillCount;
		
		return dayType < lastDay;
	}
	
	/**
	 * True only on the last pill-free position, 27 in a 28-day cycle.
	 */
	public boolean hasToStartNewBoxTomorrow(){
		Calendar now = Calendar.getInstance();
		int dayType = getDayInPeriod(now);
		int lastDay = effectivePillCount + uneffectivePillCount + newBoxCount;
		
		return dayType + 1 == lastDay;
	}

	public int getTotalPillDays() {
		return effectivePillCount + uneffectivePillCount; 
	}

	public void setHasToHideBar(boolean hasToHideBar) {
		this.hasToHideBar = hasToHideBar;
	}

	public boolean hasToHideBar() {
		return hasToHideBar;
	}		
}
