package com.veltefen.multilist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/*Database access for the notes table.*/
public class TasksDbAdapter {

	  /**
	   * Shared by all instances. exportEmailTable only appends, so nothing here clears the text of
	   * an earlier export.
	   */
	  static public StringBuilder builder = new StringBuilder();
	  public static final String KEY_TITLE = "title1";
	  public static final String KEY_BODY = "body";
	  public static final String KEY_CHECK = "checkb";
	  public static final String KEY_GROUP = "groupname";
	  public static final String KEY_ROWID = "_id";
	  private static final String TAG = "NotesDbAdapter";
	  private DatabaseHelper mDbHelper;
	  private SQLiteDatabase mDb;
	  File folder = new File(Environment.getExternalStorageDirectory()+"/multilist");
	 
	  /**
	   * Database creation sql statement
	   */
	  private static final String DATABASE_CREATE =
	    "create table notes (_id integer primary key autoincrement, title1 text not null, body text not null, checkb text not null, groupname text not null);";

	  /**
	   * Also used as the database file name in open() and as the backup file name in Preferences.
	   */
	  public static final String DATABASE_TABLE = "notes";
	  private final Context mCtx;

	  private static class DatabaseHelper extends SQLiteOpenHelper {
		  
		  DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			  super(context, name, null, version);
		  }

		  @Override
		  public void onCreate(SQLiteDatabase db) {
			  db.execSQL(DATABASE_CREATE);
		  }

		  @Override
		  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			  Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
			  + newVersion + ", which will destroy all old data");
			  // Any version change drops every note and recreates an empty table.
			  db.execSQL("DROP TABLE IF EXISTS notes");
			  onCreate(db);
		  }
	  }

	  /**
	   * Constructor - takes the context to allow the database to be opened/created
	   * 
	   * @param ctx the Context within which to work
	   */
	  public TasksDbAdapter(Context ctx) {
		  this.mCtx = ctx;
	  }

	  /**
	   * Open the notes database. If it cannot be opened, try to create a new instance of
	   * the database. If it cannot be created, throw an exception to signal the failure
	   * 
	   * @return this (self reference, allowing this to be chained in an initialization call)
	   * @throws SQLException if the database could be neither opened or created
	   */

	  public TasksDbAdapter open() throws SQLException {
    	  // Raising 16 runs onUpgrade on existing installs, which erases all notes.
    	  mDbHelper = new DatabaseHelper(mCtx, DATABASE_TABLE, null, 16);
	    mDb = mDbHelper.getWritableDatabase();
		  return this;
	  }

	  public void close() {
	    mDbHelper.close();
	  }

	  /**
	   * Create a new note using the values provided. If the note is successfully
	   * created return the new rowId for that note, otherwise return a -1 to indicate
	   * failure.
	   * 
	   * @param title1 the title of the note
	   * @param body the body of the note
	   * @param checkb the check state of the note
	   * @param groupname the list the note belongs to
	   * @return rowId or -1 if failed
	   */
	  public long createNote(String title1, String body, String checkb, String groupname) {
		  ContentValues initialValues  = new ContentValues();
		  initialValues.put(KEY_TITLE, title1);
		  initialValues.put(KEY_BODY, body);
		  initialValues.put(KEY_CHECK, checkb);
		  initialValues.put(KEY_GROUP, groupname);
		  return mDb.insert(DATABASE_TABLE, null, initialValues);
	  }

	  /**
	   * Deletes a note that is specified by its rowId.
	   * 
	   * @param rowId
	   * @return boolean
	   */
	  public boolean deleteNote(long rowId) {
		  // rowId is a long, so concatenating it puts only a number into the clause.
		  return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	  }

	  /**
	   * Deletes all notes in a group that are already checked off.
	   * 
	   * @param tablename
	   * @return boolean
	   */
	  public boolean deleteNotes(String tablename) {
		  String[] deleteArgs = {tablename};
		  // checkb has text affinity, so SQLite compares the literal 1 as the text "1" and matches
		  // rows set by selectall.
		  return mDb.delete(DATABASE_TABLE, "checkb=1 AND groupname =?", deleteArgs) > 0;
	  }

	  /**
	   * Deletes all notes in a group.
	   * 
	   * @param table
	   * @return boolean
	   */
	  public boolean deletetable(String table) {
		  String[] deletearg = {table};
		  return mDb.delete(DATABASE_TABLE, "groupname =?", deletearg) > 0;
	  }

	  /**
	   * Renames a group.
	   * 
	   * @param table
	   * @param rename
	   * @return boolean
	   */
	  public boolean updatetable(String table, String rename) {
		  ContentValues args = new ContentValues();
		  args.put(KEY_GROUP, rename);
		  String[] updateArg = {table};
		  return mDb.update(DATABASE_TABLE, args, "groupname = ?", updateArg) > 0;
	  }

	  public Cursor fetchAllNotes(String tablename, String sortitem, String sort) {
		  String[] args = {tablename};
		  return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE, KEY_BODY,
		      KEY_CHECK, KEY_GROUP }, KEY_GROUP + " =? AND " + KEY_TITLE + " != ''", args, null, null, sortitem+sort);
	  }
	  
	  public Cursor fetchHomeList(String sortitem, String sort) {
		  return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE, KEY_BODY,
		      KEY_CHECK, KEY_GROUP }, null, null, KEY_GROUP, null, sortitem+sort);
	  }

	  /**
	   * Return a Cursor positioned at the note that matches the given rowId
	   * 
	   * @param rowId id of note to retrieve 
	   * @return Cursor positioned to matching note, if found
	   * @throws SQLException if note could not be found/retrieved
	   */
	  public Cursor fetchNote(long rowId) throws SQLException {

	    Cursor mCursor =

	    mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE, KEY_BODY,
	        KEY_CHECK, KEY_GROUP }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
	    if (mCursor != null) {
	    	mCursor.moveToFirst();
	    }
	    return mCursor;
	  }

	  /**
	   * @param rowId
	   * @param checkb
	   * @return boolean.
	   */
	  public boolean updateChk(long rowId, String checkb) {
		  ContentValues args = new ContentValues();
		  args.put(KEY_CHECK, checkb);
		  return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	  }

	  public boolean updateNote(long rowId, String title1) {
		  ContentValues args = new ContentValues();
		  args.put(KEY_TITLE, title1);
		  return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	  }
	  
	  public boolean updateFullNote(long rowId, String title1, String body) {
		  ContentValues args = new ContentValues();
		  args.put(KEY_TITLE, title1);
		  args.put(KEY_BODY, body);
		  return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	  }

	  /**
	   * Selects all items in a list that is specified by its name.
	   * 
	   * @param tablename
	   * @return boolean
	   */
	  public boolean selectall(String tablename) {
		  ContentValues args = new ContentValues();
		  String[] updateArg = {tablename};
		  args.put(KEY_CHECK, "1");

		  return mDb.update(DATABASE_TABLE, args, "groupname =?", updateArg) > 0;
	  }
	  
	  /**
	   * Deselects all items in a list that is specified by its name.
	   * 
	   * @param tablename
	   * @return boolean
	   */
	  public boolean uncheckall(String tablename) {
		  ContentValues args = new ContentValues();
		  String[] updateArg = {tablename};
		  args.put(KEY_CHECK, "0");

		  return mDb.update(DATABASE_TABLE, args, "groupname =?", updateArg) > 0;
	  }
	  
	  /**
	   * Appends the notes of the group specified by its "groupname" to the builder.
	   * 
	   * @param tablename
	   */
	  public void exportEmailTable(String tablename) {     	
	  String[] exportArg = {tablename};
	  	final Cursor cur = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, 
			      KEY_TITLE, KEY_BODY, KEY_CHECK, KEY_GROUP }, "groupname = ?", exportArg, null, null, null);
			      
	            cur.moveToFirst();
	            // moveToNext past the last row leaves the position equal to the count, which ends
	            // the loop.
	            while (cur.getPosition() < cur.getCount()) {
	                String title1 = cur.getString(1);
	                String checkb = cur.getString(3);
	                String body = cur.getString(2);
	                 // Empty titles are skipped, as in fetchAllNotes.
	                 if (title1.length() > 0) {
	                     EmailFormat(title1, checkb, body);
	                 }
	                 cur.moveToNext();
	            }
	            cur.close();
	  }
	  
	  /**
	   * Formats a note for sending and appends it to the builder.
	   * @param title1 the title of the note
	   * @param checkb the check state of the note
	   * @param body the body of the note
	   */
	  public void EmailFormat(String title1, String checkb, String body) {
		  // Check "1", title "Milk" and body "2%" append "[*] Milk\n---Details:\n2%\n---\n". An
		  // empty body appends only "[*] Milk\n". Any check value other than "1" gives "[-]".
		  String text = "";
		  if (checkb.equals("1")) {
			  text = "[*]";
		  } else {
			  text = "[-]";
		  }
		  text = text + " " + title1 + "\n";
		  if (!body.equals("")) {
			  text = text + "---Details:\n" + body + "\n---\n";
		  }
		  builder.append(text);
	  }
}
