/*
 * Robolectric tests for the home screen, Main, together with the helpers that ChecklistTest and
 * PreferencesTest import statically. The helpers start activities with setup, read a cursor column
 * into a list, fire options-menu items and dialog buttons, and write "pref" settings before an
 * activity reads them. Tests that need a setting call prefs before start, because Main reads its
 * settings while it is being created.
 */
package com.veltefen.multilist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.CursorAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static Main start() {
		// setup drives create, start and resume, so the activity is ready for input and its list
		// adapter is set.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** The column's values of a cursor, first to last. */
	static List<String> rows(Cursor c, String column) {
		List<String> names = new ArrayList<String>();
		// An empty cursor is after-last at once, which gives an empty list; the loop leaves the
		// cursor past its last row.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			names.add(c.getString(c.getColumnIndexOrThrow(column)));
		}
		return names;
	}

	static List<String> lists(Main main) {
		return rows(((CursorAdapter) main.getListAdapter()).getCursor(), "groupname");
	}

	static void add(Main main, String name) {
		// Uses the view at index 1 beside the entry as the add button, as ChecklistTest.add does.
		main.entry.setText(name);
		((ViewGroup) main.entry.getParent()).getChildAt(1).performClick();
	}

	static void menu(android.app.Activity activity, int id) {
		RoboMenu m = new RoboMenu(activity);
		// Goes through the panel callbacks the framework uses, so the activity's own menu code
		// builds the menu before the item is picked; findItem gives null for an id that is not in
		// that menu.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id));
	}

	/** The next screen of the given class that the activity started, past any others. */
	static Intent next(android.app.Activity from, Class<?> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		// Skips other screens started meanwhile, such as the Tutorial on first launch; if the
		// queue runs out without a match, started becomes null and the loop throws.
		while (!started.getComponent().getClassName().equals(screen.getName())) {
			started = shadowOf(from).getNextStartedActivity();
		}
		return started;
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// AlertDialog buttons pass their clicks through a Handler, so the main looper is idled to
		// run the listener before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void prefs(String key, String value) {
		// commit writes synchronously, so an activity started next reads the value.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	@Test
	public void startShowsTutorialOnFirstLaunchOnlyWithSavedTheme() {
		prefs("theme", "Light");
		Main main = start();
		// A first launch starts the Tutorial, and the second start below starts nothing, so the
		// first launch is remembered.
		assertEquals(Tutorial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Lists", main.getSupportActionBar().getTitle());
		assertEquals(R.style.Light, main.getThemeResId());
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void addsListWithEnterAndPlusButNotEmpty() {
		Main main = start();
		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(main.entry, 0);
		main.entry.setText("Groceries");
		main.entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("New List Added", ShadowToast.getTextOfLatestToast());
		// With the default setting, adding a list hides the soft keyboard.
		assertFalse(shadowOf(imm).isSoftInputVisible());
		add(main, "Tools");
		add(main, "");
		assertEquals(Arrays.asList("Groceries", "Tools"), lists(main));
		assertEquals("", main.entry.getText().toString());
	}

	@Test
	public void voiceWithoutRecognizerToasts() {
		Main main = start();
		// No activity resolves the speech intent here, so speak shows a toast instead of starting
		// one.
		main.speak(null);
		assertEquals("You must first install Voice Search - Google", ShadowToast.getTextOfLatestToast());
	}

	static void speak(Main main, String said) {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "voice";
		recognizer.activityInfo.name = "Recognizer";
		// Registering a resolver for the speech intent is what lets speak start it for a result.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		main.speak(null);
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent result = new Intent();
		result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(said)));
		// Delivers one recognised phrase through onActivityResult, as if the recognizer had
		// returned it.
		shadowOf(main).receiveResult(asked, android.app.Activity.RESULT_OK, result);
	}

	@Test
	public void voiceAsksBeforeAddingEachSpokenList() {
		Main main = start();
		speak(main, "add milk add eggs");
		assertEquals(Arrays.asList(), lists(main));
		// The spoken phrase is split at each "add" into capitalised names, and nothing is stored
		// until YES.
		assertEquals("Add: Milk\nAdd: Eggs\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Milk", "Eggs"), lists(main));
	}

	@Test
	public void voiceAddsAtOnceWhenConfirmIsOff() {
		prefs("voiceEntry", "No");
		Main main = start();
		speak(main, "add milk add eggs");
		assertEquals(Arrays.asList("Milk", "Eggs"), lists(main));
	}

	@Test
	public void spokenPiecesAreTrimmedStrippedAndCapitalised() {
		Main main = start();
		main.addFromSpeech(new String[] { " add x ", "tea", "add ", "x", "" });
		// " add x " gives X and "add " trims to Add, while a lone x stays lowercase; the empty
		// piece is listed in the message but not stored.
		assertEquals("Add: X\nAdd: Tea\nAdd: Add\nAdd: x\nAdd: \n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("X", "Tea", "Add", "x"), lists(main));
	}

	@Test
	public void tapOpensTheListInChecklist() {
		Main main = start();
		add(main, "Groceries");
		ListView lv = main.getListView();
		// Drains the Tutorial start so the next intent is the one the tap causes.
		shadowOf(main).getNextStartedActivity();
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Checklist.class.getName(), opened.getComponent().getClassName());
		assertEquals("Groceries", opened.getStringExtra("test"));
		assertTrue(main.isFinishing());
	}

	static void swipe(ListView lv, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void swipeThenYesDeletesTheListAndNoKeepsIt() {
		Main main = start();
		add(main, "Groceries");
		add(main, "Tools");
		ListView lv = main.getListView();
		// A right-to-left swipe of 100 pixels turns the next tap into a delete prompt.
		swipe(lv, 200, 100);
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Groceries", "Tools"), lists(main));
		// No new touch came in between, so the same swipe still applies and the tap asks again.
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Tools"), lists(main));
	}

	@Test
	public void swipeDetectorTellsDirectionPastFortyPixels() {
		SwipeDetector detector = new SwipeDetector();
		long t = SystemClock.uptimeMillis();
		// Moves of 80 leftward, 80 rightward and exactly 40 rightward; 40 is not enough, so the
		// limit is strictly above 40 pixels.
		float[][] moves = { { 200, 120 }, { 100, 180 }, { 100, 140 } };
		SwipeDetector.Action[] expected = { SwipeDetector.Action.RL, SwipeDetector.Action.LR, SwipeDetector.Action.None };
		for (int i = 0; i < moves.length; i++) {
			detector.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, moves[i][0], 0, 0));
			// A down event on its own never counts as a swipe.
			assertFalse(detector.swipeDetected());
			detector.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, moves[i][1], 0, 0));
			assertEquals(expected[i], detector.getAction());
		}
	}

	@Test
	public void longPressRenamesAndDeletesThroughTheActionMode() {
		Main main = start();
		add(main, "Groceries");
		add(main, "Tools");
		ListView lv = main.getListView();
		// The long press starts the action mode held in mMode, whose menu offers rename and
		// delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, lv.getItemIdAtPosition(0));
		main.mMode.getMenu().performIdentifierAction(R.id.edit1, 0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		// The rename dialog's view is the input field, prefilled with the current name.
		EditText input = (EditText) shadowOf(rename).getView();
		assertEquals("Groceries", input.getText().toString());
		input.setText("Food");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Food", "Tools"), lists(main));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, lv.getItemIdAtPosition(1));
		main.mMode.getMenu().performIdentifierAction(R.id.delete1, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Food"), lists(main));
	}

	@Test
	public void menuSortsListsKeepsOrderAndOpensSettings() {
		Main main = start();
		add(main, "b");
		add(main, "a");
		add(main, "c");
		menu(main, R.id.newest);
		// Newest first reverses the insertion order, and oldest first restores it.
		assertEquals(Arrays.asList("c", "a", "b"), lists(main));
		menu(main, R.id.oldest);
		assertEquals(Arrays.asList("b", "a", "c"), lists(main));
		menu(main, R.id.alphabetical);
		assertEquals(Arrays.asList("a", "b", "c"), lists(main));
		// Clears earlier starts so the next one comes from the config item.
		shadowOf(main).getNextStartedActivity();
		menu(main, R.id.config);
		assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// A new Main still sorts alphabetically, so the chosen order is saved.
		assertEquals(Arrays.asList("a", "b", "c"), lists(start()));
	}

	@Test
	public void additionAddsHelloToTheTestList() {
		// recreate runs onCreate a second time, yet only one row is expected below.
		Robolectric.buildActivity(Addition.class).setup().recreate();
		assertEquals("New List Added", ShadowToast.getTextOfLatestToast());
		// open returns the adapter itself, so the query chains on it.
		Cursor c = Addition.mDbHelper.open().fetchAllNotes("test", "_id", " ASC");
		assertTrue(c.moveToFirst());
		assertEquals("hello", c.getString(c.getColumnIndexOrThrow("title1")));
		assertEquals(1, c.getCount());
	}
}
