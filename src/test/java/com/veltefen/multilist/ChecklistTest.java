/*
 * Robolectric tests that drive Checklist, TaskEdit and TasksDbAdapter through the taps, keys and
 * menus a user would use, with MainTest's static helpers. Each test reaches its Checklist from a
 * fresh Main, so the list name, saved settings and database state all flow through real intents.
 * The helpers read results back either from the adapter's cursor, which holds the stored values,
 * or from freshly built row views, which hold what the screen shows.
 */
package com.veltefen.multilist;

import static com.veltefen.multilist.MainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

	/** Opens the list from the home screen, as a user would. */
	static Checklist open(String list) {
		Main main = start();
		MainTest.add(main, list);
		ListView lv = main.getListView();
		// Tapping the new list makes Main start Checklist; next skips the Tutorial that a first
		// launch starts before it.
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		// setup runs the full create-to-resume sequence, so the Checklist has already queried its
		// rows.
		return Robolectric.buildActivity(Checklist.class, next(main, Checklist.class)).setup().get();
	}

	static void add(Checklist list, String item) {
		// Clicks the view at index 1 in the entry's parent, which these tests use as the add
		// button, so the layout's button wiring is exercised.
		list.entry.setText(item);
		((ViewGroup) list.entry.getParent()).getChildAt(1).performClick();
	}

	static List<String> items(Checklist list) {
		// Reads the stored titles from the adapter's current cursor, so the result reflects the
		// last fillData.
		return rows(((CursorAdapter) list.getListAdapter()).getCursor(), "title1");
	}

	/** Each row's title with its check state as the screen shows it. */
	static List<String> shown(Checklist list) {
		ListView lv = list.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView forces a fresh row, so the view binder sets its check mark and
			// text size.
			CheckedTextView row = (CheckedTextView) lv.getAdapter().getView(i, null, lv);
			rows.add((row.isChecked() ? "[*] " : "[-] ") + row.getText());
		}
		return rows;
	}

	static void tap(Checklist list, int position) {
		ListView lv = list.getListView();
		// The row id matters because the click listener updates the row by id, not by position.
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
	}

	@Test
	public void showsItemsAddsAndChecksThem() {
		Checklist list = open("Groceries");
		assertEquals("Groceries", list.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList(), items(list));
		list.entry.setText("Milk");
		list.entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		add(list, "Eggs");
		// Empty input adds nothing, so only Milk and Eggs follow, in insertion order.
		add(list, "");
		tap(list, 0);
		assertEquals(Arrays.asList("[*] Milk", "[-] Eggs"), shown(list));
		tap(list, 0);
		assertEquals(Arrays.asList("[-] Milk", "[-] Eggs"), shown(list));
		list.onBackPressed();
		assertEquals(Main.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void menuSelectsUnchecksDeletesCheckedAndSends() {
		Checklist list = open("Groceries");
		add(list, "Milk");
		add(list, "Eggs");
		menu(list, R.id.selectall);
		// Nothing has changed before the dialog is answered.
		assertEquals(Arrays.asList("[-] Milk", "[-] Eggs"), shown(list));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("[*] Milk", "[*] Eggs"), shown(list));
		menu(list, R.id.uncheckall);
		assertEquals(Arrays.asList("[-] Milk", "[-] Eggs"), shown(list));
		tap(list, 0);
		menu(list, R.id.send);
		// Sending twice checks that the export buffer is emptied each time; otherwise the text
		// would hold the lines of both exports.
		menu(list, R.id.send);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Groceries", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only Milk was tapped after uncheck-all, so there is one checked line and one unchecked
		// line.
		assertEquals("[*] Milk\n[-] Eggs\n", send.getStringExtra(Intent.EXTRA_TEXT));
		menu(list, R.id.deletechecked);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Milk", "Eggs"), items(list));
		menu(list, R.id.deletechecked);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Eggs"), items(list));
	}

	@Test
	public void settingsSkipConfirmsAndSetOrderAndSize() {
		// Settings are written before open because Checklist reads them in onCreate and fillData.
		prefs("selectAll", "No");
		prefs("deleteAll", "No");
		prefs("customSortOptions", "title1");
		prefs("fsize", "20");
		prefs("theme", "Light");
		Checklist list = open("Groceries");
		assertEquals(R.style.Light, list.getThemeResId());
		add(list, "Milk");
		add(list, "Eggs");
		// Sorting by title1 puts Eggs ahead of Milk, although Milk was added first.
		assertEquals(Arrays.asList("Eggs", "Milk"), items(list));
		ListView lv = list.getListView();
		CheckedTextView row = (CheckedTextView) lv.getAdapter().getView(0, null, lv);
		// 20sp converts to pixels through scaledDensity, so 20 times that density is expected.
		assertEquals(20 * row.getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01);
		menu(list, R.id.selectall);
		assertEquals(Arrays.asList("[*] Eggs", "[*] Milk"), shown(list));
		menu(list, R.id.deletechecked);
		assertEquals(Arrays.asList(), items(list));
	}

	static TaskEdit edit(Checklist list, int position) {
		ListView lv = list.getListView();
		// Calls the long-click listener directly, which starts TaskEdit and finishes the list.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, lv.getItemIdAtPosition(position));
		assertTrue(list.isFinishing());
		Intent editing = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(TaskEdit.class, editing).setup().get();
	}

	static Checklist back(TaskEdit edit) {
		assertTrue(edit.isFinishing());
		Intent back = shadowOf(edit).getNextStartedActivity();
		// TaskEdit leaves by starting a new Checklist, which stands in for the finished one.
		return Robolectric.buildActivity(Checklist.class, back).setup().get();
	}

	@Test
	public void editSavesTitleAndBodyAndDiscardOrBackKeepsThem() {
		Checklist list = open("Groceries");
		add(list, "Milk");
		TaskEdit edit = edit(list, 0);
		EditText title = (EditText) edit.findViewById(R.id.title);
		assertEquals("Milk", title.getText().toString());
		assertEquals("Milk", edit.mMode.getTitle());
		title.setText("Oat milk");
		((EditText) edit.findViewById(R.id.body)).setText("2 litres");
		// Finishing the action mode saves the edited title and body.
		edit.mMode.finish();
		list = back(edit);
		assertEquals(Arrays.asList("Oat milk"), items(list));

		edit = edit(list, 0);
		assertEquals("2 litres", ((EditText) edit.findViewById(R.id.body)).getText().toString());
		((EditText) edit.findViewById(R.id.title)).setText("Water");
		// Discard here, and back below, both leave the stored title as Oat milk.
		edit.mMode.getMenu().performIdentifierAction(R.id.discard, 0);
		list = back(edit);
		edit = edit(list, 0);
		((EditText) edit.findViewById(R.id.title)).setText("Water");
		edit.onBackPressed();
		list = back(edit);
		assertEquals(Arrays.asList("Oat milk"), items(list));
	}

	@Test
	public void emailFormatMarksCheckAndAddsDetails() {
		TasksDbAdapter db = new TasksDbAdapter(RuntimeEnvironment.getApplication());
		// The builder is static and lives across tests, so it is emptied first.
		TasksDbAdapter.builder.setLength(0);
		db.EmailFormat("Milk", "1", "2%");
		db.EmailFormat("Eggs", "0", "");
		db.EmailFormat("Tea", "x", "");
		// Check value "1" gives [*] and any other value gives [-]; a non-empty body adds a Details
		// block.
		assertEquals("[*] Milk\n---Details:\n2%\n---\n[-] Eggs\n[-] Tea\n", TasksDbAdapter.builder.toString());
	}

	@Test
	public void deleteNotesTakesCheckedItemsOfOneListAndFetchSkipsEmptyTitles() {
		TasksDbAdapter db = new TasksDbAdapter(RuntimeEnvironment.getApplication()).open();
		db.createNote("", "", "0", "a");
		db.createNote("Milk", "", "1", "a");
		db.createNote("Eggs", "", "0", "a");
		db.createNote("Nails", "", "1", "b");
		db.deleteNotes("a");
		// Only the checked rows of list a are deleted, and the row with an empty title is left out
		// of the fetch, so only Eggs remains.
		assertEquals(Arrays.asList("Eggs"), rows(db.fetchAllNotes("a", "_id", " ASC"), "title1"));
		// List b's checked row stays, because deletion is scoped to one list.
		assertEquals(1, db.fetchAllNotes("b", "_id", " ASC").getCount());
		assertEquals(2, db.fetchHomeList("_id", " ASC").getCount());
	}
}
