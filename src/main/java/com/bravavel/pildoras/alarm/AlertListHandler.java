/*
 * Keeps a stored list of dated events and registers an AlarmManager wake-up for each one, plus two
 * repeating daily alarms based on the pill start time. The list lives in a static field. The first
 * public call that finds it null loads it from a private file, and every change is written
 * straight back with Java serialization. Event alarms go to TimeAlarm with the event as an extra
 * and the event id as the request code, so adding and removing the same event target the same
 * PendingIntent. The daily pill alarm goes to PillAlarm and the new-box alarm to PillAlarmBox,
 * both with request code -1.
 */
package com.bravavel.pildoras.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravavel.pildoras.model.App;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Event;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

public class AlertListHandler {

	
	/**
	 * Name of the app-private file that holds the serialized event list.
	 */
	private static final String fileName = "alertsFile";
	/**
	 * In-memory copy of the stored events. It is null until loadData runs, and afterwards never
	 * null, because loadData falls back to an empty list.
	 */
	private static LinkedList<Event> alerts;

	/**
	 * Re-registers alarms from the stored list and drops events whose date has passed. It then
	 * sets both daily alarms and saves the pruned list.
	 */
	public static void setAllAlarms(){
		if (alerts == null) {
			loadData(App.getContext());
		}
		//Set alarms for each event -> erase old events
		Iterator<Event> iter = alerts.iterator();
		while (iter.hasNext()) {
			Event event = iter.next();
			Calendar now = Calendar.getInstance();
			// Removing through the iterator keeps the loop valid. An event dated before now is
			// dropped even if it was never notified.
			if (event.getDate().getTimeInMillis() < now.getTimeInMillis()) iter.remove();
			else setAlarm(event);
		}

		initializeDailyAlarm();
		initializeNewBoxAlarm();
		saveData(App.getContext());
	}
	
	/**
	 * Schedules one event. It skips the event when its notification time is already past, so a
	 * stale reminder does not fire at once.
	 */
	private static void setAlarm(Event event){
		//IF the event alarm has not been fired
		Calendar now = Calendar.getInstance();
		
		if (event.getNotificationTime()>=now.getTimeInMillis()) {
			Intent intent = new Intent(App.getContext(), TimeAlarm.class);
			intent.putExtra("Event", event);
			int eventIdInt = event.getId();
			// The event id is the request code. FLAG_UPDATE_CURRENT replaces the extras of an
			// existing PendingIntent with that id, so scheduling the same event again updates it
			// instead of adding a second one.
			PendingIntent pintent = PendingIntent.getBroadcast(App.getContext(), eventIdInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);    	
			alarmManager.set(AlarmManager.RTC_WAKEUP, event.getNotificationTime(), pintent); 
		}
	}


	private static void cancelAlarm(Event event){
		Intent intent = new Intent(App.getContext(), TimeAlarm.class);
		intent.putExtra("Event", event);
		int eventIdInt = event.getId();
		AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
		// The intent is rebuilt with the same target class and request code as in setAlarm, so the
		// system matches the registered PendingIntent; extras play no part in that match.
		PendingIntent pintent = PendingIntent.getBroadcast(App.getContext(), eventIdInt, intent, 0);
		alarmManager.cancel(pintent);
	}

	/**
	 * Adds the event only when no equal one is listed yet, so a repeated call neither duplicates
	 * the entry nor registers its alarm twice.
	 */
	public synchronized static void addEvent(Event event, Context context){

		if (alerts==null){
			loadData(context);
		}

		if (!alerts.contains(event)) {
			alerts.add(event);
			setAlarm(event);
			saveData(context);
		}
	}


	/**
	 * An event that is not in the list is ignored. Otherwise it is removed, its alarm is cancelled
	 * and the list is saved.
	 */
	public synchronized static void removeEvent(Event event, Context context){
		if (alerts==null){
			loadData(context);
		}

		if (alerts.contains(event)) {
			alerts.remove(event);
			cancelAlarm(event);
			saveData(context);
		}
	}

	
	public synchronized static boolean contains(Event event, Context context) {
		if (alerts==null){
			loadData(context);
		}

		return alerts.contains(event);
	}

	/**
	 * A missing, unreadable or mismatched file all end in the catch, which starts an empty list
	 * and writes it out so the next load finds a valid file.
	 */
	@SuppressWarnings("unchecked")
	private static void loadData(Context context) {
		try (FileInputStream fis = context.openFileInput(fileName);
				ObjectInputStream is = new ObjectInputStream(fis)) {
			alerts = (LinkedList<Event>) is.readObject();
		} catch (Exception e) {
			alerts = new LinkedList<Event>();
			saveData(context);
		}
	}

	/**
	 * Overwrites the file with the whole list. Write errors are only printed, so the in-memory
	 * list and the stored one can then differ.
	 */
	private static void saveData(Context context) {

		try (FileOutputStream fos = context.openFileOutput(fileName, context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos)) {
			os.writeObject(alerts);
			os.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Sets a repeating daily alarm at the hour and minute of the pill start date, starting at the
	 * next such time that is not in the past.
	 */
	public static void initializeDailyAlarm(){
		
		AppData data = AppData.getInstance();
		
		Intent intent = new Intent(App.getContext(), PillAlarm.class);
		
		Calendar cal = Calendar.getInstance();
		
		Calendar startPillDate = data.getStartPillDate();
		
		long notificationTime = 0;
		
		if (startPillDate != null) {
			
			int hour = startPillDate.get(Calendar.HOUR_OF_DAY);
			int minutes = startPillDate.get(Calendar.MINUTE);
			
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minutes);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			notificationTime = cal.getTimeInMillis();
			
			// Example: with a start time of 21:30 and the clock at 22:00, the first value is today
			// at 21:30. That is past, so one day is added and the alarm first fires tomorrow at
			// 21:30.
			while (notificationTime < System.currentTimeMillis()) {
				cal.add(Calendar.DAY_OF_MONTH , 1);
				notificationTime = cal.getTimeInMillis();
			}
			
			int id = -1;
			PendingIntent.getBroadcast(App.getContext(), id, intent, 0);
			AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
			PendingIntent pintent = PendingIntent.getBroadcast(App.getContext(), id, intent, 0);
			// INTERVAL_DAY makes the alarm fire again every 24 hours. The fixed request code ties
			// it to one PendingIntent, so calling this method again replaces the alarm instead of
			// adding a second one.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notificationTime,  AlarmManager.INTERVAL_DAY, pintent);
			
		}
	}
	
	/**
	 * Schedules like initializeDailyAlarm, but one minute later and aimed at PillAlarmBox. The
	 * different target class keeps its PendingIntent apart from the daily one even though both use
	 * request code -1.
	 */
	public static void initializeNewBoxAlarm(){
		
		AppData data = AppData.getInstance();
		
		Intent intent = new Intent(App.getContext(), PillAlarmBox.class);
		
		Calendar cal = Calendar.getInstance();
		
		Calendar startPillDate = data.getStartPillDate();
		
		long notificationTime = 0;
		
		if (startPillDate != null) {
			
			int hour = startPillDate.get(Calendar.HOUR_OF_DAY);
			int minutes = startPillDate.get(Calendar.MINUTE);
			// A start time of 21:30 gives 21:31. A start minute of 59 gives 60, which the lenient
			// Calendar rolls into minute 0 of the next hour.
			minutes += 1;//adelanto 1 minuto
			
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minutes);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			notificationTime = cal.getTimeInMillis();
			
			while (notificationTime < System.currentTimeMillis()) {
				cal.add(Calendar.DAY_OF_MONTH , 1);
				notificationTime = cal.getTimeInMillis();
			}
			
			int id = -1;
			PendingIntent.getBroadcast(App.getContext(), id, intent, 0);
			AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
			PendingIntent pintent = PendingIntent.getBroadcast(App.getContext(), id, intent, 0);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notificationTime,  AlarmManager.INTERVAL_DAY, pintent);
			
		}
	}

}
