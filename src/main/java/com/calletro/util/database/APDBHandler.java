/*
 * One SQLite helper owns the CALLETRO_DB file and creates or migrates all four of its tables: feed
 * entries, an entry-to-feed link table, VOD items and purchase history. Subclasses reuse the
 * column names and table statements declared here and run their queries through the shared db
 * field. That field is set only by open(), so open() must run before any subclass query. The
 * Android helper calls onCreate for a new file and onUpgrade when the stored version is below
 * DB_VERSION.
 */
package com.calletro.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This is one SQLite helper for the whole CALLETRO_DB file. The subclasses share its tables and
 * its db field.
 */
public class APDBHandler extends SQLiteOpenHelper {
	public static final String TAG = "APFeedDBHandler";
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String TYPE = "type";


	private static final String DB_NAME  = "CALLETRO_DB";
	/**
	 * Raising this number makes the helper call onUpgrade on existing installs, so each new schema
	 * change needs a matching branch there.
	 */
	private static final int DB_VERSION  = 5;

	private static final String TABLE = "FEED_ENTRIES";
	public 		  static final String _ID    	    = "_id";
	private static final String TEXT    		  	= "text";
	private static final String TIMESTAMP		    = "timestamp";
	private static final String TIMELINE_ID      = "timeline_id";
	private static final String FEED_ID    		= "feed_id";
	private static final String ENTRY_ID_TO_FEED_ID_TABLE = "ENTRY_ID_TO_FEED_ID_TABLE";
	private static final String ENTRY_ID   		= "entry_id";
	private static final String ENTRY_IMAGE 	= "entry_image";
	private static final String VIDEO_URL   	= "video_url";
	static final String MODEL_ID 		= "model_id";

	private static final String QUESTION    		  	    = "question";
	private static final String ANSWERS_LIST    		     	= "answers";
	private static final String USER_ANSWER    		     	= "user_answer";


	private static final String PROMOTION_LINK    		    = "promotion_link";
	private static final String IS_USER_GENERATED    		    = "user_generated";
	private static final String IS_READ    		            = "is_read";

	private static final String IMAGE_ORIENTATION 	        = "image_orientation";
	
	/**
	 * Cursors built with this projection expose columns in this array's order, which is not the
	 * table's order: feed_id comes before timeline_id here.
	 */
	protected static final String[] COLUMN_LIST = {
		_ID,
		TEXT, 
		TYPE, 
		TIMESTAMP, 
		FEED_ID, 
		TIMELINE_ID,
		ENTRY_IMAGE, 
		VIDEO_URL, 
		QUESTION,
		ANSWERS_LIST,
		USER_ANSWER,
		PROMOTION_LINK,
		IS_USER_GENERATED,
		IS_READ,
		IMAGE_ORIENTATION
	};
	
	private static final String	CREATE_FEED_ENTRY_TABLE = "create table "
		+ TABLE + "("
		+ _ID    			+ " text primary key, "
		+ TEXT				+ " text not null, "
		+ TYPE				+ " text,"
		+ TIMESTAMP			+ " integer default 0, "
		+ TIMELINE_ID		+ " text,"
		+ FEED_ID			+ " text,"
		+ ENTRY_IMAGE		+ " text,"
		+ VIDEO_URL			+ " text,"
		+ QUESTION			+ " text,"
		+ ANSWERS_LIST		+ " text,"
		+ USER_ANSWER		+ " text,"
		+ PROMOTION_LINK	+ " text," 
		+ IS_USER_GENERATED	+ "  text," 
		+ IS_READ	        + "  text,"
		+ IMAGE_ORIENTATION + "  text"
		+ ")";
	

	private static final String CREATE_VOD_ITEM_TABLE = "create table "
			+ "VOD_ITEM" 
			+ "(" 
			+ MODEL_ID 		+ " text primary key, "
			+ NAME 			+ " text not null, " 
			+ "current_pos" 	+ " integer default 0, " 
			+ "duration" 		+ " integer default 0" 
			+ ")";
	
	/**
	 * The integer primary key makes _id an alias of the SQLite rowid, so inserts that leave it out
	 * get a new id assigned.
	 */
	private static final String CREATE_PURCHASE_HISTORY_TABLE = "create table "
			+ APPurchaseHistoryDBHandler.TABLE 
			+ "(" 
			+ _ID 				+ " integer primary key, "
			+ APPurchaseHistoryDBHandler.ORDER_ID 		+ " text, " 
			+ APPurchaseHistoryDBHandler.PRODUCT_ID 	+ " text, " 
			+ APPurchaseHistoryDBHandler.PURCHASE_STATUS 	+ " text, " 
			+ APPurchaseHistoryDBHandler.VOUCHER_PARAMS 	+ " text, " 
			+ APPurchaseHistoryDBHandler.VOUCHER_DOMAIN_ID 	+ " text, " 
			+ APPurchaseHistoryDBHandler.SIGNATURE 	+ " text, " 
			+ APPurchaseHistoryDBHandler.TIME_STAMP + " integer default 0 " 
			+ ")";
	
	/**
	 * The composite key lets one entry belong to several feeds but stores each entry and feed pair
	 * once; inserting the same pair again breaks the constraint.
	 */
	private static final String	CREATE_ENTRY_ID_TO_FEED_ID_TABLE = "create table "
		+ ENTRY_ID_TO_FEED_ID_TABLE + "("
		+ ENTRY_ID			+ " text not null, "
		+ FEED_ID			+ " text not null ," 
		+ "PRIMARY KEY("+ ENTRY_ID + ", " + FEED_ID + ")"
		+")";
	
	private static final String UPDATE_FEED_ENTRIES_TABLE_TIMELINE_ID = "ALTER TABLE "
		+ TABLE 			+ " ADD "
		+ TIMELINE_ID		+ " TEXT;";
	
	private static final String UPDATE_FEED_ENTRIES_TABLE_IMAGE_ORIENTATION = "ALTER TABLE "
			+ TABLE 			+ " ADD "
			+ IMAGE_ORIENTATION		+ " TEXT;";

	SQLiteDatabase db;

	APDBHandler(Context context){
		this(context, null);
	}
	
	APDBHandler(Context context, SQLiteDatabase.CursorFactory factory){
		super(context, DB_NAME, factory, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All statements run in sequence inside one try, so a failing statement skips the ones
		// after it and is only logged rather than thrown.
		try {
			db.execSQL(CREATE_VOD_ITEM_TABLE);
				db.execSQL(CREATE_FEED_ENTRY_TABLE);
			db.execSQL(CREATE_PURCHASE_HISTORY_TABLE);
			db.execSQL(CREATE_ENTRY_ID_TO_FEED_ID_TABLE);
		} catch (Exception ex){
			Log.e("APDBHandler", "db creation failed db version: " + db.getVersion() + " current version: " + DB_VERSION + "\n" + ex.getMessage());
		}
		
	}

	
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Each branch moves a database from its old version straight to version 5; the branches
		 // do not fall through. For example, a version 3 file gets the link table plus the
		 // timeline_id and image_orientation columns.
		 if (oldVersion == 1){
			 db.execSQL(CREATE_FEED_ENTRY_TABLE);
			db.execSQL(CREATE_PURCHASE_HISTORY_TABLE);
			db.execSQL(CREATE_ENTRY_ID_TO_FEED_ID_TABLE);
		} else if(oldVersion == 2){
				db.execSQL(CREATE_PURCHASE_HISTORY_TABLE);
				db.execSQL(CREATE_ENTRY_ID_TO_FEED_ID_TABLE);
				db.execSQL(UPDATE_FEED_ENTRIES_TABLE_TIMELINE_ID);
				db.execSQL(UPDATE_FEED_ENTRIES_TABLE_IMAGE_ORIENTATION);
			} else if(oldVersion == 3){
					db.execSQL(CREATE_ENTRY_ID_TO_FEED_ID_TABLE);
					db.execSQL(UPDATE_FEED_ENTRIES_TABLE_TIMELINE_ID);
					db.execSQL(UPDATE_FEED_ENTRIES_TABLE_IMAGE_ORIENTATION);
			} else if (oldVersion == 4){
				db.execSQL(UPDATE_FEED_ENTRIES_TABLE_IMAGE_ORIENTATION);
		}
	}
	
	/**
	 * getWritableDatabase opens the file, running onCreate or onUpgrade first when they are
	 * needed.
	 */
	public void open(){
		db = getWritableDatabase();
	}

}
