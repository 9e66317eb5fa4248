/*
 * Shows the home screen: a list of named lists read through TasksDbAdapter, where the user can add
 * lists by typing, by a button or by voice, open one in Checklist, and rename or delete one.
 * Settings from the "pref" SharedPreferences choose the theme, whether the keyboard hides, whether
 * voice entries are confirmed, the sort order and the text size. The static mDbHelper is opened in
 * onCreate. The tablename field carries the selected list from the click handlers to the dialogs
 * and the action mode. fillData rebuilds the adapter from sortitem and sort after every change and
 * on each resume.
 */
package com.veltefen.multilist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.WazaBe.HoloEverywhere.HoloAlertDialogBuilder;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class Main extends SherlockListActivity {
	 /**
	  * Passed to startActivityForResult in speak and matched in onActivityResult, so only the
	  * recognizer's reply is parsed.
	  */
	 private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;
	public static TasksDbAdapter mDbHelper;
	public EditText entry;
	/**
	 * Name of the list last tapped or long-pressed. The dialog and action-mode callbacks read this
	 * field when the button is tapped; they do not keep a copy taken when the dialog was built.
	 */
	public String tablename = "test";
	public String hidekey;
	public String confirmVoiceEntry;
	public String size;
	public String theme;
	/**
	 * Sort values carry a leading space (" ASC" or " DESC"). They go with the column in sortitem
	 * to fetchHomeList.
	 */
	public String sortingPref;
	public String itemPref;
	private String sort;
	private String sortitem;
	/**
	 * Holds the action mode started by a long press.
	 */
	ActionMode  mMode;

	public void onCreate(Bundle savedInstanceState) {

		//preferences
		SharedPreferences sharedPrefs = getSharedPreferences(
				"pref", MODE_PRIVATE);
		
		// Defaults used when no setting is stored: Dark theme, hide keyboard, confirm voice
		// entries, oldest first by _id.
		theme = sharedPrefs.getString("theme", "Dark");
		hidekey = sharedPrefs.getString("hidekey", "Yes");
		confirmVoiceEntry = sharedPrefs.getString("voiceEntry", "Yes");
		sortingPref = sharedPrefs.getString("sorting", " ASC");
		itemPref = sharedPrefs.getString("sortingItem", "_id");
		sort = sortingPref;
		sortitem = itemPref;
		
		// setTheme must run before super.onCreate and setContentView for the style to apply. A
		// value other than "Dark" or "Light" keeps the manifest theme.
		if (theme.equals("Dark")) {
			setTheme(R.style.Dark);
		} else if (theme.equals("Light")) {
			setTheme(R.style.Light);
		}
		
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.app_name);
		setContentView(R.layout.main_list);
		registerForContextMenu(getListView());
		
		//tutorial
		boolean showTut2 = sharedPrefs.getBoolean("showTut2", true);

		// The flag is committed as false before the tutorial starts, so it appears only on the
		// first launch.
		if (showTut2) {
		sharedPrefs.edit().putBoolean("showTut2", false).commit();
		Intent intent = new Intent(this,Tutorial.class);
		startActivity(intent);
		}
		
		//database
		mDbHelper = new TasksDbAdapter(this);
		// The helper is static and is closed in launch, in the config branch and on back, just before
		// finish(). It is reopened only when onCreate runs again.
		mDbHelper.open();
        entry = (EditText) findViewById(R.id.addtable);
        fillData();

    	//add entry on keyboard enter
        entry.setOnKeyListener(new OnKeyListener() {        	
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up. Acting only on ACTION_DOWN of Enter
                // creates one list per press, and returning true stops Enter from reaching the
                // field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    createNote();
                    return true;
                }
                return false;
            }

        });

		final ListView lv = getListView();
		// The detector also serves as the list's touch listener. The click handlers ask
		// swipeDetected() whether the gesture behind a click counts as a swipe.
		final SwipeDetector swipeDetector = new SwipeDetector();
		lv.setOnTouchListener(swipeDetector);
		lv.setOnItemClickListener(new OnItemClickListener() { 
	        public void onItemClick(AdapterView<?> parent,
	                View view, int position, long id) {
	            // A swipe asks to delete the row's list; a plain tap opens it.
	            if (swipeDetector.swipeDetected()) {
            		Cursor cursor = (Cursor) lv.getItemAtPosition(position);
    				// The adapter item is the cursor moved to the tapped row, so the list name
    				// comes from its "groupname" column.
    				tablename = cursor.getString(cursor.getColumnIndexOrThrow("groupname"));
					HoloAlertDialogBuilder builder = new HoloAlertDialogBuilder(Main.this);
					builder.setTitle("Delete");
					builder.setMessage("Are you sure you want to delete: \n\n"+tablename);
					builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mDbHelper.deletetable(tablename);
							fillData();
						}
					});
					builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
	            } else {		
	            		Cursor cursor = (Cursor) lv.getItemAtPosition(position);
	    				tablename = cursor.getString(cursor.getColumnIndexOrThrow("groupname"));
	            			launch(tablename);
	    			}
	        }
	    });

		lv.setOnItemLongClickListener(new OnItemLongClickListener() { 
			public boolean onItemLongClick(AdapterView<?> parent,
	                View view, int position, long id) {
	                // A long press starts the action mode only when it was not a swipe. It returns
	                // true in both cases, so no normal click follows.
	                if (!swipeDetector.swipeDetected()) {
	            		Cursor cursor = (Cursor) lv.getItemAtPosition(position);
	    				tablename = cursor.getString(cursor.getColumnIndexOrThrow("groupname"));
		                mMode = startActionMode(new MainActionMode());
		            }
				return true;
				}

		});
 	}   
	
	public void toasty() {
		Toast.makeText(Main.this, "hello", 3).show();
		}
	    
	    //Button to add data
		public void plus(View v) {
			createNote();
		}

	//prepare action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	 MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences sharedPrefs = getSharedPreferences("pref", MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		
        // Each sort choice sets the column and direction, then requeries through fillData.
        switch (item.getItemId()) {
		case R.id.newest:
			sortitem = "_id";
			sort = " DESC";
			fillData();
			break;
		case R.id.oldest:
			sortitem = "_id";
			sort = " ASC";
			fillData();
			break;
		case R.id.alphabetical:
			sortitem = "groupname";
			sort = " ASC";
			fillData();
			break;
        // Opens the settings screen and then ends this activity. The new settings are read when
        // onCreate runs again.
        case R.id.config:
            Intent settingsActivity = new Intent(getBaseContext(),
                    Preferences.class);
            startActivity(settingsActivity);
			mDbHelper.close();
            finish();
            break;

        default:
            break;
   } 
		// Runs after every menu item, including config and unmatched ones, so the current sort is
		// always saved. onCreate reads it back as sortingPref and itemPref.
		editor.putString("sorting", sort);
		editor.putString("sortingItem", sortitem);
		editor.commit();

        return super.onOptionsItemSelected(item);
    }

    //create button 
	private void createNote() {
		  // Only an exactly empty field is ignored; a field of spaces still creates a list.
		  String addEntry = entry.getText().toString();
		  if (!addEntry.equals("")){
			    Toast toast = Toast.makeText(this, "New List Added", 3);
			    toast.setGravity(Gravity.TOP, 0, 0);
			    toast.show();
				mDbHelper.createNote("", "", "0", addEntry);
			    entry.setText("");
			    // The keyboard is hidden only when the setting is exactly "Yes".
			    if (hidekey.equals("Yes")){
		    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(entry.getWindowToken(), 0);
			    } 
				fillData();
		    } 
	}  
		//create from voice
		private void createFromSpeech(String insert) {
			  // Same steps as createNote, but for text from the recognizer; it also clears the
			  // typed field.
			  if (!insert.equals("")){
				    Toast toast = Toast.makeText(this, "New List Added", 3);
				    toast.setGravity(Gravity.TOP, 0, 0);
				    toast.show();
					mDbHelper.createNote("", "", "0", insert);
				    entry.setText("");
				    if (hidekey.equals("Yes")){
			    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow(entry.getWindowToken(), 0);
				    } 
					fillData();
			    } 
		}
	
	//get data
	private void fillData() {
        // Runs a new query on each call. The text size is stored as a string, and parseInt throws
        // NumberFormatException if "msize" is not numeric.
        Cursor c = mDbHelper.fetchHomeList(sortitem, sort);
		SharedPreferences sharedPrefs = getSharedPreferences(	
				"pref", MODE_PRIVATE);
		size = sharedPrefs.getString("msize", "30");
		final int textsize = Integer.parseInt(size);
        String[] from = new String[] { "groupname" };
        int[] to = new int[] { R.id.text3 };
        SimpleCursorAdapter notes = new SimpleCursorAdapter(this, R.layout.main_row, c, from, to);
        // The binder only sets the text size. Returning false lets the adapter still put the
        // column text into R.id.text3.
        notes.setViewBinder(new ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                final TextView tv = (TextView) view;
                tv.setTextSize(textsize);
                return false;
            }
        });
        // changeCursor(null) closes the old adapter's cursor before the new adapter replaces it,
        // so repeated refreshes do not leave cursors open.
        if (getListAdapter() != null) ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        setListAdapter(notes);
	}
	
	//open table
	private void launch(String tablename) {
			Intent i = new Intent(this, Checklist.class);
			// The list name goes to Checklist under the extra key "test".
			i.putExtra("test", tablename);
	        startActivity(i);
			// The database is closed after the new screen is started and before this one finishes.
			mDbHelper.close();
	        finish();
	}

	//return to home screen
	public void onBackPressed() {
		// Back closes the database and finishes, instead of the default back handling.
		mDbHelper.close();
        finish();
	}

	//refresh view
	public void onResume() {
		super.onResume();
        // onCreate already calls fillData, so the first display queries twice. Later resumes pick
        // up changes made on other screens.
        fillData();
	}

	//voice button
	public void speak(View v) {
        PackageManager packManager = getPackageManager();
           // Checks that some activity handles speech recognition, so startActivityForResult is
           // never called without one and a toast explains instead.
           List<ResolveInfo> intActivities = packManager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
           if (intActivities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
             intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
             intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Single: Add Apples \nMultiple: Add milk, Add eggs");
             // "web_search" is the recognizer's web-search language model. Max results of 1 means
             // only the top guess comes back.
             intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "web_search");
             int noOfMatches = 1;
             intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, noOfMatches);
             startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
           } else {
               Toast.makeText(this, "You must first install Voice Search - Google", Toast.LENGTH_LONG).show();
           }
	}
	
	protected void onActivityResult(int requestCode,
		  int resultCode,
		  Intent data)
		{
		  if (requestCode == VOICE_RECOGNITION_REQUEST_CODE)
		  {
		    if (resultCode == RESULT_OK)
		    {
		      ArrayList<String> guess = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		      if (!guess.isEmpty()) {
		        String result = guess.get(0);
		        // The split is case-sensitive and needs spaces on both sides. For example, "add
		        // milk add eggs" gives ["add milk", "eggs"], and addFromSpeech removes the leading
		        // "add ".
		        String[] splits = result.split(" add ");
		        addFromSpeech(splits);
		      }
		    }

		        else if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
		            showToastMessage("Audio Error");
		        }
		        else if (resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
		            showToastMessage("Client Error");
		        }
		        else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
		            showToastMessage("Network Error");
		        }
		        else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
		            showToastMessage("No Match");
		        }
		        else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
		            showToastMessage("Server Error");
		        }
		  }
		  // The superclass is called for every request code, including the voice one.
		  super.onActivityResult(requestCode, resultCode, data);
		}

		    void showToastMessage(String message) {
		        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		    }	
		    
			/**
			 * Each piece is trimmed. A piece longer than 3 characters that starts with "add "
			 * loses those 4 characters. Then the first letter is upper-cased: "add milk" becomes
			 * "Milk" and "eggs" becomes "Eggs". Each result is added to allItems and to a line of
			 * the confirmation prompt.
			 */
			public void addFromSpeech(String[] voice){
				String prompt = "";
				  final ArrayList<String> allItems = new ArrayList<String>();
				    for(int i=0;i<voice.length;i++) {
				    	voice[i] = voice[i].trim();
				    	if(voice[i].length()>3){
				    		// The 4-character prefix can contain "add " only as a whole, so this
				    		// is a starts-with test.
				    		if(voice[i].substring(0, 4).contains("add ")){
				    			if(voice[i].length()>4)
					        	{
				    				Log.v("hell", "h");
					    			String nVoice = voice[i].substring(4);
				    				prompt = prompt + "Add: " + nVoice.substring(0, 1).toUpperCase()+ nVoice.substring(1)+"\n";
						    		allItems.add(nVoice.substring(0, 1).toUpperCase()+ nVoice.substring(1));
					        	}
				    			else{
				    				Log.v("h", "h");
					    			String nVoice = voice[i];
				    				prompt = prompt + "Add: " + nVoice.substring(0, 1).toUpperCase()+ nVoice.substring(1)+"\n";
						    		allItems.add(nVoice.substring(0, 1).toUpperCase()+ nVoice.substring(1));
				    			}
				    		}
				    		
				    		else{
				    			Log.v("h", "h");
				    			String nVoice = voice[i];
		    					prompt = prompt + "Add: " + nVoice.substring(0, 1).toUpperCase()+ nVoice.substring(1)+"\n";
				    			allItems.add(nVoice.substring(0, 1).toUpperCase()+ nVoice.substring(1));
				    		}
				    	}
				    	else{
				    		Log.v("hello", "h");
				    		// Pieces of 2 or 3 characters are capitalized, for example "ok"
				    		// becomes "Ok". A 1-character piece is kept as it is. An empty piece
				    		// is also kept, but createFromSpeech later skips it.
				    		if(voice[i].length()>1){
				    			prompt = prompt + "Add: " + voice[i].substring(0, 1).toUpperCase()+ voice[i].substring(1)+"\n";
					    		allItems.add(voice[i].substring(0, 1).toUpperCase()+ voice[i].substring(1));
				    		}
				    		else{
				    			prompt = prompt + "Add: " + voice[i]+"\n";
					    		allItems.add(voice[i]);
				    		}
		    			}
				    }
				    // With "No" the items are added at once. Any other value shows the prompt and
				    // adds them only on YES.
				    if(confirmVoiceEntry.equals("No")){
				    	  for (int x = 0; x < allItems.size(); x++) {
				    			createFromSpeech(allItems.get(x));
					        }
				    	
				    }
				    else{
					HoloAlertDialogBuilder builder = new HoloAlertDialogBuilder(this);
					builder.setTitle("Add");
					builder.setMessage(prompt);
					builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					    	  for (int x = 0; x < allItems.size(); x++) {
					    			// Each item is added separately, and each one shows its own
					    			// toast and refreshes the list.
					    			createFromSpeech(allItems.get(x));
						        }	  } 
					});
					builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					    }
					});
					 
					AlertDialog alert = builder.create();
					alert.show();
			}
		}
		    /**
		     * Contextual bar for the list picked by a long press. It is titled with tablename and
		     * offers rename and delete.
		     */
		    private final class MainActionMode implements ActionMode.Callback {

		        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		        	 MenuInflater menuInflater = new MenuInflater(getApplication());
		        	 menuInflater.inflate(R.menu.main_list, menu);
		            return true;
		        }

		        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		        	mode.setTitle(tablename);
		            // Setting the title does not change the menu items, so false is returned.
		            return false;
		        }

		        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		            switch (item.getItemId()) {
		            case R.id.edit1:
		            	final AlertDialog alert1;
						HoloAlertDialogBuilder builder1 = new HoloAlertDialogBuilder(Main.this);
						builder1.setTitle("Edit Name: "+tablename);
						builder1.setMessage("Rename Table");
						final EditText input = new EditText(Main.this);
						input.setText(tablename);
						builder1.setView(input);
						builder1.setPositiveButton("ENTER", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
								String rename = input.getText().toString();
								// The entered text is passed unchecked as the new name, and an
								// empty string is accepted.
								mDbHelper.updatetable(tablename, rename);
								fillData();
						    }
						});
						builder1.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						    } 
						});
						 
						 alert1 = builder1.create();
						alert1.show();
						// The action mode ends as soon as the dialog is shown. The dialog stays
						// open, and its buttons use the tablename field.
						mode.finish();
		                break;
		            case R.id.delete1:
		            	final AlertDialog alert;
						HoloAlertDialogBuilder builder = new HoloAlertDialogBuilder(Main.this);
						builder.setTitle("Delete");
						builder.setMessage("Are you sure you want to delete: \n\n"+tablename);
						builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
								mDbHelper.deletetable(tablename);
								fillData();
						    }
						});
						builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						    }
						});
						 
						 alert = builder.create();
						alert.show();
						mode.finish();
		                break;
		            }
		            // Returns true for every item, including ones not matched above.
		            return true;
		        }

		        public void onDestroyActionMode(ActionMode mode) {

		        }

		    }
		    
}
