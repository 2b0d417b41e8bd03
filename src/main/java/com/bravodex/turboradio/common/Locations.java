/*
 * Keeps a tree of states, cities and districts in a local SQLite table and answers lookups over
 * it. The static init fills the table once from a raw comma-separated resource, deriving each
 * row's parent id from its own id, and skips the load once any row exists. getStates, getCitys and
 * getDistricts walk the tree by parent id: a state is found by name, its id becomes the parent
 * filter for cities, and a city's id becomes the filter for districts. Each query method opens the
 * database through the shared DBHelper and closes it before returning.
 */
package com.bravodex.turboradio.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bravodex.turboradio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Locations {
	
	static public final String DBNAME = "locations";
	static public final String TABNAME = "location";
	/**
	 * Raising this makes onUpgrade drop the table, so the next init finds no rows and reloads
	 * everything from the resource.
	 */
	static public final int DBVERSION = 2;
	
	protected Context ctx;
	
	protected DBHelper dbHelper;
	
	static class Item{
		public String id;
		public String name;
	}
	
	/**
	 * One district row as getDistricts returns it, carrying the state and city names the caller
	 * passed in.
	 */
	public static class Location{
		public String state;
		public String city;
		public String district;
		public String zip;
	}
	
	public Locations(Context ctx){
		this.ctx = ctx;
		dbHelper = new DBHelper(ctx);
	}
	
	static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context){
			super(context, DBNAME, null, DBVERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// pid holds the parent row's id; top-level rows get an empty pid, which is what
			// getStates filters on.
			db.execSQL("create table " + TABNAME + "(id text not null primary key, pid text, name text not null, zip text)");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion == newVersion) return;
			db.execSQL("drop table if exists " + TABNAME);
			onCreate(db);
		}
	}
	public static void init(Context ctx){
		DBHelper helper = new DBHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		int n = 0;
		try{
			Cursor cursor = db.rawQuery("select count(id) from " + TABNAME, null);
			cursor.moveToNext();
			n = cursor.getInt(0);
			cursor.close();
			
			// Any existing row skips the load; the outer finally still closes the database.
			if(n > 0 ) return;
			
			InputStream is = null;
			try{
				// One transaction wraps all inserts: if any line throws, setTransactionSuccessful
				// is skipped and endTransaction rolls every insert back, leaving the table empty
				// for the next init.
				db.beginTransaction();
				is = ctx.getResources().openRawResource(R.raw.location);
				BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line = "";
				while((line = in.readLine()) != null){
					if("".equals(line))continue;
					String[] row = line.split(",");
					String id = row[0];
					// Trailing zero pairs are trimmed so the id length marks the level: 110000
					// becomes 11, 110100 becomes 1101, and 110101 stays six characters.
					if(id.endsWith("0000"))id = id.substring(0, 2);
					else if(id.endsWith("00")) id = id.substring(0, 4);
					// The parent id is the id minus its last two characters: 1101 gives 11 and
					// 110101 gives 1101, while 11 gives an empty pid.
					String pid = id.substring(0, id.length() - 2);
					// Missing name or zip columns are stored as empty strings rather than failing.
					String name = row.length > 1 ? row[1] : "";
					String zip = row.length > 2 ? row[2] : "";
					
					ContentValues v = new ContentValues();
					v.put("id", id);
					v.put("pid", pid);
					v.put("name", name);
					v.put("zip", zip);
					db.insert(TABNAME, null, v);
				}
				db.setTransactionSuccessful();
			}catch(Exception ex){
				Log.e("turboradio", ex.getMessage(), ex);
			}finally{
				db.endTransaction();
				if (is != null) try { is.close(); } catch (IOException ignored) {}
			}
			
		}finally{
			db.close();
		}
	}
	
	
	public String[] getStates(){
		ArrayList<String> items = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try{
			// Top-level rows are those with an empty pid, returned in id order.
			Cursor cursor = db.query(TABNAME, new String[]{"name"}, "pid=?", new String[]{""}, null, null, "id");
			while(cursor.moveToNext()){
				items.add(cursor.getString(0));
			}
			cursor.close();
		}finally{
			db.close();
		}
		return items.toArray(new String[0]);
	}
	public String[] getCitys(String state){
		List<String> items = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try{
			// The state is matched by name alone, at any level; if no row has that name the result
			// is an empty array.
			Cursor cursor = db.query(TABNAME, new String[]{"id"}, "name=?", new String[]{state}, null, null, null);
			if(cursor.moveToNext()){
				String pid = cursor.getString(0);
				cursor.close();
				cursor = db.query(TABNAME, new String[]{"name"}, "pid=?", new String[]{pid}, null, null, "id");
				while(cursor.moveToNext()){
					items.add(cursor.getString(0));
				}
			}
			// Closes whichever cursor is still open: the first query's if no state matched,
			// otherwise the child query's.
			cursor.close();
		}finally{
			db.close();
		}
		return items.toArray(new String[0]);
	}
	public List<Location> getDistricts(String state, String city){
		List<Location> items = new ArrayList<Location>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try{
			Cursor cursor = db.query(TABNAME, new String[]{"id"}, "name=?", new String[]{state}, null, null, null);
			if(cursor.moveToNext()){
				String pid = cursor.getString(0);
				cursor.close();
				
				// The city must both carry the name and sit under the found state, so a same-named
				// city under another state is not picked.
				cursor = db.query(TABNAME, new String[]{"id"}, "pid = ? and name=?", new String[]{pid, city}, null, null, null);
				if(cursor.moveToNext()){
					pid = cursor.getString(0);
					cursor.close();
					
					cursor = db.query(TABNAME, new String[]{"name", "zip"}, "pid=?", new String[]{pid}, null, null, "id");
					while(cursor.moveToNext()){
						Location l = new Location();
						// state and city are copied from the arguments, not read from the table.
						l.state = state;
						l.city = city;
						l.district = cursor.getString(0);
						l.zip = cursor.getString(1);
						
						items.add(l);
					}
				}
			}
			cursor.close();
		}finally{
			db.close();
		}
		return items;
	}
}
