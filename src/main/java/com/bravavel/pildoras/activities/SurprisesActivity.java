/*
 * Lists the surprises held by the AppData singleton inside the inherited menu screen's body, and
 * shows an empty-state panel when there are none. The adapter reads each row directly from
 * AppData's surprise collection. Tapping a row opens the details screen with that surprise as an
 * extra, marks the surprise read, saves AppData and refreshes the list. onResume refreshes the
 * list again, so the rows are redrawn from current AppData state each time the screen comes back.
 */
package com.bravavel.pildoras.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Surprise;
import com.bravavel.pildoras.model.Surprises;
import com.bravavel.pildoras.model.Utils;

public class SurprisesActivity extends MenuActivity {
	private ListView listView;
	private RelativeLayout relativeDefault;
	private SurpriseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Sets up the inherited top bar, hides the inherited surprise layout and inflates the list
	 * layout into body. The empty check runs only once, here: the default panel is made visible
	 * when the collection is empty and is never hidden again in this class.
	 */
	private void init() {
		topBar.setBackgroundResource(R.drawable.navbar_sorpresas);
		surpriseLayout.setVisibility(View.GONE);
		sectionImageView.setImageResource(R.drawable.title_sorpresas);
		View view = getLayoutInflater().inflate(R.layout.surprises, null);

		listView = (ListView) view.findViewById(R.id.listView);
		relativeDefault = (RelativeLayout) view
				.findViewById(R.id.relativeDefault);

		body.addView(view);
		adapter = new SurpriseAdapter(SurprisesActivity.this);
		listView.setAdapter(adapter);

		AppData data = AppData.getInstance();
		Surprises surprises = data.getSurprises();
		if (surprises.size() == 0) {
			relativeDefault.setVisibility(View.VISIBLE);
		}
	}

	private class SurpriseAdapter extends ArrayAdapter<Surprise> {
		public SurpriseAdapter(SurprisesActivity activity) {
			// The resource id 0 is never used to inflate anything, because getView inflates
			// cell_surprise itself. Surprises is passed where ArrayAdapter takes a list, so it has
			// to be a List of Surprise.
			super(activity, 0, AppData.getInstance().getSurprises());
		}

		private class DetailsListener implements OnClickListener {
			private Surprise surprise;

			public DetailsListener(Surprise surprise) {
				this.surprise = surprise;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SurprisesActivity.this,
						SurprisesDetailsActivity.class);
				intent.putExtra("surprise", surprise);
				startActivity(intent);
				// Marking the surprise read, saving it and notifying the adapter makes getView
				// paint this row in the read color the next time the list is drawn.
				surprise.read();

				AppData.saveData();
				adapter.notifyDataSetChanged();
			}
		};

		private class ViewHolder {
			TextView title;
			TextView description;
			TextView date;
			ImageView image;
		}

		/**
		 * Rows are fetched from AppData by position instead of through getItem. A new cell caches
		 * its child views in a ViewHolder on its tag, so recycled cells skip findViewById. The
		 * click listener is replaced on every bind, so a recycled cell opens the surprise it
		 * currently shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			AppData data = AppData.getInstance();
			Surprises surprises = data.getSurprises();

			Surprise surprise = surprises.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.cell_surprise, null);
				ViewHolder holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.title.setText(surprise.getTitle());
			holder.description.setText(surprise.getDescription());
			holder.date.setText(surprise.getDateFormatted());
			// Unread surprises are drawn in black. Read ones use the fixed hex color below for all
			// three text fields.
			if (!(surprise.isRead())) {
				holder.title.setTextColor(Color.BLACK);
				holder.description.setTextColor(Color.BLACK);
				holder.date.setTextColor(Color.BLACK);
			} else {
				holder.title.setTextColor(Color.parseColor("#807f83"));
				holder.description.setTextColor(Color.parseColor("#807f83"));
				holder.date.setTextColor(Color.parseColor("#807f83"));
			}
			Utils.loadImage(holder.image, surprise.getImageUrl());

			convertView.setOnClickListener(new DetailsListener(surprise));
			return convertView;
		}
	}

	@Override
	protected void leftTopBarButtonClicked() {
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is created in init during onCreate, which always runs before onResume, so it
		// is set here.
		adapter.notifyDataSetChanged();
	}

}
