/*
 * Holds the app's single data object and persists it whole with Java serialization to a private
 * file. getInstance loads it on first use, falling back to an empty object if reading fails. Note,
 * event, event type and surprise changes save at once, while the plain setters only change memory
 * until saveData is next called. Adding or removing an event also updates AlertListHandler.
 */
package com.bravavel.pildoras.model;

import android.content.Context;

import com.bravavel.pildoras.alarm.AlertListHandler;
import com.bravavel.pildoras.calendar.DateHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class AppData implements Serializable {

	private static final String APP_DATA_PERSISTENCE = "APP_DATA_PERSISTENCE";

	/**
	 * Changing this makes older saved files fail to read, and loadData then starts from an empty
	 * object.
	 */
	private static final long serialVersionUID = 1L;

	private static AppData instance;

	private ArrayList<Event> events;
	private ArrayList<Note> notes;

	/**
	 * Transient, so it is never written and is null after loadData.
	 */
	private transient ArrayList<Pharmacy> pharmacies;

	private Calendar startPillDate;
	private PillType selectedPillType;
	private int sound;
	private int soundPos;
	private ArrayList<String> eventTypes;
	private Surprises surprises;
	
	/**
	 * Saved with the object, but getID does not save, so an ID handed out after the last saveData
	 * can be handed out again after a restart.
	 */
	private int idCount = 0;

	private AppData() {
		notes = new ArrayList<Note>();
		events = new ArrayList<Event>();
	}

	public static AppData getInstance() {
		if (instance == null)
			loadData();
		return instance;
	}

	public static void saveData() {
		try (FileOutputStream fos = App.getContext().openFileOutput(APP_DATA_PERSISTENCE,
					Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos)) {
			os.writeObject(instance);
			os.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void loadData() {
		try (FileInputStream fis = App.getContext().openFileInput(APP_DATA_PERSISTENCE);
				ObjectInputStream is = new ObjectInputStream(fis)) {
			instance = (AppData) is.readObject();
		} catch (Exception e) {
			instance = new AppData();
		}
	}

	public int getSoundPos() {
		return soundPos;
	}

	public void setSoundPos(int soundPos) {
		this.soundPos = soundPos;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public ArrayList<Note> getNotes() {
		if (notes == null) {
			notes = new ArrayList<Note>();
		}
		return notes;
	}

	public void addNote(Note note) {
		notes.add(note);
		saveData();
	}

	public void removeNote(Note note) {
		notes.remove(note);
		saveData();
	}

	/**
	 * Returns the stored list itself; changing it directly skips both saveData and
	 * AlertListHandler.
	 */
	public ArrayList<Event> getEvents() {
		return events;
	}

	public void addEvent(Event event) {
		events.add(event);
		AlertListHandler.addEvent(event, App.getContext());
		saveData();
	}

	public void removeEvent(Event event) {
		events.remove(event);
		AlertListHandler.removeEvent(event, App.getContext());
		saveData();
	}

	public void setStartPillDate(Calendar startPillDate) {
		this.startPillDate = startPillDate;
	}

	public Calendar getStartPillDate() {
		// Returns a copy so callers cannot change the stored date; the setter, though, keeps the
		// caller's own object.
		return startPillDate == null ? null : (Calendar) startPillDate.clone();
	}

	public void setSelectedPillType(PillType selectedPillType) {
		this.selectedPillType = selectedPillType;
	}

	public PillType getSelectedPillType() {
		return selectedPillType;
	}

	public boolean hasInfo() {
		return selectedPillType != null && startPillDate != null;
	}

	public ArrayList<Event> getEventsInDate(Calendar date) {
		ArrayList<Event> eventsInDate = new ArrayList<Event>();
		Iterator<Event> iter = events.iterator();
		while (iter.hasNext()) {
			Event event = iter.next();
			Calendar eventDate = event.getDate();
			boolean equals = DateHelper.equalsIgnoreTime(eventDate.getTime(),
					date.getTime());
			if (equals)
				eventsInDate.add(event);
		}
		return eventsInDate;
	}

	public ArrayList<String> getEventTypes() {
		if (eventTypes == null) {
			eventTypes = Constants.getEventTypes();
		}
		return eventTypes;
	}

	public void addEventType(String selectedTitle) {
		if (eventTypes == null) {
			eventTypes = Constants.getEventTypes();
		}
		// The last type is kept last: with [A, B, C], adding X gives [A, B, X, C]. The list must
		// not be empty, or index -1 throws.
		String removed = eventTypes.remove(eventTypes.size() - 1);
		eventTypes.add(selectedTitle);
		eventTypes.add(removed);
		saveData();
	}

	public Surprises getSurprises() {
		if (surprises == null) {
			surprises = new Surprises();
		}
		return surprises;
	}

	public void addSurprise(Surprise surprise) {
		if (surprises == null) {
			surprises = new Surprises();
		}
		surprises.addFirst(surprise);
		saveData();
	}

	public void replaceNote(Note note) {
		// Removes by equals and re-adds, which saves twice and moves the note to the end of the
		// list.
		removeNote(note);
		addNote(note);
	}

	public int getID() {
		idCount++;
		return idCount;
	}

	public void replaceEvent(Event event) 
	{
		removeEvent(event);
		addEvent(event);	
	}

}
