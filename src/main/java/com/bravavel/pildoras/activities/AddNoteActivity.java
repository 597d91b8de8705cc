/*
 * Screen for writing a new note or editing one passed as the "note" extra. The add button copies
 * the two text fields into the note, saves it through AppData.replaceNote and goes back.
 */
package com.bravavel.pildoras.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Note;

public class AddNoteActivity extends MenuActivity {
	private Note note;
    private EditText nameET;
    private EditText descriptionET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		note = (Note) getIntent().getSerializableExtra("note");
		init();
	}

	private void init() {
		topBar.setBackgroundResource(R.drawable.navbar_blocknotas);
		sectionImageView.setImageResource(R.drawable.title_blocknotas);
		rightButton.setImageResource(R.drawable.btnsorpresa_blocknotas);
		leftButton.setVisibility(View.GONE);
		bottomBarPillList.setImageResource(R.drawable.tabbaricon_blocknotas_on);
		
		View view = getLayoutInflater().inflate(R.layout.add_note, null);

		nameET = (EditText) view.findViewById(R.id.nameET);
		descriptionET = (EditText) view.findViewById(R.id.descriptionET);
		
		body.addView(view);
		
		if(note != null){
			nameET.setText(note.getTitle());
			descriptionET.setText(note.getDescription());
		}
		
		// The button is found through the activity rather than the inflated view, so this lookup
		// comes after body.addView.
		Button button = (Button) findViewById(R.id.addNoteButton);
		button.setOnClickListener(new AddListener());
	}

	@Override
	protected void leftTopBarButtonClicked() {

	}
	
	private class AddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String title = nameET.getText().toString();
			// An empty title leaves the screen open and saves nothing, while an empty description
			// is accepted.
			if(title.length() == 0){
				return;
			}
			
			// New notes are created only here, and both new and edited notes go through
			// replaceNote.
			if(note == null){
				note = new Note();
			}
			note.setTitle(title);
			note.setDescription(descriptionET.getText().toString());
			
			AppData data = AppData.getInstance();
			data.replaceNote(note);
			
			onBackPressed();
		}
	}
}
