/*
 * At startup, a second launcher instance closes itself when the task already exists. Otherwise the
 * activity starts AlarmService unless it is already running, then registers the device or resends
 * its stored id together with the app version code. It then shows the disclaimer on first launch,
 * or starts a three-second timer. Both paths open CalendarActivity, or SettingsActivity when
 * AppData has no info yet. A Flurry session spans onStart to onStop.
 */
package com.bravavel.pildoras.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.DeviceHelper;
import com.bravavel.pildoras.model.Keys;
import com.bravavel.pildoras.model.ServicesRestCliente;
import com.bravavel.pildoras.services.AlarmService;

/*
 * Shows the disclaimer on first launch; otherwise waits a few seconds and
 * then opens the calendar, or the settings if there is no saved info yet
 */
public class SplashActivity extends Activity {

	private final int SPLASH_TIME_SECONDS = 3;
	private boolean isFirstTime;
	private Dialog mDialog;
	private CustomTimer customTimer;

	/**
	 * Scans running services for one whose class name matches AlarmService. Integer.MAX_VALUE asks
	 * for the full list.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (AlarmService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// When the launcher is tapped while the app's task already exists, this new instance is
		// not the task root. Finishing it here brings back the existing task instead of stacking a
		// second splash.
		if (!isTaskRoot()) {
		    Intent intent = getIntent();
		    String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		        return;
		    }
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		if(!isMyServiceRunning()){
			
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(getPackageName() + ".services.AlarmService");
		// Android 5 and later start services only from an intent that names their package.
		serviceIntent.setPackage(getPackageName());
		getApplicationContext().startService(serviceIntent);
		
		}
		
		/***********************************************************/
		try {
			
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			
			String version =  String.valueOf(pInfo.versionCode);
			
			String regId = DeviceHelper.getRegistrationId(getApplicationContext());

			System.out.println("*****************************************************");
			System.out.println(regId);

			// An empty registration id means the device was never registered, so registration runs
			// with the version code. Otherwise the stored id is resent with language "es", and the
			// bare handler means the reply is not acted on.
			if (regId.length() == 0) {
				DeviceHelper.registerDevice(getApplicationContext(), version);
			} else {
				ServicesRestCliente.sendDeviceId(regId, "es", version , new AsyncHttpResponseHandler());
			}

			System.out.println("V ersion: " + version);			 

		} catch (Exception e) {
			// Any failure in the package lookup or registration is only logged, so the splash flow
			// continues.
			e.printStackTrace();
		}

		/***********************************************************/

		SharedPreferences prefs = getSharedPreferences("com.meldevan.urufarma", Context.MODE_PRIVATE);

		// Defaults to true, so a fresh install sees the disclaimer.
		isFirstTime = prefs.getBoolean(Keys.SHARED_FIRST_TIME, true);

		if (isFirstTime) {
			mDialog = new Dialog(this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			mDialog.setContentView(R.layout.disclaimer);
			// Not cancelable, so the accept button is the only way to close it.
			mDialog.setCancelable(false);
			final CheckBox check = (CheckBox) mDialog.findViewById(R.id.check);

			Button aceptar = (Button) mDialog.findViewById(R.id.aceptar);

			aceptar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is written only when the box is checked. Otherwise the activity
					// just closes, and the disclaimer shows again on the next launch.
					if (check.isChecked()) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putBoolean(Keys.SHARED_FIRST_TIME, false);
						edit.commit();

						mDialog.dismiss();

						Intent i = new Intent(SplashActivity.this, CalendarActivity.class);

						if (!AppData.getInstance().hasInfo()) {
							i = new Intent(SplashActivity.this, SettingsActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
						}

						startActivity(i);
						finish();
					} else {
						mDialog.dismiss();
						finish();
					}
				}
			});

			mDialog.show();

		} else {
			customTimer = new CustomTimer();
			customTimer.start();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// On later launches the splash finishes once another activity covers it, so back never
		// returns here; on first launch the dialog button finishes it. Leaving before the delay
		// ends cancels the timer, so the next screen does not open; a rotation keeps it.
		if (!isFirstTime) {
			if (customTimer != null && !isChangingConfigurations()) {
				customTimer.cancel();
			}
			finish();
		}
	}

	private class CustomTimer extends CountDownTimer {

		public CustomTimer() {
			// The interval equals the total time, so onTick does no work and only onFinish
			// matters, after 3000 ms.
			super(SPLASH_TIME_SECONDS * 1000, SPLASH_TIME_SECONDS * 1000);
		}

		@Override
		public void onFinish() {
			Intent i = new Intent(SplashActivity.this, CalendarActivity.class);

			if (!AppData.getInstance().hasInfo()) {
				i = new Intent(SplashActivity.this, SettingsActivity.class);
			}

			// The splash is not finished here; the onPause that follows when the next screen
			// covers it does that.
			startActivity(i);

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	
	
	@Override
	protected void onStart() {
		super.onStart();
		 // Opens the analytics session, which onStop closes with onEndSession.
		 FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
		
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		 FlurryAgent.onEndSession(this);
		
	}

}
