package com.veltefen.multilist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/*This Class is invoked from the checkbox list.  It enables the user to edit the title or the body of a note, and then invokes the Checklist class to load the list again. NEWTODO: It would be great if in the future, it invoked the note from the actual list, for transitional speed concerns.*/
public class TaskEdit extends SherlockActivity {

	  private EditText mTitleText;
	  private EditText mBodyText;
	  private Long mRowId; 
	  private TasksDbAdapter mDbHelper;
	  private String body, tablename, title;
	  ActionMode mMode;

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.task_edit);
	    setTitle(R.string.edit_note);
	    mDbHelper = new TasksDbAdapter(this);
	    mDbHelper.open();
	    
	    mTitleText = (EditText) findViewById(R.id.title);
	    mBodyText = (EditText) findViewById(R.id.body);
	    mRowId = null; 
	    Bundle extras = getIntent().getExtras();
	    
	    if (extras != null) {
	    	title = extras.getString("title_from");  // read data
	    	tablename = extras.getString("tablename_from"); // read data
	    	body = extras.getString("body_from");  // read data
	    	// getLong gives 0 when the extra is missing. The save then matches no row, since
	    	// autoincrement ids start at 1.
	    	mRowId = extras.getLong("rowId_from");  // get id of edited note
	      if (title!=null) { 
	        mTitleText.setText(title);
	      }
	      if (body!=null) { 
		        mBodyText.setText(body);
		      }
	    
	      }
	    // The action mode opens at once. When it ends, onDestroyActionMode saves the note.
	    mMode = startActionMode(new EditActionMode());
	    }
	  
	/*Creates an action mode; closing it saves the note, discard leaves without saving*/
	private final class EditActionMode implements
	    ActionMode.Callback {
			  @Override
			  public boolean onCreateActionMode(ActionMode mode,
			      Menu menu) {
				  MenuInflater inflater = new MenuInflater(getApplication());
				  inflater.inflate(R.menu.context_edit, menu);
				  mode.setTitle(title);
			    return true;
			  }
		
			  @Override
			  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				    mode.setTitle(title);
			    // False because the menu is left unchanged on refresh.
			    return false;
			  }
		
			  @Override
			  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			    switch (item.getItemId()) {
			    
			    case R.id.discard: {
					 	goback();
				        finish();
				        break;
				    }
			    }
			    return true;
			  }
		
			  @Override
			  public void onDestroyActionMode(ActionMode mode) {
					 // Runs whenever the action mode ends, including the done button, so leaving
					 // this way always writes both fields back.
					 String update_title = mTitleText.getText().toString();
					 String update_body = mBodyText.getText().toString(); 
					 mDbHelper.updateFullNote(mRowId, update_title, update_body); 
					 goback();
					 finish();
				  }
	}      
		      
			@Override
			protected void onDestroy() {
				mDbHelper.close();
				super.onDestroy();
			}

			/*This just sends the user back to the Checklist class.*/
			public void onBackPressed() {
				goback();
				finish();
			}
		  /**
		   * 
		   * This method will go back to the Checklist
		   */
		  public void goback() {
			  Intent i = new Intent(this, Checklist.class);
			  // The list name travels back under the "test" extra.
			  i.putExtra("test", tablename);
			  startActivity(i);
		  }
	}
