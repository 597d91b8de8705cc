/*
 * Holds one titled entry with a date, a reminder offset in hours and a display string for that
 * reminder, and formats the date and time for display. Its id comes from AppData when the object
 * is built and is the only thing equals compares.
 */
package com.bravavel.pildoras.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Event implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int HOUR = 3600000; //1h en milisegundos
	
	private String title;
	private Calendar date;
	private int notificationHours;
	private String notificationString = "";
	private int id = AppData.getInstance().getID();
	
	public Event()
	{
		
	}		
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDate(Calendar pickedDate) {
		date = pickedDate;	
	}

	/**
	 * setDate must have been called first. Only the month/year half is upper-cased, so the weekday
	 * keeps its case while the abbreviated month appears in capitals.
	 */
	public String getDateFormatted() {
		
		final SimpleDateFormat df1 = new SimpleDateFormat("EEEE dd/", Locale.getDefault());
		final SimpleDateFormat df2 = new SimpleDateFormat("MMM/yyyy", Locale.getDefault());
		
		String result = df1.format(date.getTime()) + df2.format(date.getTime()).toUpperCase(Locale.getDefault());
		
		return result;
	}
	
	public Calendar getDate(){
		return date;
	}

	public CharSequence getTimeFormatted() {
		final SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		
		return df.format(date.getTime());
	}
	
	public void setNotificationHours(int notificationHours){
		this.notificationHours = notificationHours;
	}
	
	public void setNotificationString(String notification){
		this.notificationString = notification;
	}
	
	public String getNotificationString(){
		return notificationString;
	}
	
	@Override
	public boolean equals(Object obj) {
		Event e2 = (Event)obj;
		
		return e2.id == this.id;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Subtracts the offset from the event time. With notificationHours 2, the alert falls
	 * 7,200,000 ms (two hours) before the date.
	 */
	public long getNotificationTime(){
		return date.getTimeInMillis() - HOUR * notificationHours;
	}
}
