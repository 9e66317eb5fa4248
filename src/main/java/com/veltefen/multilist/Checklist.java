/*
 * Shows one list's rows from TasksDbAdapter as a checkable list and changes them in place: Enter
 * or the plus button adds a row, a tap flips its check value, a long press hands the row to
 * TaskEdit, and the menu checks, unchecks, deletes or sends rows. Every change is written to the
 * database first and then redrawn by fillData, which requeries with the saved sort column and font
 * size. The adapter opened in onCreate stays open until the activity leaves for TaskEdit or Main,
 * and both of those paths close it and finish.
 */
package com.veltefen.multilist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.ViewBinder;

import com.WazaBe.HoloEverywhere.HoloAlertDialogBuilder;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/*The items of one list, named by the "test" extra, each checked or not.*/
public class Checklist extends SherlockListActivity {
	public TasksDbAdapter mDbHelper;
	public EditText entry;
	public String tablename;

	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView so the theme applies to the views
		// created there; any value other than Dark or Light keeps the manifest theme.
		String theme = getSharedPreferences("pref", MODE_PRIVATE).getString("theme", "Dark");
		if (theme.equals("Dark")) {
			setTheme(R.style.Dark);
		} else if (theme.equals("Light")) {
			setTheme(R.style.Light);
		}
		super.onCreate(savedInstanceState);
		// Null when the starting intent has no "test" extra; every query, insert and export below
		// is scoped to this list name.
		tablename = getIntent().getStringExtra("test");
		getSupportActionBar().setTitle(tablename);
		setContentView(R.layout.checklist);

		mDbHelper = new TasksDbAdapter(this);
		mDbHelper.open();
		entry = (EditText) findViewById(R.id.additem);
		fillData();

		//add item on keyboard enter
		entry.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter adds, so the matching key-up cannot add a second row;
				// returning true consumes the Enter key so the field does not handle it.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					createNote();
					return true;
				}
				return false;
			}
		});

		final ListView lv = getListView();
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) lv.getItemAtPosition(position);
				String checked = cursor.getString(cursor.getColumnIndexOrThrow(TasksDbAdapter.KEY_CHECK));
				// Any stored value other than "1" counts as unchecked, so "1" becomes "0" and
				// everything else, e.g. "0", becomes "1"; fillData then requeries so the row
				// redraws.
				mDbHelper.updateChk(id, checked.equals("1") ? "0" : "1");
				fillData();
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) lv.getItemAtPosition(position);
				Intent i = new Intent(Checklist.this, TaskEdit.class);
				i.putExtra("title_from", cursor.getString(cursor.getColumnIndexOrThrow(TasksDbAdapter.KEY_TITLE)));
				i.putExtra("body_from", cursor.getString(cursor.getColumnIndexOrThrow(TasksDbAdapter.KEY_BODY)));
				i.putExtra("tablename_from", tablename);
				// The row id lets TaskEdit change this exact row; this activity closes the
				// database and finishes below, so coming back to the list means a new Checklist.
				i.putExtra("rowId_from", id);
				startActivity(i);
				mDbHelper.close();
				finish();
				return true;
			}
		});
	}

	//Button to add an item
	public void plus(View v) {
		createNote();
	}

	private void createNote() {
		String addEntry = entry.getText().toString();
		// Empty input is ignored; whitespace-only text still passes this check and is stored.
		if (!addEntry.equals("")) {
			// New rows start with an empty body and check value "0".
			mDbHelper.createNote(addEntry, "", "0", tablename);
			entry.setText("");
			fillData();
		}
	}

	private void fillData() {
		SharedPreferences sharedPrefs = getSharedPreferences("pref", MODE_PRIVATE);
		// The sort column comes from the saved setting (default _id, which is insertion order) and
		// is always ascending.
		Cursor c = mDbHelper.fetchAllNotes(tablename, sharedPrefs.getString("customSortOptions", "_id"), " ASC");
		// Parsed on every refresh; a saved value that is not an integer throws
		// NumberFormatException here.
		final int textsize = Integer.parseInt(sharedPrefs.getString("fsize", "30"));
		String[] from = new String[] { TasksDbAdapter.KEY_TITLE };
		int[] to = new int[] { R.id.item };
		SimpleCursorAdapter notes = new SimpleCursorAdapter(this, R.layout.checklist_row, c, from, to);
		notes.setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				CheckedTextView tv = (CheckedTextView) view;
				// setTextSize(float) takes scaled pixels, so the default 30 gives 30sp.
				tv.setTextSize(textsize);
				tv.setChecked(cursor.getString(cursor.getColumnIndexOrThrow(TasksDbAdapter.KEY_CHECK)).equals("1"));
				// false leaves the title to SimpleCursorAdapter.
				return false;
			}
		});
		// changeCursor(null) closes the previous adapter's cursor before it is replaced, so
		// repeated refreshes do not leave cursors open.
		if (getListAdapter() != null) ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		setListAdapter(notes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(getApplication());
		menuInflater.inflate(R.menu.checklist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences sharedPrefs = getSharedPreferences("pref", MODE_PRIVATE);
		switch (item.getItemId()) {
		case R.id.selectall:
			confirm(sharedPrefs.getString("selectAll", "Yes"), "Check every item of " + tablename + "?", new Runnable() {
				public void run() {
					mDbHelper.selectall(tablename);
				}
			});
			break;
		case R.id.uncheckall:
			mDbHelper.uncheckall(tablename);
			fillData();
			break;
		case R.id.deletechecked:
			confirm(sharedPrefs.getString("deleteAll", "Yes"), "Delete the checked items of " + tablename + "?", new Runnable() {
				public void run() {
					mDbHelper.deleteNotes(tablename);
				}
			});
			break;
		case R.id.send:
			// The adapter only appends, so the text of an earlier export is cleared first.
			TasksDbAdapter.builder.setLength(0);
			// exportEmailTable appends one line per row to the static builder, e.g. "[*] Milk\n[-]
			// Eggs\n", which becomes the message text.
			mDbHelper.exportEmailTable(tablename);
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, tablename);
			send.putExtra(Intent.EXTRA_TEXT, TasksDbAdapter.builder.toString());
			startActivity(Intent.createChooser(send, "Send " + tablename));
			break;
		default:
			break;
		}
		// Reached for every item, handled or not, so the superclass also sees the selection.
		return super.onOptionsItemSelected(item);
	}

	/*Runs the change at once when the setting is "No", else after YES in a dialog.*/
	private void confirm(String setting, String message, final Runnable change) {
		// An exact match is needed: "no" or any other value, including the missing setting's
		// default "Yes", shows the dialog.
		if (setting.equals("No")) {
			change.run();
			fillData();
			return;
		}
		HoloAlertDialogBuilder builder = new HoloAlertDialogBuilder(this);
		builder.setTitle(tablename);
		builder.setMessage(message);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				change.run();
				fillData();
			}
		});
		// A null listener makes NO only dismiss the dialog, so the rows stay unchanged.
		builder.setNegativeButton("NO", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	//return to home screen
	public void onBackPressed() {
		// Replaces the default back behaviour: Main is started explicitly and the database is
		// closed before finishing.
		startActivity(new Intent(this, Main.class));
		mDbHelper.close();
		finish();
	}
}
