// Stand-in for Flurry analytics: it only logs what the app reports.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "start session");
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "end session");
	}

	public static void logEvent(String event) {
		Log.d("FlurryAgent", "event " + event);
	}
}
