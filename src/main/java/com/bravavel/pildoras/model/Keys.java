/*
 * Shared constant names for preference files, their keys and registration settings.
 */
package com.bravavel.pildoras.model;

public class Keys {
	
	public static final String APP_NAME = "Urufarma";
	
	public static final String SHARED_FIRST_TIME = "isFirstTime";
	
	public static final String LANGUAGE = "language";
	 
	public static final String APP_VERSION = "appVersion";
	
	public static final String REG_ID = "registration_id";
	
	public static final String SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	
	/**
	 * Seven days in milliseconds: 1000·60·60·24·7 = 604,800,000, which still fits in int
	 * arithmetic.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 60 * 60 * 24 * 7;
	
	public static final String PREFS_NAME = "MyPrefsFileEspn";
	
	public static final String PREFS_NAME_CALENDAR = "MyPrefsFileCalendar";
	
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	
}
