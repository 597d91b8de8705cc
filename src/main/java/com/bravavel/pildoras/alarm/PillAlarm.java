/*
 * Receives the daily pill broadcast. When the selected pill type says a pill is due today, it
 * clears ALARM_CANCELED and opens CustomNotification with no extras, which shows the pill prompt.
 */
package com.bravavel.pildoras.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravavel.pildoras.model.AppData;

public class PillAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		notify(context);

	}

	private void notify(Context context) {
		AppData data = AppData.getInstance();
		// No prompt while no pill type is chosen, as in PillAlarmBox.
		if (data.getSelectedPillType() != null && data.getSelectedPillType().hasToTakePillToday()) {
			final SharedPreferences prefs = context.getSharedPreferences(CustomNotification.MY_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();

			// Clearing the flag first makes the screen show the prompt instead of forwarding to
			// the app.
			edit.putBoolean(CustomNotification.ALARM_CANCELED, false);

			edit.commit();

			Intent notificationIntent = new Intent(context,CustomNotification.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notificationIntent);
		}
	}

}
