/*
 * Defines the SQLite schema of three tables, Groups, Photos and Alarms, and exposes the table and
 * column names as constants so that query code such as ActPhotos.getPhotoItems uses the same
 * spelling. Each table has an autoincrement ID primary key, and Photos and Alarms point at a group
 * through GROUPID. onCreate builds the version 2 schema directly. onUpgrade brings a version 1
 * database forward by adding Alarms and seeding one disabled alarm per existing group, all inside
 * one transaction.
 */
package com.selvato.everydayphotos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClsDBOpenHelper extends SQLiteOpenHelper {
	/**
	 * The database file path is built on MdlCmn.PATH_SYSTEM rather than being a bare name.
	 */
	public static final String DB_NAME = MdlCmn.PATH_SYSTEM + "/DataBase/EverydayPhotos.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for older files; onCreate and the upgrade
	 * steps must end with the same schema.
	 */
	public static final int    DB_VERSION = 2;

	// tables
	public static final String TBL_GROUPS = "Groups";
	public static final String TBL_PHOTOS = "Photos";
	public static final String TBL_ALARMS = "Alarms";

	// groups
	public static final String ID            = "id";

	public static final String SORTKEY       = "sortKey";

	public static final String GROUPNAME     = "groupName";

	public static final String GUIDETYPE     = "guideType";
	public static final String GUIDEPADDING_L= "guidePaddingLeft";
	public static final String GUIDEPADDING_T= "guidePaddingTop";
	public static final String GUIDEPADDING_R= "guidePaddingRight";
	public static final String GUIDEPADDING_B= "guidePaddingBottom";

	// photos
	public static final String GROUPID       = "groupId";

	/**
	 * Stored as TEXT, so ORDER BY date in ActPhotos sorts by text; year, month and day are also
	 * kept as separate integers.
	 */
	public static final String DATE          = "date";
	public static final String YEAR          = "year";
	public static final String MONTH         = "month";
	public static final String DAY           = "day";

	public static final String FILENAME      = "fileName";

	// alarms
	public static final String ENABLED       = "enabled";
	public static final String TIME          = "time";

	/************************************************************************************
	 * Constructor
	 ************************************************************************************/
	public ClsDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/************************************************************************************
	 * onCreate
	 ************************************************************************************/
	@Override
	public void onCreate(SQLiteDatabase db) {
		String strSql;

		strSql = "CREATE TABLE IF NOT EXISTS " + TBL_GROUPS + " ( "
			   + ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			   + SORTKEY       + " INTEGER, "
			   + GROUPNAME     + " TEXT, "
			   + GUIDETYPE     + " INTEGER, "
			   + GUIDEPADDING_L+ " INTEGER, "
			   + GUIDEPADDING_T+ " INTEGER, "
			   + GUIDEPADDING_R+ " INTEGER, "
			   + GUIDEPADDING_B+ " INTEGER )";
		db.execSQL(strSql);

		// GROUPID holds a Groups id, but no foreign key is declared, so the link is kept only by
		// the code that writes rows.
		strSql = "CREATE TABLE IF NOT EXISTS " + TBL_PHOTOS + " ( "
		       + ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		       + GROUPID       + " INTEGER, "
		       + DATE          + " TEXT, "
		       + YEAR          + " INTEGER, "
		       + MONTH         + " INTEGER, "
		       + DAY           + " INTEGER, "
		       + FILENAME      + " TEXT )";
		db.execSQL(strSql);

		strSql = "CREATE TABLE IF NOT EXISTS " + TBL_ALARMS + " ( "
			   + ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			   + GROUPID       + " INTEGER, "
			   + ENABLED       + " INTEGER, "
			   + TIME          + " INTEGER )";
		db.execSQL(strSql);
	}

	/************************************************************************************
	 * onUpgrade
	 ************************************************************************************/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String strSql;

		db.beginTransaction();
		try {
			// Each step runs only for databases older than its version, so a version 1 file gets
			// the Alarms table and its seed rows once.
			if (oldVersion < 2) {
				strSql = "CREATE TABLE IF NOT EXISTS " + TBL_ALARMS + " ( "
					   + ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					   + GROUPID       + " INTEGER, "
					   + ENABLED       + " INTEGER, "
					   + TIME          + " INTEGER )";
				db.execSQL(strSql);

				strSql = "SELECT " + ID + " FROM " + TBL_GROUPS;
				Cursor cursor = db.rawQuery(strSql, null);
				if (cursor.moveToFirst()) {
					do {
						// adds default alarms of each existing group
						ContentValues values = new ContentValues();
						values.put(GROUPID, cursor.getLong(cursor.getColumnIndex(ID)));
						// Seed rows start disabled with time 0.
						values.put(ENABLED, 0);
						values.put(TIME, 0);

						// insert returns -1 on failure; throwing sends control to the catch, the
						// transaction is never marked successful, and endTransaction rolls back
						// the new table and every seed row.
						if (db.insert(TBL_ALARMS, null, values)==-1) {
							throw new Exception();
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// Without this mark, endTransaction in finally would roll back all upgrade work.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Fails the open, so no database is handed out without its Alarms table.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}
}
