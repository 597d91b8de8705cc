/*
 * Shows the notes held by AppData as a list, with a text field and an add button, inside the body
 * area that MenuActivity provides. Tapping add builds a new Note with the typed title and sends it
 * to AddNoteActivity in the "note" extra. Tapping a row opens AddNoteActivity with that row's
 * note. A row's delete icon removes the note from AppData and refreshes the list. The adapter is
 * built over the list that AppData.getNotes() returns, and onResume redraws the rows each time the
 * screen comes back to the front.
 */
package com.bravavel.pildoras.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Note;

import java.util.ArrayList;

/**
 * Activity with the note list.
 */
public class PillListActivity extends MenuActivity {
  private EditText editText;
  private ImageView addButton;
  /**
   * Created in init. It is read by onResume and DeleteListener, and it is null only until init has
   * run.
   */
  private NoteAdapter adapter;
  private ListView listView;

  /*
   * (non-Javadoc)
   * 
   * @see com.bravavel.pildoras.activities.MenuActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // init styles and fills views inherited from MenuActivity, so it is called after the base
    // class has run its own onCreate.
    init();
  }

  /**
   * Adds the components to the screen.
   */
  private void init() {
    topBar.setBackgroundResource(R.drawable.navbar_blocknotas);
    sectionImageView.setImageResource(R.drawable.title_blocknotas);
    rightButton.setImageResource(R.drawable.btnsorpresa_blocknotas);
    // This screen has no left button, which is why leftTopBarButtonClicked is left empty.
    leftButton.setVisibility(View.GONE);
    bottomBarPillList.setImageResource(R.drawable.tabbaricon_blocknotas_on);

    // Inflated with no parent and then added to body, so the root's layout params from the XML are
    // not applied against a parent.
    View view = getLayoutInflater().inflate(R.layout.pill_list, null);
    listView = (ListView) view.findViewById(R.id.listView);
    addButton = (ImageView) view.findViewById(R.id.addButton);
    editText = (EditText) view.findViewById(R.id.noteET);

    adapter = new NoteAdapter(this);
    listView.setAdapter(adapter);
    body.addView(view);

    // Adds the listener to the add button.
    addButton.setOnClickListener(new AddListener());
  }

  /** Opens a new note with the typed title. */
  private class AddListener implements android.view.View.OnClickListener {
    @Override
    public void onClick(View v) {
      // An empty field still creates a note, with an empty title.
      String title = editText.getText().toString();
      Note note = new Note();
      note.setTitle(title);

      // The field is cleared before AddNoteActivity starts, so it is blank when the user returns.
      editText.setText("");
      Intent i = new Intent(PillListActivity.this, AddNoteActivity.class);
      // Note goes in as an extra, so putExtra needs it to be Serializable or Parcelable.
      i.putExtra("note", note);
      startActivity(i);      
    }
  }

  /** Note adapter. */
  private class NoteAdapter extends ArrayAdapter<Note> {

    public NoteAdapter(PillListActivity activity) {
      // Layout id 0 is never inflated, because getView builds every row itself. The backing list
      // is AppData's notes list, so removals made through AppData change the adapter's count.
      super(activity, 0, AppData.getInstance().getNotes());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AppData data = AppData.getInstance();
      // Reads the note from AppData instead of getItem, which gives the same note because the
      // adapter wraps that list.
      ArrayList<Note> notes = data.getNotes();

      Note note = notes.get(position);
      // A recycled row already carries a ViewHolder in its tag. Only fresh rows are inflated and
      // have their child views looked up, and this happens once per row.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.cell_note, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
        viewHolder.date = (TextView) convertView.findViewById(R.id.date);
        convertView.setTag(viewHolder);
      }

      ViewHolder holder = (ViewHolder) convertView.getTag();

      // Listeners.
      holder.delete.setOnClickListener(new DeleteListener(note));
      convertView.setOnClickListener(new DetailsListener(note));

      holder.title.setText(note.getTitle());
      holder.date.setText(note.getDate());

      return convertView;
    }

    /**
     * Base class for the row listeners; it keeps the note the row showed when it was bound.
     */
    private abstract class NoteListener implements View.OnClickListener {
      protected Note note;

      public NoteListener(Note note) {
        this.note = note;
      }
    }

    private class DetailsListener extends NoteListener {
      public DetailsListener(Note note) {
        super(note);
      }

      @Override
      public void onClick(View v) {
        // Opens the same screen as the add button, but with an existing note instead of a new one.
        Intent i = new Intent(PillListActivity.this, AddNoteActivity.class);
        i.putExtra("note", note);
        startActivity(i);
      }
    }

    private class DeleteListener extends NoteListener {
      public DeleteListener(Note note) {
        super(note);
      }

      @Override
      public void onClick(View v) {
        AppData data = AppData.getInstance();
        // notifyDataSetChanged makes the list recount from the shared notes list and redraw
        // without the removed row.
        data.removeNote(note);
        adapter.notifyDataSetChanged();
      }
    }

   

    /**
     * Caches a row's child views so getView does not search the row again on each bind.
     */
    private class ViewHolder {
      ImageView delete;
      TextView title;
      TextView date;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.bravavel.pildoras.activities.MenuActivity# leftTopBarButtonClicked()
   */
  @Override
  protected void leftTopBarButtonClicked() {
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The null check covers onResume running before init has set the adapter.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }
}
