/*
 * Runs the settings screen. It copies the chosen value of each list preference into a private file
 * named "pref" and shows that choice's label as the preference summary. It also handles the about,
 * rate, help, tutorial, backup and restore entries. onCreate registers the activity as a change
 * listener and sets up the click listeners. After that, every change runs
 * onSharedPreferenceChanged, and the back key runs commit; both rewrite all list values, and the
 * back key then opens Main. Backup and restore copy the "notes" database file byte for byte
 * between the app's database directory and a multilist folder at the external storage root, and
 * report the result by toast.
 */
package com.veltefen.multilist;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/*This Class is used to set preferences.*/
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Filled in onCreate in the same order as mListPreferencesKeys. Both copy methods walk this
	 * list, so a preference that is not added here is never copied or summarised.
	 */
	private ArrayList<ListPreference> mListPreferences;
	/**
	 * Every key must name a ListPreference in the preferences layout, because onCreate casts each
	 * lookup to ListPreference. A missing key gives null, which fails at getKey during the first
	 * copy pass.
	 */
	private String[] mListPreferencesKeys = {"fsize", "msize", "theme", "hidekey", "voiceEntry", "selectAll", "customSortOptions", "deleteAll"};
    private TasksDbAdapter mDbHelper;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the theme before the preference screen is inflated on the next line.
        setTheme(R.style.Theme_Sherlock);
        addPreferencesFromResource(R.layout.preferences);
        
        mListPreferences = new ArrayList<ListPreference>();
        // The preference screen saves choices in the manager's own store, not in "pref". The
        // listener is registered on that store, so each saved choice reaches
        // onSharedPreferenceChanged.
        SharedPreferences sharedPrefs =  getPreferenceManager().getSharedPreferences();
    	sharedPrefs.registerOnSharedPreferenceChangeListener(this);
                
        // The click listeners below are set inside this loop, so each is set again on every one of
        // the eight passes; the last setting is the one in effect. Each pass also runs a copy over
        // only the entries added so far. For example, on the third key "theme", the copy covers
        // fsize, msize and theme.
        for (String prefKey : mListPreferencesKeys) {
            // ListPreference.getEntry and getValue are what the copy methods read, which is why
            // this cast to ListPreference is needed.
            ListPreference pref = (ListPreference) getPreferenceManager().findPreference(prefKey);
            mListPreferences.add(pref);
            /*This initially sets the preference summaries.*/
            onSharedPreferenceChanged(sharedPrefs, prefKey);
            /*This About function shows a dialog with a WebView loading the about page.*/
    		Preference about = findPreference("about");
        	// Each click builds a new WebView and dialog, so the page loads again every time the
        	// entry is opened.
        	about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        		@Override
        		public boolean onPreferenceClick(Preference preference) { 
        			WebView webView = new WebView(Preferences.this);
        			webView.loadUrl("http://www.appmaker.example/android/about.html");
        			AlertDialog.Builder dialog = new AlertDialog.Builder(Preferences.this);  
        			dialog.setView(webView);
        			// The button only closes the dialog; nothing is saved or changed.
        			dialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() { 
        				
        				public void onClick(DialogInterface dialog, int which) {
        					
        					dialog.dismiss();  
        				}

        			});
        			dialog.show();
        			// Returning true marks the click as handled, so the preference takes no
        			// default action.
        			return true;
        		}  	          	      	  
        	});  
        	/*This rate function will open the App on the market.*/
        	Preference rate = findPreference("rate");
        	rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
        		@Override
        		public boolean onPreferenceClick(Preference preference) {
        			btnRateAppOnClick();
                    return true; 
                }
            });
        	/*This help function will open a dialogue box with an example on how to use the backup/restore functions.*/
        	Preference help = findPreference("help");
        	help.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
			
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// These steps describe how restore finds a backup: it looks for the multilist
					// folder directly under the external storage root.
					String msg = ("Restoring a backup from a different device or location\n\n1. Transfer the "
							+ "multilist folder\n2. Place the folder in the root directory of SD card.\n3. Restore!\n");
					AlertDialog alertDialog = new AlertDialog.Builder(Preferences.this).create();
					alertDialog.setTitle("Help");
					alertDialog.setMessage(msg);
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CLOSE", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                      }
		                });
					// The dialog is shown first because its message view only exists after show().
					// The next statement looks up that view and makes any links in it clickable.
					alertDialog.show();
					((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			    	return true;
				}
			});
        	/*This preference brings up the Tutorial*/ 
        	Preference tutorial = findPreference("tutorial");
        	tutorial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        		
        		@Override
        		public boolean onPreferenceClick(Preference preference) {
        			// Opens the tutorial on top of this screen; this screen stays on the back
        			// stack.
        			Intent intent = new Intent(Preferences.this, Tutorial.class);
            		startActivity(intent);
        			return true;
        		}
        	});
        	/*This Backup command copies the database to the multilist folder on SD, so it can be restored on a different device.*/ 
        	Preference backup = findPreference("backup");
        	backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        		
        		@Override
        		public boolean onPreferenceClick(Preference preference) {
        			try {
        				// The backup folder sits at the root of external storage, and the same
        				// path is rebuilt in restore, so the two must stay in step.
        				File sd = Environment.getExternalStorageDirectory();

        			    // If external storage cannot be written, nothing is copied and the
        			    // inaccessible-card toast is shown.
        			    if (sd.canWrite()) {
        			    	File folder = new File(Environment.getExternalStorageDirectory()+"/multilist");
            				if (!folder.exists()){
            		            // Creates only the last path segment; the result of mkdir is not
            		            // checked.
            		            folder.mkdir();
            		        }
        			        // The backup file gets the same name as the database. The database is
        			        // opened under DATABASE_TABLE in TasksDbAdapter.open, so both are
        			        // called "notes".
        			        String backupDBPath = TasksDbAdapter.DATABASE_TABLE;
        			        // getDatabasePath resolves the name to the file in the app's private
        			        // database directory.
        			        File currentDB = getDatabasePath(TasksDbAdapter.DATABASE_TABLE);	            
        			        File backupDB = new File(folder, backupDBPath);

        			        // When the database file does not exist yet, nothing is written and no
        			        // toast appears.
        			        if (currentDB.exists()) {
        			            // Try-with-resources closes both channels even if the copy throws.
        			            // Opening the FileOutputStream empties any earlier backup first.
        			            try (FileChannel src = new FileInputStream(currentDB).getChannel();
        			            FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
        			            // Copies src.size() bytes starting at position 0. For example, a
        			            // 20480-byte database gives a 20480-byte backup.
        			            dst.transferFrom(src, 0, src.size());
        			            }
        			            toasty();
        			        }
        			    } else { 
        			    	toasty_fail();
        			    }
        			}
        			catch (Exception e) {
        				// Any exception, including an I/O error midway through the copy, shows the
        				// same card-inaccessible message. In that case the backup may be left
        				// partly written.
        				toasty_fail();
        			}
					// The click is reported as handled either way.
					return true;
				}
			});
        	/*This Restore command asks first, then restores database from Backup, overwriting database.*/ 
        	Preference restore = findPreference("restore");
        	restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        		
        		public boolean onPreferenceClick(Preference preference) {
        			// Nothing is copied until the user picks YES in this dialog.
        			AlertDialog alertDialog = new AlertDialog.Builder(Preferences.this).create();
        			alertDialog.setTitle("Warning!");
        			alertDialog.setMessage("The current database will be overwritten. Are you sure you want to proceed?");
        			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                try {
                                	File sd = Environment.getExternalStorageDirectory();

                				    // Write access is checked here too, so a card that can only be
                				    // read reports the inaccessible-card message.
                				    if (sd.canWrite()) {
                				    	File folder = new File(Environment.getExternalStorageDirectory()+"/multilist");
                				        String backupDBPath = TasksDbAdapter.DATABASE_TABLE;
                				        // The copy goes from the card into the app.
                				        File backupDB = new File(folder, backupDBPath);		        
                				        File currentDB = getDatabasePath(TasksDbAdapter.DATABASE_TABLE);

                				        // A missing backup leaves the database untouched and shows
                				        // the no-backup toast.
                				        if (backupDB.exists()) {
                				            try (FileChannel src = new FileInputStream(backupDB).getChannel();
                				            FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                				            // Opening currentDB for output has already emptied the
                				            // database file, so an exception from here on leaves
                				            // it partly written.
                				            dst.transferFrom(src, 0, src.size());
                				            }
                				            toasty_restore();
                				        }
                				        else {
                				        	toasty_nobackup();
                				        }
                				    } else { 
                				    	toasty_fail();
                				    }
                       
                                }
                                catch (Exception e) {
                                	toasty_fail();
                                }
                      }
                });
                // NO does nothing beyond the dialog's default dismissal.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {                        
                      }
                });
                alertDialog.show();
				return true;
			}
		});		
        }
            
    }

	/*Toasty msg for backup completion*/
	public void toasty() {
		// The four toast methods each pass the same duration value and differ only in their
		// message text.
		Toast.makeText(this, "Backup Stored in SD with folder name of: multilist", 3).show();																		
		}
	
	/*Toasty msg for restore completion*/
	public void toasty_restore() {
		Toast.makeText(this, "Your backup has been restored.", 3).show();																		
	}
	
	/*Toasty msg if SD card is inaccessible*/
	public void toasty_fail() {
		Toast.makeText(this, "The SD card is currently inaccessible.", 3).show();																		
	}
	
	/*Toasty msg if trying to restore without a backup present*/
	public void toasty_nobackup() {
		Toast.makeText(this, "A backup does not exist.\nNo changes made.", 3).show();																		
	}
		
	/*This method sets the preference summaries and stores the values in the "pref" SharedPreferences. NEWTODO: find one function to replace these functions*/
	public void commit() {
		/*Should set summaries for ALL ListPreferences*/
		for (ListPreference listPref : mListPreferences) {
		    /*Font Size/Titles*/
			if(listPref.getKey().equals("fsize")){
					// Each of the eight checks is a separate if, yet a list preference matches at
					// most one key, so exactly one block runs per element. getEntry gives the
					// label shown as the summary; getValue gives the value that is stored.
					listPref.setSummary(listPref.getEntry()); //for the summaries
			        // Each block opens the private "pref" file and commits one key synchronously,
			        // so a pass over eight preferences makes eight separate commits.
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("fsize", listPref.getValue());
	    	        prefEditor.commit();
			}
			/*Font Size/Messages*/
			if(listPref.getKey().equals("msize")){
				listPref.setSummary(listPref.getEntry()); //for the summaries
		        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
    			SharedPreferences.Editor prefEditor = settings.edit();
    			prefEditor.putString("msize", listPref.getValue());
    	        prefEditor.commit();
			}
			/*Theme*/
			if(listPref.getKey().equals("theme")){
			        listPref.setSummary(listPref.getEntry()); //for the summaries
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("theme", listPref.getValue());
	    	        prefEditor.commit();
			}
			/*Hide Keyboard*/
			if(listPref.getKey().equals("hidekey")){
			        listPref.setSummary(listPref.getEntry()); //for the summaries
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("hidekey", listPref.getValue());
	    	        prefEditor.commit();
			}
			/*customSortOptions*/
			if(listPref.getKey().equals("customSortOptions")){
			        listPref.setSummary(listPref.getEntry()); //for the summaries
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("customSortOptions", listPref.getValue());
	    	        prefEditor.commit();
			}
			// Same copy as the blocks above, for the voiceEntry key.
			if(listPref.getKey().equals("voiceEntry")){
		        listPref.setSummary(listPref.getEntry()); //for the summaries
		        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
    			SharedPreferences.Editor prefEditor = settings.edit();
    			prefEditor.putString("voiceEntry", listPref.getValue());
    	        prefEditor.commit();
			}
			if(listPref.getKey().equals("selectAll")){
			        listPref.setSummary(listPref.getEntry()); //for the summaries
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("selectAll", listPref.getValue());
	    	        prefEditor.commit();
			}
			/*deleteAll*/
			if(listPref.getKey().equals("deleteAll")){
		        listPref.setSummary(listPref.getEntry()); //for the summaries
		        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
    			SharedPreferences.Editor prefEditor = settings.edit();
    			prefEditor.putString("deleteAll", listPref.getValue());
    	        prefEditor.commit();
			}
		}

	}
	
	  /*These set the summaries for the ListPreferences and store their values.*/
	  public void onSharedPreferenceChanged(SharedPreferences pref, String prefKey) {
		    /*Should set summaries for ALL ListPreferences*/
			for (ListPreference listPref : mListPreferences) {
			    /*Font Size/Titles*/
				if(listPref.getKey().equals("fsize")){
						// The changed key and the store passed in are not read. Every change
						// copies all tracked list preferences, not just the one that changed.
						listPref.setSummary(listPref.getEntry()); //for the summaries
				        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
		    			SharedPreferences.Editor prefEditor = settings.edit();
		    			prefEditor.putString("fsize", listPref.getValue());
		    	        prefEditor.commit();
				}
				/*Font Size/Messages*/
				else if(listPref.getKey().equals("msize")){
					listPref.setSummary(listPref.getEntry()); //for the summaries
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("msize", listPref.getValue());
	    	        prefEditor.commit();
				}
				/*Theme*/
				else if(listPref.getKey().equals("theme")){
				        listPref.setSummary(listPref.getEntry()); //for the summaries
				        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
		    			SharedPreferences.Editor prefEditor = settings.edit();
		    			prefEditor.putString("theme", listPref.getValue());
		    	        prefEditor.commit();
				}
				/*Hide Keyboard*/
				else if(listPref.getKey().equals("hidekey")){
				        listPref.setSummary(listPref.getEntry()); //for the summaries
				        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
		    			SharedPreferences.Editor prefEditor = settings.edit();
		    			prefEditor.putString("hidekey", listPref.getValue());
		    	        prefEditor.commit();
				}
				/*customSortOptions*/
				else if (listPref.getKey().equals("customSortOptions")){
					// Unlike the other blocks, this one has no trailing note, but it does the same
					// summary and copy.
					listPref.setSummary(listPref.getEntry());
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("customSortOptions", listPref.getValue());
	    	        prefEditor.commit();
				}
				else if(listPref.getKey().equals("voiceEntry")){
			        listPref.setSummary(listPref.getEntry()); //for the summaries
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("voiceEntry", listPref.getValue());
	    	        prefEditor.commit();
				}
				else if(listPref.getKey().equals("selectAll")){
				        listPref.setSummary(listPref.getEntry()); //for the summaries
				        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
		    			SharedPreferences.Editor prefEditor = settings.edit();
		    			prefEditor.putString("selectAll", listPref.getValue());
		    	        prefEditor.commit();
				}
				/*deleteAll*/
				else if(listPref.getKey().equals("deleteAll")){
			        listPref.setSummary(listPref.getEntry()); //for the summaries
			        SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
	    			SharedPreferences.Editor prefEditor = settings.edit();
	    			prefEditor.putString("deleteAll", listPref.getValue());
	    	        prefEditor.commit();
				}
	    }
		   
	  }	
	/*Ratings*/
	    private boolean MyStartActivity(Intent aIntent) {
	    	  // Starts the intent and reports whether some activity could handle it.
	    	  // ActivityNotFoundException is turned into false, so callers can try another intent.
	    	  try
	    	  {
	    	    startActivity(aIntent);
	    	    return true;
	    	  }
	    	  catch (ActivityNotFoundException e)
	    	  {
	    	    return false;
	    	  }
	    	}
	    	    
	    	public void btnRateAppOnClick() {
	    	  // Tries the store app's market: link first. If nothing handles it, the same intent
	    	  // is retried with the web URL, and a toast appears only when both fail.
	    	  Intent intent = new Intent(Intent.ACTION_VIEW);
	    	  intent.setData(Uri.parse("market://details?id=com.veltefen.multilist"));
	    	  if (!MyStartActivity(intent)) {
	    	    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veltefen.multilist"));	    	   
	    	    if (!MyStartActivity(intent))
	    	      Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
	    	  }
	    	}
	    	
		/*Ensure that the preferences get set.*/
		public void onBackPressed() {
			// commit runs first so "pref" holds the current choices before Main starts and can
			// read them.
			commit();
			this.finish();
	        // Main is started explicitly rather than returned to; this screen has already been
	        // finished.
	        Intent i = new Intent(this, Main.class);
	        startActivity(i);
	    }
}
