/*
 * Robolectric tests for adding a custom pill pack. One test picks the last entry of the settings
 * pill spinner, then fills and saves the AddOtrasActivity that settings asks for. It checks the
 * row written to the app's database, then hands the result back and checks that the new pill type
 * is selected. The other test checks that an empty name neither finishes the screen nor writes a
 * row.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravavel.pildoras.activities.AddOtrasActivity;
import com.bravavel.pildoras.activities.SettingsActivity;
import com.bravavel.pildoras.model.PillType;
import com.meldevan.urufarma.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AddOtrasTest extends AppTestBase {

	/** The rows of the app's pildoras.db so named, columns joined by "|". */
	private static String rows(String name) {
		// Reads the database file the app writes, by path, with flags 0, which is read-write.
		Cursor c = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("pildoras.db")
				.getPath(), null, 0).rawQuery("select * from pildoras where name = ?", new String[] { name });
		// No matching row leaves "".
		String out = "";
		while (c.moveToNext()) {
			// The first seven columns, each followed by "|". Several matching rows are simply
			// joined one after another.
			for (int i = 0; i < 7; i++) {
				out += c.getString(i) + "|";
			}
		}
		return out;
	}

	private static AddOtrasActivity save(AddOtrasActivity add, String name, int pack) {
		((EditText) add.findViewById(R.id.nombre_pastilla)).setText(name);
		((Spinner) add.findViewById(R.id.spinner)).setSelection(pack);
		add.findViewById(R.id.guardar).performClick();
		return add;
	}

	@Test
	public void otrasSavesANamedPackThatSettingsThenSelects() {
		SettingsActivity settings = launch(SettingsActivity.class);
		Spinner pills = (Spinner) settings.findViewById(R.id.spinner);
		// The test relies on the last entry being the one that makes settings ask for the add
		// screen.
		pills.setSelection(pills.getCount() - 1);
		// Runs the posted selection callback, so the spinner's listener fires.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		// Built from the very intent that settings started, as Android would do.
		AddOtrasActivity add = save(Robolectric.buildActivity(AddOtrasActivity.class, asked.intent).setup().get(), "Mia", 1);
		assertTrue(add.isFinishing());
		assertEquals("Mia|fotoflorence|0|4|24|27|4|", rows("Mia"));
		// Delivers the add screen's result code and intent to settings, as Android does when the
		// started screen finishes.
		shadowOf(settings).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mia", ((PillType) pills.getSelectedItem()).getName());
	}

	@Test
	public void emptyNameSavesNothingAndStays() {
		launch(SettingsActivity.class);
		assertFalse(save(launch(AddOtrasActivity.class), "", 0).isFinishing());
		// No row carries the empty name.
		assertEquals("", rows(""));
	}
}
