/*
 * Serializable record of one pharmacy's contact and location fields.
 */
package com.bravavel.pildoras.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Pharmacy implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String name;
	public String address;
	public String phone;
	public String country;
	public String city;
	public double longitude;
	public double latitude;
	
	/**
	 * Builds a new LatLng from the fields on each call, latitude first.
	 */
	public LatLng getLatLng(){
		return new LatLng(latitude,longitude);
	}

}
