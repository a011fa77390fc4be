/*
 * Creates and versions a local SQLite database with three tables: saved game logins, a per-game
 * left/top position for a floating button, and a per-game record holding only a game name and
 * time. The constructors let callers choose the file name and version, and otherwise default to
 * GF_Utils.db at _DBVersion. On an upgrade, every table is dropped and rebuilt empty, so stored
 * logins and positions do not carry over.
 */
package com.telvinex.gftc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLObj extends SQLiteOpenHelper {

	public final static String _DBName = "GF_Utils.db";
	public final static String _TableName = "game_login";
	public final static String _TableName2 = "floatbtn";
	public final static String _TableName3 = "licenseread";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database file,
	 * which empties all three tables.
	 */
	public final static int  _DBVersion = 5;

	public SQLObj(Context context,String name,SQLiteDatabase.CursorFactory factory,int version ) {
		super(context, name, factory, version);
	}

	public SQLObj(Context context,String name) {
		super(context, name, null, _DBVersion);
	}
	
	public SQLObj(Context context,String name, int version) {
		super(context, name, null,version);
	}
	
	public  SQLObj(Context context ) {
		super(context, _DBName, null, _DBVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade run this method again after its drops without failing on a
		// table that is still present.
		db.execSQL("CREATE TABLE IF NOT EXISTS game_login"
				+ "( _ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,"
		 		+ "G_SID LONG,"
		 		+ "G_ACC VARCHAR(50),"
		 		+ "G_PWD VARCHAR(50),"
		 		+ "G_AcceptToken VARCHAR(255),"
		 		+ "G_GameId VARCHAR(255),"
		 		+ "G_AccWay int,"
		 		+ "G_Game VARCHAR(50),"
		 		+ "UserPic VARCHAR(255),"
		 		+ "G_ThirdPartyId VARCHAR(255),"
		 		+ "Logtime DATETIME)");

		db.execSQL("CREATE TABLE IF NOT EXISTS floatbtn"
				+ "( _ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,"
		 		+ "_left int,"
		 		+ "_top int,"
		 		+ "_GameId VARCHAR(255),"
		 		+ "_G_Game VARCHAR(50),"
		 		+ "_Logtime DATETIME)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS licenseread"
				+ "( _ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,"
		 		+ "_G_Game VARCHAR(50),"
		 		+ "_Logtime DATETIME)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS game_login");
		db.execSQL("DROP TABLE IF EXISTS floatbtn");
		db.execSQL("DROP TABLE IF EXISTS licenseread");
		// Rebuilds the schema through the same path as a fresh install, so the two cannot drift
		// apart.
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public synchronized void close() {
		super.close();
	}
}
