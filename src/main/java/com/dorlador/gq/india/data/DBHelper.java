/*
 * Creates and upgrades the SQLite database of magazines, their pages and sections, categories and
 * billing records. onCreate builds every table. onUpgrade drops the magazine, page and section
 * tables and rebuilds them through onCreate. onOpen turns on foreign key enforcement so that the
 * cascade from pages to magazines takes effect.
 */
package com.dorlador.gq.india.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";
	private static final String DATABASE_NAME = "cn.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which deletes
	 * every magazine, page and section row. Lowering it makes the default onDowngrade throw.
	 */
	private static final int DATABASE_VERSION = 3;
	
	public static final String TABLE_MAGZINES = "magazines";
	
	
	/**
	 * Declared as integer primary key, so it aliases SQLite's rowid. It is unique per magazine and
	 * is the target of the pages foreign key.
	 */
	public static final String MAGZINES_ID = "magazineId";
	public static final String MAGZINES_ISSUEDATE="issueDate";
	public static final String MAGZINES_MAGAZINE_TITLE="magazineTitle";
	public static final String MAGZINES_DATE="date";
	public static final String MAGZINES_IMAGE="image";
	public static final String MAGZINES_PRODUCTID="productId";
	public static final String MAGZINES_URLFOLDER="urlFolder";
	public static final String MAGZINES_NUMBER_OF_PREVIEW="numberOfPreview";
	public static final String MAGZINES_TOTALPAGES="totalPages";
	public static final String MAGZINES_UPDATED="updated";
	
	public static final String TABLE_BILLING = "billing";
	
	
	public static final String BILLING_MAGAZINE_ID = "magazineId";
	public static final String BILLING_PRODUCTID="productId";
	public static final String BILLING_DATE="date";
	
	public static final String TABLE_CATEGORIES = "categories";
	
	
	public static final String CATEGORIES_ID = "id";
	public static final String CATEGORIES_NAME="name";

	public static final String TABLE_PAGES = "pages";
	
	/**
	 * These are two distinct columns: _id is the pages table's rowid key, while id is a page
	 * number with no uniqueness constraint.
	 */
	public static final String PAGES__PAGE_ID = "_id";
	public static final String PAGES_PAGE_ID = "id";
	public static final String PAGES_MAGAZINE_ID = "magazineId";
	
	
	public static final String PAGES_SECTION = "section";
	public static final String PAGES_URL_CONTENT="urlcontent";
	public static final String PAGES_THUMBNAIL="thumbnail";
	public static final String PAGES_CREDITS="credits";
	public static final String PAGES_MONTH="month";
	public static final String PAGES_TEMPLATE="template";
	public static final String PAGES_VISIT_URL="visitUrl";
	public static final String PAGES_ZIPCHECKSUM="zipchecksum";
	public static final String PAGES_SECTION_NAME="sectionName";
	public static final String PAGES_POSITITON = "position";

	public static final String TABLE_SECTIONS = "sections";
	
	
	/**
	 * Despite its name, this column is stored as text with no foreign key, so deleting a magazine
	 * does not cascade to its sections.
	 */
	public static final String SECTIONS_ID  = "magazineId";
	public static final String SECTIONS_NAME ="name";
	public static final String SECTIONS_IMAGE="image";
	public static final String SECTIONS_INDEXPAGE="indexpage";
	

	/**
	 * The database file is created or upgraded only on the first getReadableDatabase or
	 * getWritableDatabase call, not here.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		  // Apart from the key, only numberOfPreview and totalPages may be omitted; a missing text
		  // column fails its not null constraint.
		  String sqlCreateTableMagazines = "create table " + TABLE_MAGZINES+ " ( "+MAGZINES_ID+" integer primary key"
				  +", "+MAGZINES_MAGAZINE_TITLE+" text not null"
				  +", "+MAGZINES_ISSUEDATE+" text not null"
				  +" ,"+MAGZINES_DATE+" text not null"
				  +" ,"+MAGZINES_IMAGE+" text not null"
				  +" ,"+MAGZINES_PRODUCTID+" text not null"
				  +" ,"+MAGZINES_URLFOLDER+" text not null"
				  +" ,"+MAGZINES_NUMBER_OF_PREVIEW+" integer"
				  +" ,"+MAGZINES_TOTALPAGES+" integer"
				  +" ,"+MAGZINES_UPDATED+" text not null"
				  
				  
				  
				    + " )";
		  String sqlCreateTableSections = "create table " + TABLE_SECTIONS+ " ( "+SECTIONS_ID+" text not null"
				  +", "+SECTIONS_IMAGE+" text not null"
				  +", "+SECTIONS_INDEXPAGE+" text not null"
				  +" ,"+SECTIONS_NAME+" text not null"
				  
				 
				  
				  
				  
				    + " )";
		  // Billing and categories are kept by onUpgrade, so they are created only when missing.
		  String sqlCreateTableCategoty = "create table if not exists " + TABLE_CATEGORIES+ " ( "+CATEGORIES_ID+" text not null"
				  
				  +", "+CATEGORIES_NAME+" text not null"
				  
				 
				  
				  
				  
				    + " )";
		  // Deleting or re-keying a magazine removes or updates its pages through the cascade, but
		  // only while onOpen has enabled foreign keys.
		  String sqlCreateTablePages = "create table " + TABLE_PAGES+ " ( "+PAGES__PAGE_ID+" integer primary key not null"
				  +", "+PAGES_PAGE_ID+" integer not null"
				  +", "+PAGES_SECTION+" integer not null"
				  +", "+PAGES_URL_CONTENT+" text"
				  +", "+PAGES_THUMBNAIL+" text"
				  +", "+PAGES_CREDITS+" text"
				  +", "+PAGES_MONTH+" text not null"
				  +", "+PAGES_TEMPLATE+" text"
				  +", "+PAGES_VISIT_URL+" text"
				  +", "+PAGES_ZIPCHECKSUM+" text"
				  +", "+PAGES_SECTION_NAME+" text"
				  +", "+PAGES_MAGAZINE_ID+" integer"
				  +", "+PAGES_POSITITON+" integer"
				  
				  +", foreign key("+PAGES_MAGAZINE_ID+")"
					+" references "+TABLE_MAGZINES+"("+MAGZINES_ID+")"
					+" on delete cascade on update cascade"
				  
				  
				  
				     		
				  
				    + " )";
		  
		  // No billing column is required and the table has no key, so duplicate rows for the same
		  // magazine are accepted.
		  String sqlCreateTableBilling = "create table if not exists " + TABLE_BILLING+ " ( "+BILLING_MAGAZINE_ID+" text"
				  +", "+BILLING_DATE+" text "
				  +", "+BILLING_PRODUCTID+" text"
				    + " )";
		  // Magazines is created before pages, the table whose foreign key refers to it.
		  db.execSQL(sqlCreateTableBilling);
		  db.execSQL(sqlCreateTableMagazines);
		  db.execSQL(sqlCreateTablePages);
		  db.execSQL(sqlCreateTableSections);
		  db.execSQL(sqlCreateTableCategoty);
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading database from version : "+oldVersion+" to version : "+newVersion);
		
		 // The version numbers are only logged: every upgrade drops the same three tables and
		 // loses their rows, whatever the starting version.
		 String sqlDrop = "drop table if exists ";
		 String sqlDropTableMagazines = sqlDrop + TABLE_MAGZINES;
		 
		 String sqlDropTablePages = sqlDrop + TABLE_PAGES;
		 String sqlDropTableSections = sqlDrop + TABLE_SECTIONS;
		 db.execSQL(sqlDropTableMagazines);
		 db.execSQL(sqlDropTablePages);
		 db.execSQL(sqlDropTableSections);
		 // Recreates the three dropped tables with no rows.
		 onCreate(db);
	}
	@Override
	  public void onOpen(SQLiteDatabase db) {
	    super.onOpen(db);
	    if (!db.isReadOnly()) {
	      // Enable foreign key constraints
	      db.execSQL("PRAGMA foreign_keys=ON");
	    }
	  }

}
