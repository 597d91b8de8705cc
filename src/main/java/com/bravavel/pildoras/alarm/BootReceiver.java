/*
 * Starts AlarmService whenever this receiver gets a broadcast, whatever the action.
 */
package com.bravavel.pildoras.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravavel.pildoras.services.AlarmService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("Boot recived");
		Intent serviceIntent = new Intent(context, AlarmService.class);
        context.startService(serviceIntent);
	}

}
