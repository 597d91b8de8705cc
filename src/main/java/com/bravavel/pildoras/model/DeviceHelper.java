package com.bravavel.pildoras.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Keeps the device's push registration id, with the app version it was stored under and its
 * expiry, and sends it to the services server.
 */
public class DeviceHelper {

	/**
	 * The stored registration id, or "" when there is none, it was stored under another app
	 * version, or it has expired.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Keys.PREFS_NAME, Context.MODE_PRIVATE);
		String version = "";
		try {
			version = String.valueOf(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
		}
		if (!version.equals(prefs.getString(Keys.APP_VERSION, ""))
				|| System.currentTimeMillis() > prefs.getLong(Keys.SERVER_EXPIRATION_TIME, 0)) {
			return "";
		}
		return prefs.getString(Keys.REG_ID, "");
	}

	/**
	 * Without an id from the push service yet, asks it for one; its answer comes back later
	 * through GCMIntentService. With one, stores it and sends it.
	 */
	public static void registerDevice(Context context, String version) {
		String regId = GCMRegistrar.getRegistrationId(context);
		if (regId.length() == 0) {
			GCMRegistrar.register(context, Keys.SENDER_ID);
			return;
		}
		SharedPreferences.Editor edit = context.getSharedPreferences(Keys.PREFS_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(Keys.REG_ID, regId);
		edit.putString(Keys.APP_VERSION, version);
		edit.putLong(Keys.SERVER_EXPIRATION_TIME, System.currentTimeMillis()
				+ Keys.REGISTRATION_EXPIRY_TIME_MS);
		edit.commit();
		ServicesRestCliente.sendDeviceId(regId, "es", version, new AsyncHttpResponseHandler());
	}
}
