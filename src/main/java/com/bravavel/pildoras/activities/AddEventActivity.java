/*
 * Screen for creating or editing a health event, with an event-type spinner fed by AppData, an
 * alarm spinner and the date picker from TimeSelectActivity. The add button writes an Event into
 * AppData. An Event passed as the "event" extra switches it to edit mode and preselects its
 * values. The last event-type entry opens CreateEventTypeActivity for a result, and the returned
 * name is added to AppData before the spinner is rebuilt around it.
 */
package com.bravavel.pildoras.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Constants;
import com.bravavel.pildoras.model.Event;

import java.util.ArrayList;

public class AddEventActivity extends TimeSelectActivity {
	/**
	 * Request code that ties onActivityResult to the CreateEventTypeActivity launch.
	 */
	private static final int ACTIVITY_RESULT_ID = 400;
	
	private Event event;

	private Button addEventButton;
	private Spinner alarmSpinner;
	private Spinner eventTypeSpinner;
	private ArrayList<String> eventTypes;
	private ArrayAdapter<String> eventTypeAdapter;

	/**
	 * Current selections, filled by the spinner listeners and read when the event is saved;
	 * lastPickedEventTypePos lets a cancelled type creation restore the previous choice.
	 */
	private String selectedTitle = "";
	private String notificationString = "";
	private int hours;
	private int lastPickedEventTypePos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		event = (Event) getIntent().getSerializableExtra("event");

		topBar.setBackgroundResource(R.drawable.navbar_misalud);
		rightButton.setImageResource(R.drawable.btnsorpresa_misalud);
		sectionImageView.setImageResource(R.drawable.title_misalud);
		bottomBarHealth.setImageResource(R.drawable.tabbaricon_misalud_on);

		View view = getLayoutInflater().inflate(R.layout.add_event, null);
		eventTypeSpinner = (Spinner) view.findViewById(R.id.eventType);
		alarmSpinner = (Spinner) view.findViewById(R.id.alarm);
		addEventButton = (Button) view.findViewById(R.id.addButton);

		buildEventTypeSpinnerAdapter();

		ArrayList<String> alarms = Constants.getAlarms();
		ArrayAdapter<String> alarmAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, alarms);
		alarmAdapter.setDropDownViewResource(R.layout.cell_picker);
		alarmSpinner.setAdapter(alarmAdapter);
		alarmSpinner.setOnItemSelectedListener(new AlarmSelectedListener());

		body.addView(view);

		addEventButton.setOnClickListener(new AddListener());

		// In edit mode the stored alarm text and title are matched back to spinner positions by
		// string equality.
		if (event != null) {
			pickedDate = event.getDate();
			int pos = alarmAdapter.getPosition(event.getNotificationString());
			alarmSpinner.setSelection(pos);
			pos = eventTypeAdapter.getPosition(event.getTitle());
			eventTypeSpinner.setSelection(pos);
		}

		initializeDates(view);
	}

	private void buildEventTypeSpinnerAdapter() {
		AppData data = AppData.getInstance();
		eventTypes = data.getEventTypes();
		eventTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, eventTypes);
		eventTypeAdapter.setDropDownViewResource(R.layout.cell_picker);
		eventTypeSpinner.setAdapter(eventTypeAdapter);
		eventTypeSpinner
				.setOnItemSelectedListener(new EventTypeSelectedListener());
		// getPosition returns -1 when selectedTitle is not in the list, as with the initial empty
		// string, so the spinner falls back to the first entry; after a new type is created, that
		// new name is selected.
		int index = eventTypeAdapter.getPosition(selectedTitle);
		if(index < 0){
			index = 0;
		}
		eventTypeSpinner.setSelection(index);
	}

	@Override
	protected void leftTopBarButtonClicked() {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ACTIVITY_RESULT_ID) {
			if (resultCode == RESULT_OK) {
				// The new type name is stored in AppData, and the adapter is rebuilt so the
				// spinner lists it and selects it through selectedTitle.
				selectedTitle = data.getStringExtra("EVENT_NAME");

				AppData appData = AppData.getInstance();
				appData.addEventType(selectedTitle);

				buildEventTypeSpinnerAdapter();
			}
			if (resultCode == RESULT_CANCELED) {
				// Cancelling moves the spinner off the create-new entry and back to the last real
				// type that was picked.
				eventTypeSpinner.setSelection(lastPickedEventTypePos);
			}
		}
	}

	private class AddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AppData data = AppData.getInstance();
			// A new Event is added to AppData; an edited one is updated on the field's object,
			// replaced in AppData and then saved with AppData.saveData().
			if (event == null) {
				Event event = new Event();
				event.setDate(pickedDate);
				event.setTitle(selectedTitle);
				event.setNotificationString(notificationString);
				event.setNotificationHours(hours);
				data.addEvent(event);
			} else {
				AddEventActivity.this.event.setDate(pickedDate);
				AddEventActivity.this.event.setTitle(selectedTitle);
				AddEventActivity.this.event.setNotificationString(notificationString);
				AddEventActivity.this.event.setNotificationHours(hours);
				data.replaceEvent(event);

				AppData.saveData();
			}

			SharedPreferences prefs = getSharedPreferences(
					"com.meldevan.urufarma", Context.MODE_PRIVATE);

			SharedPreferences.Editor edit = prefs.edit();
			// The "eventocancelada" flag in the app's preferences is set to false on every save,
			// for new and edited events alike.
			edit.putBoolean("eventocancelada", false);
			edit.commit();

			finish();
		}
	}

	private class EventTypeSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			
			// The last entry of the event types acts as the create-new item: picking it launches
			// CreateEventTypeActivity instead of changing selectedTitle.
			if (pos == eventTypes.size() - 1) {
				Intent i = new Intent(AddEventActivity.this,
						CreateEventTypeActivity.class);
				startActivityForResult(i, ACTIVITY_RESULT_ID);
			} else {
				lastPickedEventTypePos = pos;
				selectedTitle = eventTypes.get(pos);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	private class AlarmSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			String[] alarmsString = getResources().getStringArray(
					R.array.alarms);
			// The label and its hour count are read from the alarms and alarmsInHours resources at
			// the same position, so both arrays must stay in step with the adapter built from
			// Constants.getAlarms(); Integer.valueOf throws on a non-numeric entry.
			AddEventActivity.this.notificationString = alarmsString[pos];

			String[] alarmInHours = getResources().getStringArray(
					R.array.alarmsInHours);
			AddEventActivity.this.hours = Integer.valueOf(alarmInHours[pos]);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}
}
