package com.bravavel.pildoras.connections;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Connector {

	private static final String API_KEY = "YOUR_GCM_SENDER_ID";
	private static final String SERVER = System.getProperty("pildoras.server", "http://promo-server.example");
	private static final String SERVER2 = "http://info-server.example/reminders/webservices";
	
	/**
	 * Envía el GCM Key de Google al servidor correspondiente.
	 * @param ctx
	 * 
	 */
	public static void enviarGCMKey(Context ctx)
	{

		String urlString;
		
		// Check if there is a device with Google Cloud Messaging
		GCMRegistrar.checkDevice(ctx);
		// Check if the manifest was properly set - this prevents
		// common errors when integrating GCM in existing projects.
		GCMRegistrar.checkManifest(ctx);
		// If there is no registration ID, the application registers itself on the GCM server.
        if (GCMRegistrar.getRegistrationId(ctx).equals("")) 
        {
		    GCMRegistrar.register(ctx, API_KEY);
		}
        final String regId = GCMRegistrar.getRegistrationId(ctx);
    	if(regId != null && !regId.equals("")){
			HttpClient httpclient = new DefaultHttpClient();	
			try {				
				urlString = SERVER + "/pushandroid/register.php?regId=" + regId + "&os=android";				
				HttpGet httpget = new HttpGet(urlString);
        		
				httpclient.execute(httpget);

			} catch (Exception e) {
				e.printStackTrace();																
			}
		}
	}
	/**
	 * Envía al servidor la información del nuevo participante para sorpresa.
	 * @param nombre
	 * @param sorpresa
	 * @param ci
	 * @param mail
	 * @param phone
	 * @param depto
	 */
	public static void participarSorpresa(String nombre, String sorpresa,
			String ci, String mail, String phone, String depto) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(SERVER + "/services/participar");
		try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
				nameValuePairs.add(new BasicNameValuePair("sorpresa", sorpresa));
				nameValuePairs.add(new BasicNameValuePair("ci", ci));
				nameValuePairs.add(new BasicNameValuePair("email", mail));
				nameValuePairs.add(new BasicNameValuePair("celular", phone));
				nameValuePairs.add(new BasicNameValuePair("departamento", depto));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				httpclient.execute(httppost);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	public static boolean sendEmailQuery(String name, String email, String query) {
		
		boolean ret = false;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(SERVER + "/MailHandler.php");
		try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("name", name));
				nameValuePairs.add(new BasicNameValuePair("query", query));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				httpclient.execute(httppost);		
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		return ret;
	}

	public static Boolean sendEmailSurprises(String name, String ci,
			String email, String dpto, String cellPhone) {
		
		Boolean ret = false;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(SERVER + "/MailHandlerSurprises.php");
		try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("name", name));
				nameValuePairs.add(new BasicNameValuePair("ci", ci));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("dpto", dpto));
				nameValuePairs.add(new BasicNameValuePair("cellPhone", cellPhone));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				httpclient.execute(httppost);
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		return ret;
	}	
	
}
