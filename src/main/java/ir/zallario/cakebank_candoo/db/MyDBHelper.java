/*
 * Builds and rebuilds the app's SQLite schema of four tables: foods, plus cats, fonts and langs,
 * which share one set of product columns apart from a few extras. Android's open helper calls
 * onCreate for a new database file and onUpgrade when the stored version is lower than the one
 * passed to the constructor. Both paths drop and then recreate every table. Upgrade wraps that
 * rebuild in a copy step before the drop and a paste step after the create.
 */
package ir.zallario.cakebank_candoo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper
{
	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// On a brand-new file no table exists yet, and "if exists" turns each drop into a no-op.
		tables_drop(db);
		tables_create(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oV, int nV)
	{
		// Copying has to happen before the drop discards the old rows, and pasting after the
		// create, since it needs the new tables to exist.
		tables_copyold(db);
		
		tables_drop(db);
		tables_create(db);
		
		tables_pastold(db);
	}

	
	
	private final void tables_copyold(SQLiteDatabase db)
	{
	}
	
	
	
	private final void tables_create(SQLiteDatabase db)
	{
		// An integer primary key with autoincrement aliases the rowid, so ids keep growing and a
		// deleted id is not handed out again. Columns declared long get NUMERIC affinity in
		// SQLite, because the type name matches none of the INT, TEXT or REAL rules.
		db.execSQL("" +
				"create table foods (" +
				"id integer primary key autoincrement" + 
				", " + "title text" +
				", " + "cooktime text" +
				", " + "prefoods text" + 
				", " + "pretools text" +
				", " + "des text" + 
				", " + "cookorder text" + 
				", " + "asks text" + 
				", " + "sender text" +
				", " + "picturefileid text" + 
				", " + "picturefileadd text" +
				", " + "deflevel integer" +
				", " + "cookertype integer" + 
				", " + "isfav integer" + 
				", " + "isvisited integer" + 
				", " + "stars long" +
				", " + "lastvisit long" +
				", " + "catid long" + 
				");");
		
		// Product tables share one column set: cats adds the two picture columns and fonts adds
		// sizeconvert.
		db.execSQL("" +
				"create table cats (" +
				"id integer primary key autoincrement" + 
				", " + "code text" +
				", " + "price text" +
				", " + "buyserial text" + 
				", " + "version long" +
				", " + "newversion long" +
				", " + "title long" + 
				", " + "des integer" + 
				", " + "isdownloaded integer" +
				", " + "isbuyed integer" + 
				", " + "datafileadd text" +
				", " + "previewfileadd text" + 
				", " + "datafileid text" + 
				", " + "previewfileid text" + 
				", " + "tag1 text" +
				", " + "tag2 text" +
				", " + "tag3 text " +
				", " + "picturefileid text" + 
				", " + "picturefileadd text" + 
				");");
		
		db.execSQL("" +
				"create table fonts (" +
				"id integer primary key autoincrement" + 
				", " + "code text" +
				", " + "price text" +
				", " + "buyserial text" + 
				", " + "version long" +
				", " + "newversion long" +
				", " + "title long" + 
				", " + "des integer" + 
				", " + "isdownloaded integer" +
				", " + "isbuyed integer" + 
				", " + "datafileadd text" +
				", " + "previewfileadd text" + 
				", " + "datafileid text" + 
				", " + "previewfileid text" + 
				", " + "tag1 text" +
				", " + "tag2 text" +
				", " + "tag3 text " +
				", " + "sizeconvert text " +
				");");
		
		db.execSQL("" +
				"create table langs (" +
				"id integer primary key autoincrement" + 
				", " + "code text" +
				", " + "price text" +
				", " + "buyserial text" + 
				", " + "version long" +
				", " + "newversion long" +
				", " + "title long" + 
				", " + "des integer" + 
				", " + "isdownloaded integer" +
				", " + "isbuyed integer" + 
				", " + "datafileadd text" +
				", " + "previewfileadd text" + 
				", " + "datafileid text" + 
				", " + "previewfileid text" + 
				", " + "tag1 text" +
				", " + "tag2 text" +
				", " + "tag3 text " +
				");");
	}

	private final void tables_pastold(SQLiteDatabase db)
	{
	}
	
	
	
	/**
	 * The drop order doesn't matter here, since none of these tables declares a foreign key to
	 * another.
	 */
	private final void tables_drop(SQLiteDatabase db)
	{
		db.execSQL("drop table if exists foods");
		db.execSQL("drop table if exists cats");
		db.execSQL("drop table if exists fonts");
		db.execSQL("drop table if exists langs");
	}
}
