/*
 * Feeds an expandable list with pharmacies under titled groups: each PharmacyGroup is a header row
 * and its pharmacies are the child rows. Counts and items are read straight from the groups list
 * on every call, so that list must not change without the list view being told. Header text comes
 * from getGroupTitle, which subclasses override, and a child row's click starts
 * PharmacyDetailsActivity with the pharmacy put in the intent under "pharmacy".
 */
package com.bravavel.pildoras.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.activities.PharmacyDetailsActivity;
import com.bravavel.pildoras.model.Pharmacy;
import com.bravavel.pildoras.model.PharmacyGroup;

import java.util.ArrayList;

/**
 * One group per city with its pharmacies; a pharmacy row opens its details.
 */
public class GroupedPharmaciesAdapter extends BaseExpandableListAdapter {

	protected Activity activity;
	/**
	 * Shared with subclasses, which may fill it after this constructor has run.
	 */
	protected ArrayList<PharmacyGroup> groups;

	public GroupedPharmaciesAdapter(Activity activity, ArrayList<PharmacyGroup> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).pharmacies.size();
	}

	@Override
	public PharmacyGroup getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Pharmacy getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).pharmacies.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within a group: the first pharmacy of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	protected String getGroupTitle(int groupPosition) {
		return groups.get(groupPosition).city;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// Reuses a recycled row when the list hands one back, and inflates a fresh one only
		// otherwise.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.cell_pharmacy_group, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(getGroupTitle(groupPosition));
		((ImageView) convertView.findViewById(R.id.arrow)).setImageResource(isExpanded
				? R.drawable.flecha_farmacias_rotada : R.drawable.flecha_farmacias);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.cell_pharmacy_child, null);
		}
		// Final so the click listener below can capture it.
		final Pharmacy pharmacy = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.name)).setText(pharmacy.name);
		((TextView) convertView.findViewById(R.id.address)).setText(pharmacy.address);
		((TextView) convertView.findViewById(R.id.phone)).setText(pharmacy.phone);
		// The listener is set again on every bind, so a recycled row opens the pharmacy it shows
		// now, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, PharmacyDetailsActivity.class);
				i.putExtra("pharmacy", pharmacy);
				activity.startActivity(i);
			}
		});
		return convertView;
	}
}
