/*
 * Lets the user choose a pill type, a start date and an alarm sound, then saves them into the
 * AppData singleton and opens the calendar. Pill types come from the "pildoras" table into the
 * pills list. A synthetic "Otras" entry is appended last, and choosing it opens AddOtrasActivity;
 * when that returns with a result the list is rebuilt and its newest row is selected. The sound
 * spinner previews tones through one MediaPlayer, which is stopped on pause and released on
 * destroy. Saving needs a real sound, asks for confirmation, clears the calendar preferences,
 * stores the choices, reschedules the alarms and finishes the activities tracked by
 * ActivityManager.
 */
package com.bravavel.pildoras.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.alarm.AlertListHandler;
import com.bravavel.pildoras.model.ActivityManager;
import com.bravavel.pildoras.model.App;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.DBHelper;
import com.bravavel.pildoras.model.Keys;
import com.bravavel.pildoras.model.PillType;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends TimeSelectActivity {
	private PillListAdapter adapter;
	private int currentPos;
	private ArrayList<PillType> pills;
	private Button saveButton;
	private Spinner spinner;
	/**
	 * Pill type that Save stores. SelectedItemListener sets it for ordinary rows, and
	 * onActivityResult sets it after AddOtrasActivity returns.
	 */
	private PillType selectedPillType;
	private SharedPreferences prefs;
	Resources resources;
	/**
	 * One player shared by the sound preview, Save, onPause and onDestroy. It is created in init,
	 * so it exists for the whole life of the activity.
	 */
	MediaPlayer mp;
	private Spinner soundSpinner;
	/**
	 * Saved sound position. The preview listener skips playback when the selection equals it, so
	 * restoring the saved choice in init does not play the tone.
	 */
	int oldPos;
	/**
	 * Raw tones indexed by sound spinner position minus one, because position 0 is the no-sound
	 * entry; position 1 maps to R.raw.campanitas.
	 */
	public int[] sonidos = { R.raw.campanitas, R.raw.darling, R.raw.discreet,
			R.raw.elegantringtone, R.raw.icicles, R.raw.ineedyourlove,
			R.raw.isntit, R.raw.notkiddin, R.raw.ringhappy, R.raw.solemn,
			R.raw.springishere, R.raw.whatfriendsarefor };
	DBHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opened in onStart and closed in onStop. getAllPills also opens and closes it around its
		// own query.
		dbHelper = new DBHelper(this, "pildoras.db");

		prefs = getSharedPreferences("com.meldevan.urufarma", Context.MODE_PRIVATE);

		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		dbHelper.open();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
		dbHelper.close();
	}

	@Override
	protected void onPause() {
		// Stops any preview so the tone does not keep playing after the screen is left.
		if (mp != null) {
			mp.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources. mp is always set here because init creates it
		// during onCreate.
		mp.release();
		super.onDestroy();
	}

	private void init() {
		mp = new MediaPlayer();
		resources = getResources();

		topBar.setBackgroundResource(R.drawable.navbar_calendario);

		if (!AppData.getInstance().hasInfo()) {
			bottomBarHidden = true;
		}

		sectionImageView.setImageResource(R.drawable.title_calendario);
		super.disableRightButton();

		bottomBarPillList.setImageResource(R.drawable.tabbaricon_blocknotas_on);

		((LinearLayout) findViewById(R.id.bottomBar))
				.setVisibility(View.GONE);

		View view = getLayoutInflater().inflate(R.layout.settings, null);

		saveButton = (Button) view.findViewById(R.id.saveChanges);

		spinner = (Spinner) view.findViewById(R.id.spinner);

		/************* SPINNER CONF ***********/
		soundSpinner = (Spinner) view.findViewById(R.id.spn_sonidos);
		// Labels come from R.array.sonidos, and entry 0 is the no-sound choice. Only the string
		// array is kept by the adapter.
		SoundAdapter soundAdapter = new SoundAdapter(
				android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.sonidos));
		soundSpinner.setAdapter(soundAdapter);

		AppData data = AppData.getInstance();
		oldPos = data.getSoundPos();
		// The saved position is restored before the listener is attached, and oldPos lets the
		// listener recognise it.
		soundSpinner.setSelection(oldPos);

		soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int pos, long id) {
				// la posicion 0 del spinner no tiene sonido asociado
				if (pos == 0 || oldPos == pos) {
					mp.stop();
				} else {
					// The tone for position pos is sonidos[pos - 1]; for example, pos 3 plays
					// R.raw.discreet. stop and reset return the player to idle so a new data
					// source can be set. The descriptor is closed once the player has taken it,
					// and any playback error is swallowed.
					AssetFileDescriptor afd = resources
							.openRawResourceFd(sonidos[pos - 1]);

					mp.stop();
					mp.reset();
					try {
						mp.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
						mp.prepare();
						mp.start();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mp.stop();
			}
		});
		mp.reset();

		/************* END SPINNER ************/

		pickedDate = AppData.getInstance().getStartPillDate();

		initializeDates(view);

		body.addView(view);

		saveButton.setOnClickListener(new SaveListener());

		// "Otras" is appended after the database rows, so it is the last element. onActivityResult
		// relies on this when it picks size - 2 as the newest real row.
		pills = getAllPills();
		pills.add(getOtrasItem());

		adapter = new PillListAdapter(android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_item, pills);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new SelectedItemListener());

		PillType pillType = data.getSelectedPillType();

		if (pillType != null) {
			// The lookup goes through PillType.equals, so the saved object must match one rebuilt
			// from the database.
			int pos = pills.indexOf(pillType);
			spinner.setSelection(pos);

		}

	}

	/**
	 * Sentinel entry: id ID_OTRAS tells SelectedItemListener to open AddOtrasActivity instead of
	 * selecting it.
	 */
	private PillType getOtrasItem() {
		PillType others = new PillType();
		others.setName("Otras");
		others.setId(PillType.ID_OTRAS);
		others.setImageRes(R.drawable.dia_tomada_calendario);

		return others;
	}

	/**
	 * Reads every row of "pildoras" with the columns in DBHelper.colsPildoras and builds one
	 * PillType per row in cursor order. An empty table gives an empty list, because after
	 * moveToFirst the cursor is already after the last row.
	 */
	public ArrayList<PillType> getAllPills() {
		ArrayList<PillType> listaPildoras = new ArrayList<PillType>();

		dbHelper.open();

		Cursor cursor = dbHelper.getDB().query("pildoras",
				DBHelper.colsPildoras, null, null, null, null, null);

		cursor.moveToFirst();

		int id = 0;

		while (!cursor.isAfterLast()) {
			PillType nuevaPildora = createPillType(cursor, id);
			listaPildoras.add(nuevaPildora);
			cursor.moveToNext();
		}

		cursor.close();

		dbHelper.close();

		return listaPildoras;
	}

	/**
	 * Expected column layout: 0 is the name, 1 is a drawable resource name, and 2 to 6 are the
	 * box, pill and menstruation counts in setter order.
	 */
	private PillType createPillType(Cursor cursor, int id) {
		PillType p = new PillType();

		p.setId(id);
		p.setName(cursor.getString(0));

		int resId;

		try {
			// getIdentifier maps the stored drawable name to a resource id and returns 0 when
			// there is no such drawable. An exception instead leaves -1.
			resId = getResources().getIdentifier(cursor.getString(1),
					"drawable", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			resId = -1;
		}

		p.setImageRes(resId);
		p.setNewBoxCount(cursor.getInt(2));
		p.setUneffectivePillCount(cursor.getInt(3));
		p.setEffectivePillCount(cursor.getInt(4));
		p.setStartDateMenstruate(cursor.getInt(5));
		p.setMenstruateDuration(cursor.getInt(6));

		return p;
	}

	@Override
	protected void leftTopBarButtonClicked() {
		onBackPressed();
	}

	/**
	 * Choosing "Otras" opens AddOtrasActivity with request code 1 and leaves selectedPillType
	 * unchanged; onActivityResult completes that selection.
	 */
	private class SelectedItemListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedView,
				int position, long id) {
			currentPos = position;
			if (pills.get(position).getId() == PillType.ID_OTRAS) {
				Intent i = new Intent(SettingsActivity.this,
						AddOtrasActivity.class);
				startActivityForResult(i, 1);
			} else {
				selectedPillType = pills.get(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);

		// Al volver con una pildora nueva se selecciona la ultima agregada,
		// justo antes de "Otras"

		if (result == RESULT_OK) {
			// After the rebuild the newest row sits just before "Otras"
			// at size - 2, so 4 rows plus "Otras" select index 3.
			pills.clear();
			pills = getAllPills();
			pills.add(getOtrasItem());
			adapter.notifyDataSetChanged();
			spinner.setSelection(pills.size() - 2);
			selectedPillType = pills.get(pills.size() - 2);
		} else {
			// Any other result means no new pill was added. The spinner still sits on "Otras", so
			// it is moved back to the saved pill type, or to row 0 when none is saved.
			AppData data = AppData.getInstance();
			PillType pillType = data.getSelectedPillType();
			if (pillType != null) {
				int pos = pills.indexOf(pillType);
				spinner.setSelection(pos);
				selectedPillType = pills.get(pos);
			} else {
				spinner.setSelection(0);
				selectedPillType = pills.get(0);
			}
		}
	}

	/**
	 * getCount and getItem read the activity's pills field directly rather than a list of their
	 * own. That is why reassigning pills in onActivityResult and calling notifyDataSetChanged
	 * shows the rebuilt list.
	 */
	private class PillListAdapter extends ArrayAdapter<PillType> implements
			SpinnerAdapter {

		public PillListAdapter(int resource, int textViewResourceId,
				List<PillType> objects) {
			super(SettingsActivity.this, textViewResourceId);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, R.layout.cell_pill);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView,
					android.R.layout.simple_spinner_item);
		}

		class ViewHolder {
			public TextView title;
			public ImageView image;
		}

		ViewHolder holder;

		/**
		 * Both row kinds share this method: the collapsed spinner uses simple_spinner_item and the
		 * drop-down uses cell_pill. A recycled view reuses the holder stored in its tag.
		 */
		private View getView(int position, View convertView, int resId) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = inflater.inflate(resId, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(android.R.id.text1);
				holder.image = (ImageView) convertView.findViewById(R.id.image);

				holder.title.setTextColor(Color.parseColor("#807f83"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PillType pill = pills.get(position);

			holder.title.setText(pill.getName());

			// simple_spinner_item has no R.id.image, so image is null for the collapsed view and
			// only drop-down rows show an icon.
			if (holder.image != null) {
				holder.image.setImageResource(pill.getImageRes());
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return pills.size();
		}

		@Override
		public PillType getItem(int position) {
			return pills.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	private class SaveListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mp.stop();
			// Position 0 means no sound was chosen, so the save is refused with sonidoerror. The
			// yes branch below indexes sonidos[position - 1], which needs a position of at least
			// 1.
			if (soundSpinner.getSelectedItemPosition() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingsActivity.this);
				builder.setMessage(R.string.areYouSureYouWantToSave);

				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Wipes every key in the Keys.PREFS_NAME_CALENDAR preferences.
								// This step is skipped when App.getActivity() returns null.
								if (App.getActivity() != null) {
									SharedPreferences settings = App
											.getActivity()
											.getSharedPreferences(
													Keys.PREFS_NAME_CALENDAR, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.clear();
									editor.commit();
								}
								AppData data = AppData.getInstance();
								// The tone's resource id and its spinner position are stored
								// separately. The position is what init reads back to restore the
								// spinner.
								data.setSound(sonidos[soundSpinner
										.getSelectedItemPosition() - 1]);
								data.setSoundPos(soundSpinner
										.getSelectedItemPosition());
								data.setSelectedPillType(selectedPillType);
								data.setStartPillDate(pickedDate);

								AppData.saveData();

								Intent i = new Intent(SettingsActivity.this,
										CalendarActivity.class);
								startActivity(i);

								// The alarms are reinitialised only after the new choices are
								// stored in AppData and saved.
								AlertListHandler.initializeDailyAlarm();
								AlertListHandler.initializeNewBoxAlarm();

								// Closes the activities registered with ActivityManager, after
								// CalendarActivity has been started.
								ActivityManager.finishActivities();

								dialog.dismiss();
							}
						});
				builder.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingsActivity.this);
				builder.setMessage(R.string.sonidoerror);

				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	private class SoundAdapter extends ArrayAdapter<String> implements
			SpinnerAdapter {

		/**
		 * Holds the display labels. It shadows the activity's int array of the same name, so
		 * inside this adapter sonidos means the strings.
		 */
		String[] sonidos;

		public SoundAdapter(int resource, int textViewResourceId,
				String[] objects) {
			super(SettingsActivity.this, textViewResourceId);
			this.sonidos = objects;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, R.layout.cell_pill);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView,
					android.R.layout.simple_spinner_item);
		}

		class ViewHolder {
			public TextView title;
		}

		ViewHolder holder;

		/**
		 * Same recycling scheme as PillListAdapter.getView, but each row holds only the label
		 * text.
		 */
		private View getView(int position, View convertView, int resId) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = inflater.inflate(resId, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(android.R.id.text1);

				holder.title.setTextColor(Color.parseColor("#807f83"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String sonido = sonidos[position];

			holder.title.setText(sonido);

			return convertView;
		}

		@Override
		public int getCount() {
			return sonidos.length;
		}

		@Override
		public String getItem(int position) {
			return sonidos[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

}
