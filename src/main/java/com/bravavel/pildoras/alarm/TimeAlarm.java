/*
 * Receives an event alarm set by AlertListHandler and passes the event from the "Event" extra to
 * Notifications, which opens its prompt.
 */
package com.bravavel.pildoras.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravavel.pildoras.model.Event;

public class TimeAlarm extends BroadcastReceiver {
	public TimeAlarm(){
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Event event = (Event) intent.getSerializableExtra("Event");
		Notifications.notify(event, context);
	}
}
