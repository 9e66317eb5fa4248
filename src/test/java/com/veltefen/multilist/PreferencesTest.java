/*
 * Robolectric tests for the Preferences screen, reached from Main's menu as a user would reach it.
 * Each setting is changed on the screen, then a new Main is built from the intent that back
 * starts, so the checks see what the app really reads on its next launch. Click listeners are
 * called directly, and external storage and package resolution are set up per test to push backup,
 * restore and rate down each of their branches.
 */
package com.veltefen.multilist;

import static com.veltefen.multilist.MainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/** Opens the settings from the home screen's menu, as a user would. */
	static Preferences settings(Main main) {
		menu(main, R.id.config);
		// Main starts Preferences from the config item; next skips the Tutorial of a first launch.
		return Robolectric.buildActivity(Preferences.class, next(main, Preferences.class)).setup().get();
	}

	static void click(Preferences settings, String key) {
		Preference pref = settings.findPreference(key);
		// Calls the listener directly, so a preference without one would throw here.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	static Main backToMain(Preferences settings) {
		// Back from settings starts a new Main instead of only closing.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		Intent main = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(Main.class, main).setup().get();
	}

	@Test
	public void listSettingsShowTheirEntryAndReachTheScreens() {
		Preferences settings = settings(start());
		ListPreference theme = (ListPreference) settings.findPreference("theme");
		// Summaries show the entry label, not the stored value: the msize value 20 reads Small,
		// and its default reads Large.
		assertEquals("Dark", theme.getSummary());
		assertEquals("Large", settings.findPreference("msize").getSummary());
		theme.setValue("Light");
		((ListPreference) settings.findPreference("msize")).setValue("20");
		((ListPreference) settings.findPreference("hidekey")).setValue("No");
		((ListPreference) settings.findPreference("voiceEntry")).setValue("No");
		assertEquals("Light", theme.getSummary());
		assertEquals("Small", settings.findPreference("msize").getSummary());

		// Every setting changed above takes effect in this new Main: the Light theme, the keyboard
		// left open, 20sp rows, and voice input that adds without a dialog.
		Main main = backToMain(settings);
		assertEquals(R.style.Light, main.getThemeResId());
		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(main.entry, 0);
		add(main, "Groceries");
		assertTrue(shadowOf(imm).isSoftInputVisible());
		ListView lv = main.getListView();
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv);
		assertEquals(20 * row.getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01);
		main.addFromSpeech(new String[] { "add milk" });
		assertEquals(Arrays.asList("Groceries", "Milk"), lists(main));
	}

	@Test
	public void aboutHelpAndTutorialOpen() {
		Preferences settings = settings(start());
		click(settings, "about");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof WebView);
		click(settings, "help");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Restoring a backup"));
		click(settings, "tutorial");
		assertEquals(Tutorial.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Built separately, because starting the tutorial from settings only records the intent.
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
		tutorial.onBackPressed();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void rateOpensStoreThenWebThenToasts() {
		Preferences settings = settings(start());
		click(settings, "rate");
		// Without activity checking, Robolectric accepts any start, so the store intent succeeds
		// first.
		assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());

		// From here an unresolved start throws, so the store intent fails and rate falls back to
		// the web intent registered below.
		shadowOf(settings.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veltefen.multilist"));
		shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
		click(settings, "rate");
		assertEquals("https", shadowOf(settings).getNextStartedActivity().getData().getScheme());

		shadowOf(settings.getPackageManager()).removeResolveInfosForIntent(web, "browser");
		// With no browser either, both starts fail and a toast is shown.
		click(settings, "rate");
		assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupThenRestoreBringsTheBackedUpListsBack() {
		Main main = start();
		add(main, "Groceries");
		Preferences settings = settings(main);
		click(settings, "restore");
		// Restoring before any backup exists only shows a toast.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("A backup does not exist.\nNo changes made.", ShadowToast.getTextOfLatestToast());

		click(settings, "backup");
		assertEquals("Backup Stored in SD with folder name of: multilist", ShadowToast.getTextOfLatestToast());
		// The backup is written to multilist/notes under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "multilist/notes").exists());

		main = backToMain(settings);
		add(main, "Tools");
		settings = settings(main);
		click(settings, "restore");
		// NO keeps Tools; only YES replaces the data with the backup, which does not contain
		// Tools.
		answer(DialogInterface.BUTTON_NEGATIVE);
		main = backToMain(settings);
		assertEquals(Arrays.asList("Groceries", "Tools"), lists(main));
		settings = settings(main);
		click(settings, "restore");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your backup has been restored.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Groceries"), lists(backToMain(settings)));
	}

	@Test
	public void backupAndRestoreToastWhenStorageFails() {
		Main main = start();
		add(main, "Groceries");
		Preferences settings = settings(main);
		// A directory in place of the backup file makes restore fail with the inaccessible toast
		// and leaves the lists as they were.
		new File(Environment.getExternalStorageDirectory(), "multilist/notes").mkdirs();
		click(settings, "restore");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("The SD card is currently inaccessible.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Groceries"), lists(backToMain(settings)));

		// Pointing external storage at a missing directory makes backup fail in the same way.
		ShadowEnvironment.setExternalStorageDirectory(new File(settings.getCacheDir(), "no-card").toPath());
		click(settings, "backup");
		assertEquals("The SD card is currently inaccessible.", ShadowToast.getTextOfLatestToast());
	}
}
