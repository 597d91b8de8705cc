/*
 * Collects pharmacies under one city name. Two groups are equal when their city strings match,
 * whatever their lists hold.
 */
package com.bravavel.pildoras.model;

import java.util.ArrayList;

public class PharmacyGroup {
	
	public ArrayList<Pharmacy> pharmacies;
	
	public String city;
	
	public PharmacyGroup()
	{
		pharmacies = new ArrayList<Pharmacy>();
		
		city = "";
	}
	
	@Override
	public boolean equals(Object o) {
		PharmacyGroup group = (PharmacyGroup)o;
		
		return this.city.equals(group.city);
	}
}
