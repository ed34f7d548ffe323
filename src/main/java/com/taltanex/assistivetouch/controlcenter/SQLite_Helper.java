/*
 * Opens the PackageDB.db SQLite file at version 2, holding one package table keyed by integer id
 * with a package name column; any upgrade drops every row by recreating that table.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLite_Helper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "PackageDB.db";
	Context context;
	private static final String CREATE_PACKAGE = "CREATE TABLE IF NOT EXISTS "
			+ "package" + "(" + "id" + " INTEGER PRIMARY KEY, "
			+ "package_name" + " VARCHAR);";

	public SQLite_Helper(Context context) {
		// A file stored at version 1 triggers onUpgrade here, which wipes the table.
		super(context, DATABASE_NAME, null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_PACKAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "package" + ";");
		onCreate(db);
	}

}
