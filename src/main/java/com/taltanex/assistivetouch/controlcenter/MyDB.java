package com.taltanex.assistivetouch.controlcenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps one writable connection to the package table, opened in the constructor and held until
 * close().
 */
public class MyDB {
	private SQLiteDatabase database;
	private SQLite_Helper dbHelper;

	private String tableName = "package";

	public MyDB(Context context) {
		dbHelper = new SQLite_Helper(context);
		// open db connection
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Inserting Data
	 */
	public long insert(int id, String package_name) {
		ContentValues values = new ContentValues();

		values.put("id", id);
		values.put("package_name", package_name);

		// Returns the new row id, or -1 when the insert fails, for example on a duplicate primary
		// key id.
		return database.insert(tableName, null, values);
	}

	/**
	 * Returns the package name stored under the given id, or an empty string
	 */
	public String select(int id) {
		Cursor cursor = database
				.query(true, tableName, null, "id=?",
						new String[] { "" + id }, null, null, null, null);
		String result = "";
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			// this will move the cursor to the first row , for moving between
			// rows you can use moveToNext()
			result = cursor.getString(1);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;

	}
	
	public boolean isAppExists(String package_name){
		Cursor cursor = database
				.query(true, tableName, null, "package_name=?",
						new String[] { package_name }, null, null, null, null);
		// Any matching row counts, so a package stored under several ids still reports true once.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.close();
			return true;
		}
		else{
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	public Cursor queryAll() {
		Cursor cursor = database.query(true, tableName, null, null, null, null,
				null, null, null);

		// The cursor is positioned on the first row; callers reading from it must not call
		// moveToNext() first or they skip that row.
		if ((cursor != null)) {
			// Move to first result
			cursor.moveToFirst();
		}
		return cursor;

	}

	/**
	 * Selects rows matching the given where clause, in the given order
	 */
	public Cursor select(String whereclause, String[] selectionargs,
			String orderby) {
		Cursor cursor = database.query(true, tableName, null, whereclause,
				selectionargs, null, null, orderby, null);

		if ((cursor != null)) {
			// Move to first result
			cursor.moveToFirst();
		}

		return cursor;

	}

	/**
	 * Deleting rows by package name
	 */
	public long delete(String name) {
		return database.delete(tableName, "package_name=?", new String[] { name });
	}

	/**
	 * Updating rows
	 */
	public long update(ContentValues values, String whereclause,
			String[] selectionargs) {
		return database.update(tableName, values, whereclause, selectionargs);

	}

	public long update(int id, String package_name) {
		ContentValues values = new ContentValues();
		values.put("package_name", package_name);
		// Returns the number of rows changed, 0 when no row has this id.
		return database.update(tableName, values, "id=?", new String[] { ""
				+ id });

	}

	public void close() {
		database.close();
	}

	// Drops and recreates the package table
	public void upgradeTables() {
		// Runs the helper's drop-and-create directly, so every stored row is lost; the version
		// numbers passed are ignored by onUpgrade.
		dbHelper.onUpgrade(database, 2, 2);
	}

}
