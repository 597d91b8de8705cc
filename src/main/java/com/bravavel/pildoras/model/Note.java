package com.bravavel.pildoras.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description = "";
	private Calendar date = Calendar.getInstance();
	private int id = AppData.getInstance().getID();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The day the note was written.
	 */
	public String getDate() {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date.getTime());
	}

	/**
	 * Equal by id, so the copy that comes back through an intent finds the stored note.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Note && ((Note) obj).id == id;
	}
}
