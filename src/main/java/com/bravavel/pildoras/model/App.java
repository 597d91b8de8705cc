package com.bravavel.pildoras.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The application: gives the model classes a context, and PillType the calendar screen whose
 * preferences cache each date's day of the cycle.
 */
public class App extends Application {

	private static App instance;
	private static Activity activity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	/**
	 * The calendar screen once it has opened, null before.
	 */
	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity calendarActivity) {
		activity = calendarActivity;
	}
}
