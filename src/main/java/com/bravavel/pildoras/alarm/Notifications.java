/*
 * Opens the alert screen for events and pill alarms, and posts status-bar notifications for
 * surprises. Before opening the screen, the event and pill overloads reset the matching cancelled
 * flag in CustomNotification's preferences, so the screen shows its prompt. Surprise notifications
 * take their id from a static counter that grows by one per call, so each one stays separate in
 * the status bar.
 */
package com.bravavel.pildoras.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.activities.SplashActivity;
import com.bravavel.pildoras.activities.SurprisesActivity;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Event;
import com.bravavel.pildoras.model.Surprise;

public class Notifications {


	/**
	 * Id for the next surprise notification. It starts at 1 and lives only in memory, so it
	 * restarts at 1 with a new process.
	 */
	private static int id = 1;

	/**
	 * A null event is treated as the pill alarm and clears ALARM_CANCELED. Any other event clears
	 * EVENT_CANCELED.
	 */
	public static void notify(Event event, Context context){
		final SharedPreferences prefs = context.getSharedPreferences(CustomNotification.MY_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		if(event == null) edit.putBoolean(CustomNotification.ALARM_CANCELED, false);
		else edit.putBoolean(CustomNotification.EVENT_CANCELED, false);

		edit.commit();

		Intent notificationIntent = new Intent(context,CustomNotification.class);
		notificationIntent.putExtra(CustomNotification.Evento, event);
		// NEW_TASK is needed to start an activity from a context that is not an activity, such as
		// a broadcast receiver.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(notificationIntent);

	}

	/**
	 * Pill-only form. It clears ALARM_CANCELED and opens the screen with no extras, which
	 * CustomNotification reads as the pill prompt.
	 */
	public static void notify(Context context){
		
		final SharedPreferences prefs = context.getSharedPreferences(CustomNotification.MY_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putBoolean(CustomNotification.ALARM_CANCELED, false);
		edit.commit();

		Intent notificationIntent = new Intent(context,CustomNotification.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(notificationIntent);

	}

	/**
	 * If the app has stored info, a tap opens SurprisesActivity with the surprise; otherwise it
	 * opens SplashActivity.
	 */
	public static void notify(Surprise surprise, Context context) {
		int icon = R.drawable.icon ;
		long when = System.currentTimeMillis();
		CharSequence contentTitle = surprise.getTitle();
		CharSequence contentText = surprise.getDescription();

		if(AppData.getInstance().hasInfo()) {
			Intent notificationIntent = new Intent(context,SurprisesActivity.class);
			notificationIntent.putExtra("surprise", surprise);
			notify(icon, contentTitle, contentText, when, id, context, notificationIntent);
		} else {
			Intent notificationIntent = new Intent(context,SplashActivity.class);
			notify2(icon, contentTitle, contentText, when, id, context, notificationIntent);
		}
		
		// Incremented after posting, so the next surprise gets a new id and does not replace this
		// one.
		id++;
	}

	public static void notify(int icon, CharSequence contentTitle,
			CharSequence contentText, long when, int id, Context context, Intent notificationIntent) {
		String ns = context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		Notification notification = new Notification(icon, contentTitle, when); 
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags =  Notification.FLAG_AUTO_CANCEL;  //Auto cancels the notification on clicking

		// Putting the id in the action makes each intent differ for PendingIntent matching, so one
		// surprise's intent is not merged with another's.
		notificationIntent.putExtra("id", id);
		notificationIntent.setAction("com.bravavel.pildoras.intent.action.ACTION_NAME" + id);

		// With flags 0, an existing PendingIntent with the same request code and an equal intent
		// is reused with its old extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);			
		mNotificationManager.notify(id, notification);
	}

	/**
	 * Same as notify, but without the id extra or the per-id action. It is used when a tap only
	 * opens SplashActivity.
	 */
	public static void notify2(int icon, CharSequence contentTitle,
			CharSequence contentText, long when, int id, Context context, Intent notificationIntent) {
		String ns = context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		Notification notification = new Notification(icon, contentTitle, when); 
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags =  Notification.FLAG_AUTO_CANCEL;  //Auto cancels the notification on clicking

		PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);			
		mNotificationManager.notify(id, notification);
	}
	
}
