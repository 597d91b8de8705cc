/*
 * Receives the daily new-box broadcast. When the selected pill type says a new box starts
 * tomorrow, it opens CustomNotification with the NEW_BOX flag so the screen shows the box
 * reminder.
 */
package com.bravavel.pildoras.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravavel.pildoras.model.AppData;

public class PillAlarmBox extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		notify(context);

	}

	private void notify(Context context) {
		AppData data = AppData.getInstance();
		System.out.println("receive Box ");
		// Nothing happens when there is no data or no selected pill type.
		if(data!=null && data.getSelectedPillType()!=null && data.getSelectedPillType().hasToStartNewBoxTomorrow()) {
			System.out.println("compra la caja");
			final SharedPreferences prefs = context.getSharedPreferences(CustomNotification.MY_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();

			edit.putBoolean(CustomNotification.ALARM_CANCELED, false);

			edit.commit();

			Intent notificationIntent = new Intent(context,CustomNotification.class);
			notificationIntent.putExtra(CustomNotification.NEW_BOX, true);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notificationIntent);
		}
	}

}
