/*
 * Wraps one shared asynchronous HTTP client around a base URL read from a system property, with a
 * built-in default. It serves device registration and generic GET and POST requests, and instances
 * add lazy access to the stored registration token.
 */
package com.bravavel.pildoras.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ServicesRestCliente
{
    //URL Servidor
    private static final String BASE_URL = System.getProperty("pildoras.services", "http://www.pildoras.example/noteolvides/webservices/");

    /**
     * Static, so every instance and static call shares one client and its pending requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private SharedPreferences settings;
	private Context context;

    public ServicesRestCliente(Context context)
    {
    	this.context = context;
    }

    public void registerDevice(String regId)
    {
    	RequestParams params = new RequestParams();
		params.put("so", "1");
        params.put("language", "es");
        params.put("token", regId);

    }
    
    public static void sendDeviceId(String regId, String lenguaje, String version, AsyncHttpResponseHandler responseHandler)
    {
    	RequestParams params = new RequestParams();
        params.put("language", lenguaje);
        params.put("token", regId);
        params.put("version", version);
        
        if(client == null)
        {
        	client = new AsyncHttpClient();
        }
        // regId goes into the query string as well as into the params, which the client also
        // appends to the GET URL.
        client.get(BASE_URL + "/pushandroid/register.php?regId=" + regId + "&os=android", params, responseHandler);

    }   

    public String getTokenDevice()
    {
    	// Preferences are fetched on first use and kept. A missing token yields an empty string.
    	if(settings == null){
    		settings = context.getSharedPreferences(Keys.PREFS_NAME, Context.MODE_PRIVATE);
    	}

        return settings.getString(Keys.REG_ID, "");

    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
        client.get(getAbsoluteUrl(url), params, responseHandler);

    }

    /**
     * Cancels requests started with this context, and true lets running ones be interrupted.
     */
    public static void cancelRequest(Context ctx)
    {
        client.cancelRequests(ctx, true);
    }
    
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
    {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation: "x.php" becomes BASE_URL + "x.php".
     */
    private static String getAbsoluteUrl(String relativeUrl)
    {
        return BASE_URL + relativeUrl;
    }
    
}
