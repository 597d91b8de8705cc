/*
 * Keeps a static list of open MenuActivity screens so finishActivities can close them all at once
 * and then empty the list.
 */
package com.bravavel.pildoras.model;

import com.bravavel.pildoras.activities.MenuActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityManager {

	/**
	 * Null until the first addActivity; finishActivities does nothing while it is null.
	 */
	private static ArrayList<MenuActivity> activities;

	public static void addActivity(MenuActivity act) {
		if (activities == null) {
			activities = new ArrayList<MenuActivity>();
		}
		activities.add(act);
	}

	public static void finishActivities() {
		if (activities != null) {
			Iterator<MenuActivity> iter = activities.iterator();
			while (iter.hasNext()) {
				MenuActivity act = iter.next();
				act.finish();
			}
			// Finished screens are let go; the next ones register themselves again.
			activities.clear();
		}
	}
}
