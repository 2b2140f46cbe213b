package cn.nordaza.yiyidays;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the Category and Task tables that DataContext reads and writes.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "yiyidays.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Code > 0 marks a preset category (C.CategoryCode_*); user categories have 0.
		db.execSQL("create table Category (_id integer primary key autoincrement, Code integer not null default 0, "
				+ "Name text not null, Icon text)");
		// Dates are day numbers since 1970-01-01; Notify is the reminder bit mask.
		db.execSQL("create table Task (_id integer primary key autoincrement, Name text not null, "
				+ "CategoryId integer not null default 0, InitialDate integer not null, CurrentDate integer not null, "
				+ "RepeatMode integer not null default 0, Turns integer not null default 0, "
				+ "Notify integer not null default 0, IsHot integer not null default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far: there is nothing to migrate.
	}
}
