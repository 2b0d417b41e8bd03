/*
 * Builds and reads a SQLite table of a three-level place hierarchy (state, city, district) loaded
 * from a comma-separated raw resource. The static init fills the table once, turning each row's
 * code into an id and a parent id (pid) so that levels link by prefix. The instance methods then
 * walk down the hierarchy by name, each opening its own database through DBHelper and closing it
 * when done. The getters find rows only after init has filled the same database, and a schema
 * version change empties the table so the next init reloads it.
 */
package com.branoren.turboradio.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.branoren.turboradio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Locations {
	public static final String DBNAME = "locations";
	public static final String TABNAME = "location";
	public static final int DBVERSION = 2;
	protected Context ctx;
	protected DBHelper dbHelper;
	
	public Locations(Context ctx) {
		this.ctx = ctx;
		this.dbHelper = new DBHelper(ctx); 
	}
	
	/**
	 * Loads the raw resource only when the table is empty, so repeat calls cost one count query.
	 * Each line is code,name[,zip]. A code ending in 0000 keeps its first 2 characters, one ending
	 * in 00 keeps its first 4, and pid drops the last 2. Example: 110000 gives id 11 with an empty
	 * pid, 110100 gives 1101 with pid 11, and 110101 stays 110101 with pid 1101.
	 */
	public static void init(Context ctx) {
		DBHelper dbHelper = new DBHelper(ctx);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Cursor cursor = db.rawQuery("select count(id) from location", null);
			int total = 0;
			cursor.moveToNext();
			total = cursor.getInt(0);
			cursor.close();
			if (total > 0) return ;
			InputStream is = null;
			try {
				// All inserts share one transaction. On any exception the error is logged and
				// setTransactionSuccessful is skipped, so endTransaction below rolls back the
				// whole load and leaves the table empty for the next attempt.
				db.beginTransaction();
				is = ctx.getResources().openRawResource(R.raw.location);
				BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				 
				while ((line = in.readLine()) != null) {
					if (!"".equals(line)) {
						String[] strs = line.split(",");
						String id = strs[0];
						if (id.endsWith("0000")) {
							id = id.substring(0, 2);
						} else if (id.endsWith("00")) {
							id = id.substring(0,4);
						}
						String pid = id.substring(0, id.length() - 2);
						String name = "";
						if (strs.length > 1) {
							name = strs[1];
						}
						String zip = "";
						if (strs.length > 2) {
							zip = strs[2];
						}
			            ContentValues v = new ContentValues();
			            v.put("id", id);
			            v.put("pid", pid);
			            v.put("name", name);
			            v.put("zip", zip);
			            // A duplicate id breaks the primary key; insert then returns -1 instead of
			            // throwing, so that row is skipped and loading continues.
			            db.insert(TABNAME, null, v);
					}
				}
				db.setTransactionSuccessful();
			} catch(Exception e) {
				Log.e("turboradio", e.getMessage(), e);
			} finally {
				if (is != null) try { is.close(); } catch (IOException ignored) {}
			}
			db.endTransaction();
		} finally {
			db.close();
		}
	}
	
	public String[]getStates() {
		ArrayList<String> items = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Top-level rows are the ones whose pid is the empty string, sorted by id.
			Cursor cursor = db.query(TABNAME, new String[]{"name"}, "pid=?", new String[]{""}, null, null, "id");
			while (cursor.moveToNext()) {
				items.add(cursor.getString(0));
			}
			cursor.close();
		} finally {
		   db.close();
		}
		return items.toArray(new String[0]);
	}
	
	public String[] getCitys(String state) {
		String pid = null;
		List<String> items = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Takes the id of the first row, at any level, whose name equals state; if none
			// matches, the result is an empty array.
			Cursor cursor = db.query(TABNAME, new String[]{"id"}, "name=?", new String[]{state}, null, null, null);
			if (cursor.moveToNext()) {
				pid = cursor.getString(0);
				cursor.close();
				cursor = db.query(TABNAME, new String[]{"name"}, "pid=?", new String[]{pid}, null, null, "id");
				while (cursor.moveToNext()) {
					items.add(cursor.getString(0));
				}
			}
			cursor.close();
		} finally {
			db.close();
		}
		return items.toArray(new String[0]);
	}
	
	public List<Location> getDistricts(String state, String city) {
		String pid = null;
		List<Location> items = new ArrayList<Location>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.query(TABNAME, new String[]{"id"}, "name=?", new String[]{state}, null, null, null);
			if (cursor.moveToNext()) {
				pid = cursor.getString(0);
				cursor.close();
				// Limits the city lookup to children of the state's id, so a city with the same
				// name under another state is not picked.
				cursor = db.query(TABNAME, new String[]{"id"}, "pid = ? and name=?", new String[]{pid,city}, null, null, null);
				if (cursor.moveToNext()) {
					pid = cursor.getString(0);
					cursor.close();
					// Each child row of the city becomes a Location carrying the caller's state
					// and city names plus its own name and zip.
					cursor = db.query(TABNAME, new String[]{"name","zip"}, "pid=?", new String[]{pid}, null, null, "id");
					Location l;
					while (cursor.moveToNext()) {
						l = new Location();
						l.state = state;
						l.city = city;
						l.district = cursor.getString(0);
						l.zip = cursor.getString(1);
						items.add(l);
					}
				}
			}
			cursor.close();
		} finally {
			db.close();
		}
		return items;
	}
	
	static class Item {
		public String id;
		public String name;
	}
	
	public static class Location {
		public String state;
		public String city;
		public String district;
		public String zip;
	}
	
	static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, DBNAME, null, DBVERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
	        db.execSQL("create table " + TABNAME + "(" +
	        		"id text not null primary key, " +
	        		"pid text, "+
	        		"name text not null, " +
	        		"zip text" +
	        		")");
		}

		/**
		 * Any version change drops the table with its data and recreates it empty, so init reloads
		 * the resource the next time it runs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				db.execSQL("drop table if exists " + TABNAME);
				onCreate(db);
			}
		}
	}
}
