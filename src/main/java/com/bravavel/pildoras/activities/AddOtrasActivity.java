/*
 * Form for adding a custom pill pack: the user names it and picks one of four pack layouts. The
 * save button inserts one row into the "pildoras" table of pildoras.db and finishes with
 * RESULT_OK. Each layout choice is turned into fixed values for columns 2 to 6 of
 * DBHelper.colsPildoras.
 */
package com.bravavel.pildoras.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.DBHelper;

public class AddOtrasActivity extends Activity {

	private Intent i;
	private EditText nombre;
	private Spinner cantidadPastillas;
	private Button guardar;
	/**
	 * Spinner labels; their order must match the cases of the switch in the save listener, which
	 * works by position.
	 */
	private String[] items = { "21", "24 + 4", "21 + 7", "35" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_pill);
		i = getIntent();
		
		nombre = (EditText) findViewById(R.id.nombre_pastilla);
		cantidadPastillas = (Spinner) findViewById(R.id.spinner);
		guardar = (Button) findViewById(R.id.guardar);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.cell_picker);
		cantidadPastillas.setAdapter(adapter);
		
		guardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty name the click does nothing and the screen stays open.
				if (nombre.getText().toString().length() > 0) {
					ContentValues values = new ContentValues();
					// The position picks the preset: for example "24 + 4" at position 1 writes 0,
					// 4, 24, 27 and 4 into columns 2 to 6, while "35" at position 3 writes 0, 0,
					// 35, 0 and -1.
					switch (cantidadPastillas.getSelectedItemPosition()) {
					case 0:
						values.put(DBHelper.colsPildoras[2], 7);
						values.put(DBHelper.colsPildoras[3], 0);
						values.put(DBHelper.colsPildoras[4], 21);
						values.put(DBHelper.colsPildoras[5], 21 + 4);
						values.put(DBHelper.colsPildoras[6], 5);
						break;
					case 1:
						values.put(DBHelper.colsPildoras[2], 0);
						values.put(DBHelper.colsPildoras[3], 4);
						values.put(DBHelper.colsPildoras[4], 24);
						values.put(DBHelper.colsPildoras[5], 24 + 3);
						values.put(DBHelper.colsPildoras[6], 4);
						break;		
					case 2:
						values.put(DBHelper.colsPildoras[2], 0);
						values.put(DBHelper.colsPildoras[3], 7);
						values.put(DBHelper.colsPildoras[4], 21);
						values.put(DBHelper.colsPildoras[5], 21 + 4);
						values.put(DBHelper.colsPildoras[6], 5);
						break;
					case 3:
						values.put(DBHelper.colsPildoras[2], 0);
						values.put(DBHelper.colsPildoras[3], 0);
						values.put(DBHelper.colsPildoras[4], 35);
						values.put(DBHelper.colsPildoras[5], 0);
						values.put(DBHelper.colsPildoras[6], -1);
					default:
						break;

					}

					values.put(DBHelper.colsPildoras[0], nombre.getText()
							.toString());
					// Column 1 gets the default picture string from resources for every custom
					// pack.
					values.put(DBHelper.colsPildoras[1], getResources()
							.getString(R.string.FotoDefaultOtras));

					DBHelper dbHelp = new DBHelper(AddOtrasActivity.this,
							"pildoras.db");
					dbHelp.open();
					dbHelp.getDB().insert("pildoras", null, values);
					dbHelp.close();
					// The intent that started this activity is handed back as the result data.
					setResult(RESULT_OK, i);
					finish();
				}

			}
		});
	}
}
