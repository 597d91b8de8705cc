package com.bravavel.pildoras.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bravavel.pildoras.alarm.AlertListHandler;

public class AlarmService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		// Null rejects binding; this service can only be started.
		return null;
	}

	@Override
	public void onCreate() {

		// Runs once per instance, not on every start request.
		AlertListHandler.setAllAlarms();
		Log.e("PILDORAS", "SERVICIO LANZADO");
		// The alarms are set, so nothing is left for the service to do.
		stopSelf();
	}
}
