/*
 * Reuses the grouped list to order pharmacies by straight-line distance from a location. Each
 * pharmacy becomes a group with one child, so its header shows the name and the distance in km.
 * The super constructor gets an empty list, which this constructor then fills. The location must
 * be set before sorting, because the comparator reads it.
 */
package com.bravavel.pildoras.adapters;

import android.app.Activity;
import android.location.Location;

import com.bravavel.pildoras.model.Pharmacy;
import com.bravavel.pildoras.model.PharmacyGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One group per pharmacy, the nearest to the location first, titled with its name and distance.
 */
public class SortedPharmaciesAdapter extends GroupedPharmaciesAdapter {

	private Location location;

	public SortedPharmaciesAdapter(Activity activity, ArrayList<Pharmacy> pharmacies,
			Location location) {
		super(activity, new ArrayList<PharmacyGroup>());
		this.location = location;
		// Sorts a copy, so the caller's list keeps its order.
		ArrayList<Pharmacy> sorted = new ArrayList<Pharmacy>(pharmacies);
		Collections.sort(sorted, new Comparator<Pharmacy>() {
			@Override
			public int compare(Pharmacy p1, Pharmacy p2) {
				// Distances are worked out again on each comparison, not cached.
				return Float.compare(distance(p1), distance(p2));
			}
		});
		for (Pharmacy pharmacy : sorted) {
			PharmacyGroup group = new PharmacyGroup();
			group.city = pharmacy.city;
			group.pharmacies.add(pharmacy);
			groups.add(group);
		}
	}

	private float distance(Pharmacy pharmacy) {
		float[] results = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				pharmacy.latitude, pharmacy.longitude, results);
		// distanceBetween writes the distance in metres into the first slot.
		return results[0];
	}

	@Override
	protected String getGroupTitle(int groupPosition) {
		Pharmacy pharmacy = getChild(groupPosition, 0);
		// Metres to km with one decimal in the default locale: 2345 m gives 2.345, shown as " (2.3
		// km)".
		return pharmacy.name + String.format(" (%.1f km)", distance(pharmacy) / 1000);
	}
}
