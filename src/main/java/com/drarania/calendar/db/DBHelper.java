/*
 * Wraps a private SQLite database holding one table of calendar entries and offers insert, update,
 * delete and full-read operations on it. The constructor opens or creates the database and ensures
 * the table exists, so the other methods expect db to be set already. The write methods discard
 * any exception, so a failed statement is reported only through save's false result.
 */
package com.drarania.calendar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper {
	private static final String DataBaseName = "MyDB";
	SQLiteDatabase db;
	Context context;
	

	public DBHelper(Context context) {
		open(context);
	}
	
	private void createTabel() {// 创建表格myCalendar
		// IF NOT EXISTS lets this run on every open without touching existing rows.
		String sql = "CREATE TABLE IF NOT EXISTS myCalendar(ID INTEGER PRIMARY KEY autoincrement,DATE TEXT,DAY TEXT,LUNAR TEXT,TITLE TEXT,TIME TEXT,LOOP TEXT,LF TEXT)";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	public void delete(int _id) {
		try {
			// An id with no row deletes nothing and raises no error.
			db.execSQL("delete from myCalendar where id=?", new Object[] { _id });
		} catch (Exception e) {
		} 
	}

	public boolean save(String date, String day, String lunar, String title,
			String time, String loop, String lf) {
		String sql = "insert into myCalendar(DATE,DAY,LUNAR,TITLE,TIME,LOOP,LF) values(?,?,?,?,?,?,?)";
		boolean succ = false;
		try {
			db.execSQL(sql, new Object[] { date, day, lunar, title, time, loop, lf });
			// Reached only if execSQL returned without throwing.
			succ = true;
		} catch (Exception e) {
		} 
		return succ;
	}
	public void update(String date, String day, String lunar, String title,
			String time, String loop, String lf,int ID) {
		try {
			db.execSQL(
						"update myCalendar set DATE=?,DAY=?,LUNAR=?,TITLE=?,TIME=?,LOOP=?,LF=? where ID=?",
						new Object[] { date, day, lunar, title, time, loop, lf,ID });
		} 
		catch (Exception e) { 
		} 
	}

	public Cursor loadAll() {
		// Reads every row with all eight columns, with no filter, grouping or ordering.
		Cursor cur = db.query("myCalendar", new String[] { "ID", "DATE", "DAY",
				"LUNAR", "TITLE", "TIME", "LOOP", "LF" }, null, null, null,
				null, null, null);
		return cur;
	}
	
	public void open(Context context) {
		// Reopens only when never opened or closed, so open after close restores the connection;
		// the stored context is replaced only in that case.
		if (db == null || !db.isOpen()) {
			this.context = context;
			this.db = context.openOrCreateDatabase(DataBaseName,
					Context.MODE_PRIVATE, null);
			createTabel();
		}
	}
	
	public void close() {
		db.close();
	}
}
