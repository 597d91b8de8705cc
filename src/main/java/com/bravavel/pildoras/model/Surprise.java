/*
 * Holds one push promotion as plain fields filled through setters, with the time the object was
 * made and a read flag. It is Serializable with a fixed serialVersionUID, so instances can be
 * written out whole.
 */
package com.bravavel.pildoras.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A promotion received as a push message.
 */
public class Surprise implements Serializable {

	/**
	 * Fixed, so written copies still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String url;
	private String id;
	private String imageUrl;
	private String imageUrlDetails;
	/**
	 * Set when the object is made, not when it is shown.
	 */
	private Calendar date = Calendar.getInstance();
	/**
	 * Starts unread and only read() sets it. Nothing here clears it.
	 */
	private boolean read = false;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrlDetails() {
		return imageUrlDetails;
	}

	public void setImageUrlDetails(String imageUrlDetails) {
		this.imageUrlDetails = imageUrlDetails;
	}

	/**
	 * The day the surprise arrived.
	 */
	public String getDateFormatted() {
		// Builds a new formatter on each call: day and month with two digits, then a four-digit
		// year.
		return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date.getTime());
	}

	public boolean isRead() {
		return read;
	}

	public void read() {
		read = true;
	}
}
