/*
 * Handles Google Cloud Messaging callbacks. It keeps the device registration id in the private
 * "CDC_Settings" preferences under "CDM_KEY" and passes it on through Connector. Each incoming
 * push message becomes a Surprise that is stored in the shared AppData and shown as a
 * notification.
 */
package com.bravavel.pildoras;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.bravavel.pildoras.alarm.Notifications;
import com.bravavel.pildoras.connections.Connector;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Surprise;

public class GCMIntentService extends GCMBaseIntentService{

	public GCMIntentService()  {
		super("YOUR_GCM_SENDER_ID");		
	}
	
	
	@Override
	protected void onRegistered(Context context, String regId) {
		// Guardamos el clave GCM (obtenida en el telefono), en caso de querer enviar mensajes directas a ese telefono.
		SharedPreferences.Editor prefs = getSharedPreferences("CDC_Settings", Context.MODE_PRIVATE).edit();
		prefs.putString("CDM_KEY", regId);
		// commit writes synchronously, so the key is already stored when Connector.enviarGCMKey
		// runs with the same context.
		prefs.commit();
		
		//Le avisamos al servidor para que registre la clave.
		Connector.enviarGCMKey(context);
	}
	
	@Override
	protected void onUnregistered(Context context, String regId) {
		// Borramos la clave
		SharedPreferences.Editor prefs = getSharedPreferences("CDC_Settings", Context.MODE_PRIVATE).edit();
		prefs.remove("CDM_KEY");
		prefs.commit();
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Each field is read from the message extras by name; a missing extra yields null, and
		// that null is set on the Surprise as is.
		String title = intent.getStringExtra("title");
		String id = intent.getStringExtra("id");
		String description = intent.getStringExtra("description");
		String url = intent.getStringExtra("url");
		String imageUrl = intent.getStringExtra("imageUrl");
		String imageUrlDetails = intent.getStringExtra("imageUrlDetails");
	
		Surprise surprise = new Surprise();
		surprise.setTitle(title);
		surprise.setDescription(description);
		surprise.setUrl(url);
		surprise.setId(id);
		surprise.setImageUrl(imageUrl);
		surprise.setImageUrlDetails(imageUrlDetails);
		
		// The surprise goes into the AppData singleton before Notifications.notify runs, so it is
		// already stored when the notification appears.
		AppData appData = AppData.getInstance();
		appData.addSurprise(surprise);
		
		Notifications.notify(surprise, context);
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged at verbose level, and nothing is retried here.
		Log.v("error", "ups!");
	}
	
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Defers to the base class, whose return value tells GCM whether to retry.
		return super.onRecoverableError(context, errorId);
	}


}
