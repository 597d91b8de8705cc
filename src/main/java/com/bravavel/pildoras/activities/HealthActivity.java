/*
 * Lists the health events held in AppData, with an add button that opens AddEventActivity. Each
 * row shows an event's title and date, deletes the event through its delete icon, and opens it for
 * editing in AddEventActivity when tapped. Because edits happen on another screen, the list is
 * refreshed in onResume when the user comes back.
 */
package com.bravavel.pildoras.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Event;

import java.util.ArrayList;

public class HealthActivity extends MenuActivity {
	private EventAdapter adapter;

	private ListView listView;
	private Button addButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBar.setBackgroundResource(R.drawable.navbar_misalud);
		rightButton.setImageResource(R.drawable.btnsorpresa_misalud);
		sectionImageView.setImageResource(R.drawable.title_misalud);
		leftButton.setVisibility(View.GONE);
		bottomBarHealth.setImageResource(R.drawable.tabbaricon_misalud_on);

		View view = getLayoutInflater().inflate(R.layout.health, null);
		listView = (ListView) view.findViewById(R.id.listView);
		addButton = (Button) view.findViewById(R.id.addButton);

		adapter = new EventAdapter(this);
		listView.setAdapter(adapter);

		body.addView(view);

		addButton.setOnClickListener(new AddListener());
	}

	@Override
	protected void leftTopBarButtonClicked() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// AddEventActivity changes the events in AppData, so the adapter is told to redraw
		// whenever this screen returns to the front.
		adapter.notifyDataSetChanged();
	}

	private class AddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(HealthActivity.this, AddEventActivity.class);
			startActivity(i);
		}
	}

	private class EventAdapter extends ArrayAdapter<Event> {
		public EventAdapter(HealthActivity healthActivity) {
			// Resource id 0 is never used for inflation, because getView inflates its own rows and
			// reads each event again from AppData by position.
			super(healthActivity, 0, AppData.getInstance().getEvents());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppData data = AppData.getInstance();
			ArrayList<Event> events = data.getEvents();
			Event event = events.get(position);

			// Rows are inflated from the cell_note layout only when no recycled view is given; the
			// ViewHolder tag spares repeated findViewById lookups, and the row icons are set once
			// here.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.cell_note,
						null);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.delete = (ImageView) convertView
						.findViewById(R.id.delete);
				viewHolder.details = (ImageView) convertView
						.findViewById(R.id.details);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.date);

				viewHolder.delete
						.setImageResource(R.drawable.btneliminar_misalud);
				viewHolder.details.setImageResource(R.drawable.btnver_misalud);

				convertView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Listeners are rebound on every call because a recycled row may have shown another
			// event before.
			holder.delete.setOnClickListener(new DeleteListener(event));
			convertView.setOnClickListener(new DetailsListener(event));

			holder.title.setText(event.getTitle());
			holder.date.setText(event.getDateFormatted());

			return convertView;
		}

		private abstract class EventListener implements View.OnClickListener {
			protected Event event;

			public EventListener(Event event) {
				super();
				this.event = event;
			}
		}

		private class DeleteListener extends EventListener {
			public DeleteListener(Event event) {
				super(event);
			}

			@Override
			public void onClick(View v) {
				AppData data = AppData.getInstance();
				// Deleting removes the event from AppData and refreshes the list at once.
				data.removeEvent(event);
				adapter.notifyDataSetChanged();
			}
		}

		private class DetailsListener extends EventListener {
			public DetailsListener(Event event) {
				super(event);
			}

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HealthActivity.this,
						AddEventActivity.class);
				// The event travels as a Serializable extra; AddEventActivity then edits it and
				// replaces it in AppData.
				i.putExtra("event", event);
				startActivity(i);
			}
		}

		private class ViewHolder {
			ImageView delete;
			ImageView details;
			TextView title;
			TextView date;
		}
	}
}
