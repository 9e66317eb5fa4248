package com.veltefen.multilist;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

public class Addition extends Activity {

	/**
	 * Shared statically; every onCreate replaces it with a new helper, closed once the note is written.
	 */
	public static TasksDbAdapter mDbHelper;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.addition);
        mDbHelper = new TasksDbAdapter(this);
        // Opened before createNote, which writes through this helper.
        mDbHelper.open();
        // A rotation recreates the screen with a saved state; the note was added the first time.
        if (savedInstanceState == null) createNote();
        mDbHelper.close();
	}
	
    private void createNote() {
    	
    	Toast toast = Toast.makeText(this, "New List Added", 3);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
    	
    	mDbHelper.createNote("hello", "hello", "0", "test");
    }
}
