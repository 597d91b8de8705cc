/*
 * Shows a dialog that lists the events given to the constructor, one inflated row each with title,
 * date and time, inside a scrollable layout; the close image dismisses it. The list is only read
 * in onCreate, so it must be non-null by then, and an empty list gives a dialog with no rows.
 */
package com.bravavel.pildoras.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.App;
import com.bravavel.pildoras.model.Event;

import java.util.Iterator;
import java.util.List;

public class EventDialog extends Dialog {

	private List<Event> events;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_event);
		// A transparent window background leaves only what the dialog layout itself draws visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		Iterator<Event> iter = events.iterator();
		while (iter.hasNext()) {
			Event event = iter.next();
			// Inflating with a null parent means the row root's layout attributes are not applied;
			// addView then gives the row the default layout params of scrollLayout.
			View view = getLayoutInflater().inflate(R.layout.cell_dialog_event,
					null);
			TextView eventNameTV = (TextView) view.findViewById(R.id.eventName);
			TextView dateTV = (TextView) view.findViewById(R.id.date);
			TextView timeTV = (TextView) view.findViewById(R.id.time);
			eventNameTV.setText(event.getTitle());
			dateTV.setText(App.getContext().getResources().getString(R.string.date)+" "+event.getDateFormatted());
			timeTV.setText(App.getContext().getResources().getString(R.string.time)+" "+event.getTimeFormatted()+" Hs.");
			scrollLayout.addView(view);
		}
		ImageView closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(new CloseListener());
	}

	public EventDialog(Context ctx, List<Event> events) {
		super(ctx);
		this.events = events;
	}

	private class CloseListener implements View.OnClickListener {

		public void onClick(View v) {
			EventDialog.this.dismiss();
		}
	}
}
