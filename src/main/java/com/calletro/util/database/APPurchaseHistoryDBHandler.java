/*
 * Stores and reads in-app purchase records in the PURCHASE_HISTORY_ENTRIES table of the shared
 * database. The private constructor leaves init() as the only way to get an instance, and init()
 * opens the database, so db is set before any insert, update, delete or query runs. Rows are
 * written from an APPurchaseHistoryEntry, later addressed by their _id, and read back through
 * cursors that APPurchaseHistoryEntry turns into entries.
 */
package com.calletro.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.calletro.billing.v3.model.APPurchaseHistoryEntry;

public class APPurchaseHistoryDBHandler extends APDBHandler {

	static final String TABLE = "PURCHASE_HISTORY_ENTRIES";
	public static final String ORDER_ID = "order_id";
	public static final String PRODUCT_ID = "product_id";
	public static final String PURCHASE_STATUS = "purchase_status";

	public static final String VOUCHER_PARAMS = "voucher_params";
	public static final String VOUCHER_DOMAIN_ID = "voucher_domain_id";
	
	public static final String SIGNATURE = "signature";
	public static final String TIME_STAMP = "time_stamp";
	
	private String[] ALL_COLUMNS = {_ID, ORDER_ID, PRODUCT_ID, PURCHASE_STATUS, VOUCHER_PARAMS, VOUCHER_DOMAIN_ID, SIGNATURE, TIME_STAMP};

	private APPurchaseHistoryDBHandler(Context context) {
		super(context);
	}
	
	public static APPurchaseHistoryDBHandler init(Context context){
		APPurchaseHistoryDBHandler handler = new APPurchaseHistoryDBHandler(context);
		handler.open();
		return handler;
	}
	
	/**
	 * Returns the new row id, which is also the _id value, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insert(APPurchaseHistoryEntry entry) {
        ContentValues cv = prepareInitialContentValues(entry);

        long index = db.insert(TABLE, null, cv);
        return index;
    }
	

	/**
	 * The id arrives as text, but the integer affinity of _id converts a numeric string such as
	 * "7" before comparing; the result is the count of rows changed, 0 or 1.
	 */
	public int updatePurchaseStatus(String id, APPurchaseHistoryEntry.PurchaseStatus purchaseStatus) {	    
	    ContentValues cv = new ContentValues();
	    cv.put(PURCHASE_STATUS, purchaseStatus.toString());
	    
	    String[] seletionArgs = {id};
	    
	    int updateResult = db.update(TABLE, 
	    			cv, 
	    			_ID + " =  ?", 
	    			seletionArgs);
	    
	    return updateResult;
	}
	
	public int updatePurchaseOrderId(String id, String orderId) {	    
	    ContentValues cv = new ContentValues();
	    cv.put(ORDER_ID, orderId);
	    
	    String[] seletionArgs = {id};
	    
	    int updateResult = db.update(TABLE, 
	    			cv, 
	    			_ID + " = ?", 
	    			seletionArgs);
	    
	    return updateResult;
	}	
	
	/**
	 * Returns how many rows were removed, 0 when no row has that id.
	 */
	public int deletePurchaseEntry(String id) {	 
		
	    String[] seletionArgs = {id};
	    
	    int deleteResult = db.delete(TABLE, _ID + " = ?", seletionArgs);
	    
	    Log.d("Test", "deletePurchaseEntry(): " + deleteResult + " items deleted from the DB");
	    return deleteResult;
	}
	
	
	public APPurchaseHistoryEntry getUnfinishedPurchaseHistoryEntryByVoucherDomainId(String voucherDomainId){		
		Cursor cursor = queryPurchaseHistoryRecordByVoucherDomainId(voucherDomainId);			
		return 	APPurchaseHistoryEntry.getPurchaseHistoryEntryFromCursor(cursor);			
	}
	
	public APPurchaseHistoryEntry getPurchaseHistoryEntryById(String id){		
		Cursor cursor = queryPurchaseHistoryRecordById(id);			
		return 	APPurchaseHistoryEntry.getPurchaseHistoryEntryFromCursor(cursor);			
	}
	
	
	/**
	 * Returns all records that have voucher domain id equal to the one given and have not been consumed
	 * @param voucherDomainId
	 * @return
	 */
	private Cursor queryPurchaseHistoryRecordByVoucherDomainId(String voucherDomainId){
		// The id is bound as a parameter while the CONSUMED status is inlined as a literal; rows
		// whose status is NULL are also excluded, because a comparison with NULL is never true in
		// SQL.
		String queryRecordByOrderIdSQL = "SELECT * FROM " + TABLE 
				+ " WHERE " + VOUCHER_DOMAIN_ID + "=?" 
				+ " AND " +  PURCHASE_STATUS + " != '" + APPurchaseHistoryEntry.PurchaseStatus.CONSUMED.toString()+ "'";		
		// String.valueOf turns a null domain id into the text "null", so it matches only rows
		// storing that literal text.
		Cursor c = db.rawQuery(queryRecordByOrderIdSQL, new String[]{String.valueOf(voucherDomainId)});
		c.moveToFirst();
		
		// dumpCursorToString restores the cursor's position afterwards, so the caller still
		// receives it on the first row.
		Log.d("Test", DatabaseUtils.dumpCursorToString(c));		
		
		return c;
	}
	
	
	private Cursor queryPurchaseHistoryRecordById(String id){	
		// Since _id is the primary key this yields at most one row; the ordering only matters for
		// the shape of the query.
		Cursor cursor = db.query(TABLE, ALL_COLUMNS, _ID + " = ?", new String[]{id}, null, null, TIME_STAMP + " DESC", null);
		
		cursor.moveToFirst();
		
		return cursor;
	}
	
	
	public String getAllPurchaseHistoryRecordsAsString(){
		// Rows come newest first by time_stamp, which makes the dump easy to read when logged.
		Cursor cursor = db.query(TABLE, ALL_COLUMNS, null, null, null, null, TIME_STAMP + " DESC", null);
		cursor.moveToFirst();
		
		return DatabaseUtils.dumpCursorToString(cursor);
	}	

	
	/**
	 * _ID is left out so SQLite assigns it on insert.
	 */
	private ContentValues prepareInitialContentValues(APPurchaseHistoryEntry entry) {
		ContentValues values = new ContentValues();
		values.put(ORDER_ID, entry.getOrderId());
		values.put(PRODUCT_ID, entry.getProductId());
		values.put(PURCHASE_STATUS, entry.getPurchaseStatusString());
		values.put(VOUCHER_PARAMS, entry.getVoucherParams());
		values.put(VOUCHER_DOMAIN_ID, entry.getVoucherDomainId());
		values.put(SIGNATURE, entry.getSignature());
		values.put(TIME_STAMP, entry.getTimeStamp());
		return values;
	}

	public void printCurrentStatus(APPurchaseHistoryEntry entry){
		Log.d("Test", "*** Purchase Data from the DB: Order Id: " + entry.getOrderId() 
				+ ", Purcashe Status: " + entry.getPurchaseStatusString() 
				+ ", Voucher Domain Id: " + entry.getVoucherDomainId());
	}
	
}
