/*
 * Supplies fixed data: the built-in list of pill types, string lists read from app resources, and
 * a helper that groups pharmacies by city. getDefaultPills builds a fresh list on every call, and
 * each pill's id is simply its position in that list.
 */
package com.bravavel.pildoras.model;

import com.meldevan.urufarma.R;

import java.util.ArrayList;
import java.util.Iterator;

public class Constants {

	/**
	 * Both SMS destinations hold the same value but are separate constants, so either can change
	 * alone.
	 */
	public final static String SMS_NUMBER_SURPRISES = "090000000";
	public final static String SMS_NUMBER_QUERY = "090000000";

	/**
	 * Builds fifteen PillType entries in a fixed order; the order matters because the loop at the
	 * end turns it into the ids.
	 */
	public static ArrayList<PillType> getDefaultPills() {
		ArrayList<PillType> pills = new ArrayList<PillType>();

		PillType carmin = new PillType();
		// For every named type the effective, uneffective and new-box counts add up to 28: here 28
		// + 0 + 0, for Diva 24 + 4 + 0, for Divina 21 it is 21 + 0 + 7.
		carmin.setEffectivePillCount(28);
		carmin.setUneffectivePillCount(0);
		carmin.setNewBoxCount(0);
		carmin.setName("Carmin");
		carmin.setImageRes(R.drawable.fotocarminacoplado);
		carmin.setStartDateMenstruate(0);
		// Carmin and the three Otras entries share start 0 and duration -1, while the 24 + 4 types
		// use 27 and 4 and all the others use 25 and 5.
		carmin.setMenstruateDuration(-1);
		pills.add(carmin);

		PillType diva = new PillType();
		diva.setEffectivePillCount(24);
		diva.setUneffectivePillCount(4);
		diva.setNewBoxCount(0);
		diva.setName("Diva");
		diva.setImageRes(R.drawable.fotodivaacoplado);
		diva.setStartDateMenstruate(27);
		diva.setMenstruateDuration(4);
		pills.add(diva);

		PillType divina21 = new PillType();
		divina21.setEffectivePillCount(21);
		divina21.setUneffectivePillCount(0);
		divina21.setNewBoxCount(7);
		divina21.setName("Divina 21");
		divina21.setImageRes(R.drawable.fotodivina21acoplado);
		divina21.setStartDateMenstruate(25);
		divina21.setMenstruateDuration(5);
		pills.add(divina21);

		PillType divina28 = new PillType();
		divina28.setEffectivePillCount(21);
		divina28.setUneffectivePillCount(7);
		divina28.setNewBoxCount(0);
		divina28.setName("Divina 28");
		divina28.setImageRes(R.drawable.fotodivina28acoplado);
		divina28.setStartDateMenstruate(25);
		divina28.setMenstruateDuration(5);
		pills.add(divina28);

		PillType evacin = new PillType();
		evacin.setEffectivePillCount(21);
		evacin.setUneffectivePillCount(0);
		evacin.setNewBoxCount(7);
		evacin.setName("Evacin");
		evacin.setImageRes(R.drawable.fotoevacinacoplado);
		evacin.setStartDateMenstruate(25);
		evacin.setMenstruateDuration(5);
		pills.add(evacin);

		PillType minifem = new PillType();
		minifem.setEffectivePillCount(21);
		minifem.setUneffectivePillCount(0);
		minifem.setNewBoxCount(7);
		minifem.setName("Minifem");
		minifem.setImageRes(R.drawable.fotominifemacoplado);
		minifem.setStartDateMenstruate(25);
		minifem.setMenstruateDuration(5);
		pills.add(minifem);

		PillType secret28 = new PillType();
		secret28.setEffectivePillCount(24);
		secret28.setUneffectivePillCount(4);
		secret28.setNewBoxCount(0);
		secret28.setName("Secret 28");
		secret28.setImageRes(R.drawable.fotosectretacoplado);
		secret28.setStartDateMenstruate(27);
		secret28.setMenstruateDuration(4);
		pills.add(secret28);

		PillType trievacin = new PillType();
		trievacin.setEffectivePillCount(21);
		trievacin.setUneffectivePillCount(0);
		trievacin.setNewBoxCount(7);
		trievacin.setName("Trievacin");
		trievacin.setImageRes(R.drawable.fototrievacinacoplado);
		trievacin.setStartDateMenstruate(25);
		trievacin.setMenstruateDuration(5);
		pills.add(trievacin);

		PillType miranda = new PillType();
		miranda.setEffectivePillCount(24);
		miranda.setUneffectivePillCount(4);
		miranda.setNewBoxCount(0);
		miranda.setName("Miranda");
		miranda.setImageRes(R.drawable.fotomiranda);
		miranda.setStartDateMenstruate(27);
		miranda.setMenstruateDuration(4);
		pills.add(miranda);

		PillType genoderm = new PillType();
		genoderm.setEffectivePillCount(21);
		genoderm.setUneffectivePillCount(0);
		genoderm.setNewBoxCount(7);
		genoderm.setName("Genoderm");
		genoderm.setImageRes(R.drawable.fotogenodermacoplado);
		genoderm.setStartDateMenstruate(25);
		genoderm.setMenstruateDuration(5);
		pills.add(genoderm);

		PillType femexin = new PillType();
		femexin.setEffectivePillCount(21);
		femexin.setUneffectivePillCount(0);
		femexin.setNewBoxCount(7);
		femexin.setName("Femexin");
		femexin.setImageRes(R.drawable.fotofemexin);
		femexin.setStartDateMenstruate(25);
		femexin.setMenstruateDuration(5);
		pills.add(femexin);

		PillType florence = new PillType();
		florence.setEffectivePillCount(21);
		florence.setUneffectivePillCount(0);
		florence.setNewBoxCount(7);
		florence.setName("Florence");
		florence.setImageRes(R.drawable.fotoflorence);
		florence.setStartDateMenstruate(25);
		florence.setMenstruateDuration(5);
		pills.add(florence);

		// The Otras entries differ only in effective count, 21, 28 or 30, and reuse the Florence
		// image.
		PillType others21 = new PillType();
		others21.setEffectivePillCount(21);
		others21.setUneffectivePillCount(0);
		others21.setNewBoxCount(0);
		others21.setName("Otras (21)");
		others21.setImageRes(R.drawable.fotoflorence);
		others21.setStartDateMenstruate(0);
		others21.setMenstruateDuration(-1);
		pills.add(others21);

		PillType others28 = new PillType();
		others28.setEffectivePillCount(28);
		others28.setUneffectivePillCount(0);
		others28.setNewBoxCount(0);
		others28.setName("Otras (28)");
		others28.setImageRes(R.drawable.fotoflorence);
		others28.setStartDateMenstruate(0);
		others28.setMenstruateDuration(-1);
		pills.add(others28);

		PillType others30 = new PillType();
		others30.setEffectivePillCount(30);
		others30.setUneffectivePillCount(0);
		others30.setNewBoxCount(0);
		others30.setName("Otras (30)");
		others30.setImageRes(R.drawable.fotoflorence);
		others30.setStartDateMenstruate(0);
		others30.setMenstruateDuration(-1);
		pills.add(others30);

		// Ids follow list position, 0 for Carmin up to 14 for Otras (30); inserting or moving an
		// entry shifts the ids of every entry after it.
		int i = 0;
		Iterator<PillType> iter = pills.iterator();
		while (iter.hasNext()) {
			PillType pill = iter.next();
			pill.setId(i);
			i++;
		}

		return pills;
	}

	public static ArrayList<String> getEventTypes() {
		// Reads the resource array on every call and returns a new list; AppData caches its own
		// copy and appends to it, so later resource changes do not reach a saved list.
		String[] strings = App.getContext().getResources().getStringArray(R.array.add_event_string_array);
		return toArrayList(strings);
	}

	public static ArrayList<String> getAlarms() {
		String[] strings = App.getContext().getResources().getStringArray(R.array.alarms);
		return toArrayList(strings);
	}

	/**
	 * Copies the array into a new, resizable list in the same order; an empty array gives an empty
	 * list.
	 */
	public static ArrayList<String> toArrayList(String[] strings) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			list.add(string);
		}
		return list;
	}

	/**
	 * Groups pharmacies by city, keeping groups in order of first appearance and pharmacies in
	 * input order; for cities X, Y, X the result is X with the first and third, then Y with the
	 * second.
	 */
	public static ArrayList<PharmacyGroup> getPharmaciesInGroup(ArrayList<Pharmacy> pharmacies) {
		ArrayList<PharmacyGroup> pharmacyGroups = new ArrayList<PharmacyGroup>();
		Iterator<Pharmacy> iter = pharmacies.iterator();
		while (iter.hasNext()) {
			Pharmacy pharmacy = iter.next();
			// A probe group carrying only the city is looked up with indexOf, so matching depends
			// on PharmacyGroup.equals; the probe becomes the new group when none matches, and each
			// pharmacy costs a scan of all groups so far.
			PharmacyGroup pharmacyGroup = new PharmacyGroup();
			pharmacyGroup.city = pharmacy.city;
			int index = pharmacyGroups.indexOf(pharmacyGroup);
			if (index >= 0) {
				pharmacyGroup = pharmacyGroups.get(index);
			} else {
				pharmacyGroups.add(pharmacyGroup);
			}
			pharmacyGroup.pharmacies.add(pharmacy);
		}
		return pharmacyGroups;
	}
}
