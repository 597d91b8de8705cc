/*
 * Full-screen prompt for three kinds of alarm: the daily pill, a new pill box and a stored event.
 * The intent decides which one is shown. An Event extra means an event, the new-box flag means a
 * box reminder, and neither means the pill prompt. Shared preference flags, which the launching
 * code resets to false, record whether the prompt was already answered; when the flag is set, the
 * screen opens SplashActivity instead. Accepting sets that flag, and for the pill it also records
 * the day. Postponing sets a one-off alarm MINUTOS_A_POSPONER minutes ahead.
 */
package com.bravavel.pildoras.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.activities.SplashActivity;
import com.bravavel.pildoras.model.App;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Event;

import java.util.Calendar;

public class CustomNotification extends Activity implements View.OnClickListener{

	private Button aceptar, posponer;
	private RelativeLayout linearButtons, linearAceptar;
	private TextView texto;
	Resources resources;
	private Event myEvent=null;
	private boolean newBox=false;
	private SharedPreferences prefs;
	private Calendar calendar;
	/**
	 * Preference file shared by this screen and the code that launches it. The constants below are
	 * its keys and the intent extra names.
	 */
	public static final String MY_PREFS = "com.meldevan.urufarma";
	public static final String ALARM_CANCELED="alarmacancelada";
	public static final String EVENT_CANCELED="eventocancelada";
	public static final String DATA = "data";
	public static final String LAST_DATE_PILL = "fecha";
	public static final String PILL_TAKEN="pildora";
	public static final String Evento="event";
	public static final String NEW_BOX = "newbox";
	/**
	 * Minutes before a postponed pill alarm rings again.
	 */
	public static final int MINUTOS_A_POSPONER = 5;
	MediaPlayer mp;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mp = new MediaPlayer();
		resources = this.getResources();
		prefs = getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
		calendar = Calendar.getInstance();
		
		// The reads are wrapped so that a missing or unexpected extra leaves the defaults (no
		// event, no box) and the pill or box branch runs.
		try {
			myEvent  = (Event) getIntent().getSerializableExtra(Evento);
		} catch(Exception e) {
			
		}
		
		try {
			newBox = getIntent().getBooleanExtra(NEW_BOX,false);
		}catch(Exception e) {
			
		}

		if(myEvent == null) {
			boolean wasCanceled = prefs.getBoolean(ALARM_CANCELED, false);

			// The box reminder does not check ALARM_CANCELED. It always plays the sound and shows
			// a single accept button.
			if(newBox) {
				
				System.out.println("Nueva caja");
				try{
					AppData data = AppData.getInstance();
					AssetFileDescriptor afd = resources.openRawResourceFd(data.getSound());
					// reset returns the player to the idle state that setDataSource needs. Any
					// failure in the sound or the vibration is swallowed so the prompt still
					// appears.
					mp.stop();
					mp.reset();
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mp.prepare();
					mp.start();
					Vibrator v = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
					v.vibrate(1000);
				}catch(Exception e){}
				
				setContentView(R.layout.custom_notification);
				linearButtons = (RelativeLayout) findViewById(R.id.linear_buttons);
				linearAceptar = (RelativeLayout) findViewById(R.id.linear_aceptar);
				linearButtons.setVisibility(View.GONE);
				linearAceptar.setVisibility(View.VISIBLE);
				aceptar = (Button) findViewById(R.id.aceptar);
				texto = (TextView) findViewById(R.id.title);
				texto.setText(getResources().getString(R.string.remember_new_box));
				aceptar.setOnClickListener(this);
			}
			else{
				System.out.println("pasti");
				// Once the pill prompt has been accepted or postponed, ALARM_CANCELED stays true
				// until an alarm clears it again. Meanwhile the screen opens the app instead of
				// prompting.
				if (!wasCanceled){
	
					try{
						AppData data = AppData.getInstance();
						AssetFileDescriptor afd = resources.openRawResourceFd(data.getSound());
						mp.stop();
						mp.reset();
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						mp.prepare();
						mp.start();
						Vibrator v = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
						v.vibrate(1000);
	
					}catch(Exception e){
						e.printStackTrace();
					}
	
					setContentView(R.layout.custom_notification);
					// The pill layout shows the take and postpone pair instead of the single
					// accept button used by the other two prompts.
					aceptar = (Button) findViewById(R.id.tomar);
					posponer = (Button) findViewById(R.id.posponer);
					linearButtons = (RelativeLayout) findViewById(R.id.linear_buttons);
					linearAceptar = (RelativeLayout) findViewById(R.id.linear_aceptar);
					linearButtons.setVisibility(View.VISIBLE);
					linearAceptar.setVisibility(View.GONE);
					aceptar.setOnClickListener(this);
					posponer.setOnClickListener(this);
	
				}else {
					Intent i=new Intent(this, SplashActivity.class);
					finish();
					startActivity(i);
	
				}
			}
		}
		
		else {
			
			// Events use their own flag, EVENT_CANCELED, so answering an event does not silence
			// the pill prompt, and the reverse.
			boolean wasCanceled = prefs.getBoolean(EVENT_CANCELED, false);
			
			if (!wasCanceled){

				try {
					AppData data = AppData.getInstance();
					AssetFileDescriptor afd = resources.openRawResourceFd(data.getSound());
					mp.stop();
					mp.reset();
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mp.prepare();
					mp.start();
					Vibrator v = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
					v.vibrate(1000);
				} catch(Exception e){	}

				setContentView(R.layout.custom_notification);
				linearButtons = (RelativeLayout) findViewById(R.id.linear_buttons);
				linearAceptar = (RelativeLayout) findViewById(R.id.linear_aceptar);
				linearButtons.setVisibility(View.GONE);
				linearAceptar.setVisibility(View.VISIBLE);
				aceptar = (Button) findViewById(R.id.aceptar);
				texto = (TextView) findViewById(R.id.title);
				// The text is the event's formatted date, a line break, then its title.
				String contenido = myEvent.getDateFormatted() + "\n" + myEvent.getTitle();
				texto.setText(contenido);
				aceptar.setOnClickListener(this);

			} else {

				Intent i=new Intent(this, SplashActivity.class);
				finish();
				startActivity(i);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The sound stops on any button, and every click closes the screen after its branch runs.
		mp.stop();
		switch(v.getId()){
		case R.id.tomar:
			aceptarAlarma();
			break;
		case R.id.aceptar:
			aceptarAlarma();
			break;
		case R.id.posponer:
			posponerAlarma();
			break;
		}
		finish();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Pressing back on the pill prompt counts as a postpone, so the pill alarm fires again
		// after MINUTOS_A_POSPONER minutes. The event and new-box prompts only close.
		if (myEvent == null && !newBox) {
			posponerAlarma();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sound however the screen closes.
		mp.release();
	}
	/**
	 * Records the answer. For the pill it stores the date and sets the taken and cancelled flags;
	 * for a box it opens the app; for an event it only sets EVENT_CANCELED.
	 */
	private void aceptarAlarma(){
		if(myEvent == null) {
			if(!newBox) {
				SharedPreferences.Editor edit = prefs.edit();
				// Day, zero-based month and year are joined with no separators, so day 5 in month
				// index 2 gives "52" followed by the year digits.
				String fecha=String.valueOf(calendar.get(calendar.DAY_OF_MONTH));
				fecha=fecha.concat(String.valueOf(calendar.get(calendar.MONTH)));
				fecha=fecha.concat(String.valueOf(calendar.get(calendar.YEAR)));
				edit.putString(LAST_DATE_PILL, fecha);
				edit.putBoolean(PILL_TAKEN, true);
				edit.putBoolean(ALARM_CANCELED, true);
				edit.commit();
			}
			else{
				Intent i=new Intent(this, SplashActivity.class);
				// CLEAR_TOP brings an existing SplashActivity forward and closes the activities
				// above it instead of stacking a new copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(i);
			}
		}
		else{
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(EVENT_CANCELED, true);
			edit.commit();
		}

	}

	/**
	 * Marks the pill prompt as answered, then schedules a single PillAlarm broadcast
	 * MINUTOS_A_POSPONER minutes from now.
	 */
	private void posponerAlarma(){

		//guardar el estado cancelada en el sharepreferences
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(ALARM_CANCELED, true);
		edit.commit();

		//volver a activar la alarma (ver como evitar duplicados)
		Intent myIntent=new Intent(this, PillAlarm.class);
		myIntent.putExtra("Event", Evento);
		// A request code of its own, so the postponed alarm does not replace the daily one (-1).
		int eventIdInt = -2;
		// FLAG_UPDATE_CURRENT with a fixed code makes repeated postpones reuse one PendingIntent,
		// and set replaces any postpone still pending.
		PendingIntent pintent = PendingIntent.getBroadcast(App.getContext(), eventIdInt, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
		// The calendar was captured in onCreate, so it is reset to the current time first. With
		// the clock at 08:00, the alarm rings at 08:05.
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(calendar.MINUTE, MINUTOS_A_POSPONER);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent); 
	}

}
